/*
 * Renders a horizontal axis into a new white image sized by the caller, mapping min to pixel 0 and
 * max to width - 1, the same mapping EnsemblePlot's canvas uses.
 */
package com.BrasaLin.Windows.Java2D;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/// \brief Draws a horizontal axis into an image of its own: a line along the bottom, ticks at round steps, labelled
public class HorizontalAxisRenderer
{
	/// \return an image width by height of the axis from min (left) to max (right)
	public BufferedImage render(int width, int height, double min, double max)
	{
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.black);
		g.drawLine(0, height - 1, width - 1, height - 1);
		// With an empty or reversed range only the baseline is drawn.
		if (max > min)
		{
			// Asks AxisTicks for a step with about one tick per 80 pixels and at least 2: a
			// 400-pixel axis asks for 5.
			double step = AxisTicks.step(max - min, Math.max(2, width / 80));
			// The first tick is the first multiple of step at or above min: min 130 with step 100
			// starts at 200.
			for (double v = Math.ceil(min / step) * step; v <= max; v += step)
			{
				int x = (int) Math.round((v - min) / (max - min) * (width - 1));
				g.drawLine(x, height - 6, x, height - 1);
				String label = AxisTicks.label(v, step);
				// Labels are centred on their tick but clamped so they stay inside the image at
				// both ends.
				g.drawString(label, Math.max(0, Math.min(width - g.getFontMetrics().stringWidth(label), x - g.getFontMetrics().stringWidth(label) / 2)), height - 10);
			}
		}
		g.dispose();
		return image;
	}
}
