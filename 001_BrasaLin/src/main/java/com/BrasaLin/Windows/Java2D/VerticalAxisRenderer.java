/*
 * render paints an ARGB image of the given size white, draws the axis line along its right edge
 * and, for a growing range, puts a tick and a label at each step. The step and the label text come
 * from AxisTicks, and each value maps linearly from min at row 0 to max at the bottom row.
 */
package com.BrasaLin.Windows.Java2D;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/// \brief Draws a vertical axis into an image of its own: a line along the right side, ticks at round steps, labelled;
/// values grow downwards, as time does in a gather
public class VerticalAxisRenderer
{
	/// \return an image width by height of the axis from min (top) to max (bottom)
	public BufferedImage render(int width, int height, double min, double max)
	{
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.black);
		// The axis line runs down the last column so the image can sit to the left of a plot.
		g.drawLine(width - 1, 0, width - 1, height - 1);
		// An empty or reversed range gives only the background and the line.
		if (max > min)
		{
			// About one tick per 50 pixels, and at least 2: a 400-pixel image asks for 8.
			double step = AxisTicks.step(max - min, Math.max(2, height / 50));
			int ascent = g.getFontMetrics().getAscent();
			// The first tick is the smallest multiple of step not below min; min 13 and step 10
			// start at 20. The values then grow by repeated addition.
			for (double v = Math.ceil(min / step) * step; v <= max; v += step)
			{
				// min maps to row 0 and max to row height - 1.
				int y = (int) Math.round((v - min) / (max - min) * (height - 1));
				g.drawLine(width - 6, y, width - 1, y);
				String label = AxisTicks.label(v, step);
				// The label is right-aligned just left of the tick, kept from running off the left
				// edge, and its baseline is held between ascent and height - 1 so it is not cut
				// off at the top or bottom.
				g.drawString(label, Math.max(0, width - 8 - g.getFontMetrics().stringWidth(label)), Math.max(ascent, Math.min(height - 1, y + ascent / 2)));
			}
		}
		g.dispose();
		return image;
	}
}
