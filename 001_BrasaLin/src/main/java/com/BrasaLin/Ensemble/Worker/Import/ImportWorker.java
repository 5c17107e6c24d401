/*
 * Turns the session's trace table into a stream of ensembles for a processing sequence.
 * prepareSource opens the table and resets the row cursor. Each hasMoreEnsembles call then cuts
 * the next run of rows, reads it into a fresh Ensemble and advances nextRow, and nextEnsemble and
 * output(0) hand that same object on. The mode parameter, written by setImportMode and re-read by
 * sequential on every call, decides whether a run ends where the source position changes or after
 * BLOCK_SIZE rows. prepareSource must run first, because only it fills the table and the column
 * indices.
 */
package com.BrasaLin.Ensemble.Worker.Import;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession;

import javax.swing.JComponent;

/// \brief Source worker at the head of a processing sequence that imports the open project's ensembles, shot by shot
/// or in the traces' stored order. It keeps the import mode in its parameters. It reads the rows of the project's trace
/// table through the session (RefractionSession.readEnsemble), with the samples of the project's seismic files.
public class ImportWorker extends EnsembleWorker_Base
{
	/// \brief How the traces are gathered into ensembles
	public enum ImportMode
	{
		/// One ensemble per shot
		Shot,
		/// The traces in their stored order
		Sequential
	}

	/// Key of the import mode (the name of an ImportMode) in the parameters
	public static final String MODE_KEY = "importMode";

	/// Marker that the import workers consult before they read (the code's own switch; starts as null)
	protected static String marker = null;

	/// Traces an ensemble of the sequential import holds
	public static final int BLOCK_SIZE = 1000;

	/**
	 * Holds the last ensemble that was read or passed to work. nextEnsemble, output and
	 * outputValid all return or test this one object, and each read replaces it.
	 */
	protected Ensemble ensemble = null;

	/// The trace table read, its rows, the next row to read, and its source position columns (-1 when missing)
	protected ITraceTable table = null;
	protected long rowCount = 0;
	protected long nextRow = 0;
	protected int sourceX = -1;
	protected int sourceY = -1;

	public static String marker()
	{
		return marker;
	}

	public static void setMarker(String value)
	{
		marker = value;
	}

	public ImportWorker()
	{
		workerName = "Import";
		workerDescription = "Imports the project's ensembles";
		workerCategory = "Import";
		isSource = true;
		acceptsInput = false;
		setImportMode(ImportMode.Shot);
	}

	@Override
	public String uniqueID()
	{
		return getClass().getName();
	}

	public void setImportMode(ImportMode mode)
	{
		parameters.string_put(MODE_KEY, mode.name());
	}

	/// \brief Get ready to read the open project's trace table from its first row
	/// \return false when the project has no traces, or, by shot, when its traces have no source position
	@Override
	public boolean prepareSource()
	{
		try
		{
			table = RefractionSession.getInstance().traceTable();
			rowCount = table.rowCount();
			nextRow = 0;
			sourceX = table.column_indexOfColumn(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_X);
			sourceY = table.column_indexOfColumn(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_Y);
			// Sequential mode needs no source columns, so only shot mode fails when X is missing.
			// A missing Y alone is accepted, and sameSource then compares X only.
			return rowCount > 0 && (sequential() || sourceX >= 0);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	protected boolean sequential()
	{
		// An absent or unknown mode name falls back to shot mode, since only an exact match of the
		// Sequential name returns true.
		return ImportMode.Sequential.name().equals(parameters.string_get(MODE_KEY, ""));
	}

	/// \brief Read the next ensemble: by shot, the following rows of the same source position (X, and Y where the
	/// table has it); else the next block of rows
	@Override
	public boolean hasMoreEnsembles()
	{
		try
		{
			if (nextRow >= rowCount)
				return false;
			// end is exclusive, and starting it at nextRow + 1 gives every ensemble at least one
			// row. Sequential example: rowCount 2500 and nextRow 2000 give end = min(2500, 3000) =
			// 2500, a last block of 500 rows. Shot mode compares each row with the first row of
			// the run, so only consecutive rows are grouped; a source that comes back later in the
			// table starts a new ensemble.
			long end = nextRow + 1;
			if (sequential())
				end = Math.min(rowCount, nextRow + BLOCK_SIZE);
			else
				while (end < rowCount && sameSource(nextRow, end))
					end++;
			ensemble = new Ensemble();
			RefractionSession.getInstance().readEnsemble(ensemble, nextRow, (int) (end - nextRow), true);
			// The cursor moves only after the read returns, so a read that throws leaves nextRow
			// where it was and reports false through the catch.
			nextRow = end;
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	protected boolean sameSource(long first, long row) throws Exception
	{
		// Positions are compared as exact doubles, so two positions that differ only by rounding
		// count as different shots.
		return table.getDouble(first, sourceX) == table.getDouble(row, sourceX)
				&& (sourceY < 0 || table.getDouble(first, sourceY) == table.getDouble(row, sourceY));
	}

	@Override
	public Ensemble nextEnsemble()
	{
		return ensemble;
	}

	@Override
	public double percentDone()
	{
		// Progress is the share of rows consumed, e.g. 750 of 3000 rows gives 25.0. An empty or
		// unprepared table reports 0 instead of dividing by zero.
		return rowCount > 0 ? 100.0 * nextRow / rowCount : 0.0;
	}

	/// \brief A source has no input to work on: the ensemble passes on as it is
	@Override
	protected void work(Ensemble ensemble) throws Exception
	{
		this.ensemble = ensemble;
	}

	@Override
	public int outputCount()
	{
		return 1;
	}

	@Override
	public boolean outputValid(int index) throws Exception
	{
		// Before the first read, the ensemble is null, so output 0 is not valid yet.
		return index == 0 && ensemble != null;
	}

	@Override
	public String outputName(int index) throws Exception
	{
		return index == 0 ? "Ensemble" : "";
	}

	@Override
	public Ensemble output(int index) throws Exception
	{
		return index == 0 ? ensemble : null;
	}

	@Override
	public boolean hasEditorWidget()
	{
		return false;
	}

	@Override
	public JComponent editorWidget() throws Exception
	{
		return null;
	}

	@Override
	public void getParametersFromWidget()
	{
	}

	@Override
	public void reloadEditorWidgetFromParams()
	{
	}
}
