/*
 * Stores a velocity model on a regular map grid of nodes, each with a surface elevation and
 * velocities at fixed depths below that surface. setRange is the one reader: it blends the nodes
 * around a location into the public column, columnSurface and lastResult, and columnVelocity then
 * reads these at an elevation. velocityAt and fillGrid both go through this pair, so each call
 * overwrites the previous location's state. createGrid sizes an empty section to the model, and
 * fillGrid samples it along a line.
 */
package com.BrasaLin.Refraction.Tomography;

/// \brief A tomography velocity model: a regular map grid of nodes, each with its surface elevation and a column of
/// velocities at depth levels below that surface; read at a location as the column there, and as vertical sections
public class TomographyModel
{
	/// Map grid: first node, node spacing, nodes in x and y
	public final double originX;
	public final double originY;
	public final double spacing;
	public final int countX;
	public final int countY;
	/// Depth levels below the surface: spacing and count
	public final double levelSpacing;
	public final int levels;
	/// Per node (x, y): surface elevation, and velocity per depth level
	public final float[][] surface;
	public final float[][][] velocity;

	/// Result of the last setRange: the mean velocity of the column there (NaN outside the model when not clamped)
	public double lastResult = Double.NaN;
	/// The velocity column and surface elevation that the last setRange took
	public float[] column = new float[0];
	public double columnSurface = 0.0;

	/// \brief A model of countX by countY nodes, each with levels depth levels, surface at 0 and velocity 0
	public TomographyModel(double originX, double originY, double spacing, int countX, int countY, double levelSpacing, int levels)
	{
		this.originX = originX;
		this.originY = originY;
		this.spacing = spacing;
		// Node and level counts are at least one; the surface and velocity arrays start at zero.
		this.countX = Math.max(1, countX);
		this.countY = Math.max(1, countY);
		this.levelSpacing = levelSpacing;
		this.levels = Math.max(1, levels);
		surface = new float[this.countX][this.countY];
		velocity = new float[this.countX][this.countY][this.levels];
	}

	/// \brief Take the velocity column and surface elevation at (x, y) into column and columnSurface, and its mean
	/// velocity into lastResult
	/// \param interpolate weigh the four nodes around (x, y) (bilinear); else take the nearest node
	/// \param clamp a location outside the model takes its nearest edge; else it gives no column and lastResult NaN
	public void setRange(double x, double y, boolean interpolate, boolean clamp)
	{
		double fx = (x - originX) / spacing;
		double fy = (y - originY) / spacing;
		// The outside test uses the unclamped position, so clamp decides whether a location past
		// the edge reads the edge nodes or nothing.
		boolean outside = fx < 0 || fy < 0 || fx > countX - 1 || fy > countY - 1;
		if (outside && !clamp)
		{
			column = new float[0];
			columnSurface = Double.NaN;
			lastResult = Double.NaN;
			return;
		}
		fx = Math.max(0, Math.min(countX - 1, fx));
		fy = Math.max(0, Math.min(countY - 1, fy));
		if (!interpolate)
		{
			// Rounding to a node makes wx and wy zero, so the first weight is 1 and only the
			// nearest node counts.
			fx = Math.rint(fx);
			fy = Math.rint(fy);
		}
		// The min keeps a location exactly on the last node in range; there i1 equals i0 and the
		// second node's weight is zero.
		int i0 = Math.min((int)fx, countX - 1), j0 = Math.min((int)fy, countY - 1);
		int i1 = Math.min(i0 + 1, countX - 1), j1 = Math.min(j0 + 1, countY - 1);
		double wx = fx - i0, wy = fy - j0;
		// Example: fx 2.25 and fy 0.5 give nodes 2–3 by 0–1 with weights 0.375, 0.125, 0.375 and
		// 0.125, which sum to 1.
		double[] weights = { (1 - wx) * (1 - wy), wx * (1 - wy), (1 - wx) * wy, wx * wy };
		int[][] nodes = { { i0, j0 }, { i1, j0 }, { i0, j1 }, { i1, j1 } };

		column = new float[levels];
		columnSurface = 0.0;
		for (int n = 0; n < 4; n++)
		{
			columnSurface += weights[n] * surface[nodes[n][0]][nodes[n][1]];
			for (int k = 0; k < levels; k++)
				column[k] += (float)(weights[n] * velocity[nodes[n][0]][nodes[n][1]][k]);
		}
		double sum = 0.0;
		for (float v : column)
			sum += v;
		// A plain mean over all levels, not weighted by depth.
		lastResult = sum / levels;
	}

	/// \return the velocity at (x, y) and an elevation, linear between depth levels; NaN above the surface, below the
	/// last level or outside the model
	public double velocityAt(double x, double y, double elevation)
	{
		setRange(x, y, true, false);
		return columnVelocity(elevation);
	}

	/// \return in the column setRange took, the velocity at an elevation; NaN above its surface or below its last level
	protected double columnVelocity(double elevation)
	{
		if (column.length == 0)
			return Double.NaN;
		// Example: surface 100, levelSpacing 10 and elevation 75 give level 2.5, the mean of
		// levels 2 and 3.
		double level = (columnSurface - elevation) / levelSpacing;
		if (level < 0 || level > levels - 1)
			return Double.NaN;
		int k = Math.min((int)level, levels - 1);
		int k1 = Math.min(k + 1, levels - 1);
		double w = level - k;
		return (1 - w) * column[k] + w * column[k1];
	}

	/// \return an empty section as wide as the model's diagonal in nodes, its rows one depth level apart from the
	/// highest surface down to the deepest level
	public TomographyGrid createGrid()
	{
		float highest = -Float.MAX_VALUE, lowest = Float.MAX_VALUE;
		for (float[] row : surface)
			for (float z : row)
			{
				highest = Math.max(highest, z);
				lowest = Math.min(lowest, z);
			}
		double bottom = lowest - (levels - 1) * levelSpacing;
		// Example: surfaces from 80 to 100 with 11 levels 10 apart put bottom at −20, so rows = 1
		// + ceil(120/10) = 13.
		int rows = 1 + (int)Math.ceil((highest - bottom) / levelSpacing);
		// Columns follow the diagonal in nodes: 5 by 4 nodes give 1 + ceil(5) = 6, with a floor of
		// 2.
		int columns = 1 + (int)Math.ceil(Math.hypot(countX - 1, countY - 1));
		return new TomographyGrid(Math.max(2, columns), rows, highest, levelSpacing);
	}

	/// \brief Fill a section along the line from (x1, y1) to (x2, y2): each column a point evenly along it, each row
	/// the model's velocity there at the row's elevation (NaN above the surface, below the model or outside it)
	public void fillGrid(TomographyGrid grid, double x1, double y1, double x2, double y2)
	{
		grid.length = Math.hypot(x2 - x1, y2 - y1);
		for (int i = 0; i < grid.columns; i++)
		{
			double f = grid.columns > 1 ? (double)i / (grid.columns - 1) : 0.0;
			// Leaves column and columnSurface set for the line's last point.
			setRange(x1 + f * (x2 - x1), y1 + f * (y2 - y1), true, false);
			for (int j = 0; j < grid.rows; j++)
				grid.setValue(i, j, (float)columnVelocity(grid.elevation(j)));
		}
	}
}
