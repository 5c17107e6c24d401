/*
 * Tests the ensemble display options in two steps. The widget's size, colour, fill and mode
 * choices are copied into a paint-settings object through applyTo. The settings are then fed a
 * three-trace ensemble built by gather(), and their trace positions, per-trace scales, excursion
 * clipping and extent are checked after each field change. The settings fields are set directly
 * between calls, so each assertion sees the fields as changed just before it.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.BrasaLin.Windows.Java2D.Paintables.PaintSettings;

/// The trace display options: the widget's choices handed to the wiggle painter, and the painter's trace places and scales
class EnsembleOptionsWidgetTest
{
	/// Traces at Trace Offset 10, 30, 20 whose largest samples are 2, 4 and 8
	static Ensemble gather()
	{
		// Adds one Double header entry and gives each trace room for it (resize(1)) before the
		// value is written. Each trace gets three samples at interval 4, so a trace spans times 0
		// to 8.
		Ensemble ensemble = new Ensemble();
		int offset = ensemble.dictionary().addEntry("Trace", "Offset", DataType.Double);
		double[] offsets = { 10, 30, 20 };
		float[][] samples = { { 0, 2, -1 }, { 4, 0, 0 }, { 0, -8, 1 } };
		for (int t = 0; t < 3; t++)
		{
			EnsembleTrace trace = ensemble.addTrace();
			trace.header().resize(1);
			trace.header().putDouble(offset, offsets[t]);
			trace.data().insertArray(samples[t], 3);
			trace.data().setSampleInterval(4.0f);
		}
		return ensemble;
	}

	@Test
	void widgetChoicesReachThePainter()
	{
		EnsembleOptionsWidget widget = new EnsembleOptionsWidget(null);
		// The first value becomes minSize and the second maxSize.
		widget.setSizes(1.0, 2.0);
		// The assertions show the order: the first colour becomes the outline colour and the
		// second the fill colour.
		widget.setColors(Color.blue, Color.green);
		widget.setFillAndOutline(true, false);
		// The alternate mode is stored as primaryMode = false.
		widget.selectAltMode();
		PaintSettings settings = new PaintSettings();
		widget.applyTo(settings);

		assertEquals(1.0f, settings.minSize);
		assertEquals(2.0f, settings.maxSize);
		assertTrue(settings.drawFill);
		assertFalse(settings.drawOutline);
		assertEquals(Color.green, settings.fillColor);
		assertEquals(Color.blue, settings.outlineColor);
		assertFalse(settings.primaryMode);
		assertEquals(5, settings.count); // an empty count field gives the default
		// autoScale and limitSize are true without any widget call setting them here.
		assertTrue(settings.autoScale);
		assertTrue(settings.limitSize);
	}

	@Test
	void painterPlacesTracesByHeaderAndScalesByTheEnsemblePeakOrTheNeighbours() throws Exception
	{
		PaintSettings settings = new PaintSettings();
		settings.setEnsemble(gather());
		// Before a display mode is set, traces are placed at their indices 0, 1 and 2.
		assertArrayEquals(new double[] { 0, 1, 2 }, settings.tracePositions());
		settings.setDisplayMode(EnsembleDisplayMode.TraceHeader);
		settings.setHeaderSpacing("Trace", "Offset");
		// Header spacing keeps trace order rather than sorting, so the positions read 10, 30, 20.
		assertArrayEquals(new double[] { 10, 30, 20 }, settings.tracePositions());

		settings.minSize = 1.0f;
		// In primary mode every trace shares the ensemble peak 8: minSize 1 / 8 = 0.125 for all
		// three.
		assertArrayEquals(new double[] { 1 / 8.0, 1 / 8.0, 1 / 8.0 }, settings.traceScales(), 1e-12);
		settings.primaryMode = false;
		// With count 2, each peak spans two traces: trace 0 alone has peak 2 (1/2), traces 0–1
		// have peak 4 (1/4), and traces 1–2 have peak 8 (1/8).
		settings.count = 2;
		// each trace with the trace before it
		assertArrayEquals(new double[] { 1 / 2.0, 1 / 4.0, 1 / 8.0 }, settings.traceScales(), 1e-12);

		settings.maxSize = 0.5f;
		// Sample 8 times scale 1/4 gives 2, which is clipped to maxSize 0.5 while limitSize holds.
		assertEquals(0.5, settings.excursion(8, 1 / 4.0));
		settings.limitSize = false;
		// Unclipped, the excursion is the full 8 × 1/4 = 2.
		assertEquals(2.0, settings.excursion(8, 1 / 4.0));
		// x runs from the smallest position 10 to the largest 30, widened by 5 on each side. y
		// runs from time 0 to 8, which is two intervals of 4.
		assertArrayEquals(new double[] { 10 - 5, 30 + 5, 0, 8 }, settings.extent(), 1e-9);
	}
}
