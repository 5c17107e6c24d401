/*
 * Tests the CSV table import and the trace value import on a project whose trace table the setup
 * writes to disk. The table has six traces with shot, receiver and offset columns, appended as one
 * ensemble and then finished. Each test runs its action in a one-action batch under the progress
 * dialog and takes the status of that row. It then reopens the table from disk through the wrapper
 * to check rows, columns and values. Teardown resets the session, deletes the folder and restores
 * the previous project name, so no test sees another's files.
 */
package com.BrasaLin.Action.Import;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Gui;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.ActionBatch;
import com.BrasaLin.Action.Diagnostics;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Action.ProgressDialog;

/// The table imports of the project's default actions and of the picking menu (CsvTableImport, TraceValueImport), each
/// run as the program runs an action: in a batch under the progress dialog. The project is made by the test: a trace
/// table of six traces (shot, receiver, offset). The imports' parameter keys, file extensions, type suffixes and line
/// tags are hidden texts, null (or blank literals) at run time: the tests show where each import stops on them.
class TableImportJobsTest
{
	/**
	 * Rows of shot, receiver, offset: two shots of three receivers each; the offsets are stored as
	 * floats.
	 */
	static final int[][] TRACES = { { 1, 11, 100 }, { 1, 12, 200 }, { 1, 13, 300 }, { 2, 11, 150 }, { 2, 12, 250 }, { 2, 13, 350 } };

	String projectName;
	String projectPath;

	@TempDir
	Path out;

	@BeforeEach
	void openProject() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		projectName = session.getName();
		session.setProjectPath("TableImportJobsTest");
		session.resetProject();
		Tools_FileSystem.deletePathIfExists(session.projectPath());
		projectPath = session.projectPath();
		Ensemble traces = new Ensemble();
		int shot = traces.dictionary().addEntry("Source", "Shot", DataType.Int);
		int receiver = traces.dictionary().addEntry("Receiver", "Station", DataType.Int);
		// The entries are added in this order, so shot is column 0, receiver 1 and offset 2, and a
		// new column lands at index 3.
		int offset = traces.dictionary().addEntry("Trace", "Offset", DataType.Float);
		for (int[] values : TRACES)
		{
			EnsembleTrace trace = traces.addTrace();
			trace.header().putInt(shot, values[0]);
			trace.header().putInt(receiver, values[1]);
			trace.header().putFloat(offset, values[2]);
		}
		TraceTable_Huge table = new TraceTable_Huge(projectPath, "traces", traces, 1);
		table.appendEnsemble(traces);
		// Appending is closed with finishedAppending before any test reopens the table from disk.
		table.finishedAppending(null);
	}

	@AfterEach
	void closeProject() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		session.resetProject();
		Tools_FileSystem.deletePathIfExists(session.projectPath());
		session.setProjectPath(projectName);
	}

	/// Run the action as the program runs one: queued in a batch that the progress dialog runs, returning when done
	static Diagnostics.Status runAsTheProgramDoes(ActionBase action) throws Exception
	{
		ActionBatch batch = new ActionBatch();
		batch.add(action);
		ProgressDialog dialog = new ProgressDialog(batch, action.actionName);
		Diagnostics worker = Gui.field(dialog, "worker");
		assertTrue(worker.isFinished());
		return (Diagnostics.Status) worker.getTableModel().getValueAt(0, worker.statusColumn);
	}

	/// The value import adds its float column to the trace table and starts every trace at -9999. The tag of a listing's
	/// comment lines is a blank literal, which every line starts with, so no value line is read: the column keeps -9999.
	@Test
	void traceValueImportAddsItsColumnAtMinus9999() throws Exception
	{
		Path listing = out.resolve("statics.txt");
		// One E line followed by three V lines, each with one value.
		Files.writeString(listing, "E 1 1\nV 12.5\nV 13.5\nV 14.5\n");
		TraceValueImport importer = new TraceValueImport();
		importer.valueName = "Statics";
		importer.valuesPath = listing.toString();

		// The run counts as Done even though no value line is applied.
		assertEquals(Diagnostics.Status.Done, runAsTheProgramDoes(importer));
		assertFalse(importer.hasError);

		ITraceTable table = new TraceTable_Huge_Wrapper(projectPath);
		assertEquals(6, table.rowCount());
		// Four columns: the three from setup plus the imported one.
		assertEquals(4, table.column_count());
		int column = table.column_indexOfColumn("Statics");
		assertEquals(3, column);
		assertEquals(DataType.Float, table.column_type(column));
		for (long row = 0; row < table.rowCount(); row++)
		{
			assertEquals(-9999.0f, table.getFloat(row, column));
			assertEquals(TRACES[(int) row][0], table.getInt(row, 0));
			// The original columns survive the import, e.g. row 3 keeps shot 2 and offset 150.
			assertEquals(TRACES[(int) row][2], table.getInt(row, 2));
		}
	}

	/// A second import of the same name reuses the column instead of adding one
	@Test
	void traceValueImportTwiceKeepsOneColumn() throws Exception
	{
		Path listing = out.resolve("statics.txt");
		Files.writeString(listing, "V 1.0\n");
		// The second run finds the Statics column the first one made.
		for (int run = 0; run < 2; run++)
		{
			TraceValueImport importer = new TraceValueImport();
			importer.valueName = "Statics";
			importer.valuesPath = listing.toString();
			assertEquals(Diagnostics.Status.Done, runAsTheProgramDoes(importer));
		}
		// Still four, not five, after two runs.
		assertEquals(4, new TraceTable_Huge_Wrapper(projectPath).column_count());
	}

	/// Without its listing file the value import fails before it touches the trace table
	@Test
	void traceValueImportWithoutItsFileLeavesTheTable() throws Exception
	{
		TraceValueImport importer = new TraceValueImport();
		importer.valueName = "Statics";
		importer.valuesPath = out.resolve("missing.txt").toString();
		assertEquals(Diagnostics.Status.Failed, runAsTheProgramDoes(importer));
		// The failure shows only in the status; hasError stays false.
		assertFalse(importer.hasError);
		// Three columns: the value column was never added.
		assertEquals(3, new TraceTable_Huge_Wrapper(projectPath).column_count());
	}

	/// The CSV import reads the file named by its parameter (the key a hidden text: null) in the project folder, with
	/// the hidden extension appended (null, which Java writes as "null"). Its header row is read, but the type suffix of
	/// a column name is a hidden text too, and the check of the first name against it throws: the import fails before
	/// it makes the new trace table, and the project's trace table stays as it was.
	@Test
	void csvImportStopsAtTheTypeSuffixOfTheFirstColumn() throws Exception
	{
		// Concatenating a null String appends the four letters null, building the same name the
		// import builds from its parameter.
		Files.writeString(Path.of(projectPath + "table.csv" + (String) null), "Shot_i,Offset_f\n1,100.5\n2,200.5\n");
		CsvTableImport importer = new CsvTableImport();
		// The parameter holds the bare file name; the import adds folder and extension.
		importer.parameters.string_put(null, "table.csv");

		assertEquals(Diagnostics.Status.Failed, runAsTheProgramDoes(importer));
		assertTrue(importer.hasError);

		ITraceTable table = new TraceTable_Huge_Wrapper(projectPath);
		assertEquals(6, table.rowCount());
		assertEquals(3, table.column_count());
		// Column 0 still named Shot shows the old table was not replaced.
		assertEquals("Shot", table.column_name(0));
	}

	/// Without its file the CSV import fails without an error and leaves the project
	@Test
	void csvImportWithoutItsFileFails() throws Exception
	{
		CsvTableImport importer = new CsvTableImport();
		importer.parameters.string_put(null, "absent.csv");
		assertEquals(Diagnostics.Status.Failed, runAsTheProgramDoes(importer));
		// As with the missing listing above, a missing file fails without setting hasError.
		assertFalse(importer.hasError);
		assertEquals(6, new TraceTable_Huge_Wrapper(projectPath).rowCount());
	}
}
