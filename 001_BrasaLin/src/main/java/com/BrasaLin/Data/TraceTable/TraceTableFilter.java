/*
 * Copies a source column into a target column in three passes: run resolves the columns and
 * filters, gathers the rows that pass, marks which of them to copy, thinning them to every
 * limitCount-th (after sorting by value when asked), then walks all rows to write, clear or skip
 * each by the settings before saving the current section. Filters must be added before run, since
 * their indexes are found there.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;

import java.util.ArrayList;

/// \brief Copies one trace-table column into another (ColumnPickDialog): a row's source value, shifted by offset,
/// is copied when it is a pick (above the empty value, not below the smallest value) and the row passes every range
/// filter; with the limit on, only every n-th of those rows is copied (in the order of their source values when
/// sorting). Rows not copied are cleared when clearing is allowed; without keep, the source is cleared where written.
public class TraceTableFilter
{
	protected final String sourceColumn;
	protected final String targetColumn;
	protected final boolean limit;
	protected final int limitCount;
	protected final boolean sort;
	/// A value at or below it is no pick; cleared rows get it
	protected final float emptyValue;
	/// A source value below it is not copied
	protected final float minValue;

	/// Keep the source column's values (otherwise they are cleared where copied), and the shift added when copying
	public boolean keep = true;
	public float offset = 0.0f;
	/// Write rows whose target holds no pick (primary), rows that hold one (secondary); clear rows not copied (tertiary)
	public boolean primarySetting = true;
	public boolean secondarySetting = true;
	public boolean tertiarySetting = true;

	/// \brief A range that the value of a column must lie in for a row to be copied
	protected static class RangeFilter
	{
		String group;
		String column;
		double min;
		double max;
		int index = -1;
	}

	protected final ArrayList<RangeFilter> filters = new ArrayList<>();

	/// \param limitCount : with limit, every limitCount-th row is copied (0 or 1: every row)
	public TraceTableFilter(ITraceTable table, String sourceColumn, String targetColumn, boolean limit, int limitCount, boolean sort, float emptyValue, float minValue)
	{
		this.sourceColumn = sourceColumn;
		this.targetColumn = targetColumn;
		this.limit = limit;
		this.limitCount = limitCount;
		this.sort = sort;
		this.emptyValue = emptyValue;
		this.minValue = minValue;
	}

	/// \brief Copy only rows whose value of the column (found by header group and name) lies in [min, max]
	public void addRangeFilter(String group, String column, double min, double max)
	{
		RangeFilter filter = new RangeFilter();
		filter.group = group;
		filter.column = column;
		filter.min = min;
		filter.max = max;
		filters.add(filter);
	}

	/// \brief Copy the column in the table and save its rows; the monitor, when there is one, is told the progress
	public void run(ITraceTable table, ITraceTableScannerMonitor monitor) throws Exception
	{
		int source = table.column_indexOfColumn(sourceColumn);
		int target = table.column_indexOfColumn(targetColumn);
		if (source < 0 || target < 0)
			throw new Exception("The trace table has no column " + (source < 0 ? sourceColumn : targetColumn));
		for (RangeFilter filter : filters)
		{
			// A filter's column is found by group and name, then by name alone; a filter with no
			// column aborts the run before any row changes.
			filter.index = table.column_indexOfColumn(filter.group, filter.column);
			if (filter.index < 0)
				filter.index = table.column_indexOfColumn(filter.column);
			if (filter.index < 0)
				throw new Exception("The trace table has no column " + filter.column + " to filter on");
		}
		long rows = table.rowCount();

		// the rows whose source value is a pick that passes the filters
		ArrayList<Long> passing = new ArrayList<>();
		for (long row = 0; row < rows; row++)
			if (passes(table, row, source))
				passing.add(row);
		// The row count must fit in an int, since the marks are kept in an array indexed by row.
		boolean[] copied = new boolean[(int) rows];
		// A limitCount of 0 or 1 copies every passing row.
		if (limit && limitCount > 1)
		{
			if (sort)
			{
				double[] values = new double[passing.size()];
				for (int i = 0; i < values.length; i++)
					values[i] = table.getDouble(passing.get(i), source);
				ArrayList<Integer> order = new ArrayList<>();
				for (int i = 0; i < values.length; i++)
					order.add(i);
				// Example with limitCount 3: passing rows 2, 5, 7, 9, 12 give rows 2 and 9
				// unsorted; with source values 40, 10, 30, 20, 50 the sorted order is 5, 9, 7, 2,
				// 12, giving 5 and 2. List.sort is stable, so equal values keep their row order.
				order.sort((a, b) -> Double.compare(values[a], values[b]));
				ArrayList<Long> sorted = new ArrayList<>();
				for (int i : order)
					sorted.add(passing.get(i));
				passing = sorted;
			}
			for (int i = 0; i < passing.size(); i += limitCount)
				copied[(int) (long) passing.get(i)] = true;
		}
		else
			for (long row : passing)
				copied[(int) row] = true;

		for (long row = 0; row < rows; row++)
		{
			// The target's own content picks the setting: an empty target row obeys
			// primarySetting, a filled one secondarySetting, both for copying and for clearing.
			boolean hasPick = table.getDouble(row, target) > emptyValue;
			boolean write = hasPick ? secondarySetting : primarySetting;
			if (copied[(int) row])
			{
				if (write)
				{
					table.putFloat(row, target, (float) (table.getDouble(row, source) + offset));
					// With source and target the same column, clearing the source would erase the
					// value just written.
					if (!keep && source != target)
						table.putFloat(row, source, emptyValue);
				}
			}
			else if (write && tertiarySetting)
				table.putFloat(row, target, emptyValue);
			if (monitor != null && row % 10000 == 0)
				monitor.setPercentDone(100.0 * row / rows);
		}
		table.saveCurrentSection();
	}

	/// \return true when the row's source value is a pick not below minValue and the row passes every range filter
	protected boolean passes(ITraceTable table, long row, int source) throws Exception
	{
		double value = table.getDouble(row, source);
		// A value equal to emptyValue counts as no pick; a value equal to minValue is still
		// copied.
		if (value <= emptyValue || value < minValue)
			return false;
		for (RangeFilter filter : filters)
		{
			double v = table.getDouble(row, filter.index);
			// Both range bounds are inclusive.
			if (v < filter.min || v > filter.max)
				return false;
		}
		return true;
	}
}
