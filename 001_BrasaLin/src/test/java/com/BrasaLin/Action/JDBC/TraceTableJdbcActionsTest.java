/*
 * Tests the trace-table export and the column refresh, each on a project table the test builds.
 * openProject is called inside each test, not as a setup hook, because every test picks its own
 * columns and rows. The BeforeEach hook only records the session name, so teardown can restore it
 * even if a test fails before openProject. Each action runs in a one-action batch under the
 * progress dialog. The tests then compare the folder's files before and after, or reopen the table
 * through the wrapper, to see what the action wrote or left alone.
 */
package com.BrasaLin.Action.JDBC;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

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

/// The JDBC actions on the project's trace table (TraceTableExportAction, ColumnValueRefreshAction), each run as the
/// program runs an action: in a batch under the progress dialog, on a trace table the test makes. Their file names,
/// separators, SQL and database names are hidden texts, null at run time: the tests show where each stops on them.
class TraceTableJdbcActionsTest
{
	String projectName;
	String projectPath;

	/// Make the project's trace table of those columns (Trace group), one row per values array
	void openProject(String[] columns, double[][] rows) throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		projectName = session.getName();
		session.setProjectPath("TraceTableJdbcActionsTest");
		session.resetProject();
		Tools_FileSystem.deletePathIfExists(session.projectPath());
		projectPath = session.projectPath();
		Ensemble traces = new Ensemble();
		int[] entries = new int[columns.length];
		for (int c = 0; c < columns.length; c++)
			entries[c] = traces.dictionary().addEntry("Trace", columns[c], DataType.Float);
		for (double[] values : rows)
		{
			EnsembleTrace trace = traces.addTrace();
			for (int c = 0; c < columns.length; c++)
				trace.header().putDouble(entries[c], values[c]);
		}
		// The table goes into the session's project folder, where the actions look for it.
		TraceTable_Huge table = new TraceTable_Huge(projectPath, "traces", traces, 1);
		table.appendEnsemble(traces);
		table.finishedAppending(null);
	}

	@BeforeEach
	void keepName()
	{
		// Recorded before any test body runs, so closeProject has a name to restore.
		projectName = RefractionSession.getInstance().getName();
	}

	@AfterEach
	void closeProject() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		session.resetProject();
		// The folder is deleted so the next test's openProject starts empty.
		Tools_FileSystem.deletePathIfExists(session.projectPath());
		session.setProjectPath(projectName);
	}

	static Diagnostics.Status runAsTheProgramDoes(ActionBase action) throws Exception
	{
		ActionBatch batch = new ActionBatch();
		batch.add(action);
		ProgressDialog dialog = new ProgressDialog(batch, action.actionName);
		Diagnostics worker = Gui.field(dialog, "worker");
		assertTrue(worker.isFinished());
		return (Diagnostics.Status) worker.getTableModel().getValueAt(0, worker.statusColumn);
	}

	/// \return the files under the folder
	static List<File> files(String folder) throws Exception
	{
		List<File> files = new ArrayList<>();
		try (Stream<Path> paths = Files.walk(Path.of(folder)))
		{
			paths.filter(Files::isRegularFile).forEach(p -> files.add(p.toFile()));
		}
		return files;
	}

	/// A one-column trace table needs no separator: the export writes the column's name, then each row's value
	/// (whole numbers without a fraction), into a new file of the project
	@Test
	void exportWritesAOneColumnTableRowByRow() throws Exception
	{
		// The values 12, 13.5 and -4 are expected back as "12", "13.5" and "-4".
		openProject(new String[] { "Pick" }, new double[][] { { 12 }, { 13.5 }, { -4 } });
		// A snapshot before the run, so removeAll leaves only the file the export made.
		List<File> before = files(projectPath);
		TraceTableExportAction export = new TraceTableExportAction();

		assertEquals(Diagnostics.Status.Done, runAsTheProgramDoes(export));
		assertFalse(export.hasError);

		List<File> written = files(projectPath);
		// File.equals compares paths, so removeAll drops every file that existed before.
		written.removeAll(before);
		assertEquals(1, written.size());
		assertEquals(List.of("Pick", "12", "13.5", "-4"), Files.readAllLines(written.get(0).toPath()));
	}

	/// With two columns the export needs its separator, a hidden text: writing it fails after the first name
	@Test
	void exportOfTwoColumnsStopsAtTheSeparator() throws Exception
	{
		openProject(new String[] { "Shot", "Pick" }, new double[][] { { 1, 12 }, { 2, 13 } });
		List<File> before = files(projectPath);
		TraceTableExportAction export = new TraceTableExportAction();

		assertEquals(Diagnostics.Status.Failed, runAsTheProgramDoes(export));
		assertTrue(export.hasError);

		List<File> written = files(projectPath);
		written.removeAll(before);
		// One new file even on failure: it is created before the write fails and is left in the
		// folder.
		assertEquals(1, written.size());
	}

	/// The refresh takes an SQL assignment "column = expression" from its parameters: without an '=' it does nothing
	@Test
	void refreshWithoutAnAssignmentDoesNothing() throws Exception
	{
		openProject(new String[] { "Pick" }, new double[][] { { 12 }, { 13 } });
		ColumnValueRefreshAction refresh = new ColumnValueRefreshAction();
		// A bare column name with no '=' is not an assignment.
		refresh.parameters.string_put(null, "Pick");
		assertEquals(Diagnostics.Status.Failed, runAsTheProgramDoes(refresh));
		// This refusal shows only in the status; hasError stays false.
		assertFalse(refresh.hasError);
		assertEquals(12.0, new TraceTable_Huge_Wrapper(projectPath).getDouble(0, 0));
	}

	/// An assignment to a column the trace table lacks is refused, the table left
	@Test
	void refreshOfAMissingColumnIsRefused() throws Exception
	{
		openProject(new String[] { "Pick" }, new double[][] { { 12 }, { 13 } });
		ColumnValueRefreshAction refresh = new ColumnValueRefreshAction();
		// Statics is not a column of this table, which holds only Pick.
		refresh.parameters.string_put(null, "Statics = Pick * 2");
		assertEquals(Diagnostics.Status.Failed, runAsTheProgramDoes(refresh));
		assertFalse(refresh.hasError);
		assertEquals(12.0, new TraceTable_Huge_Wrapper(projectPath).getDouble(0, 0));
	}

	/// For a column the table has, the refresh copies a block of rows into a scratch database and runs the SQL there;
	/// the names of the database driver and of the scratch database are hidden texts, so none opens: the refresh fails
	/// with the column unchanged
	@Test
	void refreshOfAColumnStopsAtTheScratchDatabase() throws Exception
	{
		openProject(new String[] { "Pick" }, new double[][] { { 12 }, { 13 } });
		ColumnValueRefreshAction refresh = new ColumnValueRefreshAction();
		// The leading space still reaches the existing column: unlike the missing-column case,
		// this run sets hasError.
		refresh.parameters.string_put(null, " Pick = Pick * 2");
		assertEquals(Diagnostics.Status.Failed, runAsTheProgramDoes(refresh));
		assertTrue(refresh.hasError);
		ITraceTable table = new TraceTable_Huge_Wrapper(projectPath);
		assertEquals(12.0, table.getDouble(0, 0));
		// Both rows keep their values, so no partial write reached the table.
		assertEquals(13.0, table.getDouble(1, 0));
	}
}
