/*
 * Keeps a list of picked map locations (ModelLayer) and a current one, chosen or added by
 * setPickLocation and removed by handleKey. update has every location rebuild its layered model
 * from its own picks, and velocityAt and elevationAt blend those models across the map by inverse
 * squared distance, skipping locations with no model. The same list is drawn as map points and
 * bounds the map's extent. Every method reads and changes the list in place, so a location removed
 * here is gone from the blends too.
 */
package com.BrasaLin.Refraction.Tomography.InteractiveModel;

import com.BrasaLin.Windows.Java2D.PaintableLayer;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

/// \brief The tomography panel's model: the map locations picked, each a ModelLayer holding the first-break curve
/// picked on its gather and the layered model it gives; between locations the model is weighed by inverse distance.
/// Drawn on the map as a point per location, the current one red.
public class InteractiveModel extends PaintableLayer
{
	/**
	 * Owned list, returned live by getLayers; its order is the order of picking, and nearest keeps
	 * the earlier of two equally near locations.
	 */
	protected final ArrayList<ModelLayer> layers = new ArrayList<>();
	protected ModelLayer currentLayer = null;
	/// The distance within which a pick selects a location picked before, and the model's grid spacing (m or ft)
	public double increment = 50.0;

	public ArrayList<ModelLayer> getLayers()
	{
		return layers;
	}

	/// \return the location whose gather is shown and picked; null when none
	public ModelLayer getCurrentLayer()
	{
		return currentLayer;
	}

	/// \brief Make the location nearest (x, y) within increment current, or, without one there, a new location at (x, y)
	/// with that surface elevation
	public void setPickLocation(double x, double y, double elevation, double increment)
	{
		this.increment = increment;
		ModelLayer nearest = nearest(x, y);
		// Example with increment 50: a pick 30 m from a location selects it, while one 60 m away
		// adds a new location at the pick.
		if (nearest != null && Math.hypot(nearest.x - x, nearest.y - y) <= increment)
		{
			currentLayer = nearest;
			return;
		}
		currentLayer = new ModelLayer(x, y, elevation);
		layers.add(currentLayer);
	}

	/// \return the location nearest (x, y); null when there is none
	protected ModelLayer nearest(double x, double y)
	{
		ModelLayer best = null;
		for (ModelLayer layer : layers)
			if (best == null || Math.hypot(layer.x - x, layer.y - y) < Math.hypot(best.x - x, best.y - y))
				best = layer;
		return best;
	}

	/// \brief The key over the map: remove the location nearest the pointer
	public void handleKey(double x, double y)
	{
		// Removes the nearest location however far away the pointer is, so any key press with
		// locations present deletes one.
		ModelLayer nearest = nearest(x, y);
		if (nearest == null)
			return;
		layers.remove(nearest);
		if (currentLayer == nearest)
			currentLayer = null;
	}

	/// \return the number of locations whose picks give a model
	public int getPickCount()
	{
		int count = 0;
		for (ModelLayer layer : layers)
			if (layer.hasModel())
				count++;
		return count;
	}

	/// \brief Leave no location current (the picks are kept)
	public void clear()
	{
		currentLayer = null;
	}

	/// \brief Forget every location
	public void reset()
	{
		layers.clear();
		currentLayer = null;
	}

	/// \brief Compute the model of every location from its picks
	public void update()
	{
		for (ModelLayer layer : layers)
		{
			// compute must come first, because update draws from the velocities and thicknesses
			// that compute leaves.
			layer.compute();
			layer.update();
		}
	}

	/// \return the velocity at a depth below the surface at (x, y): the slowness of the locations with a model there,
	/// weighed by inverse squared distance (a location at (x, y) alone); NaN when none has a model
	public double velocityAt(double x, double y, double depth)
	{
		double sum = 0.0, weights = 0.0;
		for (ModelLayer layer : layers)
		{
			if (!layer.hasModel())
				continue;
			double d2 = (layer.x - x) * (layer.x - x) + (layer.y - y) * (layer.y - y);
			// A location within about 3e-5 m (squared distance under 1e-9) is taken alone, which
			// also keeps 1 / d2 from growing without bound.
			if (d2 < 1e-9)
				return layer.velocityAt(depth);
			// Blends slowness, not velocity: locations 10 m and 20 m away with 2000 and 3000 m/s
			// weigh 0.01 and 0.0025, and 0.0125 / (0.01/2000 + 0.0025/3000) gives about 2143 m/s.
			sum += (1.0 / layer.velocityAt(depth)) / d2;
			weights += 1.0 / d2;
		}
		return weights == 0.0 ? Double.NaN : weights / sum;
	}

	/// \return the surface elevation at (x, y), weighed as velocityAt weighs; 0 when no location has a model
	public double elevationAt(double x, double y)
	{
		double sum = 0.0, weights = 0.0;
		for (ModelLayer layer : layers)
		{
			if (!layer.hasModel())
				continue;
			double d2 = (layer.x - x) * (layer.x - x) + (layer.y - y) * (layer.y - y);
			if (d2 < 1e-9)
				return layer.elevation;
			sum += layer.elevation / d2;
			weights += 1.0 / d2;
		}
		return weights == 0.0 ? 0.0 : sum / weights;
	}

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas)
	{
		for (ModelLayer layer : layers)
		{
			// Red for the current location, blue for one with a model, gray for one whose picks
			// give none.
			g.setColor(layer == currentLayer ? Color.red : layer.hasModel() ? Color.blue : Color.gray);
			g.fillOval(canvas.toScreenX(layer.x) - 4, canvas.toScreenY(layer.y) - 4, 9, 9);
		}
	}

	@Override
	public double[] extent()
	{
		if (layers.isEmpty())
			return null;
		// Returns min x, max x, min y and max y of the locations; the null above keeps an empty
		// model from giving a bound.
		double[] e = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
		for (ModelLayer layer : layers)
		{
			e[0] = Math.min(e[0], layer.x);
			e[1] = Math.max(e[1], layer.x);
			e[2] = Math.min(e[2], layer.y);
			e[3] = Math.max(e[3], layer.y);
		}
		return e;
	}
}
