/*
 * Turns one gather's first-break picks into a flat-layer velocity model and draws both as curves.
 * setPicks stores sorted copies of the picks, and compute reads them as straight branches to fill
 * velocities and thicknesses. update then samples the picks and the model's first-arrival time
 * (timeAt) into the two drawn curves, and paint and extent use only those curves. The calls must
 * go setPicks, compute, update: changing the picks or autoScale shows nothing new until compute
 * and update run again.
 */
package com.BrasaLin.Refraction.Tomography.InteractiveModel;

import com.BrasaLin.Windows.Java2D.PaintableLayer;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

/// \brief One location of an interactive tomography model: the first-break curve picked on the gather there (offset m,
/// time ms), read as straight branches, each the head wave of a flat layer, and the layered model they give. Drawn as
/// the picked curve and the model's first-arrival curve, offset across and time down, reduced by offset / limitValue
/// when autoScale is set.
public class ModelLayer extends PaintableLayer
{
	/// Whether the layer is drawn
	public boolean enabled = true;
	/// Draw the times reduced by the offset over the velocity limitValue (m/s)
	public boolean autoScale = false;
	public double limitValue = 3000.0;
	public Color color = Color.blue;
	/// The location and its surface elevation
	public double x = 0.0;
	public double y = 0.0;
	public double elevation = 0.0;

	/// The relative difference of apparent velocities within which neighbouring pairs of picks are one branch
	protected static final double TOLERANCE = 0.1;
	/// Picks (offset, time), by offset
	protected final ArrayList<double[]> picks = new ArrayList<>();
	/// From compute: the velocity (m/s) of each layer, top down, and the thickness (m) of each but the last
	protected double[] velocities = new double[0];
	protected double[] thicknesses = new double[0];
	/// From update: the curves drawn, picks and model (offset, drawn time)
	protected double[][] pickCurve = new double[0][];
	protected double[][] modelCurve = new double[0][];

	public ModelLayer()
	{
	}

	public ModelLayer(double x, double y, double elevation)
	{
		this.x = x;
		this.y = y;
		this.elevation = elevation;
	}

	/// \brief Take the picks (offset, time ms), sorted by offset
	public void setPicks(ArrayList<double[]> points)
	{
		// Copies the first two values of each point, so the caller's arrays are not kept; sorting
		// puts neighbouring offsets next to each other, which compute's pairs rely on.
		picks.clear();
		for (double[] p : points)
			picks.add(new double[] { p[0], p[1] });
		picks.sort((a, b) -> Double.compare(a[0], b[0]));
	}

	public ArrayList<double[]> getPicks()
	{
		return picks;
	}

	/// \brief Read the picks as straight branches: each pair of neighbouring picks a line whose slope is an apparent
	/// velocity; a pair faster than the layers above by more than TOLERANCE, whose next pair keeps its slope within
	/// TOLERANCE, starts a branch that adds a layer, whose intercept time gives the thickness of the layer above (flat
	/// layers); any other pair (no faster, or across a crossover) adds none
	public void compute()
	{
		ArrayList<Double> v = new ArrayList<>();
		ArrayList<Double> h = new ArrayList<>();
		for (int p = 0; p + 1 < picks.size(); p++)
		{
			double dx = picks.get(p + 1)[0] - picks.get(p)[0];
			double dt = picks.get(p + 1)[1] - picks.get(p)[1];
			// Pairs with equal offsets or no rise in time give no finite positive velocity and are
			// skipped; the negated tests also skip NaN.
			if (!(dx > 0) || !(dt > 0))
				continue;
			double apparent = 1000.0 * dx / dt;
			// A pair at most 10% faster than the last layer belongs to the same branch: after a
			// 2000 m/s layer, pairs up to 2200 m/s add nothing.
			if (!v.isEmpty() && apparent <= (1.0 + TOLERANCE) * v.get(v.size() - 1))
				continue;
			if (!v.isEmpty())
			{
				// a branch only where the next pair keeps the slope within TOLERANCE; that pair, past the crossover,
				// gives the layer's velocity
				double next = p + 2 < picks.size() ? 1000.0 * (picks.get(p + 2)[0] - picks.get(p + 1)[0]) / (picks.get(p + 2)[1] - picks.get(p + 1)[1]) : apparent;
				if (!(Math.abs(next - apparent) <= TOLERANCE * apparent))
					continue;
				apparent = next;
				// intercept time (s) of the branch, and the thickness of the layer above that it leaves
				double intercept = Math.max(0.0, (picks.get(p + 1)[1] - 1000.0 * picks.get(p + 1)[0] / apparent) / 1000.0);
				double half = 0.5 * intercept;
				// Removes the delay through the layers above whose thicknesses are already known;
				// the thickness of the last layer found is the one solved for.
				for (int j = 0; j < h.size(); j++)
					half -= h.get(j) * cosine(v.get(j), apparent);
				double last = cosine(v.get(v.size() - 1), apparent);
				// In the trace, half is 0.01667 s and cosine(2000, 3000) is about 3.73e-4 s/m,
				// which gives about 44.7 m above the 3000 m/s layer. Whenever a layer is found,
				// velocities hold one more entry than thicknesses, because the last layer has no
				// base.
				h.add(Math.max(0.0, half / last));
			}
			v.add(apparent);
		}
		velocities = v.stream().mapToDouble(Double::doubleValue).toArray();
		thicknesses = h.stream().mapToDouble(Double::doubleValue).toArray();
	}

	/// \return sqrt(1/v1^2 - 1/v2^2): the vertical slowness in a layer of v1 of a ray critical at v2
	protected static double cosine(double v1, double v2)
	{
		// Gives zero when v2 does not exceed v1, so a layer no slower than the one below adds no
		// delay instead of giving NaN.
		return Math.sqrt(Math.max(0.0, 1.0 / (v1 * v1) - 1.0 / (v2 * v2)));
	}

	/// \return whether compute found at least one layer
	public boolean hasModel()
	{
		return velocities.length > 0;
	}

	public double[] getVelocities()
	{
		return velocities;
	}

	public double[] getThicknesses()
	{
		return thicknesses;
	}

	/// \return the velocity at a depth below the surface: the layer's there, the last layer's below them all; NaN
	/// without a model
	public double velocityAt(double depth)
	{
		if (velocities.length == 0)
			return Double.NaN;
		double top = 0.0;
		for (int i = 0; i < thicknesses.length; i++)
		{
			top += thicknesses[i];
			// A depth exactly at a base belongs to the layer below, and depths below 0 fall in the
			// first layer.
			if (depth < top)
				return velocities[i];
		}
		return velocities[velocities.length - 1];
	}

	/// \return the first-arrival time (ms) of the model at an offset: the direct wave or the earliest head wave; NaN
	/// without a model
	public double timeAt(double offset)
	{
		if (velocities.length == 0)
			return Double.NaN;
		// Times are in ms from m and m/s. With the trace's model, offset 300 gives 150 ms for the
		// direct wave and 33.3 + 100 = 133.3 ms for the head wave, so 133.3 ms, which matches the
		// picks.
		double best = 1000.0 * offset / velocities[0];
		for (int n = 1; n < velocities.length; n++)
		{
			double intercept = 0.0;
			for (int j = 0; j < n; j++)
				intercept += 2.0 * thicknesses[j] * cosine(velocities[j], velocities[n]);
			best = Math.min(best, 1000.0 * (intercept + offset / velocities[n]));
		}
		return best;
	}

	/// \return the largest offset picked; 0 without picks
	public double maxOffset()
	{
		return picks.isEmpty() ? 0.0 : picks.get(picks.size() - 1)[0];
	}

	/// \return the depth of the top of the last layer
	public double totalThickness()
	{
		double sum = 0.0;
		for (double t : thicknesses)
			sum += t;
		return sum;
	}

	/// \brief Make the drawn curves from the picks and the model as they are now
	public void update()
	{
		pickCurve = new double[picks.size()][];
		for (int p = 0; p < picks.size(); p++)
			pickCurve[p] = new double[] { picks.get(p)[0], drawnTime(picks.get(p)[0], picks.get(p)[1]) };
		// With no model or no picks there is no model curve; otherwise it has 51 points from 0 to
		// the largest offset, for example every 8 m up to 400 m.
		int steps = velocities.length == 0 || picks.isEmpty() ? 0 : 50;
		modelCurve = new double[steps == 0 ? 0 : steps + 1][];
		for (int s = 0; s < modelCurve.length; s++)
		{
			double offset = maxOffset() * s / steps;
			modelCurve[s] = new double[] { offset, drawnTime(offset, timeAt(offset)) };
		}
	}

	/// \return a time as drawn: reduced by offset / limitValue when autoScale is set
	protected double drawnTime(double offset, double time)
	{
		// With limitValue 3000, a 133.3 ms pick at 300 m is drawn at 33.3 ms, so a 3000 m/s branch
		// draws flat; a limitValue at or below 0 leaves times as they are.
		return autoScale && limitValue > 0 ? time - 1000.0 * offset / limitValue : time;
	}

	/// \return whether there is something to draw
	public boolean isVisible()
	{
		return enabled && !picks.isEmpty();
	}

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas)
	{
		if (!isVisible())
			return;
		g.setColor(color);
		g.setStroke(new BasicStroke(2.0F));
		drawCurve(g, canvas, pickCurve);
		for (double[] p : pickCurve)
			g.fillRect(canvas.toScreenX(p[0]) - 3, canvas.toScreenY(p[1]) - 3, 7, 7);
		// The model curve is dashed 6 on and 4 off; the stroke is reset afterwards so layers drawn
		// later do not inherit it.
		g.setStroke(new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0F, new float[] { 6.0F, 4.0F }, 0.0F));
		drawCurve(g, canvas, modelCurve);
		g.setStroke(new BasicStroke());
	}

	protected static void drawCurve(Graphics2D g, PlotCanvas canvas, double[][] curve)
	{
		for (int p = 0; p + 1 < curve.length; p++)
			g.drawLine(canvas.toScreenX(curve[p][0]), canvas.toScreenY(curve[p][1]), canvas.toScreenX(curve[p + 1][0]), canvas.toScreenY(curve[p + 1][1]));
	}

	@Override
	public double[] extent()
	{
		if (pickCurve.length == 0)
			return null;
		double[] e = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
		// The bounds span both curves in drawn (possibly reduced) times and are returned as min
		// offset, max offset, min time, max time.
		for (double[][] curve : new double[][][] { pickCurve, modelCurve })
			for (double[] p : curve)
			{
				e[0] = Math.min(e[0], p[0]);
				e[1] = Math.max(e[1], p[0]);
				e[2] = Math.min(e[2], p[1]);
				e[3] = Math.max(e[3], p[1]);
			}
		return e;
	}
}
