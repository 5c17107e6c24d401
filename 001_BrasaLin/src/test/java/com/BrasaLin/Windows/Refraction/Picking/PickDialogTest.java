/*
 * Tests the auto-pick of PickDialog, which matches trace rows to shot rows by key and writes a
 * chosen value across. Each test starts on a fresh project: openProject writes a four-trace table
 * to disk and fills the session's shot table with two shots. The tests then set the dialog's
 * combos and run it, either through pickButton or through run(), whose return value is the number
 * of matches. The results are checked against the on-disk trace table or the session's shot table.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.RefractionSession;

/// The picks menu's auto-pick (PickDialog): traces and shots matched by key, the matched value written across,
/// on a trace table and shot table the test makes; the dialog's Pick button runs it.
class PickDialogTest
{
	/**
	 * The session's name before the test, kept so closeProject can set the path back to it.
	 */
	String projectName;

	/// Traces (FFID, X) and shots (FFID, X, Station); trace FFIDs 1, 1, 2, 7 and X 0, 0, 98, 400; shots 1 and 2 at X 0 and 100
	@BeforeEach
	void openProject() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		projectName = session.getName();
		session.setProjectPath("PickDialogTest");
		session.resetProject();
		// Removes files a previous run left at this project path, so the trace table is written
		// fresh.
		Tools_FileSystem.deletePathIfExists(session.projectPath());
		Ensemble traces = new Ensemble();
		int ffid = traces.dictionary().addEntry("Trace", "FFID", DataType.Float);
		int x = traces.dictionary().addEntry("Trace", "X", DataType.Float);
		double[][] rows = { { 1, 0 }, { 1, 0 }, { 2, 98 }, { 7, 400 } };
		for (double[] values : rows)
		{
			EnsembleTrace trace = traces.addTrace();
			trace.header().putDouble(ffid, values[0]);
			trace.header().putDouble(x, values[1]);
		}
		// Writes the trace table under the project path; finishedAppending ends the write, so the
		// session can read it later.
		TraceTable_Huge table = new TraceTable_Huge(session.projectPath(), "traces", traces, 1);
		table.appendEnsemble(traces);
		table.finishedAppending(null);

		// Shots: FFID 1 at X 0 with Station 501, and FFID 2 at X 100 with Station 502.
		Table_Abstract shots = session.shotTable();
		int shotFfid = shots.column_append("FFID", DataType.Int);
		int shotX = shots.column_append("X", DataType.Double);
		int station = shots.column_append("Station", DataType.Int);
		for (int s = 0; s < 2; s++)
		{
			int row = shots.row_increment();
			shots.putInt(row, shotFfid, s + 1);
			shots.putDouble(row, shotX, 100.0 * s);
			shots.putInt(row, station, 501 + s);
		}
	}

	@AfterEach
	void closeProject() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		session.resetProject();
		Tools_FileSystem.deletePathIfExists(session.projectPath());
		session.setProjectPath(projectName);
	}

	/**
	 * Rereads the trace table through the session and returns one value per row, so it sees what
	 * the pick wrote to disk.
	 */
	static double[] column(String name) throws Exception
	{
		ITraceTable traces = RefractionSession.getInstance().getTraceSource().traceTable();
		int c = traces.column_indexOfColumn(name);
		double[] values = new double[(int) traces.rowCount()];
		for (int r = 0; r < values.length; r++)
			values[r] = traces.getDouble(r, c);
		return values;
	}

	@Test
	void ffidPickWritesEachTraceItsShotsStationAndLeavesUnmatchedTraces() throws Exception
	{
		// Traces with FFID 1, 1 and 2 match shots 1 and 2 and get 501, 501 and 502. The trace with
		// FFID 7 has no shot and is left at 0, so three rows match.
		PickDialog dialog = new PickDialog(false, PickDialog.PickMode.FFID, true);
		dialog.valueCombo.setSelectedItem("Station");
		dialog.targetCombo.setSelectedItem("Shot");
		dialog.pickButton.doClick();

		assertTrue(dialog.accepted);
		assertEquals(3, dialog.matchedCount);
		assertArrayEquals(new double[] { 501, 501, 502, 0 }, column("Shot"));
	}

	@Test
	void inexactCoordinatePickTakesTheNearestShot() throws Exception
	{
		// Inexact: the shot at X 0 is nearest the traces at X 0 (FFID 1), and the shot at X 100 is
		// nearest the trace at X 98 (FFID 2), so both shots match.
		PickDialog dialog = new PickDialog(true, PickDialog.PickMode.Coords, false);
		// reversed: each shot gets the FFID of the trace nearest to it; Y is X again in both tables
		dialog.traceKeyCombos.get(1).setSelectedItem("X");
		dialog.shotKeyCombos.get(1).setSelectedItem("X");
		dialog.valueCombo.setSelectedItem("FFID");
		dialog.targetCombo.setSelectedItem("NearestFFID");
		assertEquals(2, dialog.run());

		Table_Abstract shots = RefractionSession.getInstance().shotTable();
		int nearest = shots.column_indexOfColumn("NearestFFID");
		assertEquals(1.0, shots.getDouble(0, nearest));
		assertEquals(2.0, shots.getDouble(1, nearest));
	}

	@Test
	void exactCoordinatePickSkipsShotsWithoutATraceAtTheirPlace() throws Exception
	{
		// Exact: only the shot at X 0 has a trace at its place; the shot at X 100 has a trace only
		// at 98, so it is skipped and one shot matches.
		PickDialog dialog = new PickDialog(true, PickDialog.PickMode.Coords, true);
		dialog.traceKeyCombos.get(1).setSelectedItem("X");
		dialog.shotKeyCombos.get(1).setSelectedItem("X");
		dialog.valueCombo.setSelectedItem("FFID");
		dialog.targetCombo.setSelectedItem("NearestFFID");
		assertEquals(1, dialog.run());
	}

	@Test
	void aKeyWithoutItsColumnStopsThePick()
	{
		// The LinePoint mode needs a Line column that neither table has, so run throws with a
		// message naming it.
		PickDialog dialog = new PickDialog(false, PickDialog.PickMode.LinePoint, true);
		dialog.targetCombo.setSelectedItem("Shot");
		Exception e = assertThrows(Exception.class, dialog::run);
		assertTrue(e.getMessage().contains("Line"));
	}
}
