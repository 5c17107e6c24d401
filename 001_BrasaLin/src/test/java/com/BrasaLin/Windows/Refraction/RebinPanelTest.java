/*
 * Checks the rebin panel against a small project. Before each test, three traces with source and
 * receiver coordinates are written into a trace table under the session's project path, and the
 * session's grid conversion is set to a 10 m grid at the origin with angle 0. A clone of the old
 * grid is kept so it can be put back afterwards. The tests drive the panel's event handler with
 * press, drag and release calls, then read the panel's own grid converter, the session's grid
 * conversion and the session's survey grid. The session is a shared singleton, so openProject and
 * closeProject must bracket every test so later tests see the project name and grid they began
 * with.
 */
package com.BrasaLin.Windows.Refraction;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.BrasaLin.Math.SurveyGrid;
import com.BrasaLin.Refraction.RefractionSession;

/// The rebin panel on a project binned on a map: 10 m bins from the origin, inlines along x. Its three traces have
/// midpoints (5, 5), (25, 5) and (5, 15). The user turns the grid by dragging from a pivot, as the panel's handler
/// takes the mouse on its map.
class RebinPanelTest
{
	/**
	 * Each row is source x, source y, receiver x, receiver y. The first row's midpoint is ((0 +
	 * 10) / 2, (0 + 10) / 2) = (5, 5).
	 */
	static final double[][] TRACES = { { 0, 0, 10, 10 }, { 20, 0, 30, 10 }, { 0, 10, 10, 20 } };

	/**
	 * Session name from before the project path is switched; closeProject sets the path back to
	 * it.
	 */
	String projectName;
	/**
	 * Clone of the session's grid conversion from before the setters below, read back field by
	 * field in closeProject.
	 */
	Grid3D_Conversion saved;

	@BeforeEach
	void openProject() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		// Read before setProjectPath so that closeProject can restore it.
		projectName = session.getName();
		session.setProjectPath("RebinPanelTest");
		Ensemble traces = new Ensemble();
		// Each addEntry returns the header index that putDouble uses below. The four entries, in
		// order, are source x, source y, receiver x and receiver y, all as doubles.
		int sx = traces.dictionary().addEntry(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_X, DataType.Double);
		int sy = traces.dictionary().addEntry(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_Y, DataType.Double);
		int rx = traces.dictionary().addEntry(Tools_Ensemble.GROUP_RECEIVER, Tools_Ensemble.NAME_X, DataType.Double);
		int ry = traces.dictionary().addEntry(Tools_Ensemble.GROUP_RECEIVER, Tools_Ensemble.NAME_Y, DataType.Double);
		for (double[] t : TRACES)
		{
			EnsembleTrace trace = traces.addTrace();
			trace.header().putDouble(sx, t[0]);
			trace.header().putDouble(sy, t[1]);
			trace.header().putDouble(rx, t[2]);
			trace.header().putDouble(ry, t[3]);
		}
		// The table is built at session.projectPath(), so setProjectPath must come first.
		// appendEnsemble writes the three traces and finishedAppending(null) ends the append.
		TraceTable_Huge table = new TraceTable_Huge(session.projectPath(), "traces", traces, 1);
		table.appendEnsemble(traces);
		table.finishedAppending(null);
		Grid3D_Conversion grid = session.getGridConversion();
		// The clone is taken before the three setters so closeProject restores the session's
		// values, not this test's grid.
		saved = grid.clone();
		// On a 10 m grid from (0, 0) at angle 0, the inline index follows x and the crossline
		// follows y. So midpoint (25, 5) is inline 2, crossline 0, and (5, 15) is inline 0,
		// crossline 1.
		grid.setOrigin(0.0, 0.0);
		grid.setBinSize(10.0, 10.0);
		grid.setInlineAngle(0.0);
	}

	@AfterEach
	void closeProject()
	{
		// The session's existing grid object is set back through its setters rather than replaced,
		// so any holder of that object sees the restored values.
		Grid3D_Conversion grid = RefractionSession.getInstance().getGridConversion();
		grid.setOrigin(saved.originX(), saved.originY());
		grid.setBinSize(saved.inlineBinSize(), saved.crosslineBinSize());
		grid.setInlineAngle(saved.inlineAngle());
		RefractionSession.getInstance().setProjectPath(projectName);
	}

	/// \brief Drag on the panel's map from (px, py) to (x, y)
	static void drag(RebinPanel panel, double px, double py, double x, double y)
	{
		// The press fixes the pivot, the drag turns the panel's grid, and the release with click
		// count 1 ends the gesture; the three must come in this order.
		panel.eventHandler.mousePressed(px, py);
		panel.eventHandler.mouseDragged(x, y);
		panel.eventHandler.mouseReleased(x, y, 1);
	}

	/// Dragging from (100, 0) straight up turns the inlines to 90 degrees about the pivot: the origin goes to
	/// (100, -100), and the bin under the pivot (inline 10, crossline 0) stays under it. The project's grid is not
	/// changed until the traces are binned.
	@Test
	void draggingTurnsThePanelsGridAboutThePivot()
	{
		RebinPanel panel = new RebinPanel(false, null, false);
		drag(panel, 100.0, 0.0, 100.0, 50.0);
		Grid3D_Conversion grid = panel.gridConverter;
		// The angle is held in radians, so 90 degrees is PI / 2.
		assertEquals(Math.PI / 2, grid.inlineAngle(), 1e-12);
		// The old origin (0, 0) is turned about the pivot (100, 0) by 90 degrees. Its offset
		// (-100, 0) becomes (0, -100), and adding the pivot back gives (100, -100).
		assertEquals(100.0, grid.originX(), 1e-9);
		assertEquals(-100.0, grid.originY(), 1e-9);
		// the point (101, 1) of that bin, turned with it
		grid.setWorldLocation(99.0, 1.0);
		assertEquals(10, grid.inline);
		assertEquals(0, grid.crossline);
		// An exact compare holds because openProject set 0.0 and nothing in this test writes the
		// session's grid.
		assertEquals(0.0, RefractionSession.getInstance().getGridConversion().inlineAngle());
	}

	/// A drag that ends where it started is cancelled and leaves the grid as it was
	@Test
	void dragEndingAtItsPivotChangesNothing()
	{
		RebinPanel panel = new RebinPanel(false, null, false);
		drag(panel, 100.0, 0.0, 100.0, 50.0);
		// Press and release at the same point with no drag in between; the handler marks the
		// gesture cancelled.
		panel.eventHandler.mousePressed(40.0, 40.0);
		panel.eventHandler.mouseReleased(40.0, 40.0, 1);
		assertTrue(panel.eventHandler.cancelled);
		// These are still the values left by the first drag, so the cancelled gesture neither
		// reset nor turned the converter.
		assertEquals(Math.PI / 2, panel.gridConverter.inlineAngle(), 1e-12);
		assertEquals(100.0, panel.gridConverter.originX(), 1e-9);
	}

	/// Binning takes the panel's grid as the project's and lays the survey grid over the bins of the midpoints:
	/// inlines 0 to 2, crosslines 0 to 1. It then stops where it reads each trace's shot under a hidden column name,
	/// before it counts the fold or tells its listener.
	@Test
	void rebinTakesThePanelsGridAndLaysTheSurveyGrid()
	{
		// A one-element array, so the anonymous listener can record the call through an
		// effectively final local.
		boolean[] told = { false };
		RebinPanel.RebinListener listener = new RebinPanel.RebinListener()
		{
			public void onFinish(RebinPanel source)
			{
			}

			public void onRebinComplete(RebinPanel source)
			{
				told[0] = true;
			}
		};
		RebinPanel panel = new RebinPanel(true, listener, false);
		// The panel's bin size is set explicitly before binning, so the first rebin uses the same
		// 10 m bins as the session.
		panel.gridConverter.setBinSize(10.0, 10.0);
		// rebin copies the panel's grid into the session's grid conversion and rebuilds the
		// session's survey grid; both are read below.
		panel.rebin(false);
		Grid3D_Conversion project = RefractionSession.getInstance().getGridConversion();
		assertEquals(0.0, project.inlineAngle());
		SurveyGrid grid = RefractionSession.getInstance().getSurveyGrid();
		// Midpoint x values 5, 25 and 5 give inlines 0 to 2, three in all. Midpoint y values 5, 5
		// and 15 give crosslines 0 to 1, two in all.
		assertEquals(3, grid.numInline());
		assertEquals(2, grid.numCrossline());
		// assertAll reports the loop over the 3 by 2 fold cells as one grouped check.
		assertAll(() -> {
			for (float[] row : grid.values())
				for (float fold : row)
					assertEquals(0.0f, fold);
		});
		assertFalse(told[0]);

		// The same pivot drag as in the first test, now on a panel whose grid rebin has already
		// applied.
		drag(panel, 100.0, 0.0, 100.0, 50.0);
		panel.rebin(false);
		// project still holds the object fetched before the drag. Its new values show that rebin
		// writes into the session's existing grid object rather than swapping in another.
		assertEquals(Math.PI / 2, project.inlineAngle(), 1e-12);
		assertEquals(100.0, project.originX(), 1e-9);
		assertEquals(-100.0, project.originY(), 1e-9);
		// turned, the midpoints' bins run from inline 10 to 11 and crossline 7 to 9
		assertEquals(2, RefractionSession.getInstance().getSurveyGrid().numInline());
		assertEquals(3, RefractionSession.getInstance().getSurveyGrid().numCrossline());
	}
}
