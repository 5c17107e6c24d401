/*
 * Loops over the columns of the session's trace table, writes every row of each column to its own
 * file, and reports progress after each column. The cancel flag is only checked between columns,
 * so files already written stay on disk after a cancel or a failure.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/// \brief Writes each column of the project's trace table into the directory as a binary file of its own,
/// named after the column (".bin"): one 32-bit float per trace, little-endian
public class ExportBinaryAction extends ActionBase
{
	public String directory;

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			ITraceTable table = RefractionSession.getInstance().traceTable();
			int columns = table.column_count();
			for (int c = 0; c < columns && !cancelled; c++)
			{
				try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(directory, table.column_name(c) + ".bin")))))
				{
					for (long row = 0; row < table.rowCount(); row++)
						out.writeInt(Integer.reverseBytes(Float.floatToIntBits(table.getFloat(row, c))));
				}
				monitor.setPercentDone(100.0 * (c + 1) / columns);
			}
			return !cancelled;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			hasError = true;
			errorMessage = e.getMessage();
		}
		return false;
	}
}
