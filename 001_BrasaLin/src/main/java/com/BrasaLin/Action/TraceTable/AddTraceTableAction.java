/*
 * Builds a synthetic trace table for the model line. One reused ensemble is filled with a trace
 * per receiver for each source, holding source x, receiver x and absolute offset, then appended to
 * a new table and cleared for the next source. finishedAppending always runs after the loop, so
 * the table is closed with whatever was appended; a cancel then returns false.
 */
package com.BrasaLin.Action.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;

/// \brief Gives the project the trace table of its model line (RefractionSession.setModelSize): the sources spread evenly
/// along the line, each recorded by the receivers spread evenly along it; a row per trace with the source and receiver
/// positions and the offset
public class AddTraceTableAction extends ActionBase
{
	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			// The model sizes are truncated to whole counts.
			int sources = (int) session.modelSources, receivers = (int) session.modelOffsets;
			double length = session.modelLength;
			Ensemble shot = new Ensemble();
			int sx = shot.dictionary().addEntry(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_X, DataType.Double);
			int rx = shot.dictionary().addEntry(Tools_Ensemble.GROUP_RECEIVER, Tools_Ensemble.NAME_X, DataType.Double);
			int offset = shot.dictionary().addEntry(Tools_Ensemble.GROUP_TRACE, Tools_Ensemble.NAME_OFFSET, DataType.Double);
			TraceTable_Huge table = new TraceTable_Huge(session.projectPath(), session.getName(), shot, 64);
			for (int s = 0; s < sources && !cancelled; s++)
			{
				// A length of 1000 with 5 sources puts them at 0, 250, 500, 750 and 1000. A single
				// source sits at 0, because Math.max keeps the divisor at least 1.
				double sourceX = length * s / Math.max(1, sources - 1);
				shot.clearTraces(false);
				for (int r = 0; r < receivers; r++)
				{
					double receiverX = length * r / Math.max(1, receivers - 1);
					EnsembleTrace trace = shot.addTrace();
					trace.header().putDouble(sx, sourceX);
					trace.header().putDouble(rx, receiverX);
					// A source at 250 and a receiver at 1000 give an offset of 750.
					trace.header().putDouble(offset, Math.abs(receiverX - sourceX));
				}
				table.appendEnsemble(shot);
				monitor.setPercentDone(100.0 * (s + 1) / sources);
			}
			table.finishedAppending(null);
			return !cancelled;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			hasError = true;
			errorMessage = e.getMessage();
		}
		// Reached after an exception, with the error already recorded.
		return false;
	}
}
