/*
 * Lists every trace-table column with its type description and the least and greatest values found
 * in one pass over all rows, each cell read as a double. The constructor builds the non-editable
 * table and fills it once; Refresh rebuilds the rows from scratch.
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
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/// \brief The picks menu's table settings: the columns of the project's trace table, each with its type and its
/// range of values, listed anew by Refresh
public class TableSettingsWindow extends JPanel implements ActionListener
{
	protected final DefaultTableModel model = new DefaultTableModel(new Object[] { "Column", "Type", "Minimum", "Maximum" }, 0)
	{
		@Override
		public boolean isCellEditable(int row, int column)
		{
			return false;
		}
	};
	protected final JButton refreshButton = new JButton("Refresh");

	public TableSettingsWindow()
	{
		super(new BorderLayout());
		add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
		add(refreshButton, BorderLayout.SOUTH);
		refreshButton.addActionListener(this);
		refresh();
	}

	/// \brief List the columns of the trace table with their type and the least and greatest of their values
	public void refresh()
	{
		// The rows are cleared first so a refresh does not repeat them. Rows are added only after
		// the scan, so a failure midway leaves the table empty.
		model.setRowCount(0);
		try
		{
			ITraceTable traces = RefractionSession.getInstance().getTraceSource().traceTable();
			int columns = traces.column_count();
			double[] min = new double[columns], max = new double[columns];
			java.util.Arrays.fill(min, Double.NaN);
			java.util.Arrays.fill(max, Double.NaN);
			for (long r = 0; r < traces.rowCount(); r++)
				for (int c = 0; c < columns; c++)
				{
					double value = traces.getDouble(r, c);
					// The first row seeds both bounds, and with no rows they stay NaN; for values
					// 5, 2 and 9 the column shows 2 and 9.
					min[c] = r == 0 ? value : Math.min(min[c], value);
					max[c] = r == 0 ? value : Math.max(max[c], value);
				}
			for (int c = 0; c < columns; c++)
				model.addRow(new Object[] { traces.column_name(c), traces.column_type(c).Description, min[c], max[c] });
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		refresh();
	}
}
