/*
 * Keeps a list of map locations and blends their depths and values anywhere on the map with a
 * distance weight. Locations come from a text file or are moved by hand; generate gives them all
 * one depth, applyClick selects one and makes a Section, and depthAt and valueAt blend the current
 * list. The Section is an inner class that reads the outer fields each time it draws, so moving a
 * location or calling generate shows at the next paint. loadShots and loadReceivers fill the
 * session's shot and receiver tables from text files through the same line reader.
 */
package com.BrasaLin.Refraction.Uphole;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.PaintableLayer;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

/// \brief The uphole refraction model: map locations (ModelTrace), each with a value weighted from the shot and
/// receiver tables and the depth of its layer's base. Drawn on the map as its locations (the selected one filled);
/// its section (sectionData) is the layer along x through the selected location, depth downwards.
public class RefractionModel extends PaintableLayer
{
	/// \brief A weight of a location at a distance: 1e6 / (1e6 + d^4), as the trace values are weighted
	public static double weight(double dx, double dy)
	{
		double dist2 = dx * dx + dy * dy;
		// The weight is 1 at the location, 0.5 where d² = 1000 (about 31.6 away) and about 0.01 at
		// 100 away, so values stay local yet never fall to zero.
		return 1E06 / (1E06 + dist2 * dist2);
	}

	/**
	 * Indices into this list are the selection, so replacing or reordering the list invalidates
	 * selected.
	 */
	public ArrayList<ModelTrace> traces = new ArrayList<ModelTrace>();
	/// The section through the selected location; null until a location is selected
	public PaintableLayer sectionData = null;
	/// The layer's thickness and the number of points along its section, as generate set them
	public double thickness = 0.0;
	public int samples = 0;
	/// The selected location; -1 when none
	public int selected = -1;

	/// \brief Drop the section and the selection; the locations stay
	public void clear()
	{
		sectionData = null;
		selected = -1;
		thickness = 0.0;
		samples = 0;
	}

	/// \brief Build the layer: every location's base at the thickness, its section drawn with that many points
	public void generate(int sampleCount, double layerThickness)
	{
		samples = sampleCount;
		thickness = layerThickness;
		// Every location gets the same depth, so the section's base stays flat until depths are
		// changed elsewhere.
		for (ModelTrace trace : traces)
			trace.depth = layerThickness;
	}

	/// \return the location nearest (x, y); -1 when there is none
	public int nearestTrace(double x, double y)
	{
		int nearest = -1;
		double best = Double.MAX_VALUE;
		for (int i = 0; i < traces.size(); i++)
		{
			double d = Math.hypot(traces.get(i).x - x, traces.get(i).y - y);
			// The strict comparison keeps the first of equally near locations.
			if (d < best)
			{
				best = d;
				nearest = i;
			}
		}
		return nearest;
	}

	/// \brief Select the location nearest the click and make its section
	public void applyClick(double x, double y)
	{
		selected = nearestTrace(x, y);
		// Each click makes a new Section; with no locations there is no selection and no section.
		sectionData = selected < 0 ? null : new Section();
	}

	/// \brief Move the selected location to (x, y)
	public void movePoint(double x, double y)
	{
		if (selected < 0 || selected >= traces.size())
			return;
		traces.get(selected).x = x;
		traces.get(selected).y = y;
	}

	/// \return the depth of the layer's base at (x, y), weighted from the locations' depths
	public double depthAt(double x, double y)
	{
		// The tiny starting weight keeps an empty list from dividing by zero, so an empty list
		// gives 0. Example: depth 20 at the point and 40 at 31.6 away weigh 1 and 0.5, giving 40 /
		// 1.5, about 26.7.
		double sum = 0, weightSum = 1e-20;
		for (ModelTrace trace : traces)
		{
			double w = weight(x - trace.x, y - trace.y);
			sum += trace.depth * w;
			weightSum += w;
		}
		return sum / weightSum;
	}

	/// \return the value at (x, y), weighted from the locations' values
	public double valueAt(double x, double y)
	{
		double sum = 0, weightSum = 1e-20;
		for (ModelTrace trace : traces)
		{
			double w = weight(x - trace.x, y - trace.y);
			sum += trace.value * w;
			weightSum += w;
		}
		return sum / weightSum;
	}

	/// \brief Read the locations from a text file: x and y, the first two numbers of each line (others are skipped)
	public void loadTraces(String fileName) throws Exception
	{
		ArrayList<ModelTrace> loaded = new ArrayList<ModelTrace>();
		for (String[] fields : readLines(fileName))
		{
			if (fields.length < 2)
				continue;
			try
			{
				// Only the first two fields count; a line whose first two fields do not parse is
				// skipped.
				loaded.add(new ModelTrace(Double.parseDouble(fields[0]), Double.parseDouble(fields[1])));
			}
			catch (NumberFormatException e)
			{
				// a header or comment line
			}
		}
		traces = loaded;
		// The old selection and section refer to the replaced list, so they are dropped.
		clear();
	}

	/// \brief Read the project's shot table from a text file: its first line names the columns, the others hold numbers
	public void loadShots(String fileName) throws Exception
	{
		loadTable(RefractionSession.getInstance().shotTable(), fileName);
	}

	/// \brief Read the project's receiver table from a text file, as loadShots does
	public void loadReceivers(String fileName) throws Exception
	{
		loadTable(RefractionSession.getInstance().receiverTable(), fileName);
	}

	/// \brief Fill the table anew from the file: the columns its first line names, a row of numbers per other line
	protected static void loadTable(Table_Abstract table, String fileName) throws Exception
	{
		ArrayList<String[]> lines = readLines(fileName);
		table.row_clear(true);
		// An empty file leaves the table cleared.
		if (lines.isEmpty())
			return;
		String[] names = lines.get(0);
		for (String name : names)
			table.column_append(name, DataType.Double);
		for (int l = 1; l < lines.size(); l++)
		{
			String[] fields = lines.get(l);
			int row = table.row_increment();
			for (int c = 0; c < names.length && c < fields.length; c++)
				table.putDouble(row, c, Double.parseDouble(fields[c]));
		}
	}

	/// \return the file's non-empty lines, split at blanks, tabs and commas
	protected static ArrayList<String[]> readLines(String fileName) throws Exception
	{
		ArrayList<String[]> lines = new ArrayList<String[]>();
		try (BufferedReader reader = new BufferedReader(new FileReader(fileName)))
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				line = line.trim();
				if (line.length() > 0)
					lines.add(line.split("[\\s,;]+"));
			}
		}
		return lines;
	}

	/// Draws the locations on the map, the selected one filled
	@Override
	public void paint(Graphics2D g, PlotCanvas canvas)
	{
		for (int i = 0; i < traces.size(); i++)
		{
			ModelTrace trace = traces.get(i);
			int sx = canvas.toScreenX(trace.x), sy = canvas.toScreenY(trace.y);
			g.setColor(i == selected ? Color.red : Color.black);
			// The selected location is filled red and drawn slightly larger; the others are black
			// outlines.
			if (i == selected)
				g.fillOval(sx - 5, sy - 5, 11, 11);
			else
				g.drawOval(sx - 4, sy - 4, 9, 9);
		}
	}

	@Override
	public double[] extent()
	{
		if (traces.isEmpty())
			return null;
		double[] e = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
		for (ModelTrace trace : traces)
		{
			e[0] = Math.min(e[0], trace.x);
			e[1] = Math.max(e[1], trace.x);
			e[2] = Math.min(e[2], trace.y);
			e[3] = Math.max(e[3], trace.y);
		}
		return e;
	}

	/// \brief The section along x through the selected location: the base of the layer (x, depth) at the model's
	/// sample count, and the selected location as a line from the surface to its base
	public class Section extends PaintableLayer
	{
		/// \return the section's points (x, depth) from the least to the greatest x of the locations
		public double[][] points()
		{
			double[] e = RefractionModel.this.extent();
			if (e == null || selected < 0 || selected >= traces.size())
				return new double[0][];
			// The section runs along x at the selected location's y.
			double y = traces.get(selected).y;
			// There are at least two points so the line spans the locations; for example, x from 0
			// to 400 with 5 samples gives 0, 100, 200, 300 and 400.
			int n = Math.max(2, samples);
			double[][] points = new double[n][];
			for (int i = 0; i < n; i++)
			{
				double x = e[0] + (e[1] - e[0]) * i / (n - 1);
				points[i] = new double[] { x, depthAt(x, y) };
			}
			return points;
		}

		@Override
		public void paint(Graphics2D g, PlotCanvas canvas)
		{
			double[][] points = points();
			g.setColor(Color.blue);
			g.setStroke(new BasicStroke(2f));
			for (int i = 1; i < points.length; i++)
				g.drawLine(canvas.toScreenX(points[i - 1][0]), canvas.toScreenY(points[i - 1][1]), canvas.toScreenX(points[i][0]), canvas.toScreenY(points[i][1]));
			g.setStroke(new BasicStroke(1f));
			if (selected >= 0 && selected < traces.size())
			{
				ModelTrace trace = traces.get(selected);
				g.setColor(Color.red);
				// Drawn from depth 0 to the location's base, since the section's y axis is depth.
				g.drawLine(canvas.toScreenX(trace.x), canvas.toScreenY(0), canvas.toScreenX(trace.x), canvas.toScreenY(trace.depth));
			}
		}

		@Override
		public double[] extent()
		{
			double[][] points = points();
			if (points.length == 0)
				return null;
			double maxDepth = 0;
			for (double[] p : points)
				maxDepth = Math.max(maxDepth, p[1]);
			// Depth runs from 0 to the deepest point, and x from the first sample to the last.
			return new double[] { points[0][0], points[points.length - 1][0], 0, maxDepth };
		}
	}
}
