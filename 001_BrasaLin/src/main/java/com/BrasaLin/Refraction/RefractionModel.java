/*
 * Holds scattered map nodes, each with its own velocity and intercept, and turns them into
 * first-break times with the formula of the nearest node. Nodes come from setGrid, setPoint or
 * load. A map pick is snapped to a node by setPickLocation, and setCenter stores a point picked on
 * a gather. recompute then fits that node's intercept, or the global one, so its branch passes
 * through that point. getTime is the single evaluator, used both by callers and by the branch
 * layer that view returns, while paint and extent draw and bound the nodes on the map.
 */
package com.BrasaLin.Refraction;

import com.BrasaLin.Windows.Java2D.PaintableLayer;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

/// \brief The refraction model of the gather view: map nodes, each with a refractor velocity (m/s) and an intercept
/// time (ms), giving the first-break time t = intercept + 1000 |offset| / velocity of the node nearest a location.
/// Drawn on the map as its nodes and the pick, and on a gather (offset, time) as the branch of the picked node.
public class RefractionModel extends PaintableLayer
{
	/// \brief Where the model is drawn: on the map, or as a branch over a gather
	public enum View
	{
		Map, Branch
	}

	/// \brief A location picked on the map; cell is the node it was snapped to, null when the model has no nodes
	public static class Pick
	{
		public double easting;
		public double northing;
		public double screenX;
		public double screenY;
		public Integer cell;
	}

	/// How the gather view shifts its traces: by offset over the velocity, or by the model's time
	public boolean useVelocityShift = false;
	/**
	 * Both flags are only stored here; the time calculations of this class never read them.
	 */
	public boolean useTimeShift = false;
	/// Velocity (m/s) of new nodes, and of the model while it has none
	public double velocity = 3000.0;
	/// Intercept (ms) while the model has no nodes
	public double intercept = 0.0;

	/**
	 * These four are parallel arrays with one entry per node. Every method that changes the node
	 * count rebuilds all four together, so they keep equal lengths.
	 */
	public double[] gridEastings = new double[0];
	public double[] gridNorthings = new double[0];
	public double[] velocities = new double[0];
	public double[] intercepts = new double[0];

	/// The last map pick; null when none
	public Pick pick = null;
	/// The point (offset, time) last picked on the gather, and its weight
	public double centerX = 0.0, centerY = 0.0, centerZ = 0.0;
	/// Set when the nodes changed since the last recompute
	public boolean dirty = false;

	/// The project whose model this is
	public String sessionName = null;

	public void setSessionName(String name)
	{
		sessionName = name;
	}

	/// \brief Drop the nodes and the pick
	public void reset()
	{
		setGrid(0, new double[0], new double[0]);
		pick = null;
		intercept = 0.0;
	}

	/// \brief Put the nodes at the first n locations, each with the current velocity and no intercept
	public void setGrid(int n, double[] eastings, double[] northings)
	{
		// copyOf pads with zeros when n is longer than the given array and truncates when it is
		// shorter, so exactly n nodes result.
		gridEastings = java.util.Arrays.copyOf(eastings, n);
		gridNorthings = java.util.Arrays.copyOf(northings, n);
		velocities = new double[n];
		intercepts = new double[n];
		// Only the velocities take the current default; the new intercept array is left at zero.
		java.util.Arrays.fill(velocities, velocity);
		dirty = true;
	}

	/// \brief Add a node at the location, with the current velocity and no intercept; the pick is let go
	public void setPoint(double x, double y)
	{
		int n = gridEastings.length;
		// Each array grows by one. The new intercept is zero from copyOf's padding. The pick is
		// dropped because the added node may now be nearer the picked location than the node it
		// was snapped to.
		double[] e = java.util.Arrays.copyOf(gridEastings, n + 1);
		double[] no = java.util.Arrays.copyOf(gridNorthings, n + 1);
		double[] v = java.util.Arrays.copyOf(velocities, n + 1);
		double[] t = java.util.Arrays.copyOf(intercepts, n + 1);
		e[n] = x;
		no[n] = y;
		v[n] = velocity;
		gridEastings = e;
		gridNorthings = no;
		velocities = v;
		intercepts = t;
		pick = null;
		dirty = true;
	}

	/// \return the node nearest the location; -1 when the model has none
	public int nearestNode(double x, double y)
	{
		int nearest = -1;
		// Starting at MAX_VALUE lets any node beat it, so a model with nodes always returns an
		// index. Because the test is strict, the first of two equally near nodes is kept.
		double best = Double.MAX_VALUE;
		for (int i = 0; i < gridEastings.length; i++)
		{
			double d = Math.hypot(gridEastings[i] - x, gridNorthings[i] - y);
			if (d < best)
			{
				best = d;
				nearest = i;
			}
		}
		return nearest;
	}

	/// \brief Pick the map location: snapped to the nearest node when there is one
	public void setPickLocation(double screenX, double screenY, double easting, double northing)
	{
		pick = new Pick();
		pick.screenX = screenX;
		pick.screenY = screenY;
		int node = nearestNode(easting, northing);
		// With no nodes, the pick keeps the clicked location and its cell stays null. Otherwise
		// its coordinates become the node's, so the map cross marks the node rather than the
		// click.
		pick.cell = node < 0 ? null : node;
		pick.easting = node < 0 ? easting : gridEastings[node];
		pick.northing = node < 0 ? northing : gridNorthings[node];
	}

	/// \brief Set the point picked on the gather: offset x, time y (ms), weight z
	public void setCenter(double x, double y, double z)
	{
		centerX = x;
		centerY = y;
		centerZ = z;
	}

	/// \brief Fit the picked node's intercept (or the model's, when no node is picked) so that its branch passes
	/// through the point picked on the gather
	public void recompute()
	{
		Integer cell = pick == null ? null : pick.cell;
		// The range check guards against a cell left from an earlier, larger grid. When it fails,
		// or nothing is picked, the global intercept is fitted with the default velocity. Example:
		// a gather point at offset 1500 m and 800 ms, with velocity 3000, gives intercept 800 -
		// 1000 * 1500 / 3000 = 300 ms.
		if (cell != null && cell < intercepts.length)
			intercepts[cell] = centerY - 1000.0 * Math.abs(centerX) / velocities[cell];
		else
			intercept = centerY - 1000.0 * Math.abs(centerX) / velocity;
		dirty = false;
	}

	/// \return the first-break time at the offset by the node nearest (x, y): in ms, else in s
	public float getTime(double x, double y, float offset, boolean ms)
	{
		// With no nodes, the global velocity and intercept are used. Example: velocity 2000 m/s,
		// intercept 50 ms and offset -1000 give 50 + 500 = 550 ms, or 0.55 s when ms is false.
		int node = nearestNode(x, y);
		double v = node < 0 ? velocity : velocities[node];
		double t0 = node < 0 ? intercept : intercepts[node];
		double time = t0 + 1000.0 * Math.abs(offset) / v;
		return (float) (ms ? time : 0.001 * time);
	}

	/// \brief Read the nodes from a text file, a node a line: easting, northing, velocity, intercept
	public void load(String filename) throws Exception
	{
		ArrayList<double[]> rows = new ArrayList<>();
		try (BufferedReader in = new BufferedReader(new FileReader(filename)))
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				// Values may be separated by any mix of spaces, tabs and commas, and values after
				// the fourth are ignored. Lines with fewer than four values are skipped. A line
				// with four values that do not parse as numbers throws, and the model stays as it
				// was, because the arrays are replaced only after the whole file has been read.
				String[] parts = line.trim().split("[\\s,]+");
				if (parts.length < 4)
					continue;
				rows.add(new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), Double.parseDouble(parts[2]), Double.parseDouble(parts[3]) });
			}
		}
		int n = rows.size();
		gridEastings = new double[n];
		gridNorthings = new double[n];
		velocities = new double[n];
		intercepts = new double[n];
		for (int i = 0; i < n; i++)
		{
			gridEastings[i] = rows.get(i)[0];
			gridNorthings[i] = rows.get(i)[1];
			velocities[i] = rows.get(i)[2];
			intercepts[i] = rows.get(i)[3];
		}
		pick = null;
		dirty = true;
	}

	/// The file, in the project's folder, of the model of a project
	public static final String MODEL_FILE = "refraction.model";

	/// \brief Open the model of the project of that name, when it has one
	public void open(String projectName) throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		// The model file name is appended directly to the project folder path returned here. When
		// the file is missing, the current nodes are kept unchanged.
		String path = com.SoldeBex.Tools.Tools_FileSystem.confirmSubDirectoryExists(session.getRootPath(), projectName) + MODEL_FILE;
		if (new java.io.File(path).exists())
			load(path);
	}

	/// \return the model drawn in the view: itself on the map, the picked node's branch over a gather
	public PaintableLayer view(View view)
	{
		if (view == View.Map)
			return this;
		return new PaintableLayer()
		{
			@Override
			public void paint(Graphics2D g, PlotCanvas canvas)
			{
				// The line spans the canvas's visible offset range, and both ends are timed by
				// getTime at the pick's location. With no pick, the location (0, 0) is used, which
				// still selects the node nearest the origin whenever nodes exist.
				double x0 = canvas.toWorldX(0), x1 = canvas.toWorldX(canvas.getWidth());
				double px = pick == null ? 0.0 : pick.easting, py = pick == null ? 0.0 : pick.northing;
				g.setColor(Color.red);
				g.setStroke(new BasicStroke(2));
				g.drawLine(canvas.toScreenX(x0), canvas.toScreenY(getTime(px, py, (float) x0, true)),
						canvas.toScreenX(x1), canvas.toScreenY(getTime(px, py, (float) x1, true)));
			}
		};
	}

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas)
	{
		g.setColor(Color.blue);
		for (int i = 0; i < gridEastings.length; i++)
			g.drawOval(canvas.toScreenX(gridEastings[i]) - 4, canvas.toScreenY(gridNorthings[i]) - 4, 8, 8);
		if (pick != null)
		{
			int x = canvas.toScreenX(pick.easting), y = canvas.toScreenY(pick.northing);
			g.setColor(Color.red);
			g.drawLine(x - 6, y, x + 6, y);
			g.drawLine(x, y - 6, x, y + 6);
		}
	}

	@Override
	public double[] extent()
	{
		// With no nodes the result is null, meaning no extent. Otherwise it is {min easting, max
		// easting, min northing, max northing}.
		if (gridEastings.length == 0)
			return null;
		// The maxima start at -MAX_VALUE rather than MIN_VALUE, because Double.MIN_VALUE is the
		// smallest positive double, not the most negative one.
		double[] e = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
		for (int i = 0; i < gridEastings.length; i++)
		{
			e[0] = Math.min(e[0], gridEastings[i]);
			e[1] = Math.max(e[1], gridEastings[i]);
			e[2] = Math.min(e[2], gridNorthings[i]);
			e[3] = Math.max(e[3], gridNorthings[i]);
		}
		return e;
	}
}
