/*
 * Builds a regular grid over the uphole model's extent and fills every node from the model once,
 * in the constructor, recording the smallest and largest value as it goes. paint then draws each
 * node as a cell centred on it, with colours scaled between those two bounds, and extent reports
 * the outer edges of those cells. Anyone who changes values afterwards must also update minValue
 * and maxValue, or the colour scale will no longer match the grid.
 */
package com.BrasaLin.Math;

import com.BrasaLin.Refraction.Uphole.RefractionModel;
import com.BrasaLin.Windows.Java2D.PaintableLayer;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.Graphics2D;

/// \brief Grids the values of the uphole model's locations over their extent at a spacing: each node takes the value
/// of its nearest location (doMin), or the average of all weighted by 1e6 / (1e6 + d^4). A velocity above 0 turns each
/// value (a time in ms) into the depth reached at that velocity (value * velocity / 1000). Drawn as coloured cells.
public class TraceWeightSolver extends PaintableLayer
{
	/// The grid: its first node, spacing and size; values[ix][iy]
	public double x0, y0, spacing;
	public int nx, ny;
	public double[][] values;
	public double minValue = 0, maxValue = 0;

	public TraceWeightSolver(RefractionModel model, double spacing, boolean doMin, double velocity)
	{
		this.spacing = spacing;
		double[] e = model.extent();
		if (e == null)
			e = new double[] { 0, 0, 0, 0 };
		x0 = e[0];
		y0 = e[2];
		// Both end nodes are counted. For example, an extent from 0 to 95 at spacing 10 gives
		// floor(9.5) + 1 = 10 nodes, the last at 90, so the grid can stop short of the far edge by
		// less than one spacing.
		nx = (int) Math.floor((e[1] - e[0]) / spacing) + 1;
		ny = (int) Math.floor((e[3] - e[2]) / spacing) + 1;
		values = new double[nx][ny];
		// The bounds start at opposite extremes so that the first node sets both of them.
		minValue = Double.MAX_VALUE;
		maxValue = -Double.MAX_VALUE;
		for (int ix = 0; ix < nx; ix++)
			for (int iy = 0; iy < ny; iy++)
			{
				double v = solve(model, x0 + ix * spacing, y0 + iy * spacing, doMin);
				if (velocity > 0)
					v = v * velocity / 1000.0;
				values[ix][iy] = v;
				minValue = Math.min(minValue, v);
				maxValue = Math.max(maxValue, v);
			}
	}

	/// \return the value at (x, y): the nearest location's (doMin), else the weighted average of the locations'
	protected static double solve(RefractionModel model, double x, double y, boolean doMin)
	{
		// An empty model gives 0 at every node, so minValue and maxValue are both 0 and paint
		// draws every cell in the middle colour.
		if (model.traces.isEmpty())
			return 0;
		if (doMin)
			return model.traces.get(model.nearestTrace(x, y)).value;
		return model.valueAt(x, y);
	}

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas)
	{
		double range = maxValue - minValue;
		for (int ix = 0; ix < nx; ix++)
			for (int iy = 0; iy < ny; iy++)
			{
				// Each cell reaches half a spacing to either side of its node, which matches the
				// bounds that extent returns.
				double x = x0 + (ix - 0.5) * spacing, y = y0 + (iy - 0.5) * spacing;
				int ax = canvas.toScreenX(x), bx = canvas.toScreenX(x + spacing);
				int ay = canvas.toScreenY(y), by = canvas.toScreenY(y + spacing);
				// f runs from 0 at minValue to 1 at maxValue, so the hue runs from 0.66 (blue)
				// down to 0 (red); a grid with no spread gets f = 0.5.
				float f = range > 0 ? (float) ((values[ix][iy] - minValue) / range) : 0.5f;
				g.setColor(Color.getHSBColor(0.66f * (1 - f), 0.8f, 1f));
				// min and abs cope with a screen axis that runs opposite to the data axis, as y
				// often does, and the +1 closes gaps between neighbouring cells after rounding.
				g.fillRect(Math.min(ax, bx), Math.min(ay, by), Math.abs(bx - ax) + 1, Math.abs(by - ay) + 1);
			}
	}

	@Override
	public double[] extent()
	{
		return new double[] { x0 - 0.5 * spacing, x0 + (nx - 0.5) * spacing, y0 - 0.5 * spacing, y0 + (ny - 0.5) * spacing };
	}
}
