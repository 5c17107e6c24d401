/*
 * Shows the GLI configuration names from the RefractionSession in a list, with two buttons below
 * it. The models button opens a GliDialog that is kept across uses and then reloads the list. The
 * count button opens a new ChoiceDialog each time and leaves the list alone.
 */
package com.BrasaLin.Windows.Refraction.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;

/// \brief Panel of the GLI: the configurations saved, a button that opens the GLI dialog (models picked on the map)
/// and one that opens the choice of the count
public class GLIComponent extends LinearLayoutWidget implements ApplicationFrame, ActionListener
{
	protected final DefaultListModel<String> configurations = new DefaultListModel<>();
	protected JButton modelButton;
	protected JButton countButton;
	protected GliDialog gliDialog = null;

	public GLIComponent()
	{
		super(Direction.Vertical, 3, null);
		// Weight 10 gives the list the spare height; the button row below it takes none.
		addComponent(new JScrollPane(new JList<>(configurations)), 10);
		LinearLayoutWidget buttons = createLinearLayoutWidget(Direction.Horizontal, 3, null, 0);
		modelButton = buttons.createButton("GLI models...", this, 0);
		countButton = buttons.createButton("Count...", this, 0);
		// The stretch pushes both buttons to the left.
		buttons.addStretch(10);
		refresh();
	}

	@Override public String getTitle()        { return "GLI"; }
	@Override public String getSubtitle()     { return "GLI models picked on the map"; }
	@Override public String getIconName()     { return null; }
	@Override public boolean isFrameEnabled() { return true; }

	/// \brief List the configurations saved anew
	public void refresh()
	{
		// Cleared first so that a reload never lists a name twice.
		configurations.clear();
		for (String name : RefractionSession.getInstance().getStringList())
			configurations.addElement(name);
	}

	/// \brief Open the GLI dialog (made on first use) and list the configurations when it closes
	public void showModelDialog()
	{
		// Kept after its first use, so its state survives between openings.
		if (gliDialog == null)
			gliDialog = new GliDialog();
		gliDialog.showDialog();
		refresh();
	}

	/// \brief Open the choice of the count
	public void showCountDialog()
	{
		new ChoiceDialog().showDialog();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Errors from either dialog go to ExceptionMonitor instead of reaching the event
			// thread.
			if (e.getSource() == modelButton)
				showModelDialog();
			else if (e.getSource() == countButton)
				showCountDialog();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
