/*
 * Reads every trace's shot and receiver x and y, rotates them into the grid's frame and takes the
 * smallest inline and crossline coordinates. That corner, rotated back, becomes the new origin.
 * With an angle of 0 the origin is simply (smallest x, smallest y).
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.BrasaLin.Refraction.RefractionSession;

/// \brief Lays a bin grid anew over the open project's shots and receivers: its origin moves to the corner of the
/// smallest rectangle of the grid's direction that holds them all, and its first inline and crossline become 0
public class GridRebuilder
{
	/// \param keepAngle : keep the grid's inline angle; else the inlines run along the x axis
	/// \throws Exception when the project's trace table has no shot and receiver coordinates
	public GridRebuilder(Grid3D_Conversion grid, boolean keepAngle) throws Exception
	{
		ITraceTable table = RefractionSession.getInstance().getTraceSource().traceTable();
		int[][] columns = {
				{ table.column_indexOfColumn(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_X), table.column_indexOfColumn(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_Y) },
				{ table.column_indexOfColumn(Tools_Ensemble.GROUP_RECEIVER, Tools_Ensemble.NAME_X), table.column_indexOfColumn(Tools_Ensemble.GROUP_RECEIVER, Tools_Ensemble.NAME_Y) } };
		// A negative column index means the column is missing. An empty table is refused too,
		// since the minima would stay at Double.MAX_VALUE.
		if (columns[0][0] < 0 || columns[0][1] < 0 || columns[1][0] < 0 || columns[1][1] < 0 || table.rowCount() < 1)
			throw new Exception("The project's traces have no shot and receiver coordinates");
		double angle = keepAngle ? grid.inlineAngle() : 0.0;
		double cos = Math.cos(angle), sin = Math.sin(angle);
		double minU = Double.MAX_VALUE, minV = Double.MAX_VALUE;
		for (long row = 0; row < table.rowCount(); row++)
			for (int[] xy : columns)
			{
				double x = table.getDouble(row, xy[0]), y = table.getDouble(row, xy[1]);
				// u runs along the inlines and v across them. With an angle of π/2, u = y and v =
				// -x, so the minima are the smallest y and minus the largest x.
				minU = Math.min(minU, x * cos + y * sin);
				minV = Math.min(minV, -x * sin + y * cos);
			}
		grid.setInlineAngle(angle);
		// This rotates (minU, minV) back into x and y. With an angle of π/2 the origin becomes
		// (largest x, smallest y).
		grid.setOrigin(minU * cos - minV * sin, minU * sin + minV * cos);
		grid.setInlineAtOrigin(0);
		grid.setCrosslineAtOrigin(0);
	}
}
