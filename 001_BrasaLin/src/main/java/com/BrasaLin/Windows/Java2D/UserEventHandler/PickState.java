/*
 * Builds a curve in points: each single-click release appends (offset, true time) and revalidates
 * the whole list, and a double click only marks the curve finished. Listeners read updated,
 * finished, getValue and getPoints after each broadcast; fillLayer copies the curve onto a
 * ModelLayer, and clear starts a new one. Unlike the base class, the reduction here is taken back
 * with the signed offset.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Refraction.Tomography.InteractiveModel.ModelLayer;

import java.awt.Color;
import java.util.ArrayList;

/// \brief Picks a first-break curve on a gather display (offset across, time down), point by point: each click adds a
/// point (updated), a double click ends the curve (finished); when the display is reduced by a velocity the picked
/// times are taken back to true times. Each pick is told to the listeners.
public class PickState extends PickEventHandler
{
	/// Whether the display's times are reduced by offset / reductionVelocity (m/s)
	public boolean reductionEnabled = false;
	public double reductionVelocity = 3000.0;
	/// What the last release did: added a point, or ended the curve
	public boolean updated = false;
	public boolean finished = false;

	/// The points picked (offset, true time ms), in the order picked
	protected final ArrayList<double[]> points = new ArrayList<>();
	/// Why the curve is not valid; null when it is
	protected String message = null;

	public PickState()
	{
		// Picking is on from construction, unlike the base class.
		active = true;
	}

	@Override
	public void mouseReleased(double x, double y, int clickCount)
	{
		if (!active)
			return;
		// Both flags are reset on every release so they describe only this one.
		updated = false;
		finished = false;
		pickX = x;
		pickY = y;
		pickZ = clickCount;
		// The first release of a double click, with count 1, has already added the point, so count
		// 2 only ends the curve.
		if (clickCount >= 2)
			finished = true;
		else
		{
			// With reduction on, x = 600, y = 100 and 3000 m/s give 100 + 200 = 300 ms; x = -600
			// gives -100 ms.
			points.add(new double[] { x, reductionEnabled && reductionVelocity > 0 ? y + 1000.0 * x / reductionVelocity : y });
			updated = true;
			validate();
		}
		listeners.broadcast(this, null);
	}

	/// \brief A curve is valid when its offsets and times grow from point to point
	protected void validate()
	{
		message = null;
		// Every adjacent pair is checked with strict growth, and a later failing pair replaces the
		// message: (0, 0), (100, 50), (80, 60) gives the offset message.
		for (int p = 0; p + 1 < points.size(); p++)
		{
			if (!(points.get(p + 1)[0] > points.get(p)[0]))
				message = "Offsets must grow from pick to pick";
			else if (!(points.get(p + 1)[1] > points.get(p)[1]))
				message = "Times must grow from pick to pick";
		}
	}

	public boolean isValid()
	{
		return message == null;
	}

	public String getMessage()
	{
		return message;
	}

	/// \return the apparent velocity (m/s) of the last two points; 0 with fewer
	public double getValue()
	{
		int n = points.size();
		if (n < 2)
			return 0.0;
		double dt = points.get(n - 1)[1] - points.get(n - 2)[1];
		// The last points (100, 50) and (400, 150) give 1000 × 300 / 100 = 3000 m/s; equal times
		// give 0.
		return dt == 0.0 ? 0.0 : 1000.0 * (points.get(n - 1)[0] - points.get(n - 2)[0]) / dt;
	}

	public ArrayList<double[]> getPoints()
	{
		// The list itself is returned, not a copy.
		return points;
	}

	/// \brief Give the layer the points picked and show it; a preview is drawn in green
	public void fillLayer(ModelLayer layer, boolean preview)
	{
		layer.setPicks(points);
		layer.enabled = true;
		layer.autoScale = reductionEnabled;
		layer.limitValue = reductionVelocity;
		// A non-preview layer keeps the colour it already has.
		if (preview)
			layer.color = Color.green;
		layer.update();
	}

	/// \brief Forget the points
	public void clear()
	{
		points.clear();
		message = null;
		updated = false;
		finished = false;
	}
}
