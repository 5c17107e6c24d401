/*
 * Lets the user choose trace-table columns from a multi-select list in a confirm dialog, fills
 * every row of each with NO_PICK, then broadcasts PicksChanged. run handles the dialog and reports
 * errors; resetColumns does the work and can be called directly with any column names.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionSession;

import java.util.List;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/// \brief Resets pick columns of the trace table (the picks menu's "reset all" item): the user chooses the columns,
/// and every row of each is set back to NO_PICK, the value a new pick column starts with
public class PickResetter
{
	/// The value of a trace without a pick
	public static final float NO_PICK = -9999.0f;

	/// \brief Ask which columns of the trace table to reset, then reset them
	public void run()
	{
		try
		{
			ITraceTable traces = RefractionSession.getInstance().getTraceSource().traceTable();
			JList<String> list = new JList<>(traces.columns().toArray(new String[0]));
			list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			int option = JOptionPane.showConfirmDialog(null, new JScrollPane(list), "Reset pick columns", JOptionPane.OK_CANCEL_OPTION);
			// A cancel, or OK with nothing selected, returns before any column is touched and
			// without a broadcast.
			if (option != JOptionPane.OK_OPTION || list.getSelectedValuesList().isEmpty())
				return;
			resetColumns(traces, list.getSelectedValuesList());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/// \brief Set every row of the named columns to NO_PICK and tell the views that the picks changed
	/// \throws Exception when the table has no column of one of the names (the columns before it are reset)
	public void resetColumns(ITraceTable traces, List<String> columns) throws Exception
	{
		for (String name : columns)
		{
			int column = traces.column_indexOfColumn(name);
			if (column < 0)
				throw new Exception("The trace table has no column " + name);
			traces.setColumnValue(column, NO_PICK);
		}
		// There is one broadcast after all the columns, and none when a name is missing, since the
		// throw leaves the loop first.
		Messenger.broadcast(Messenger.Message.PicksChanged, this, null);
	}
}
