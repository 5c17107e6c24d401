/*
 * Keeps file paths in a DefaultListModel shown by a JList, with Add and Remove buttons handled in
 * actionPerformed. Add opens a multi-selection chooser that starts from the shared current
 * directory and saves it back. It then appends each path not yet listed, and Remove deletes the
 * selected rows. Both buttons tell changeListener; setFiles does so only when asked, and addFiles
 * never does. The primary and expanded flags are only kept here for owners to read.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JScrollPane;

/// \brief A titled list of file paths, with buttons that add files (several at a time) and remove the selected ones
public class FileListPanel extends LinearLayoutWidget implements ActionListener
{
	protected final DefaultListModel<String> model = new DefaultListModel<>();
	protected final JList<String> list = new JList<>(model);
	protected final JButton addButton = new JButton("Add...");
	protected final JButton removeButton = new JButton("Remove");

	/// \param title : title of the border around the panel
	public FileListPanel(String title)
	{
		super(Direction.Vertical, 3, title);

		try
		{
			addComponent(new JScrollPane(list), 10);
			LinearLayoutWidget buttons = createHorizontal(0, null, 0);
			buttons.addComponent(addButton, 0);
			buttons.addComponent(removeButton, 0);
			buttons.addStretch(10);
			addButton.addActionListener(this);
			removeButton.addActionListener(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/// \brief Add files to the list, each once
	public void addFiles(File[] files)
	{
		// Duplicates are found by exact path text, so one file named in two ways is listed twice.
		for (File file : files)
			if (!model.contains(file.getPath()))
				model.addElement(file.getPath());
	}

	/// \brief List these paths in place of those listed
	public void setFiles(ArrayList<String> paths)
	{
		// Replaces the list without telling the change listeners; the overload with notify does
		// that.
		model.clear();
		for (String path : paths)
			model.addElement(path);
	}

	/// \brief List these paths in place of those listed; when notify is set, tell the change listeners
	public void setFiles(ArrayList<String> paths, boolean notify)
	{
		setFiles(paths);
		if (notify)
			changeListener().broadcast(this, null);
	}

	/// Marks the list that the other lists of a panel refer to (the geometry panel's source files)
	public boolean primary = false;

	/// Whether the list is shown expanded
	public boolean expanded = false;

	protected final GenericObjectListener changeListener = new GenericObjectListener();

	/// \return the listeners told (this panel, null) each time files are added or removed
	public GenericObjectListener changeListener()
	{
		return changeListener;
	}

	/// \return the paths listed, in their order
	public ArrayList<String> getFileNames()
	{
		// A new list on each call, so callers may change it without touching the panel.
		return new ArrayList<>(Collections.list(model.elements()));
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == addButton)
			{
				JFileChooser chooser = new JFileChooser();
				chooser.setMultiSelectionEnabled(true);
				Tools_Chooser.prepareCurrentPath(chooser);
				// A cancelled or closed chooser adds nothing and tells no listener.
				if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
					return;
				Tools_Chooser.saveCurrentPath(chooser);
				addFiles(chooser.getSelectedFiles());
				changeListener.broadcast(this, null);
			}

			if (e.getSource() == removeButton)
			{
				int[] selected = list.getSelectedIndices();
				// Removing from the highest index down keeps the lower indices valid: with rows 1
				// and 3 selected, row 3 goes first, then row 1.
				for (int i = selected.length - 1; i >= 0; i--)
					model.remove(selected[i]);
				// Listeners are told even when nothing was selected.
				changeListener.broadcast(this, null);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
