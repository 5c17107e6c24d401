/*
 * Renders a gather into an off-screen ARGB image with no margins, so the pixel edges map straight
 * onto the data ranges. Layers go into the canvas's list; render sorts a copy by zOrder, fits
 * automatic axes to the union of the layers' extents, then paints every layer over a white fill.
 * The Axes object carries the ranges in and, after render, holds the ranges fitted, which callers
 * can read back.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import com.BrasaLin.Windows.Java2D.ChartOptions;
import com.BrasaLin.Windows.Java2D.PaintableLayer;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Comparator;

/// \brief A gather plot drawn off screen into an image of a given size, without margins or axes (those are drawn
/// apart): its layers in their order, across from the x range, down from the y range (time down)
public class EnsemblePlot
{
	/// \brief The ranges of the plot, each automatic (the layers' extent) or fixed; after render, the ranges drawn
	public static class Axes
	{
		/**
		 * render overwrites these when the matching axis is automatic and some layer has an
		 * extent.
		 */
		protected boolean autoX = true, autoY = true;
		protected double xMin = 0.0, xMax = 1.0, yMin = 0.0, yMax = 1.0;

		public void setXAxis(boolean auto, double min, double max)
		{
			autoX = auto;
			xMin = min;
			xMax = max;
		}

		public void setYAxis(boolean auto, double min, double max)
		{
			autoY = auto;
			yMin = min;
			yMax = max;
		}

		public double getXMinimum()
		{
			return xMin;
		}

		public double getXMaximum()
		{
			return xMax;
		}

		public double getYMinimum()
		{
			return yMin;
		}

		public double getYMaximum()
		{
			return yMax;
		}
	}

	/// \brief The canvas drawn into the image: the whole image is the plot area
	public static class ImageCanvas extends PlotCanvas
	{
		/**
		 * Filled by callers through getLayers; render copies it and leaves it unchanged.
		 */
		protected final ArrayList<PaintableLayer> plotLayers = new ArrayList<>();
		protected final BufferedImage image;

		public ImageCanvas(int width, int height)
		{
			image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			// The component size is set to match the image, so the getWidth and getHeight used by
			// the coordinate maps agree with it.
			setSize(width, height);
			getOptions().setAxisMode(ChartOptions.AxisMode.Inverted);
		}

		/// \return the layers drawn, each at its zOrder
		public ArrayList<PaintableLayer> getLayers()
		{
			return plotLayers;
		}

		public BufferedImage getImage()
		{
			return image;
		}

		protected void setRanges(double x0, double x1, double y0, double y1)
		{
			xMin = x0;
			xMax = x1;
			yMin = y0;
			yMax = y1;
		}

		@Override
		public int toScreenX(double x)
		{
			// Maps xMin to pixel 0 and xMax to width - 1: with width 101 and range 0..1000, x 500
			// lands on pixel 50.
			return (int) Math.round((x - xMin) / (xMax - xMin) * (getWidth() - 1));
		}

		@Override
		public int toScreenY(double y)
		{
			// yMin maps to row 0, so values grow downwards, as time does in the inverted mode.
			return (int) Math.round((y - yMin) / (yMax - yMin) * (getHeight() - 1));
		}

		@Override
		public double toWorldX(int x)
		{
			// The divisor is at least 1, so a canvas one pixel wide returns xMin rather than
			// dividing by zero.
			return xMin + x * (xMax - xMin) / Math.max(1, getWidth() - 1);
		}

		@Override
		public double toWorldY(int y)
		{
			return yMin + y * (yMax - yMin) / Math.max(1, getHeight() - 1);
		}
	}

	public final Axes axes = new Axes();
	public final ImageCanvas canvas;

	public EnsemblePlot(int width, int height)
	{
		canvas = new ImageCanvas(width, height);
	}

	/// \brief Draw the layers into the canvas's image, on white, in the ranges of the axes (an automatic one fitted to
	/// the layers' extent); the axes take the ranges drawn
	public void render()
	{
		// Sorting a copy leaves the canvas's list in the order it was built.
		ArrayList<PaintableLayer> layers = new ArrayList<>(canvas.getLayers());
		layers.sort(Comparator.comparingInt(layer -> layer.zOrder));
		double[] extent = null;
		for (PaintableLayer layer : layers)
		{
			// A null extent takes no part in the fit; if every layer's is null, automatic axes
			// keep their previous values.
			double[] e = layer.extent();
			// Union of the extents: layers spanning x 0..500 and -100..300 give -100..500.
			if (e != null)
				extent = extent == null ? e.clone() : new double[] { Math.min(extent[0], e[0]), Math.max(extent[1], e[1]), Math.min(extent[2], e[2]), Math.max(extent[3], e[3]) };
		}
		if (axes.autoX && extent != null)
		{
			axes.xMin = extent[0];
			axes.xMax = extent[1];
		}
		if (axes.autoY && extent != null)
		{
			axes.yMin = extent[2];
			axes.yMax = extent[3];
		}
		// A range whose max is not above its min is drawn from min to min + 1, so the coordinate
		// maps never divide by zero: a single trace at offset 50 is drawn across 50..51. The axes
		// themselves keep the unwidened values.
		canvas.setRanges(axes.xMin, axes.xMax > axes.xMin ? axes.xMax : axes.xMin + 1.0, axes.yMin, axes.yMax > axes.yMin ? axes.yMax : axes.yMin + 1.0);

		Graphics2D g = canvas.image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.white);
		// The whole image is cleared to white first, so nothing from an earlier render shows
		// through.
		g.fillRect(0, 0, canvas.image.getWidth(), canvas.image.getHeight());
		for (PaintableLayer layer : layers)
			layer.paint(g, canvas);
		g.dispose();
	}
}
