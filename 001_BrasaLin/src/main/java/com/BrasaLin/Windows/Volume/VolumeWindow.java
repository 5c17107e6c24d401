/*
 * Toolbar over a tabbed pane for working with the VolumeProject singleton. Open and New set up the
 * project, Import opens the import dialog, and Show adds a VolumeStackWidget tab for the volume
 * picked in the combo. After every button that does not return early, updateControls rereads the
 * project to relist the volumes and decide which buttons are enabled. Errors are logged and also
 * shown to the user in a message box.
 */
package com.BrasaLin.Windows.Volume;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Volume.VolumeProject;
import com.BrasaLin.Windows.Volume.Import.ImportDialog;
import com.BrasaLin.Windows.Volume.Stack.VolumeStackWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

/// \brief The volume window: opens or creates a volume project, imports SEG-Y volumes into it and shows their stacks
public class VolumeWindow extends LinearLayoutWidget implements ActionListener
{
	protected JLabel pathLabel = new JLabel(" ");
	protected JButton openButton;
	protected JButton newButton;
	protected JButton importButton;
	protected JComboBox<String> volumeCombo = new JComboBox<>();
	protected JButton showButton;
	protected JTabbedPane tabs = new JTabbedPane();

	public VolumeWindow()
	{
		super(Direction.Vertical, 3, null);
		try
		{
			LinearLayoutWidget row = createLinearLayoutWidget(Direction.Horizontal, 3, null, 0);
			openButton = row.createButton("Open...", this, 0);
			newButton = row.createButton("New...", this, 0);
			importButton = row.createButton("Import SEG-Y...", this, 0);
			row.addComponent(pathLabel, 10);

			row = createLinearLayoutWidget(Direction.Horizontal, 3, null, 0);
			row.addComponent(volumeCombo, 10);
			showButton = row.createButton("Show", this, 0);

			addComponent(tabs, 10);
			updateControls();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/// \return the names of the volumes the open project holds (the folders of its first sub-folder); none without a project
	public ArrayList<String> volumeNames()
	{
		// Volumes are the sub-folders of the project's first sub-path.
		String folder = VolumeProject.getInstance().getFirstSubPath();
		// A null or absent folder gives an empty list, not an error.
		if (folder == null || !Tools_FileSystem.exists_path(folder))
			return new ArrayList<>();
		return Tools_FileSystem.subdirectories(folder, false);
	}

	/// \brief List the project's volumes; importing and showing need an open project
	public void updateControls()
	{
		VolumeProject project = VolumeProject.getInstance();
		// The project counts as open exactly when its volume path is set.
		boolean open = project.getVolumePath() != null;
		pathLabel.setText(open ? project.getVolumePath() : " ");
		// The combo is rebuilt on every update; its model selects the first name added, so Show
		// acts on the first volume until the user picks another.
		volumeCombo.removeAllItems();
		for (String name : volumeNames())
			volumeCombo.addItem(name);
		importButton.setEnabled(open);
		// Show depends only on there being volumes; without a project the list is empty, so Show
		// is disabled too.
		showButton.setEnabled(volumeCombo.getItemCount() > 0);
	}

	/// \brief Show the stack of the volume of that name in a tab of its own
	public VolumeStackWidget showVolume(String name)
	{
		// The name goes into the shared project before the widget is created, and each Show
		// overwrites it.
		VolumeProject.getInstance().displayName = name;
		VolumeStackWidget widget = new VolumeStackWidget();
		// A new tab is added on every Show, even for a volume that is already shown.
		tabs.addTab(name, widget);
		tabs.setSelectedComponent(widget);
		return widget;
	}

	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == openButton)
			{
				String path = Tools_Chooser.getDirectory(openButton.getText());
				// A null path returns before updateControls, leaving the project and controls as
				// they were.
				if (path == null)
					return;
				// The project is named after the last folder of the path, so "/data/vol/ProjA"
				// becomes "ProjA".
				VolumeProject.getInstance().open(new File(path).getName(), path);
			}
			if (event.getSource() == newButton)
			{
				String name = JOptionPane.showInputDialog(this, newButton.getText());
				// Cancelled or blank input creates nothing; other names are trimmed before use.
				if (name == null || name.trim().isEmpty())
					return;
				VolumeProject.getInstance().create(name.trim());
			}
			if (event.getSource() == importButton)
			{
				new ImportDialog().showDialog();
			}
			if (event.getSource() == showButton)
			{
				Object name = volumeCombo.getSelectedItem();
				if (name != null)
					showVolume(name.toString());
			}
			// Running this after every action makes a newly opened or created project's volumes
			// appear at once.
			updateControls();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}
}
