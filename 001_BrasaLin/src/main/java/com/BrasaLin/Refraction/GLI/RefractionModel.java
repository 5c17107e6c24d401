/*
 * Keeps one ModelPaintable per exact map location and tracks which one is active; addModelAt
 * selects an existing model or creates one. paint and extent work in map coordinates, while each
 * model draws its own picks on a gather. save writes all models to one text file.
 */
package com.BrasaLin.Refraction.GLI;

import com.BrasaLin.Windows.Java2D.PaintableLayer;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.PrintWriter;
import java.util.ArrayList;

/// \brief The GLI models picked on the map: one ModelPaintable per map location, the last one picked active. Drawn on
/// the map as a cross at each location, the active one larger and red; saved as text, a model a block
public class RefractionModel extends PaintableLayer
{
	protected final ArrayList<ModelPaintable> models = new ArrayList<>();
	protected ModelPaintable activeModel = null;

	public ModelPaintable getActiveModel()
	{
		return activeModel;
	}

	public int modelCount()
	{
		return models.size();
	}

	public ModelPaintable model(int i)
	{
		return models.get(i);
	}

	/// \brief Make the model at a map location the active one: the one there already, else a new model without picks
	/// \param value : the value interpolated at the location, kept as the new model's surface
	/// \param depthRange : the depth range the new model shows
	public void addModelAt(double x, double y, double value, double depthRange)
	{
		for (ModelPaintable m : models)
			if (m.x == x && m.y == y)
			{
				activeModel = m;
				return;
			}
		ModelPaintable m = new ModelPaintable();
		m.x = x;
		m.y = y;
		// The interpolated value becomes the new model's surface; a model found again keeps its
		// own values.
		m.surface = value;
		m.depthRange = depthRange;
		models.add(m);
		activeModel = m;
	}

	/// \brief Put every model's picks in order again after they were changed
	public void resampleModels()
	{
		for (ModelPaintable m : models)
			m.resample();
	}

	/// \brief Forget every model
	public void reset()
	{
		models.clear();
		activeModel = null;
	}

	/// \brief Write the models: per model a line "model x y surface velocityEnabled velocity pickCount", then a line
	/// "offset time" per pick
	public void save(String path) throws Exception
	{
		// PrintWriter creates or empties the file; try-with-resources closes it even when writing
		// throws.
		try (PrintWriter out = new PrintWriter(path))
		{
			for (ModelPaintable m : models)
			{
				// Numbers use Java's default double text, e.g. "model 1000.0 2000.0 35.5 false
				// 3000.0 2" followed by two pick lines.
				out.println("model " + m.x + " " + m.y + " " + m.surface + " " + m.velocityEnabled + " " + m.velocity + " " + m.pickCount());
				for (int i = 0; i < m.pickCount(); i++)
					out.println(m.pick(i)[0] + " " + m.pick(i)[1]);
			}
		}
	}

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas)
	{
		for (ModelPaintable m : models)
		{
			// The active model's cross is twice as large, 6 pixels to each side instead of 3.
			int s = m == activeModel ? 6 : 3;
			g.setColor(m == activeModel ? Color.red : Color.blue);
			int px = canvas.toScreenX(m.x), py = canvas.toScreenY(m.y);
			g.drawLine(px - s, py, px + s, py);
			g.drawLine(px, py - s, px, py + s);
		}
	}

	@Override
	public double[] extent()
	{
		// With no models there is no extent, and null is returned.
		if (models.isEmpty())
			return null;
		double[] e = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
		for (ModelPaintable m : models)
		{
			e[0] = Math.min(e[0], m.x);
			e[1] = Math.max(e[1], m.x);
			e[2] = Math.min(e[2], m.y);
			e[3] = Math.max(e[3], m.y);
		}
		return e;
	}
}
