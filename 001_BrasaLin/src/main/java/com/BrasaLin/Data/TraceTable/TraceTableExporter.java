/*
 * Exports chosen trace-table columns to trace_table.csv: export resolves every column first, then
 * writes a header of names and one line per row through format. The file is closed even on error,
 * and progress is reported every 10000 rows and as 100 at the end.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.BrasaLin.Windows.Refraction.Database.TraceTableColumnsDialog.ColumnDefinition;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

/// \brief Writes the columns that the trace-table columns dialog defines, row by row, to a text file in a folder:
/// a line of the column names, then a line per trace, comma separated; Int and Short columns as whole numbers,
/// Float columns with the definition's precision in decimals (all of them when it is below 0)
public class TraceTableExporter
{
	/// The file the export writes in its folder
	public static final String FILE_NAME = "trace_table.csv";

	protected String directory;
	protected ArrayList<ColumnDefinition> definitions;

	public TraceTableExporter(String directory, ArrayList<ColumnDefinition> definitions)
	{
		this.directory = directory;
		this.definitions = definitions;
	}

	/// \return the file that export writes
	public String outputPath()
	{
		return new File(directory, FILE_NAME).getPath();
	}

	/// \brief Write the defined columns of every row of the table; the monitor, when there is one, is told the progress
	public void export(ITraceTable table, ITraceTableScannerMonitor monitor) throws Exception
	{
		// All columns are resolved before the file is opened, so a missing column throws without
		// creating or truncating the output.
		int[] columns = new int[definitions.size()];
		for (int i = 0; i < columns.length; i++)
		{
			columns[i] = table.column_indexOfColumn(definitions.get(i).column);
			if (columns[i] < 0)
				throw new Exception("The trace table has no column " + definitions.get(i).column);
		}
		long rows = table.rowCount();
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(outputPath())))
		{
			// Names are written as given, without quoting.
			for (int i = 0; i < columns.length; i++)
				writer.write((i > 0 ? "," : "") + definitions.get(i).column);
			writer.newLine();
			for (long row = 0; row < rows; row++)
			{
				for (int i = 0; i < columns.length; i++)
					writer.write((i > 0 ? "," : "") + format(table.getDouble(row, columns[i]), definitions.get(i)));
				writer.newLine();
				if (monitor != null && row % 10000 == 0)
					monitor.setPercentDone(100.0 * row / rows);
			}
		}
		// 100 is reported only after the file has been closed.
		if (monitor != null)
			monitor.setPercentDone(100.0);
	}

	/// \return the value as the definition writes it
	protected static String format(double value, ColumnDefinition definition)
	{
		// Int and Short values are rounded: 2.6 is written as 3.
		if (definition.dataType == DataType.Int || definition.dataType == DataType.Short)
			return Long.toString(Math.round(value));
		// A negative precision writes the value's full float text.
		if (definition.precision < 0)
			return Float.toString((float) value);
		// Precision 2 turns 3.14159 into 3.14; Locale.ROOT keeps the decimal separator a dot, so
		// it never clashes with the commas between fields.
		return String.format(java.util.Locale.ROOT, "%." + definition.precision + "f", value);
	}
}
