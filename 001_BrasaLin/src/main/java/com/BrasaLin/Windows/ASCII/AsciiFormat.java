/*
 * Describes the columns of an ASCII table file and reads its lines into a table through them.
 * Columns are either rebuilt from a list of names by setColumnNames or appended one at a time.
 * Each column's tableColumn must be bound by prepareTable or setTable before parseLine uses it,
 * and reset clears that binding. parseLine walks the columns in order: free columns take fields
 * from left to right, fixed columns are sliced out of the raw line, and each value is converted by
 * tableType. Only changes to the column list reach notifier; new bindings and edits to a column's
 * fields do not.
 */
package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;

import java.util.ArrayList;

/// \brief The format of an ASCII table file (e.g. a geometry's shot, receiver or relation file): its columns in
/// order, each read from a line either as the next field (fields separated by white space or commas) or from fixed
/// character positions, and written as a trace header entry at a byte position
public class AsciiFormat
{
	/// \brief One column of the file
	public static class AsciiColumn
	{
		public String name;
		/// Type of the header entry written (Int, Short, Float, FloatIBM); the table column is Int for Int/Short,
		/// Text for Text, else Double
		public DataType dataType = DataType.Int;
		/// Byte position (1: the first) of the trace header entry written from this column
		public int position = 1;
		/// First and last character (1: the first) of the column in a line; 0: the column is the next field
		public int firstChar = 0;
		public int lastChar = 0;
		/**
		 * An inactive column gets no table column from prepareTable and fails check, but parseLine
		 * still lets it take a field.
		 */
		public boolean active = true;
		public boolean mute = false;
		public boolean invert = false;
		public boolean sourceScaled = false;
		public boolean receiverScaled = false;
		/// The column of the table the lines are read into; -1 until the table is prepared
		public int tableColumn = -1;

		public AsciiColumn(String name, DataType dataType, int position)
		{
			this.name = name;
			this.dataType = dataType;
			this.position = position;
		}
	}

	protected final ArrayList<AsciiColumn> columns = new ArrayList<>();
	protected final GenericObjectListener notifier = new GenericObjectListener();

	/// \return the columns in order
	public ArrayList<AsciiColumn> getColumns()
	{
		return columns;
	}

	public int getColumnCount()
	{
		return columns.size();
	}

	/// \return the listeners told when the columns change
	public GenericObjectListener getNotifier()
	{
		return notifier;
	}

	/// \brief Append a column (the next field of a line) and tell the listeners
	public AsciiColumn addColumn(String name, DataType dataType, int position)
	{
		// A new column is a free-field column (firstChar 0) that has no table binding yet.
		AsciiColumn column = new AsciiColumn(name, dataType, position);
		columns.add(column);
		notifier.broadcast(this, null);
		return column;
	}

	/// \brief Make the columns the fields named, in order, as Int entries written one after the other
	public void setColumnNames(ArrayList<String> names)
	{
		columns.clear();
		// Positions step by the 4 bytes of an Int entry: names a, b and c get positions 1, 5 and
		// 9.
		int position = 1;
		for (String name : names)
		{
			columns.add(new AsciiColumn(name, DataType.Int, position));
			position += 4;
		}
		notifier.broadcast(this, null);
	}

	/// \brief Append a table column for each active column of the format
	/// \return false when the format has no active column
	public boolean prepareTable(Table_Abstract table) throws Exception
	{
		boolean any = false;
		for (AsciiColumn column : columns)
		{
			// Reset first, so an inactive column does not keep a binding from an earlier table.
			column.tableColumn = -1;
			if (!column.active)
				continue;
			column.tableColumn = table.column_append(column.name, tableType(column.dataType));
			any = true;
		}
		// Tells whether the table gained at least one column.
		return any;
	}

	/// \brief Bind each column to the table's column of its name (-1 when the table has none), to read values from it
	public void setTable(Table_Abstract table) throws Exception
	{
		// Binds by name whether or not the column is active, so an inactive column that matches a
		// table column is still filled by parseLine.
		for (AsciiColumn column : columns)
			column.tableColumn = table.column_exists(column.name) ? table.column_indexOfColumn(column.name) : -1;
	}

	/// \brief Remove every column and tell the listeners (the channel editor's defaults)
	public void clear()
	{
		columns.clear();
		notifier.broadcast(this, null);
	}

	/// \brief Forget the binding of the columns to a table
	public void reset()
	{
		for (AsciiColumn column : columns)
			column.tableColumn = -1;
	}

	/// \return true when the format has an active column of that name (case ignored)
	public boolean check(String name)
	{
		// Columns without a name are skipped, and a null argument never matches.
		for (AsciiColumn column : columns)
			if (column.active && column.name != null && column.name.equalsIgnoreCase(name))
				return true;
		return false;
	}

	/// \brief Append a row to the table read from the line; a field missing or not a number gets missingValue
	public void parseLine(Table_Abstract table, String line, double missingValue) throws Exception
	{
		// Tokenized once per line, even when every column is fixed-position.
		ArrayList<String> fields = Tools_Strings.tokenizer(line);
		// The row is added before any value is read, so every line gives a row, even a line with
		// no fields.
		int row = table.row_increment();
		int next = 0;
		for (AsciiColumn column : columns)
		{
			String text = null;
			// Example: firstChar 3 and lastChar 6 on "ab1234xy" take "1234". A lastChar past the
			// end is cut to the line's length, and a column that starts past the end stays null.
			if (column.firstChar > 0)
			{
				int last = Math.min(column.lastChar, line.length());
				if (column.firstChar <= last)
					text = line.substring(column.firstChar - 1, last).trim();
			}
			else
			{
				if (next < fields.size())
					text = fields.get(next);
				// next advances for every free column, bound or not, so each free column uses up
				// one field.
				next++;
			}
			// Unbound columns are skipped only after their field has been used up, which keeps the
			// later free columns aligned.
			if (column.tableColumn < 0)
				continue;
			DataType type = tableType(column.dataType);
			if (type == DataType.Text)
			{
				// Missing text becomes an empty string, not missingValue.
				table.putString(row, column.tableColumn, text == null ? "" : text);
				continue;
			}
			double value = number(text, missingValue);
			// Math.round rounds halves up: 2.5 gives 3 and -2.5 gives -2. A NaN missingValue
			// becomes 0 in an Int column.
			if (type == DataType.Int)
				table.putInt(row, column.tableColumn, (int) Math.round(value));
			else
				table.putDouble(row, column.tableColumn, value);
		}
	}

	/**
	 * Short maps to Int and Text stays Text. Every other type, Float and FloatIBM included, maps
	 * to Double.
	 */
	protected static DataType tableType(DataType type)
	{
		if (type == DataType.Int || type == DataType.Short)
			return DataType.Int;
		if (type == DataType.Text)
			return DataType.Text;
		return DataType.Double;
	}

	/**
	 * Example: "12.5" gives 12.5, while null, "" or "n/a" give missingValue.
	 */
	protected static double number(String text, double missingValue)
	{
		if (text == null || text.isEmpty())
			return missingValue;
		try
		{
			return Double.parseDouble(text);
		}
		catch (NumberFormatException e)
		{
			return missingValue;
		}
	}
}
