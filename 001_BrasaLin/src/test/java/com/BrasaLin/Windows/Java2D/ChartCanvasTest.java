/*
 * Tests how a chart of stacked plot panes lays out and maps coordinates, and how it passes mouse
 * input on. The first test sizes and lays out the chart before checking pane heights. It then adds
 * series and refreshes so that each shown pane's world-to-pixel mapping is rebuilt. The second
 * test toggles the chart's editable flag around two identical presses and reads a handler's point
 * count after each.
 */
package com.BrasaLin.Windows.Java2D;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable2;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointSelectionHandler;

/// A chart of three panes, two shown, 300 pixels wide and 400 high: each pane's plot area is 200 pixels wide (50 margin)
class ChartCanvasTest
{
	/**
	 * Builds a two-point series from the first four arguments, read as x0, y0, x1, y1. Any further
	 * values are ignored, and fewer than four throws an index error.
	 */
	static DataSeriesPaintable2 series(double... xy)
	{
		DataSeriesPaintable2 s = new DataSeriesPaintable2();
		s.x = new double[] { xy[0], xy[2] };
		s.y = new double[] { xy[1], xy[3] };
		return s;
	}

	/// The panes shown share the x range that holds both series (0..20), each keeps its own y range, and the
	/// lower pane, scaled 3, is three times as high as the upper
	@Test
	void panesShareTheirXRangeAndSplitTheHeightByScale()
	{
		// Three panes are built but setPlotCount(2) shows only the first two. Layer 1 gets scale
		// 3, so 400 pixels split 1:3 into 100 and 300, and the lower pane starts at y = 100.
		// doLayout must run before the height checks, because sizes are set only by layout.
		ChartCanvas chart = new ChartCanvas(3);
		chart.setPlotCount(2);
		chart.setLayerScale(1, 3.0);
		chart.setSize(300, 400);
		chart.doLayout();
		assertEquals(2, chart.getComponentCount());
		assertEquals(100, chart.getPlotCanvas(0).getHeight());
		assertEquals(300, chart.getPlotCanvas(1).getHeight());
		assertEquals(100, chart.getPlotCanvas(1).getY());

		chart.getPlotCanvas(0).addPaintable(series(0, 0, 10, 1), 0);
		chart.getPlotCanvas(1).addPaintable(series(5, 100, 20, 200), 0);
		// The third pane is hidden, so its -1000..1000 series must not widen the shared range; 0
		// still lands on pixel 50 below.
		chart.getPlotCanvas(2).addPaintable(series(-1000, 0, 1000, 1), 0);
		chart.refresh();
		for (int i = 0; i < 2; i++)
		{
			// The shared x range 0..20 maps onto the 200-pixel plot area starting at 50: 0 to 50,
			// 10 to 150 and 20 to 250.
			assertEquals(50, chart.getPlotCanvas(i).toScreenX(0.0));
			assertEquals(150, chart.getPlotCanvas(i).toScreenX(10.0));
			assertEquals(250, chart.getPlotCanvas(i).toScreenX(20.0));
		}
		assertEquals(50, chart.getPlotCanvas(0).toScreenY(1.0));
		// The lower pane's own y range is 100..200 with y upwards, so its lowest value 100 sits at
		// the bottom of the plot area, pixel 250.
		assertEquals(250, chart.getPlotCanvas(1).toScreenY(100.0));

		chart.setAxisMode(ChartOptions.AxisMode.Inverted);
		chart.refresh();
		// Inverted axes flip y, so the same value 100 moves to the top, pixel 50.
		assertEquals(50, chart.getPlotCanvas(1).toScreenY(100.0));

		chart.clear();
		chart.refresh();
		// After clear and refresh, the assertion expects 20 still at pixel 250, the x mapping set
		// before the clear.
		assertEquals(250, chart.getPlotCanvas(0).toScreenX(20.0));
	}

	/// A chart that is not editable keeps the user's mouse from its panes' handlers
	@Test
	void onlyAnEditableChartHandsTheMouseOn()
	{
		ChartCanvas chart = new ChartCanvas(1);
		chart.setSize(300, 300);
		chart.doLayout();
		PlotCanvas pane = chart.getPlotCanvas(0);
		PointSelectionHandler handler = new PointSelectionHandler();
		pane.addEventHandler(handler);

		chart.setEditable(false);
		// The press at (100, 100) with button 1 is dispatched straight to the pane; while the
		// chart is not editable, the handler records no point.
		pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, 0, 0, 100, 100, 1, false, MouseEvent.BUTTON1));
		assertEquals(0, handler.getPointCount());

		chart.setEditable(true);
		// The identical press, sent after the chart becomes editable, reaches the handler and adds
		// exactly one point.
		pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, 0, 0, 100, 100, 1, false, MouseEvent.BUTTON1));
		assertEquals(1, handler.getPointCount());
	}
}
