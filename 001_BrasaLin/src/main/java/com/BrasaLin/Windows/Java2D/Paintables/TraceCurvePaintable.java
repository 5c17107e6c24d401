/*
 * Samples a RefractionModel at evenly spaced points along a map line and draws the results as a
 * curve of value against distance from (x1, y1). The curve is recomputed from the model on every
 * paint and extent call, and nothing is drawn until setModel has supplied a model.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Refraction.Uphole.RefractionModel;
import com.BrasaLin.Windows.Java2D.PaintableLayer;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

/// \brief The uphole model's value sampled along a line picked on the map, from (x1, y1) to (x2, y2): drawn as a
/// curve of the value over the distance along the line
public class TraceCurvePaintable extends PaintableLayer
{
	public String name;
	public double x1, y1, x2, y2;
	public int samples;
	public Color color = Color.blue;
	protected RefractionModel model = null;

	public TraceCurvePaintable(String name, double x1, double y1, double x2, double y2, int samples)
	{
		this.name = name;
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		// At least two samples, so samples - 1 below is never zero.
		this.samples = Math.max(2, samples);
	}

	public void setModel(RefractionModel model)
	{
		this.model = model;
	}

	/// \return the curve's points (distance along the line, model value there); none without a model
	public double[][] points()
	{
		if (model == null)
			return new double[0][];
		double length = Math.hypot(x2 - x1, y2 - y1);
		double[][] points = new double[samples][];
		for (int i = 0; i < samples; i++)
		{
			// f runs from 0 to 1: five samples along a 100-unit line fall at distances 0, 25, 50,
			// 75 and 100.
			double f = i / (double) (samples - 1);
			points[i] = new double[] { f * length, model.valueAt(x1 + f * (x2 - x1), y1 + f * (y2 - y1)) };
		}
		return points;
	}

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas)
	{
		double[][] points = points();
		g.setColor(color);
		g.setStroke(new BasicStroke(2f));
		for (int i = 1; i < points.length; i++)
			g.drawLine(canvas.toScreenX(points[i - 1][0]), canvas.toScreenY(points[i - 1][1]), canvas.toScreenX(points[i][0]), canvas.toScreenY(points[i][1]));
		// Restores a 1-pixel stroke for later drawing with the same Graphics2D.
		g.setStroke(new BasicStroke(1f));
		// The name sits 4 pixels right of and above the curve's first point.
		if (name != null && points.length > 0)
			g.drawString(name, canvas.toScreenX(points[0][0]) + 4, canvas.toScreenY(points[0][1]) - 4);
	}

	@Override
	public double[] extent()
	{
		double[][] points = points();
		if (points.length == 0)
			return null;
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for (double[] p : points)
		{
			min = Math.min(min, p[1]);
			max = Math.max(max, p[1]);
		}
		// x spans from 0 to the line's length (the last point's distance); y spans the sampled
		// values.
		return new double[] { 0, points[points.length - 1][0], min, max };
	}
}
