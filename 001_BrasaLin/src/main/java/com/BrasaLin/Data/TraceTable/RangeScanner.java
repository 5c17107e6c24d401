/*
 * Fills a model column with, per trace, the velocity of a stepped range that best fits the pick's
 * linear moveout: run checks the range and columns, writes velocityOf of each row's absolute
 * offset and pick time, then saves the current section. The range has no upper end; the step only
 * sets the grid.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;

/// \brief The velocity model of the picks: scans the range of velocities start, start + step, ... for each trace
/// with a pick and writes the velocity whose linear moveout (1000 * |offset| / velocity, in ms) lies nearest the
/// pick into the model column; traces without a pick (at or below emptyValue) or at zero offset get emptyValue
public class RangeScanner
{
	/// The first velocity of the range and the step between velocities
	public double start = 3000.0;
	public double step = 100.0;
	/// The value that stands for "no pick"
	public float emptyValue = -1.0f;
	/// The trace-table columns read (offset, pick time in ms) and written (model); the program names them with its
	/// hidden texts, so they are null unless set
	public String offsetColumn = null;
	public String pickColumn = null;
	public String modelColumn = null;

	/// \brief Write the model column (added when missing) for every row, and save the rows; the monitor, when
	/// there is one, is told the progress
	public void run(ITraceTable table, ITraceTableScannerMonitor monitor) throws Exception
	{
		// A start or step at or below zero would break the grid that velocityOf walks.
		if (step <= 0.0 || start <= 0.0)
			throw new Exception("The velocity range must start above 0 and rise: " + start + " by " + step);
		int offset = table.column_indexOfColumn(offsetColumn);
		int pick = table.column_indexOfColumn(pickColumn);
		if (offset < 0 || pick < 0)
			throw new Exception("The trace table has no column " + (offset < 0 ? offsetColumn : pickColumn));
		int model = table.column_append(modelColumn, DataType.Float);
		long rows = table.rowCount();
		for (long row = 0; row < rows; row++)
		{
			table.putFloat(row, model, (float) velocityOf(Math.abs(table.getDouble(row, offset)), table.getDouble(row, pick)));
			if (monitor != null && row % 10000 == 0)
				monitor.setPercentDone(100.0 * row / rows);
		}
		table.saveCurrentSection();
	}

	/// \return the velocity of the range whose moveout at the offset lies nearest the pick time; emptyValue when
	/// there is no pick or no offset
	public double velocityOf(double offset, double time)
	{
		// The empty marker and non-positive times or offsets all give emptyValue, which also keeps
		// the divisions below away from zero.
		if (time <= emptyValue || time <= 0.0 || offset <= 0.0)
			return emptyValue;
		double velocity = 1000.0 * offset / time;
		// the moveout falls as the velocity rises: compare the times of the two velocities around it
		long below = Math.max(0, (long) Math.floor((velocity - start) / step));
		double slower = start + below * step;
		double faster = slower + step;
		double timeSlower = 1000.0 * offset / slower;
		double timeFaster = 1000.0 * offset / faster;
		// A tie goes to the slower velocity.
		return Math.abs(timeSlower - time) <= Math.abs(timeFaster - time) ? slower : faster;
	}
}
