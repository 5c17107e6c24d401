/*
 * Holds the picks of one map location's GLI model, kept sorted by offset. It draws them on a
 * gather canvas as small squares joined by line segments, with an optional box around them. extent
 * uses the same reduced times as paint, so a view fitted to it shows what is drawn.
 * RefractionModel creates these, sets their location, surface and depth range, and writes their
 * picks out.
 */
package com.BrasaLin.Refraction.GLI;

import com.BrasaLin.Windows.Java2D.PaintableLayer;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.ArrayList;

/// \brief A GLI model at one map location: the first-break times picked there against offset (offset m, time ms),
/// each two neighbouring picks a refractor branch. Drawn on a gather (offset across,
/// time down) as the line through the picks, reduced by |offset| / velocity when velocityEnabled, as the traces are.
public class ModelPaintable extends PaintableLayer
{
	/// The map location and the value interpolated there from the shot and receiver tables; the depth range shown
	public double x = 0.0, y = 0.0;
	public double surface = 0.0;
	public double depthRange = 300.0;

	public boolean drawBorder = true;
	public Color color = Color.BLUE;
	/// The reduction velocity (m/s) of the times drawn, used when velocityEnabled
	public boolean velocityEnabled = false;
	public double velocity = 3000.0;

	/// Drawn dashed while its picks are being changed
	protected boolean modified = false;
	/// The picks (offset, time), by rising offset
	protected final ArrayList<double[]> picks = new ArrayList<>();

	public void setModified(boolean modified)
	{
		this.modified = modified;
	}

	public boolean hasData()
	{
		return !picks.isEmpty();
	}

	public int pickCount()
	{
		return picks.size();
	}

	/// \return the pick i: offset (m), time (ms)
	public double[] pick(int i)
	{
		// A copy is returned, so a caller cannot alter the stored pick.
		return picks.get(i).clone();
	}

	/// \brief Add a pick; one at the same offset is replaced
	public void addPick(double offset, double time)
	{
		// Offsets match only when exactly equal, so 100.0 and 100.0000001 are kept as two picks.
		picks.removeIf(p -> p[0] == offset);
		picks.add(new double[] { offset, time });
		// Sorting after every addition keeps picks by rising offset, which paint relies on to join
		// neighbours.
		resample();
	}

	public void clearPicks()
	{
		picks.clear();
	}

	/// \brief Put the picks in order of offset again
	public void resample()
	{
		picks.sort((a, b) -> Double.compare(a[0], b[0]));
	}

	/// \return the time drawn for a pick: less |offset| / velocity (in ms) when velocityEnabled
	public double reducedTime(double offset, double time)
	{
		// Times are in ms and velocities in m/s, hence the 1000; e.g. 600 m at 3000 m/s takes 200
		// ms off, so a 250 ms pick is drawn at 50 ms. A velocity of 0 or less leaves times as they
		// are.
		return velocityEnabled && velocity > 0 ? time - 1000.0 * Math.abs(offset) / velocity : time;
	}

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas)
	{
		if (picks.isEmpty())
			return;
		// The stroke is saved and restored so the dashed line does not carry over to later layers;
		// the border is drawn with the restored stroke.
		Stroke stroke = g.getStroke();
		if (modified)
			g.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 6f, 4f }, 0f));
		g.setColor(color);
		int px = 0, py = 0;
		for (int i = 0; i < picks.size(); i++)
		{
			double[] p = picks.get(i);
			int sx = canvas.toScreenX(p[0]), sy = canvas.toScreenY(reducedTime(p[0], p[1]));
			// Each pick gets a 6-pixel square centred on it.
			g.fillRect(sx - 3, sy - 3, 6, 6);
			if (i > 0)
				g.drawLine(px, py, sx, sy);
			px = sx;
			py = sy;
		}
		g.setStroke(stroke);
		double[] e = extent();
		if (drawBorder && e != null)
		{
			int left = canvas.toScreenX(e[0]), right = canvas.toScreenX(e[1]);
			// Min and max are taken because the time axis may run downwards, which puts the larger
			// time at the smaller screen y.
			int top = Math.min(canvas.toScreenY(e[2]), canvas.toScreenY(e[3])), bottom = Math.max(canvas.toScreenY(e[2]), canvas.toScreenY(e[3]));
			// The box extends 5 pixels beyond the outer picks on every side.
			g.drawRect(left - 5, top - 5, right - left + 10, bottom - top + 10);
		}
	}

	@Override
	public double[] extent()
	{
		if (picks.isEmpty())
			return null;
		double[] e = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
		for (double[] p : picks)
		{
			double t = reducedTime(p[0], p[1]);
			e[0] = Math.min(e[0], p[0]);
			e[1] = Math.max(e[1], p[0]);
			e[2] = Math.min(e[2], t);
			e[3] = Math.max(e[3], t);
		}
		return e;
	}
}
