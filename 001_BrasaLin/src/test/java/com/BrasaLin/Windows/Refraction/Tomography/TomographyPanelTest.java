/*
 * Drives the tomography panel through its pick handler and its two model runs. A PanelManager is
 * installed as the shared component manager, so the windows the runs open are recorded in its
 * shown list. Each test resets the session's interactive model and builds the panel on the event
 * thread. Picks go through pickState.mouseReleased: a single click adds a point, and a double
 * click hands the points to the model as a layer at the current pick location. firstBreaks builds
 * synthetic picks from flat-layer head-wave times. closePanel restores the previous manager and
 * empties the session's calculator, since both are shared across tests.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.PanelManager;
import com.BrasaLin.Gui;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveModel;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.ModelLayer;
import com.BrasaLin.Refraction.Tomography.VNS.TravelTimeCalculator;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.VnsWindow;


/// The tomography panel with one location picked on its map, at (1000, 500), surface elevation 100, grid step 25 m.
/// The user picks the first breaks on the location's gather (offset across, time down) as the ensemble view's handler
/// takes the mouse: a click a point, a double click to end; then runs the eikonal and VNS models.
class TomographyPanelTest
{
	IComponentManager previous;
	PanelManager manager = new PanelManager();
	TomographyPanel panel;
	/**
	 * The session's interactive model, shared with the panel. It is reset before and after each
	 * test so layers do not carry over.
	 */
	InteractiveModel model = RefractionSession.getInstance().getInteractiveModel();

	@BeforeEach
	void openPanel() throws Exception
	{
		// Saved for closePanel. The manager is swapped in before the panel is built, so the
		// panel's runs report to it.
		previous = SharedApplicationData.singleton().getComponentManager();
		SharedApplicationData.singleton().setComponentManager(manager);
		model.reset();
		// The panel and the pick location are set on the event thread.
		Gui.onEdt(() -> {
			panel = new TomographyPanel();
			model.setPickLocation(1000.0, 500.0, 100.0, 25.0);
		});
	}

	@AfterEach
	void closePanel()
	{
		SharedApplicationData.singleton().setComponentManager(previous);
		model.reset();
		// the session's VNS travel-time model has no nodes again
		RefractionSession.getInstance().getCalculator().setNodes(new double[0][], new double[0][], new float[0][], new float[0], new float[0][][]);
	}

	/// \brief Pick the points (offset, time as drawn) and end with a double click on the last
	void pick(double[][] points) throws Exception
	{
		Gui.onEdt(() -> {
			for (double[] p : points)
				panel.pickState.mouseReleased(p[0], p[1], 1);
			double[] last = points[points.length - 1];
			// The last point is sent again with a click count of 2, which ends the picking.
			panel.pickState.mouseReleased(last[0], last[1], 2);
		});
	}

	/// \return the first breaks (offset, time ms) of flat layers every 10 m from 0 to 150 m, each the direct wave or the
	/// earliest head wave, drawn reduced by offset / reduction (m/s) when it is above 0
	static double[][] firstBreaks(double[] velocities, double[] thicknesses, double reduction)
	{
		double[][] points = new double[16][];
		for (int p = 0; p < points.length; p++)
		{
			// Starts from the direct-wave time x / v0; each deeper layer n may give an earlier
			// head-wave time.
			double x = 10.0 * p, t = x / velocities[0];
			for (int n = 1; n < velocities.length; n++)
			{
				double intercept = 0.0;
				for (int j = 0; j < n; j++)
					intercept += 2.0 * thicknesses[j] * Math.sqrt(1.0 / (velocities[j] * velocities[j]) - 1.0 / (velocities[n] * velocities[n]));
				t = Math.min(t, intercept + x / velocities[n]);
			}
			// Times come out in ms. With reduction 3000, the drawn time at 150 m is the true time
			// minus 1000 * 150 / 3000 = 50 ms.
			points[p] = new double[] { x, 1000.0 * t - (reduction > 0 ? 1000.0 * x / reduction : 0.0) };
		}
		return points;
	}

	/// The first breaks of 800 m/s over 2400 m/s 20 m down (crossover at 56.6 m), picked on a display reduced by
	/// 3000 m/s at two locations 100 m apart, the model's grid step 2.5 m: each location's layer takes the true times
	/// and reads the two branches as 800 m/s 20 m thick over 2400 m/s, the pair of picks across the crossover no layer
	/// of its own; the eikonal times of that model on the grid meet the picks within a few ms
	@Test
	void picksOnTheGatherGiveTheLocationsLayers() throws Exception
	{
		// With reduction on at 3000 m/s, picks are read as drawn on a reduced display.
		panel.pickState.reductionEnabled = true;
		panel.pickState.reductionVelocity = 3000.0;
		double[][] drawn = firstBreaks(new double[] { 800.0, 2400.0 }, new double[] { 20.0 }, 3000.0);
		for (double y : new double[] { 500.0, 600.0 })
		{
			// The location is set before its picks, so the double click hands them to that
			// location's layer. y is effectively final per iteration, so the lambda may capture
			// it.
			Gui.onEdt(() -> model.setPickLocation(1000.0, y, 100.0, 2.5));
			pick(drawn);
		}

		assertEquals(2, model.getPickCount());
		for (ModelLayer layer : model.getLayers())
		{
			// Point 15 is at 150 m, where the reduction took off 50 ms. The layer holds the true
			// time, 47.1 + 150 / 2.4 = 109.6 ms, not the drawn 59.6 ms.
			assertEquals(drawn[15][1] + 50.0, layer.getPicks().get(15)[1], 1e-6);
			assertArrayEquals(new double[] { 800.0, 2400.0 }, layer.getVelocities(), 0.5);
			assertEquals(20.0, layer.getThicknesses()[0], 0.1);
		}
		// the picks are handed over and forgotten
		assertTrue(panel.pickState.getPoints().isEmpty());
		Gui.onEdt(() -> panel.runEikonalModel());
		assertEquals(0.0, panel.eikonalModel.misfit, 3.5);
	}

	/// Three layers, 600 m/s 10 m thick and 1500 m/s 25 m thick over 3000 m/s: three branches, three layers
	@Test
	void picksOfThreeLayersGiveThreeLayers() throws Exception
	{
		// firstBreaks is given reduction 0, so the drawn times are the true times.
		pick(firstBreaks(new double[] { 600.0, 1500.0, 3000.0 }, new double[] { 10.0, 25.0 }, 0.0));

		ModelLayer layer = model.getCurrentLayer();
		assertArrayEquals(new double[] { 600.0, 1500.0, 3000.0 }, layer.getVelocities(), 0.5);
		assertArrayEquals(new double[] { 10.0, 25.0 }, layer.getThicknesses(), 0.1);
	}

	/// A straight branch of 2000 m/s makes a constant medium: the eikonal times from the location along x are the
	/// straight-ray times, so they meet the picks; the eikonal window shows the model's section
	@Test
	void eikonalModelOfAConstantMediumMeetsThePicks() throws Exception
	{
		// Two points, (0 m, 0 ms) and (1000 m, 500 ms), make one straight branch of 1000 / 0.5 =
		// 2000 m/s with no intercept.
		pick(new double[][] { { 0.0, 0.0 }, { 1000.0, 500.0 } });
		Gui.onEdt(() -> panel.runEikonalModel());

		assertTrue(panel.eikonalModel.succeeded);
		assertEquals(0.0, panel.eikonalModel.misfit, 0.01);
		// The velocity at (1000, 500, 0), the pick location, is the branch's 2000 m/s.
		assertEquals(2000.0, panel.eikonalModel.getModel().velocityAt(1000.0, 500.0, 0.0), 1e-3);
		// The run shows its window through the manager set in openPanel, so the first entry of
		// manager.shown is the eikonal window.
		EikonalWindow window = (EikonalWindow)manager.shown.get(0);
		// The middle column of the section's top row holds the constant velocity.
		assertEquals(2000.0F, window.section.getValue(window.section.columns / 2, 0), 1e-3F);
	}

	/// The VNS model of the same medium fills the session's travel-time model: each node's vertical time at a depth is
	/// the depth over 2000 m/s
	@Test
	void vnsModelFillsTheSessionsTravelTimes() throws Exception
	{
		pick(new double[][] { { 0.0, 0.0 }, { 1000.0, 500.0 } });
		Gui.onEdt(() -> panel.runVnsModel());

		assertTrue(panel.vnsModel.succeeded);
		TravelTimeCalculator calculator = RefractionSession.getInstance().getCalculator();
		// The VNS run fills the session's calculator itself rather than a separate model.
		assertSame(calculator, panel.vnsModel.getModel());
		// Selecting the node nearest the pick location fills selectedX, selectedElevations and
		// selectedTimes, which are read below.
		calculator.selectNearestNode(1000.0, 500.0, true, false, true, true);
		assertEquals(1000.0, calculator.selectedX, 1e-6);
		// 100 is the surface elevation given to setPickLocation.
		assertEquals(100.0, calculator.selectedElevations[0], 1e-6);
		int last = calculator.selectedTimes.length - 1;
		// At 2000 m/s a depth d takes d / 2000 s, which is 0.5 * d ms; for example, 100 m gives 50
		// ms.
		assertEquals(0.5 * calculator.getDepths()[last], calculator.selectedTimes[last], 1e-3);
		assertTrue(manager.shown.get(0) instanceof VnsWindow);
	}
}
