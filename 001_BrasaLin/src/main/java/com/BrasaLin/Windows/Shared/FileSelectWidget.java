/*
 * Pairs a path text field with a browse button. The button opens a JFileChooser set to files or
 * directories and to an open or save dialog, then writes the chosen path into the field. Every
 * change to the field's document, whether typed, browsed or set through setPath, goes to
 * changeListener with the trimmed path. One edit may therefore reach listeners several times. The
 * required flag is only kept for owners.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/// \brief A path field with a button that picks a file or a directory; the listener hears of each change of the path
public class FileSelectWidget extends LinearLayoutWidget implements ActionListener, DocumentListener
{
	/**
	 * Read each time the chooser opens, so a change applies to the next browse.
	 */
	public boolean directoryMode;
	protected boolean openMode;
	protected final JTextField pathField = new JTextField("");
	protected final JButton browseButton = new JButton("...");
	protected final GenericObjectListener changeListener = new GenericObjectListener();

	/// \param directoryMode : pick a directory, else a file
	/// \param openMode : pick one to read (an open dialog), else one to write (a save dialog)
	/// \param title : title of the border around the widget
	/// \param listener : told (this widget, the path) when the path changes
	public FileSelectWidget(boolean directoryMode, boolean openMode, int spacing, String title, GenericObjectListener.Listener listener)
	{
		super(Direction.Horizontal, spacing, title);
		this.directoryMode = directoryMode;
		this.openMode = openMode;

		try
		{
			addComponent(pathField, 10);
			addComponent(browseButton, 0);
			browseButton.addActionListener(this);
			pathField.getDocument().addDocumentListener(this);
			if (listener != null)
				changeListener.addListener(listener);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/// \return the path shown, trimmed
	public String getPath()
	{
		return pathField.getText().trim();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(directoryMode ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
			Tools_Chooser.prepareCurrentPath(chooser);
			// The dialog kind follows openMode at each click; setOutputMode switches later browses
			// to a save dialog.
			int result = openMode ? chooser.showOpenDialog(this) : chooser.showSaveDialog(this);
			if (result != JFileChooser.APPROVE_OPTION)
				return;
			Tools_Chooser.saveCurrentPath(chooser);
			// Setting the text fires the document listener, which broadcasts the new path, so no
			// separate notice is sent.
			pathField.setText(chooser.getSelectedFile().getPath());
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void insertUpdate(DocumentEvent e)
	{
		// setText replaces the text by a removal and then an insertion, so listeners may first
		// hear an empty path and then the new one.
		changeListener.broadcast(this, getPath());
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		changeListener.broadcast(this, getPath());
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
		changeListener.broadcast(this, getPath());
	}

	/// Whether the owner needs a path in the widget; false when it may be left blank
	public boolean required = true;

	/// \brief A widget that picks a file or directory to open
	public FileSelectWidget(boolean directoryMode, int spacing, String title, GenericObjectListener.Listener listener)
	{
		// Delegates with openMode true.
		this(directoryMode, true, spacing, title, listener);
	}

	/// \brief Show a path; the listener hears of the change
	public void setPath(String path)
	{
		// A null path shows as an empty field.
		pathField.setText(path == null ? "" : path);
	}

	/// \brief Pick a file or directory to write (a save dialog)
	public void setOutputMode()
	{
		openMode = false;
	}
}
