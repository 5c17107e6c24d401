/*
 * Sets up the same three-trace project as the rebin tests, with the session grid at 10 m from the
 * origin and the survey grid rebuilt from it. It then runs the travel-time widget and the
 * refraction panel's gather pick against refraction models. closeProject restores the grid, the
 * session model's velocity and intercept, and the project path, because the session is shared
 * between tests.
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
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.ChartOptions;

import java.awt.event.ActionEvent;

/// The travel-time map and the gather view on a project of three traces binned in 10 m bins (3 inlines, 2 crosslines)
class TravelTimeWidgetTest
{
	static final double[][] TRACES = { { 0, 0, 10, 10 }, { 20, 0, 30, 10 }, { 0, 10, 10, 20 } };

	String projectName;
	Grid3D_Conversion saved;

	@BeforeEach
	void openProject() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		projectName = session.getName();
		session.setProjectPath("TravelTimeWidgetTest");
		Ensemble traces = new Ensemble();
		// Header indices in the order of each TRACES row, so entries[c] takes t[c]: source x,
		// source y, receiver x, receiver y.
		int[] entries = { traces.dictionary().addEntry(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_X, DataType.Double),
				traces.dictionary().addEntry(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_Y, DataType.Double),
				traces.dictionary().addEntry(Tools_Ensemble.GROUP_RECEIVER, Tools_Ensemble.NAME_X, DataType.Double),
				traces.dictionary().addEntry(Tools_Ensemble.GROUP_RECEIVER, Tools_Ensemble.NAME_Y, DataType.Double) };
		for (double[] t : TRACES)
		{
			EnsembleTrace trace = traces.addTrace();
			for (int c = 0; c < 4; c++)
				trace.header().putDouble(entries[c], t[c]);
		}
		TraceTable_Huge table = new TraceTable_Huge(session.projectPath(), "traces", traces, 1);
		table.appendEnsemble(traces);
		table.finishedAppending(null);
		Grid3D_Conversion grid = session.getGridConversion();
		saved = grid.clone();
		grid.setOrigin(0.0, 0.0);
		grid.setBinSize(10.0, 10.0);
		grid.setInlineAngle(0.0);
		// Rebuilt after the grid is set, so the survey grid has 3 inlines and 2 crosslines before
		// any test reads it.
		session.updateSurveyGrid();
	}

	@AfterEach
	void closeProject()
	{
		RefractionSession session = RefractionSession.getInstance();
		Grid3D_Conversion grid = session.getGridConversion();
		grid.setOrigin(saved.originX(), saved.originY());
		grid.setBinSize(saved.inlineBinSize(), saved.crosslineBinSize());
		grid.setInlineAngle(saved.inlineAngle());
		// Sets back the two values that runTimesEveryBinOfTheSurveyGrid writes into the shared
		// model.
		session.getTravelTimeModel().velocity = 3000.0;
		session.getTravelTimeModel().intercept = 0.0;
		session.setProjectPath(projectName);
	}

	/// Run times every bin of the survey grid by the project's model at the speed entered: 10 ms + 1000 * 500 / 2000
	/// = 260 ms, and shows the grid as a map
	@Test
	void runTimesEveryBinOfTheSurveyGrid()
	{
		RefractionModel model = RefractionSession.getInstance().getTravelTimeModel();
		// Set on the session's model, which the widget's run uses for every bin.
		model.velocity = 2000.0;
		model.intercept = 10.0;
		TravelTimeWidget widget = new TravelTimeWidget();
		widget.speedField.setText("500");
		// Calls actionPerformed with the run button as source, as a click on it would.
		widget.actionPerformed(new ActionEvent(widget.runButton, ActionEvent.ACTION_PERFORMED, ""));
		SurveyGrid grid = RefractionSession.getInstance().getSurveyGrid();
		assertEquals(3, grid.numInline());
		assertEquals(2, grid.numCrossline());
		// Every bin gets the same 260 ms: the value depends only on the model and the entered 500,
		// not on the bin's position.
		for (float[] row : grid.values())
			for (float value : row)
				assertEquals(260.0f, value, 1e-3);
		// The map is drawn in basemap axis mode.
		assertEquals(ChartOptions.AxisMode.Basemap, widget.mapWidget.getCanvas().getOptions().getAxisMode());
	}

	/// A pick on the gather (offset 500 m at 300 ms) fits the model's branch through it at the slider's velocity,
	/// 3000 m/s: intercept 300 - 1000 * 500 / 3000 ms
	@Test
	void gatherPickFitsTheModelsBranch()
	{
		RefractionPanel panel = new RefractionPanel(false);
		// A single click at offset 500 m and time 300 ms on the gather.
		panel.ensemblePickHandler.mouseReleased(500.0, 300.0, 1);
		// The velocity stays at the slider's 3000 m/s; only the intercept is fitted through the
		// pick.
		assertEquals(3000.0, panel.refractionModel.velocity);
		// 300 - 1000 * 500 / 3000 = 300 - 166.67 = 133.33 ms.
		assertEquals(300.0 - 1000.0 * 500.0 / 3000.0, panel.refractionModel.intercept, 1e-9);
		// At offset 500 the model adds 166.67 ms back to the intercept, returning the picked 300
		// ms.
		assertEquals(300.0, panel.refractionModel.getTime(0.0, 0.0, 500.0f, true), 1e-3);
	}
}
