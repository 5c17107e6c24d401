/*
 * Dialog, modal or modeless, that lists every column name from FlowControl and preselects the one
 * AltPicks holds for the source. On OK it writes the selected name back to AltPicks. The
 * constructor builds the window and shows it at once. Any failure while building goes to
 * ExceptionMonitor rather than to the caller.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.FlowControl;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/// \brief Window that chooses the trace-table column that the alternative picks of a source are taken from
/// (AltPicks): it lists the project's trace-table columns, the source's column chosen; OK keeps the one selected
public class AltPicksWindow extends JDialog implements ActionListener
{
	protected final AltPicks.Source source;
	protected final JList<String> columnList = new JList<>();
	protected final JButton okButton = new JButton("OK");
	protected final JButton cancelButton = new JButton("Cancel");

	/// \brief Build the window and show it
	public AltPicksWindow(AltPicks.Source source, boolean modal)
	{
		this.source = source;
		try
		{
			setTitle(source.name());
			setModal(modal);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			columnList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			columnList.setListData(FlowControl.allColumnNames().toArray(new String[0]));
			// While no column has been chosen the value is null, and no row is selected.
			columnList.setSelectedValue(AltPicks.getColumn(source), true);
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			buttons.add(okButton);
			buttons.add(cancelButton);
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(new JScrollPane(columnList), BorderLayout.CENTER);
			getContentPane().add(buttons, BorderLayout.SOUTH);
			setSize(300, 400);
			setLocationRelativeTo(null);
			// Shown last, after the layout is complete; a modal window blocks here until
			// actionPerformed disposes it.
			setVisible(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// OK with nothing selected keeps the earlier choice; both buttons close the window.
		if (e.getSource() == okButton && columnList.getSelectedValue() != null)
			AltPicks.setColumn(source, columnList.getSelectedValue());
		dispose();
	}
}
