package com.BrasaLin.Action.TraceTable;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Gui;
import com.BrasaLin.Action.ActionBatch;
import com.BrasaLin.Action.Diagnostics;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Action.ProgressDialog;

/// The trace statistics of the picking menu, run as the program runs it (session.execute: a batch under the progress
/// dialog) on a project the test makes: six traces of two shots and three receivers, and the shot and receiver tables.
/// The names of the shot and receiver columns it counts by are hidden texts, null at run time: the test shows where
/// the count stops on them.
class TraceTableStatisticsJobTest
{
	static final int[][] TRACES = { { 1, 11, 1 }, { 1, 12, 1 }, { 1, 13, 0 }, { 2, 11, 1 }, { 2, 12, 0 }, { 2, 13, 0 } };

	String projectName;

	@BeforeEach
	void openProject() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		projectName = session.getName();
		session.setProjectPath("TraceTableStatisticsJobTest");
		session.resetProject();
		Tools_FileSystem.deletePathIfExists(session.projectPath());
	}

	@AfterEach
	void closeProject() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		session.resetProject();
		Tools_FileSystem.deletePathIfExists(session.projectPath());
		session.setProjectPath(projectName);
	}

	void makeTraces(int count) throws Exception
	{
		Ensemble traces = new Ensemble();
		int shot = traces.dictionary().addEntry("Source", "Shot", DataType.Int);
		int receiver = traces.dictionary().addEntry("Receiver", "Station", DataType.Int);
		int file = traces.dictionary().addEntry("Trace", "File", DataType.Int);
		for (int t = 0; t < count; t++)
		{
			EnsembleTrace trace = traces.addTrace();
			trace.header().putInt(shot, TRACES[t][0]);
			trace.header().putInt(receiver, TRACES[t][1]);
			trace.header().putInt(file, TRACES[t][2]);
		}
		TraceTable_Huge table = new TraceTable_Huge(RefractionSession.getInstance().projectPath(), "traces", traces, 1);
		table.appendEnsemble(traces);
		table.finishedAppending(null);
	}

	static Diagnostics.Status runAsTheProgramDoes(TraceTableStatistics action) throws Exception
	{
		ActionBatch batch = new ActionBatch();
		batch.add(action);
		ProgressDialog dialog = new ProgressDialog(batch, action.actionName);
		Diagnostics worker = Gui.field(dialog, "worker");
		assertTrue(worker.isFinished());
		return (Diagnostics.Status) worker.getTableModel().getValueAt(0, worker.statusColumn);
	}

	/// The shot and receiver columns are looked up by hidden names, not found: reading the first trace's shot from no
	/// column fails, before any count; the shot and receiver tables get no count columns
	@Test
	void theCountStopsAtTheFirstTraceWithoutItsShotColumn() throws Exception
	{
		makeTraces(TRACES.length);
		RefractionSession session = RefractionSession.getInstance();
		Table_Abstract shots = session.shotTable();
		shots.column_append("Shot", DataType.Int);
		TraceTableStatistics statistics = new TraceTableStatistics();

		assertEquals(Diagnostics.Status.Failed, runAsTheProgramDoes(statistics));
		assertTrue(statistics.hasError);
		assertEquals(0, statistics.shotCounts.size());
		assertEquals(0, statistics.receiverCounts.size());
		assertEquals(1, session.shotTable().column_count());
	}

	/// With no traces the loop counts nothing and the (empty) count columns are appended to the receiver table first;
	/// the names of the count columns are hidden, so both are one column of no name, and the database driver's name is
	/// hidden, so no database opens and saving that table fails: the statistics end with that error, before the shots
	@Test
	void withNoTracesItAppendsEmptyCountsAndFailsToSaveThem() throws Exception
	{
		makeTraces(0);
		TraceTableStatistics statistics = new TraceTableStatistics();
		assertEquals(Diagnostics.Status.Failed, runAsTheProgramDoes(statistics));
		assertTrue(statistics.hasError);
		assertEquals(0, statistics.shotCounts.size());
		assertEquals(0, RefractionSession.getInstance().shotTable().column_count());
		assertEquals(1, RefractionSession.getInstance().receiverTable().column_count());
	}
}
