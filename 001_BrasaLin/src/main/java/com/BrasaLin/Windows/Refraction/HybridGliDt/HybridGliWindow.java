/*
 * Lists the subfolders of the session's project folder that contain
 * HybridGliDtAction.PARAMETERS_FILE, sorted by name. The list loads at construction and again on
 * each Refresh click. listProjects is static and can be called without the panel.
 */
package com.BrasaLin.Windows.Refraction.HybridGliDt;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Refraction.HybridGliDt.HybridGliDtAction;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;

/// \brief Panel listing the hybrid GLI / delay-time projects of the open project: its folders that hold a hybrid
/// parameter file
public class HybridGliWindow extends LinearLayoutWidget implements ApplicationFrame, ActionListener
{
	protected final DefaultListModel<String> projects = new DefaultListModel<>();
	protected JButton refreshButton;

	public HybridGliWindow()
	{
		super(Direction.Vertical, 3, null);
		addComponent(new JScrollPane(new JList<>(projects)), 10);
		refreshButton = createButton("Refresh", this, 0);
		refresh();
	}

	@Override public String getTitle()        { return "Hybrid GLI / delay time"; }
	@Override public String getSubtitle()     { return "Hybrid projects of the open project"; }
	@Override public String getIconName()     { return null; }
	@Override public boolean isFrameEnabled() { return true; }

	/// \brief List the hybrid projects anew
	public void refresh()
	{
		try
		{
			// Cleared before the scan, so a failure partway through leaves only the names added so
			// far.
			projects.clear();
			for (String name : listProjects(RefractionSession.getInstance().projectPath()))
				projects.addElement(name);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/// \return the names of the folders in the project folder that hold a hybrid parameter file, sorted
	public static ArrayList<String> listProjects(String projectPath) throws Exception
	{
		ArrayList<String> names = new ArrayList<>();
		for (String name : Tools_FileSystem.subdirectories(projectPath, false))
			if (Tools_FileSystem.exists_file(projectPath + name + java.io.File.separator + HybridGliDtAction.PARAMETERS_FILE))
				names.add(name);
		// A null comparator sorts by natural String order, which is case-sensitive: "B" comes
		// before "a".
		names.sort(null);
		return names;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Only the refresh button is wired to this listener.
		if (e.getSource() == refreshButton)
			refresh();
	}
}
