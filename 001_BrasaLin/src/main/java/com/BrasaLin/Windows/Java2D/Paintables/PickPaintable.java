/*
 * Draws a picked line segment on a map, with an optional square handle at each end, and reports
 * its bounding box as the layer's extent. The -99999 defaults mean nothing is picked, so paint and
 * extent do nothing until the owner sets the ends.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Windows.Java2D.PaintableLayer;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

/// \brief The line picked on a map, from (x1, y1) to (x2, y2), drawn in world coordinates with a handle at each end
public class PickPaintable extends PaintableLayer
{
	/// The ends of the line; none is picked while x1 is below -9999
	public double x1 = -99999.0;
	public double y1 = -99999.0;
	public double x2 = -99999.0;
	public double y2 = -99999.0;
	/// Draw a square at each end, the line between them, and the line solid (0) or dashed (any other style)
	public boolean showHandles = true;
	public boolean showLine = true;
	public int lineStyle = 0;
	public Color color = Color.red;
	public int handleSize = 4;

	/// \return true when a line has been picked
	protected boolean picked()
	{
		// Only x1 is tested; the y values and x2 are taken as set along with it.
		return x1 >= -9999;
	}

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas)
	{
		if (!picked())
			return;
		int ax = canvas.toScreenX(x1), ay = canvas.toScreenY(y1);
		int bx = canvas.toScreenX(x2), by = canvas.toScreenY(y2);
		g.setColor(color);
		if (showLine)
		{
			// Any non-zero style gives dashes of 8 pixels with gaps of 6.
			g.setStroke(lineStyle == 0 ? new BasicStroke(2f) : new BasicStroke(2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 8f, 6f }, 0f));
			g.drawLine(ax, ay, bx, by);
			// Restores a 1-pixel stroke for whatever draws next with this Graphics2D.
			g.setStroke(new BasicStroke(1f));
		}
		if (showHandles)
		{
			int s = handleSize;
			// A square of 2s + 1 pixels, so each end is its centre pixel.
			g.fillRect(ax - s, ay - s, 2 * s + 1, 2 * s + 1);
			g.fillRect(bx - s, by - s, 2 * s + 1, 2 * s + 1);
		}
	}

	/// \return the box of the line's ends; null while none is picked
	@Override
	public double[] extent()
	{
		if (!picked())
			return null;
		return new double[] { Math.min(x1, x2), Math.max(x1, x2), Math.min(y1, y2), Math.max(y1, y2) };
	}
}
