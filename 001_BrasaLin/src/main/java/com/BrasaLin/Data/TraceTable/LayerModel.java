/*
 * Fills a trace-table column with the first-arrival times of a three-refractor model: run checks
 * the velocities, looks up the offset column, takes the model column's index from column_append,
 * writes timeAt of each row's absolute offset, then saves the current section.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;

/// \brief The three-layer model of the picks: writes for each trace the first-arrival time (ms) of a model of three
/// refractors, velocities[i] each, whose travel-time lines cross at the offsets crossovers[1] (first and second)
/// and crossovers[2] (second and third): t = min over the layers of 1000 * |offset| / v + intercept
public class LayerModel
{
	public double[] velocities = { 1500.0, 3000.0, 5000.0 };
	/// crossovers[0], where the first layer starts, is 0
	public double[] crossovers = { 0.0, 100.0, 1000.0 };
	/// The trace-table columns read (offset) and written (model); the program names them with its hidden texts,
	/// so they are null unless set
	public String offsetColumn = null;
	public String modelColumn = null;

	/// \brief Write the model column (added when missing) for every row, and save the rows; the monitor, when
	/// there is one, is told the progress
	public void run(ITraceTable table, ITraceTableScannerMonitor monitor) throws Exception
	{
		// Velocities are checked before any column is touched, since a zero velocity would divide
		// by zero in timeAt.
		for (double velocity : velocities)
			if (velocity <= 0.0)
				throw new Exception("A layer velocity must be above 0: " + velocity);
		int offset = table.column_indexOfColumn(offsetColumn);
		if (offset < 0)
			throw new Exception("The trace table has no column " + offsetColumn);
		int model = table.column_append(modelColumn, DataType.Float);
		long rows = table.rowCount();
		for (long row = 0; row < rows; row++)
		{
			table.putFloat(row, model, (float) timeAt(Math.abs(table.getDouble(row, offset))));
			if (monitor != null && row % 10000 == 0)
				monitor.setPercentDone(100.0 * row / rows);
		}
		table.saveCurrentSection();
	}

	/// \return the model's first-arrival time (ms) at the offset
	public double timeAt(double offset)
	{
		double intercept = 0.0;
		double time = 1000.0 * offset / velocities[0];
		// crossovers needs at least as many entries as velocities; crossovers[0] is never read.
		for (int layer = 1; layer < velocities.length; layer++)
		{
			// the line of this layer meets that of the one above at its crossover
			double crossover = crossovers[layer];
			// With the defaults the intercepts become 33.33 ms, then 166.67 ms; at offset 500 the
			// layers give 333.33, 200 and 266.67 ms, so 200 is returned, and at offset 100 the
			// first two lines meet at 66.67 ms.
			intercept += 1000.0 * crossover / velocities[layer - 1] - 1000.0 * crossover / velocities[layer];
			time = Math.min(time, 1000.0 * offset / velocities[layer] + intercept);
		}
		return time;
	}
}
