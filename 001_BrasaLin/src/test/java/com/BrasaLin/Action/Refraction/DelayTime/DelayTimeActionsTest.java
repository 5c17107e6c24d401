/*
 * Tests DelayTimeGridder and DelayTimeSegyExport, which take their inputs from static fields of
 * DelayTimeShared. Setup clears the project folder and writes a trace table with four kinds of
 * trace per bin. It then fills those statics with the table, its column indices, a 4 by 3 survey
 * grid and two grid stages. Teardown clears the table, line count and grid and restores the
 * project name, because the statics outlive a test. Most tests run the action on a Diagnostics
 * worker directly; one drives the main window's menu and answers its column prompts.
 */
package com.BrasaLin.Action.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.FutureTask;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.BrasaLin.Gui;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.ActionBatch;
import com.BrasaLin.Action.Diagnostics;
import com.BrasaLin.Application.Launcher;
import com.BrasaLin.Math.SurveyGrid;
import com.BrasaLin.Refraction.FlowControl;
import com.BrasaLin.Refraction.RefractionSession;

/// The delay-time gridder and the delay-time SEG-Y export on a project whose trace table the test writes: line 1 has
/// a trace in every bin of a 4 x 3 grid, each 500 m offset at 100 ms delay (5000 m/s), so every bin's delay time is
/// 100 ms and its gridded value 1000 / 100 = 10. Traces muted, of line 2, or of a velocity outside the allowed range
/// carry other delays, which would show if they were binned.
class DelayTimeActionsTest
{
	static final int INLINES = 4, CROSSLINES = 3;

	String projectName;

	@BeforeEach
	void openProject() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		projectName = session.getName();
		session.setProjectPath("DelayTimeActionsTest");
		// Only files are deleted, not subfolders; listFiles returns null for a missing folder, so
		// the folder must already exist.
		for (File file : new File(session.projectPath()).listFiles())
			file.delete();
		Ensemble traces = new Ensemble();
		int line = traces.dictionary().addEntry("Trace", "Line", DataType.Int);
		int delay = traces.dictionary().addEntry("Trace", "Delay", DataType.Float);
		int offset = traces.dictionary().addEntry("Trace", "Offset", DataType.Float);
		int mute = traces.dictionary().addEntry("Trace", "Mute", DataType.Int);
		int inline = traces.dictionary().addEntry("Trace", "Inline", DataType.Int);
		int crossline = traces.dictionary().addEntry("Trace", "Crossline", DataType.Int);
		// source and receiver 250 m either side of the centre of the trace's 50 m bin
		int sx = traces.dictionary().addEntry("Source", "X", DataType.Double), sy = traces.dictionary().addEntry("Source", "Y", DataType.Double);
		int rx = traces.dictionary().addEntry("Receiver", "X", DataType.Double), ry = traces.dictionary().addEntry("Receiver", "Y", DataType.Double);
		for (int i = 0; i < INLINES; i++)
			for (int j = 0; j < CROSSLINES; j++)
			{
				// line, delay, offset, mute
				double[][] kinds = { { 1, 100, 500, 0 }, { 1, 40, 500, 1 }, { 2, 40, 500, 0 }, { 1, 1, 5000, 0 } };
				for (double[] kind : kinds)
				{
					EnsembleTrace trace = traces.addTrace();
					trace.header().putInt(line, (int) kind[0]);
					trace.header().putFloat(delay, (float) kind[1]);
					trace.header().putFloat(offset, (float) kind[2]);
					trace.header().putInt(mute, (int) kind[3]);
					trace.header().putInt(inline, 10 + i);
					trace.header().putInt(crossline, 20 + j);
					// Source and receiver x are 500 m apart, matching the offset, with their
					// midpoint 50(10 + i) + 25; e.g. i = 0 gives 275 and 775, midpoint 525, the
					// centre of bin 500..550.
					trace.header().putDouble(sx, (10 + i) * 50 - 225);
					trace.header().putDouble(rx, (10 + i) * 50 + 275);
					trace.header().putDouble(sy, (20 + j) * 50 + 25);
					trace.header().putDouble(ry, (20 + j) * 50 + 25);
				}
			}
		TraceTable_Huge table = new TraceTable_Huge(session.projectPath(), "traces", traces, 1);
		table.appendEnsemble(traces);
		table.finishedAppending(null);
		// The actions read the table and column indices from these statics, so they must be set
		// before any action runs.
		DelayTimeShared.traceTable = table;
		DelayTimeShared.lineCount = 2;
		DelayTimeShared.lineColumn = line;
		DelayTimeShared.delayTimeColumn = delay;
		DelayTimeShared.offsetColumn = offset;
		DelayTimeShared.muteColumn = mute;
		DelayTimeShared.inlineColumn = inline;
		DelayTimeShared.crosslineColumn = crossline;
		Grid3D_Conversion bins = new Grid3D_Conversion();
		bins.setBinSize(50.0, 50.0);
		// The grid starts at inline 10 and crossline 20, as the trace headers do, and spans the 4
		// by 3 bins.
		DelayTimeShared.grid = new SurveyGrid(bins, 10, 20, INLINES, CROSSLINES);
		DelayTimeShared.primaryStage = new DelayTimeShared.GridStage(true, "velocity");
		DelayTimeShared.secondaryStage = new DelayTimeShared.GridStage(false, "delay");
	}

	@AfterEach
	void closeProject()
	{
		// Cleared so a later test cannot pick up this test's table or grid.
		DelayTimeShared.traceTable = null;
		DelayTimeShared.lineCount = 0;
		DelayTimeShared.grid = null;
		RefractionSession.getInstance().setProjectPath(projectName);
	}

	/// Run the action in a batch on the worker thread that the progress dialog runs batches on
	static Diagnostics.Status runInBatch(ActionBase action) throws Exception
	{
		ActionBatch batch = new ActionBatch();
		batch.add(action);
		// A Diagnostics worker runs the batch directly, without a dialog.
		Diagnostics worker = new Diagnostics();
		worker.setActionBatch(batch);
		worker.launch();
		// The wait is capped at 60 s; the finished check then turns a hang into a test failure.
		worker.join(60000);
		assertTrue(worker.isFinished());
		return (Diagnostics.Status) worker.getTableModel().getValueAt(0, worker.statusColumn);
	}

	/**
	 * Named like JUnit's assertAll, but a class's own method hides the static import, so these
	 * calls reach this one.
	 */
	static void assertAll(float expected, float[][] values)
	{
		assertEquals(INLINES, values.length);
		for (float[] row : values)
		{
			assertEquals(CROSSLINES, row.length);
			for (float value : row)
				assertEquals(expected, value, 1e-4);
		}
	}

	/// From the main window's Project > Actions, on the project's trace table as written above, laid on a survey grid of
	/// 50 m bins: the user chooses the line, delay-time and mute columns among the trace table's; the gridder takes the
	/// open project's trace table and a grid of its survey grid's bins, grids line 1 and keeps its grids in the project
	@Test
	void gridderFromTheProjectMenuGridsLineOneOfTheOpenProject() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		Grid3D_Conversion bins = session.getGridConversion();
		// The session's grid conversion is changed in place, so a clone keeps its settings for the
		// finally block.
		Grid3D_Conversion saved = bins.clone();
		bins.setOrigin(0.0, 0.0);
		bins.setBinSize(50.0, 50.0);
		bins.setInlineAngle(0.0);
		JFrame frame = Launcher.openFrame("DelayTimeActionsTest", null);
		try
		{
			session.updateSurveyGrid();
			JMenuItem item = Gui.menuItem(frame, "Project", "Actions", "DelayTimeGridder");
			// The click is started off the test thread so the test can answer the dialogs it
			// opens.
			FutureTask<Object> run = Gui.start(() -> { item.doClick(); return null; });
			// The three prompts come in this order: line, delay time, mute.
			for (String column : new String[] { "Line", "Delay", "Mute" })
			{
				JOptionPane question = Gui.find(Gui.waitFor(JDialog.class).getContentPane(), JOptionPane.class, null);
				// The answer is set on the event thread, where Swing expects component changes.
				Gui.onEdt(() -> { question.setInputValue(column); question.setValue(JOptionPane.OK_OPTION); });
			}
			assertEquals(Diagnostics.Status.Done, Gui.progressStatus(run));
			assertEquals(2, DelayTimeShared.lineCount);
			assertAll(10.0f, DelayTimeShared.grid.values());
			assertAll(100.0f, DelayTimeShared.secondaryStage.grid(1).values());
			assertEquals(10.0f, DelayTimeShared.primaryStage.maxValue, 1e-4);
			// the stages' grids are written to the project and read back as its grids
			assertAll(10.0f, FlowControl.loadGrid(50.0, 50.0, "velocity_1", false).values());
			assertTrue(new File(session.projectPath(), RefractionSession.Project.HISTORY_FILE).isFile());
		}
		finally
		{
			frame.dispose();
			// The grid conversion is put back even if an assertion above failed.
			bins.setOrigin(saved.originX(), saved.originY());
			bins.setBinSize(saved.inlineBinSize(), saved.crosslineBinSize());
			bins.setInlineAngle(saved.inlineAngle());
		}
	}

	@Test
	void gridderClipsTheGriddedValuesToThePolygonRange() throws Exception
	{
		DelayTimeGridder gridder = new DelayTimeGridder();
		gridder.clipToPolygon = true;
		gridder.polygonMinDelay = 0.0;
		gridder.polygonMaxDelay = 4.0;
		assertEquals(Diagnostics.Status.Done, runInBatch(gridder));
		// Every bin's value of 10 comes out at 4, the upper bound of the clip range.
		assertAll(4.0f, DelayTimeShared.primaryStage.grid(1).values());
	}

	@Test
	void gridderFailsForALineThatIsNotThere() throws Exception
	{
		DelayTimeShared.lineCount = 0;
		DelayTimeGridder gridder = new DelayTimeGridder();
		assertEquals(Diagnostics.Status.Failed, runInBatch(gridder));
		assertTrue(gridder.hasError);
		assertNull(DelayTimeShared.primaryStage.grid(1));
	}

	/// The export reads the project's time grid under a hidden name first: with hidden strings null it finds no grid,
	/// fails, and writes nothing (the SEG-Y it would write comes after the grids are read)
	@Test
	void segyExportStopsAtTheHiddenTimeGridName() throws Exception
	{
		String project = RefractionSession.getInstance().projectPath();
		// File names before the run, compared after it to show nothing was added or removed.
		HashSet<String> before = new HashSet<>(Arrays.asList(new File(project).list()));
		DelayTimeSegyExport export = new DelayTimeSegyExport();
		assertEquals(Diagnostics.Status.Failed, runInBatch(export));
		assertTrue(export.hasError);
		assertEquals(before, new HashSet<>(Arrays.asList(new File(project).list())));
	}
}
