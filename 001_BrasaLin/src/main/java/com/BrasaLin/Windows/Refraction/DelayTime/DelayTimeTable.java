/*
 * Shows the session's shot and receiver tables, one tab each, through TableModelAdapter. refresh
 * runs at construction and from the Refresh button. It wraps whatever tables the session returns
 * at that moment in new models, so later changes appear only after another refresh.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

/// \brief Panel that shows the project's shot and receiver tables, where the delay times of each layer are kept, in a tab each
public class DelayTimeTable extends LinearLayoutWidget implements ApplicationFrame, ActionListener
{
	protected final JTable shotTable = new JTable();
	protected final JTable receiverTable = new JTable();
	protected JButton refreshButton;

	public DelayTimeTable()
	{
		super(Direction.Vertical, 3, null);
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("Shots", new JScrollPane(shotTable));
		tabs.addTab("Receivers", new JScrollPane(receiverTable));
		addComponent(tabs, 10);
		refreshButton = createButton("Refresh", this, 0);
		refresh();
	}

	@Override public String getTitle()        { return "Delay-time tables"; }
	@Override public String getSubtitle()     { return "The shot and receiver tables"; }
	@Override public String getIconName()     { return null; }
	@Override public boolean isFrameEnabled() { return true; }

	/// \brief Show the project's tables as they are now
	public void refresh()
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			// A new adapter each time, so the views follow whatever tables the session returns
			// now.
			shotTable.setModel(new TableModelAdapter(session.shotTable()));
			receiverTable.setModel(new TableModelAdapter(session.receiverTable()));
		}
		catch (Exception e)
		{
			// A failure here is reported, and any model not yet replaced stays as it was.
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == refreshButton)
			refresh();
	}
}
