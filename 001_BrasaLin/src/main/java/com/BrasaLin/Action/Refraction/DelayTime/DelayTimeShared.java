/*
 * Static state shared by the delay-time actions. open() must run first: it fills the table, the
 * grid, the column indices and the line count from the session. The two GridStage instances keep
 * per-line copies of gridded values. The primary stage keeps each grid's values; the secondary
 * stage copies the grid's second values into the values slot, so both stages are read the same
 * way. open() does not clear the stages, so their stored lines carry over between opens until a
 * line is stored again.
 */
package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Math.SurveyGrid;
import com.BrasaLin.Refraction.FlowControl;
import com.BrasaLin.Refraction.RefractionSession;

import java.util.TreeMap;

/// \brief What the delay-time actions share: the trace table being gridded with its columns and number of lines, the
/// bin grid, and the two stages that keep the gridded lines. Holds what is set (open takes the open project's); starts
/// empty (null, 0).
public class DelayTimeShared
{
	public static TraceTable_Huge traceTable = null;
	public static int lineCount = 0;
	public static SurveyGrid grid = null;
	/// Columns of the trace table: line number, delay time (ms), offset, mute flag, inline and crossline
	public static int lineColumn = 0;
	public static int delayTimeColumn = 0;
	public static int offsetColumn = 0;
	public static int muteColumn = 0;
	public static int inlineColumn = 0;
	public static int crosslineColumn = 0;
	/// The velocity grids (the grid's values) and the delay-time grids (its second values) of the lines
	public static GridStage primaryStage = new GridStage(true, "velocity");
	public static GridStage secondaryStage = new GridStage(false, "delay");

	/// \brief Take the open project's inputs before a run: its trace table, an empty grid of its survey grid's bins, the
	/// columns of those names (the offset, inline and crossline under the names the imports give them), and as the
	/// number of lines the largest line number of its rows
	public static void open(RefractionSession session, String line, String delayTime, String mute) throws Exception
	{
		// The indices and the line count come from the session's table, while traceTable holds a
		// TraceTable_Huge opened separately on the project's path and name.
		ITraceTable table = session.traceTable();
		traceTable = new TraceTable_Huge(session.projectPath(), session.getName());
		grid = session.createGrid();
		lineColumn = table.column_indexOfColumn(line);
		delayTimeColumn = table.column_indexOfColumn(delayTime);
		muteColumn = table.column_indexOfColumn(mute);
		offsetColumn = table.column_indexOfColumn(Tools_Ensemble.GROUP_TRACE, Tools_Ensemble.NAME_OFFSET);
		inlineColumn = table.column_indexOfColumn(Tools_Ensemble.GROUP_TRACE, Tools_Ensemble.NAME_INLINE);
		crosslineColumn = table.column_indexOfColumn(Tools_Ensemble.GROUP_TRACE, Tools_Ensemble.NAME_CROSSLINE);
		lineCount = 0;
		for (long row = 0; row < table.rowCount(); row++)
			lineCount = Math.max(lineCount, table.getInt(row, lineColumn));
	}

	/// \brief The grids of the gridded lines, by line number, of one of a grid's two value arrays
	public static class GridStage
	{
		/// Name of the project grids that persist writes: the stage's name, then the line number
		public final String name;
		/// Range of the stored values, set by autoScale
		public float minValue = 0.0f;
		public float maxValue = 0.0f;
		/// Set when the stored grids changed since they were written
		public boolean modified = false;
		protected final boolean primary;
		/**
		 * Keyed by line number and kept sorted, so persist writes the lines in ascending order.
		 */
		protected final TreeMap<Integer, SurveyGrid> lines = new TreeMap<>();

		public GridStage(boolean primary, String name)
		{
			this.primary = primary;
			this.name = name;
		}

		/// \brief Keep a copy of the grid's values (primary) or second values for the line
		public void store(SurveyGrid grid, int line)
		{
			// For the secondary stage each values row is replaced by a clone of the matching
			// second-values row, so grid(line).values() returns the delay times as an array of its
			// own.
			SurveyGrid copy = grid.copy();
			if (!primary)
				for (int i = 0; i < copy.numInline(); i++)
					copy.values()[i] = copy.secondaryValues[i].clone();
			// Storing a line again replaces its earlier grid.
			lines.put(line, copy);
		}

		/// \return the grid stored for the line, null when there is none
		public SurveyGrid grid(int line)
		{
			return lines.get(line);
		}

		/// \brief Write the stored grids to the project, each as the grid of the stage's name and its line number
		public void persist() throws Exception
		{
			for (java.util.Map.Entry<Integer, SurveyGrid> line : lines.entrySet())
				line.getValue().save(FlowControl.gridPath(name + "_" + line.getKey()));
			// Cleared only after every grid has been saved; a save that throws leaves it set.
			modified = false;
		}

		/// \brief Set the value range to that of the stored grids
		public void autoScale()
		{
			// These start at the opposite extremes so the first value sets both.
			minValue = Float.MAX_VALUE;
			maxValue = -Float.MAX_VALUE;
			for (SurveyGrid grid : lines.values())
				for (float[] row : grid.values())
					for (float value : row)
					{
						minValue = Math.min(minValue, value);
						maxValue = Math.max(maxValue, value);
					}
			// No grids, or only empty rows, leaves min above max, and the range falls back to 0 to
			// 0.
			if (minValue > maxValue)
			{
				minValue = 0.0f;
				maxValue = 0.0f;
			}
		}
	}
}
