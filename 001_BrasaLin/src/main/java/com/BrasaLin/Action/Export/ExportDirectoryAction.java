/*
 * Streams the session's trace table row by row and groups the rows by their source X and Y, with
 * one open PrintWriter for each distinct position. Every writer is closed in finally, whether the
 * export ends, fails or is cancelled.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable2;

import java.io.File;
import java.io.PrintWriter;
import java.util.LinkedHashMap;

/// \brief Writes the project's traces into the directory, one text file per source position ("shot_N.txt", N counting the
/// sources in the order of the trace table): a line per trace with its columns, tab-separated; with useSelection, only the
/// sources inside the selection polygon; a line without source Y lies at Y = 0
public class ExportDirectoryAction extends ActionBase
{
	public String directory;
	public boolean useSelection = false;
	public DataSeriesPaintable2 selection = null;

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		LinkedHashMap<String, PrintWriter> files = new LinkedHashMap<>();
		try
		{
			ITraceTable table = RefractionSession.getInstance().traceTable();
			int sx = table.column_indexOfColumn(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_X);
			int sy = table.column_indexOfColumn(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_Y);
			for (long row = 0; row < table.rowCount() && !cancelled; row++)
			{
				double x = table.getDouble(row, sx), y = sy < 0 ? 0.0 : table.getDouble(row, sy);
				// Rows outside the selection are skipped before any file is opened for their
				// position, so a position with no row inside the selection never gets a file.
				// These rows also skip the progress report.
				if (useSelection && selection != null && !selection.contains(x, y))
					continue;
				// Positions are matched by the text of both doubles. The LinkedHashMap keeps
				// first-seen order, so with positions A, B, A the files are shot_1 for A and
				// shot_2 for B.
				String key = x + " " + y;
				PrintWriter out = files.get(key);
				if (out == null)
				{
					out = new PrintWriter(new File(directory, "shot_" + (files.size() + 1) + ".txt"));
					files.put(key, out);
				}
				StringBuilder line = new StringBuilder();
				for (int c = 0; c < table.column_count(); c++)
					line.append(c > 0 ? "\t" : "").append(table.getString(row, c));
				out.println(line);
				monitor.setPercentDone(100.0 * (row + 1) / table.rowCount());
			}
			return !cancelled;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			hasError = true;
			errorMessage = e.getMessage();
		}
		finally
		{
			for (PrintWriter out : files.values())
				out.close();
		}
		return false;
	}
}
