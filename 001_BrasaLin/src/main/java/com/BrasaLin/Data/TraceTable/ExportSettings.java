/*
 * Rewrites one trace-table column in a single pass: apply resolves the term columns once, then for
 * every row either clears values outside the range (simple mode) or writes the sum from valueOf as
 * the options allow, and finally saves the table's current section. Terms must be added before
 * apply, since their indexes are found there.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;

import java.util.ArrayList;

/// \brief What ExportDialog writes into a trace-table column, and the pass over the rows that writes it.
/// In simple mode the column's values outside [minValue, maxValue] are cleared (set to fillValue). Otherwise each
/// row gets the sum of the terms added (first + second * the row's value of the term's column; first alone for a
/// column the table lacks), written where the options allow.
public class ExportSettings
{
	/// The value that stands for "no value"
	public float fillValue = -9999.0f;
	/// The column written
	public int columnIndex = -1;
	public boolean simpleMode = false;
	/// The range kept in simple mode
	public double minValue = 0.0;
	public double maxValue = 20000.0;
	/// Write rows whose column holds no value (first), rows that hold one (second), and clear rows whose new value
	/// is no value (third)
	public boolean firstOption = true;
	public boolean secondOption = true;
	public boolean thirdOption = true;
	/// A row any of whose terms' columns holds no value gets no value
	public boolean checkOption = false;

	/// \brief One term of the sum: a column, found by header group and name, with its shift and scale
	protected static class Term
	{
		String group;
		String column;
		double first;
		double second;
		int index = -1;
	}

	protected final ArrayList<Term> terms = new ArrayList<>();

	/// \brief Add a term: first + second * the value of the column of that header group (type) and name
	public void addColumn(String type, String column, double first, double second)
	{
		Term term = new Term();
		term.group = type;
		term.column = column;
		term.first = first;
		term.second = second;
		terms.add(term);
	}

	/// \brief Write the column into every row of the table and save the rows; the monitor, when there is one, is told the progress
	public void apply(ITraceTable table, ITraceTableScannerMonitor monitor) throws Exception
	{
		// The target column is checked first, so a bad index fails before any row changes.
		if (columnIndex < 0 || columnIndex >= table.column_count())
			throw new Exception("The trace table has no column " + columnIndex + " to write");
		for (Term term : terms)
		{
			// A term's column is found by header group and name first, then by name alone; if both
			// fail, valueOf adds its first value alone.
			term.index = table.column_indexOfColumn(term.group, term.column);
			if (term.index < 0)
				term.index = table.column_indexOfColumn(term.column);
		}
		long rows = table.rowCount();
		for (long row = 0; row < rows; row++)
		{
			double current = table.getDouble(row, columnIndex);
			// Exact comparison: only a value equal to fillValue counts as empty.
			boolean hasValue = current != fillValue;
			if (simpleMode)
			{
				// Example: with the default range 0 to 20000, a value of 25000 becomes -9999, and
				// an empty value is left alone.
				if (hasValue && (current < minValue || current > maxValue))
					table.putFloat(row, columnIndex, fillValue);
			}
			else
			{
				double value = valueOf(table, row);
				boolean empty = value == fillValue;
				// An empty row is written only with firstOption, a filled one only with
				// secondOption; a sum equal to fillValue is written only when thirdOption also
				// holds.
				boolean write = hasValue ? secondOption : firstOption;
				if (write && (!empty || thirdOption))
					table.putFloat(row, columnIndex, (float) value);
			}
			if (monitor != null && row % 10000 == 0)
				monitor.setPercentDone(100.0 * row / rows);
		}
		table.saveCurrentSection();
	}

	/// \return the sum of the terms at a row; fillValue when checkOption is set and a term's column holds no value
	protected double valueOf(ITraceTable table, long row) throws Exception
	{
		double sum = 0.0;
		for (Term term : terms)
		{
			if (term.index < 0)
			{
				sum += term.first;
				continue;
			}
			double value = table.getDouble(row, term.index);
			if (checkOption && value == fillValue)
				return fillValue;
			// Example: a term with first 10 and second 2 on a value of 5 adds 20; with no terms
			// the sum is 0.
			sum += term.first + term.second * value;
		}
		return sum;
	}
}
