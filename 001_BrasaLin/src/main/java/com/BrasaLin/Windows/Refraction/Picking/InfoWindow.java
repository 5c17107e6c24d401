/*
 * Shows a read-only text summary of the open session. refresh asks RefractionSession for the
 * project path, the shot and receiver table row counts, and the trace table's row count and column
 * names, then puts all the lines in the text area at once. The constructor lays out the area and
 * the button and fills the text once, and the button's action reaches the same refresh.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/// \brief The picks menu's info console: a panel that lists the open project's path, its trace table (rows and
/// columns) and the sizes of its shot and receiver tables, listed anew by its Refresh button
public class InfoWindow extends JPanel implements ActionListener
{
	protected final JTextArea textArea = new JTextArea();
	protected final JButton refreshButton = new JButton("Refresh");

	public InfoWindow()
	{
		super(new BorderLayout());
		textArea.setEditable(false);
		add(new JScrollPane(textArea), BorderLayout.CENTER);
		add(refreshButton, BorderLayout.SOUTH);
		refreshButton.addActionListener(this);
		refresh();
	}

	/// \brief List the project anew
	public void refresh()
	{
		StringBuilder text = new StringBuilder();
		// The lines are built before the area is set, so if a table fails, the lines listed so far
		// stay and the error's message follows them; a failing trace source, for example, still
		// shows the project, shots and receivers.
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			text.append("Project: ").append(session.projectPath()).append('\n');
			text.append("Shots: ").append(session.shotTable().row_count()).append('\n');
			text.append("Receivers: ").append(session.receiverTable().row_count()).append('\n');
			ITraceTable traces = session.getTraceSource().traceTable();
			text.append("Traces: ").append(traces.rowCount()).append('\n');
			for (String column : traces.columns())
				text.append("  ").append(column).append('\n');
		}
		catch (Exception e)
		{
			text.append(e.getMessage()).append('\n');
			ExceptionMonitor.add(e);
		}
		textArea.setText(text.toString());
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		refresh();
	}
}
