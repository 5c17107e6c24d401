/*
 * Runs the picking tools over a small trace table written to a temporary folder and reads the
 * results back from disk. table() writes four traces and reopens them through a wrapper; each tool
 * then runs on that table, and read() opens a new wrapper to fetch one column. The copy filter,
 * the export fill, the range scanner and the layer model are each checked against worked values
 * taken from the fixed rows.
 */
package com.BrasaLin.Data.TraceTable;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

/// The picking tools' passes over a trace table: the column copy (TraceTableFilter), the column fill (ExportSettings),
/// the velocity and layer models (RangeScanner, LayerModel), on a table of four traces the test writes.
class TraceTableToolsTest
{
	@TempDir
	Path folder;

	/// Columns Trace/Offset, Trace/Pick, Trace/Target, Trace/Shot: offsets 500, 1000, 1500, 2000; picks 250, -9999, 600, 900;
	/// target picks -1, 40, -1, 70; shots 1, 1, 2, 2
	ITraceTable table() throws Exception
	{
		Ensemble traces = new Ensemble();
		String[] names = { "Offset", "Pick", "Target", "Shot" };
		int[] entries = new int[names.length];
		for (int c = 0; c < names.length; c++)
			entries[c] = traces.dictionary().addEntry("Trace", names[c], DataType.Float);
		double[][] rows = { { 500, 250, -1, 1 }, { 1000, -9999, 40, 1 }, { 1500, 600, -1, 2 }, { 2000, 900, 70, 2 } };
		for (double[] values : rows)
		{
			EnsembleTrace trace = traces.addTrace();
			for (int c = 0; c < names.length; c++)
				trace.header().putDouble(entries[c], values[c]);
		}
		// createDirectories does not fail if the folder already exists.
		String dir = Files.createDirectories(folder.resolve("traces")).toString();
		TraceTable_Huge writer = new TraceTable_Huge(dir, "traces", traces, 1);
		writer.appendEnsemble(traces);
		writer.finishedAppending(null);
		return new TraceTable_Huge_Wrapper(dir);
	}

	/**
	 * Opens the table again from disk, so the checks see what the tool actually stored rather than
	 * the values held by the table it was given.
	 */
	double[] read(String name) throws Exception
	{
		ITraceTable reread = new TraceTable_Huge_Wrapper(folder.resolve("traces").toString());
		int c = reread.column_indexOfColumn(name);
		double[] values = new double[(int) reread.rowCount()];
		for (int r = 0; r < values.length; r++)
			values[r] = reread.getDouble(r, c);
		return values;
	}

	@Test
	void copyShiftsPicksAndClearsRowsWithoutOne() throws Exception
	{
		ITraceTable table = table();
		TraceTableFilter filter = new TraceTableFilter(table, "Pick", "Target", false, 0, true, -1.0f, -1e30f);
		filter.offset = 10.0f;
		// With offset 10, picks 250, 600 and 900 become 260, 610 and 910 in Target. Row 1 holds no
		// pick (-9999), so its Target gets -1. The Pick column is left unchanged.
		filter.run(table, null);
		assertArrayEquals(new double[] { 260, -1, 610, 910 }, read("Target"));
		assertArrayEquals(new double[] { 250, -9999, 600, 900 }, read("Pick"));
	}

	@Test
	void copyKeepsExistingPicksAndMovesWithinTheRangeFilter() throws Exception
	{
		ITraceTable table = table();
		TraceTableFilter filter = new TraceTableFilter(table, "Pick", "Target", false, 0, true, -1.0f, 0.0f);
		filter.secondarySetting = false;
		filter.tertiarySetting = false;
		filter.keep = false;
		// Shot between 1.5 and 2.5 selects rows 2 and 3 only. Row 2's pick of 600 moves to Target
		// and its pick becomes -1; row 3 already has a target of 70, so both its values stay.
		filter.addRangeFilter("Trace", "Shot", 1.5, 2.5);
		filter.run(table, null);
		// row 0 is outside the filter, row 2 is copied and moved, row 3 keeps its pick (no overwriting) and so its source
		assertArrayEquals(new double[] { -1, 40, 600, 70 }, read("Target"));
		assertArrayEquals(new double[] { 250, -9999, -1, 900 }, read("Pick"));
	}

	@Test
	void limitCopiesEveryNthPickInTheOrderOfTheirValues() throws Exception
	{
		ITraceTable table = table();
		// Sets row 0's Pick (column 1) to 950. The valid picks are now 950, 600 and 900; row 1's
		// -9999 is left out.
		table.putFloat(0, 1, 950.0f);
		TraceTableFilter filter = new TraceTableFilter(table, "Pick", "Target", true, 2, true, -1.0f, -1e30f);
		filter.run(table, null);
		// picks sorted 600 (row 2), 900 (row 3), 950 (row 0): the 1st and 3rd are copied
		assertArrayEquals(new double[] { 950, -1, 600, -1 }, read("Target"));
	}

	@Test
	void missingColumnStopsTheCopy() throws Exception
	{
		ITraceTable table = table();
		TraceTableFilter filter = new TraceTableFilter(table, "Pick", "Nothing", false, 0, false, -1.0f, 0.0f);
		// A missing target column makes run throw instead of writing anything.
		assertThrows(Exception.class, () -> filter.run(table, null));
	}

	@Test
	void exportWritesTheSumOfTheTermsAndSimpleModeClearsOutOfRange() throws Exception
	{
		ITraceTable table = table();
		ExportSettings sum = new ExportSettings();
		sum.fillValue = -1.0f;
		sum.columnIndex = table.column_indexOfColumn("Target");
		sum.firstOption = false;
		// Each row gets 5 + 100 × shot. The missing column below still adds its first number, 1,
		// so row 1 gets 5 + 100 + 1 = 106 and row 3 gets 5 + 200 + 1 = 206. Rows whose Target is
		// -1 stay at -1.
		sum.addColumn("Trace", "Shot", 5.0, 100.0);
		sum.addColumn("Trace", "NotThere", 1.0, 7.0);
		sum.apply(table, null);
		// only the rows that hold a value are written (firstOption off): 5 + 100 * shot + 1
		assertArrayEquals(new double[] { -1, 106, -1, 206 }, read("Target"));

		ExportSettings range = new ExportSettings();
		range.simpleMode = true;
		range.columnIndex = table.column_indexOfColumn("Pick");
		range.minValue = 300;
		range.maxValue = 800;
		// Simple mode keeps picks from 300 to 800: 250 and 900 become -9999, 600 stays, and row 1
		// was -9999 already.
		range.apply(table, null);
		assertArrayEquals(new double[] { -9999, -9999, 600, -9999 }, read("Pick"));
	}

	@Test
	void velocityModelTakesTheNearestVelocityOfTheRange() throws Exception
	{
		ITraceTable table = table();
		RangeScanner scanner = new RangeScanner();
		scanner.start = 1000;
		scanner.step = 500;
		scanner.offsetColumn = "Offset";
		scanner.pickColumn = "Pick";
		scanner.modelColumn = "Velocity";
		// Apparent velocity = offset / pick × 1000. That gives 500 / 250 → 2000, 1500 / 600 → 2500
		// and 2000 / 900 → 2222 on the grid that starts at 1000 with steps of 500. The model
		// column "Velocity" is made by the run.
		scanner.run(table, null);
		// apparent velocities 2000, none, 2500, 2222: the last lies between 2000 and 2500 (1000 and 800 ms for 900): a tie goes to the slower
		assertArrayEquals(new double[] { 2000, -1, 2500, 2000 }, read("Velocity"));
	}

	@Test
	void layerModelTakesTheEarliestArrival() throws Exception
	{
		LayerModel model = new LayerModel();
		model.velocities = new double[] { 1000, 2000, 4000 };
		// Each line has a velocity and a crossover offset; timeAt gives the smallest time over the
		// lines.
		model.crossovers = new double[] { 0, 1000, 3000 };
		// crossing at 1000 m: 1000 ms from both the first (x / 1000) and the second (x / 2000 + 500) line
		assertEquals(500.0, model.timeAt(500), 1e-9);
		assertEquals(1250.0, model.timeAt(1500), 1e-9);
		// the third line (x / 4000 + 1250) crosses the second at 3000 m
		assertEquals(2250.0, model.timeAt(4000), 1e-9);

		ITraceTable table = table();
		model.offsetColumn = "Offset";
		model.modelColumn = "Model";
		model.run(table, null);
		// At 2000 m the second line gives 2000 / 2000 + 500 = 1500, which is below the third
		// line's 2000 / 4000 + 1250 = 1750.
		assertArrayEquals(new double[] { 500, 1000, 1250, 1500 }, read("Model"));
	}
}
