/*
 * Each test resets the session's uphole model to three traces at (0, 0), (200, 0) and (0, 200),
 * valued 8, 12 and 16, and builds an UpholeRefractionPanel on the event thread. It then drives the
 * panel's grid run, mouse handlers, value update or shot import, and checks the model or the
 * solver that the grid view draws.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Gui;
import com.BrasaLin.Math.TraceWeightSolver;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Uphole.ModelTrace;
import com.BrasaLin.Refraction.Uphole.RefractionModel;
import com.BrasaLin.Windows.Java2D.PaintableLayer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class UpholeRefractionPanelTest
{
	/**
	 * Static so that the event-thread lambdas can assign it, which they cannot do to a local;
	 * gridSolver reads it too.
	 */
	static UpholeRefractionPanel panel;

	static RefractionModel modelWithTraces() throws Exception
	{
		// Resetting the project and clearing the list means each test starts with exactly these
		// three traces, whatever earlier tests added.
		RefractionSession.getInstance().resetProject();
		RefractionModel model = RefractionSession.getInstance().getUpholeModel();
		model.traces.clear();
		double[][] points = { { 0, 0, 8 }, { 200, 0, 12 }, { 0, 200, 16 } };
		for (double[] p : points)
		{
			ModelTrace trace = new ModelTrace(p[0], p[1]);
			trace.value = p[2];
			model.traces.add(trace);
		}
		return model;
	}

	static TraceWeightSolver gridSolver() throws Exception
	{
		// Gui.field reads the canvas's private layers list, whose entries hold the painted object
		// first. The first TraceWeightSolver found is the grid result, or null if none was added.
		ArrayList<Object[]> layers = Gui.field(panel.gridView.getCanvas(), "layers");
		for (Object[] entry : layers)
			if (entry[0] instanceof TraceWeightSolver)
				return (TraceWeightSolver) entry[0];
		return null;
	}

	@Test
	void gridRunSolvesTheTracesOntoTheGrid() throws Exception
	{
		RefractionModel model = modelWithTraces();
		Gui.onEdt(() -> panel = new UpholeRefractionPanel());
		// A spacing of 100 over traces that span 0 to 200 in X and Y gives three nodes each way.
		// values is indexed by X then Y, so the corner nodes reproduce 8, 12 and 16 to within
		// 0.05.
		Gui.onEdt(() -> { panel.spacingField.setText("100"); panel.gridRunButton.doClick(); });
		TraceWeightSolver solver = gridSolver();
		assertNotNull(solver);
		assertEquals(3, solver.nx);
		assertEquals(3, solver.ny);
		assertEquals(8, solver.values[0][0], 0.05);
		assertEquals(12, solver.values[2][0], 0.05);
		assertEquals(16, solver.values[0][2], 0.05);
	}

	@Test
	void clickSelectsATraceAndDragMovesIt() throws Exception
	{
		RefractionModel model = modelWithTraces();
		Gui.onEdt(() -> panel = new UpholeRefractionPanel());
		assertNull(model.sectionData);
		Gui.onEdt(() -> {
			// The click and press near (190, 10) take trace 1 at (200, 0), and the release moves
			// it to (250, 30). Selecting it also builds the section data, which was null before.
			panel.shotDragHandler.mouseClicked(1, 0, 0, 190, 10);
			panel.pointDragHandler.mousePressed(190, 10);
			panel.pointDragHandler.mouseReleased(250, 30, 1);
		});
		assertEquals(1, model.selected);
		assertNotNull(model.sectionData);
		assertEquals(250, model.traces.get(1).x, 1e-9);
		assertEquals(30, model.traces.get(1).y, 1e-9);
		// The section runs along X from 0 to 250, the moved trace's new x, and its fourth value is
		// at least 3.
		double[] section = ((PaintableLayer) model.sectionData).extent();
		assertEquals(0, section[0], 1e-9);
		assertEquals(250, section[1], 1e-9);
		assertTrue(section[3] >= 3);
	}

	@Test
	void traceValuesWithEmptyShotAndReceiverTablesAreZero() throws Exception
	{
		RefractionModel model = modelWithTraces();
		Gui.onEdt(() -> panel = new UpholeRefractionPanel());
		// After the reset the shot and receiver tables are empty, so the update overwrites every
		// trace value, 8, 12 and 16, with 0.
		Gui.onEdt(() -> panel.updateTraceValues());
		for (ModelTrace trace : model.traces)
			assertEquals(0, trace.value, 1e-12);
	}

	/// The columns that the values average are hidden texts, so the new shot file holds its header alone
	@Test
	void shotImportRecomputesTheTraceValues(@TempDir Path dir) throws Exception
	{
		RefractionModel model = modelWithTraces();
		Gui.onEdt(() -> panel = new UpholeRefractionPanel());
		// The file holds only its header line, so the import adds no shot rows.
		File shots = Files.writeString(dir.resolve("shots.txt"), "X Y\n").toFile();
		// The click runs on a separate task because it waits on its file chooser; the test finds
		// the chooser in the dialog, approves the file and waits at most 20 seconds.
		FutureTask<Object> run = Gui.start(() -> { panel.importShotsButton.doClick(); return null; });
		JFileChooser chooser = Gui.find(Gui.waitFor(JDialog.class).getContentPane(), JFileChooser.class, null);
		Gui.onEdt(() -> { chooser.setSelectedFile(shots); chooser.approveSelection(); });
		run.get(20, TimeUnit.SECONDS);
		// Recomputing from the empty shot table again leaves every trace value at 0.
		assertEquals(0, RefractionSession.getInstance().shotTable().row_count());
		for (ModelTrace trace : model.traces)
			assertEquals(0, trace.value, 1e-12);
	}
}
