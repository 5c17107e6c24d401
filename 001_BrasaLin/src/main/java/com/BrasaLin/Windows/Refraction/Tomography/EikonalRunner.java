/*
 * Grids the interactive model's locations into a 3D velocity model and measures how well it
 * explains the picked first arrivals. buildModel samples elevations and velocities on a regular
 * grid wide and deep enough for the largest pick offset. checkPicks runs travelTimes from each
 * location and compares the surface times at the pick offsets with the picked times. travelTimes
 * is a fast-marching solver: a priority queue takes the earliest node, fixes its time for good,
 * and updates its six neighbours with update. update in turn reads only fixed neighbours through
 * known. run chains these and keeps the model and its misfit only when no exception is thrown.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Tomography.TomographyModel;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveModel;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.ModelLayer;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.PriorityQueue;

/// \brief Builds a velocity model from the tomography panel's picked locations and checks it by eikonal travel times:
/// the first-arrival time through the velocity grid (fast marching, first-order upwind) from each location to the
/// offsets picked there, against the times picked
public class EikonalRunner
{
	/// \brief The solver: travel times through a 3D grid (x, y and depth)
	public enum Kind
	{
		Eikonal3D
	}

	/// \brief Where the model comes from: the locations picked in the tomography panel (the session's interactive model)
	public enum Source
	{
		InteractivePicks
	}

	protected final Kind kind;
	protected final Source source;

	/// Whether the last run made a model
	public boolean succeeded = false;
	/// The root-mean-square difference (ms) between the eikonal times and the picked times of the last run
	public double misfit = Double.NaN;

	/**
	 * Replaced only by a run that gets through both steps; a failed run keeps the previous model.
	 */
	protected TomographyModel model = null;

	/// Cells beyond the picked locations on each side of the grid, and the depth of the grid in cells
	protected static final int MARGIN_CELLS = 2;

	public EikonalRunner(Kind kind, Source source)
	{
		this.kind = kind;
		this.source = source;
	}

	/// \return the model of the last run that succeeded; null before
	public TomographyModel getModel()
	{
		return model;
	}

	/// \brief Build the model from the session's interactive model and time the picks through it
	public void run()
	{
		// Reset first, so a run that returns early or throws reports no success.
		succeeded = false;
		try
		{
			TomographyModel result = buildModel(RefractionSession.getInstance().getInteractiveModel());
			if (result == null)
				return;
			// The misfit is computed before the model and flag are set, so an exception here
			// leaves both unchanged.
			misfit = checkPicks(result, RefractionSession.getInstance().getInteractiveModel());
			model = result;
			succeeded = true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/// \brief A grid over the locations with a model (and as far beyond as their largest pick offset), its node
	/// spacing and depth levels the model's increment, each node's velocities the interactive model's there
	/// \return null when no location has a model
	public static TomographyModel buildModel(InteractiveModel interactive)
	{
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		double reach = 0.0, depth = 0.0;
		int count = 0;
		for (ModelLayer layer : interactive.getLayers())
		{
			if (!layer.hasModel())
				continue;
			count++;
			minX = Math.min(minX, layer.x);
			maxX = Math.max(maxX, layer.x);
			minY = Math.min(minY, layer.y);
			maxY = Math.max(maxY, layer.y);
			// The reach is the largest pick offset of any location; the grid is widened by it on
			// every side so all picks fall inside.
			reach = Math.max(reach, layer.maxOffset());
			depth = Math.max(depth, layer.totalThickness());
		}
		if (count == 0)
			return null;
		// A spacing of 0 or less falls back to 50 m.
		double spacing = interactive.increment > 0 ? interactive.increment : 50.0;
		minX -= reach + MARGIN_CELLS * spacing;
		minY -= reach + MARGIN_CELLS * spacing;
		maxX += reach + MARGIN_CELLS * spacing;
		maxY += reach + MARGIN_CELLS * spacing;
		// Worked example: locations from x 0 to 100, reach 200, spacing 50. minX becomes -300 and
		// maxX 400, so 700/50 = 14 cells give 15 nodes.
		int countX = 1 + (int)Math.ceil((maxX - minX) / spacing);
		int countY = 1 + (int)Math.ceil((maxY - minY) / spacing);
		// The depth covers twice the deepest total thickness or half the reach, whichever is
		// larger, plus the margin. Example: thickness 30 and reach 200 give max(60, 100) = 100 m.
		// At spacing 50 that is 2 cells, and 1 + 2 + 2 = 5 levels (0 to 200 m).
		int levels = 1 + (int)Math.ceil(Math.max(depth * 2.0, reach / 2.0) / spacing) + MARGIN_CELLS;

		TomographyModel model = new TomographyModel(minX, minY, spacing, countX, countY, spacing, levels);
		for (int i = 0; i < countX; i++)
			for (int j = 0; j < countY; j++)
			{
				double x = minX + i * spacing, y = minY + j * spacing;
				// Node depths use the same spacing as x and y, so depth k is k * spacing metres.
				model.surface[i][j] = (float)interactive.elevationAt(x, y);
				for (int k = 0; k < levels; k++)
					model.velocity[i][j][k] = (float)interactive.velocityAt(x, y, k * spacing);
			}
		return model;
	}

	/// \return the root-mean-square difference (ms) between the picked times of each location and the eikonal times
	/// from a source at the location's node, at the surface, to the nodes at its pick offsets along x
	public static double checkPicks(TomographyModel model, InteractiveModel interactive)
	{
		// Widened to double once, for the solver's arithmetic.
		double[][][] velocity = new double[model.countX][model.countY][model.levels];
		for (int i = 0; i < model.countX; i++)
			for (int j = 0; j < model.countY; j++)
				for (int k = 0; k < model.levels; k++)
					velocity[i][j][k] = model.velocity[i][j][k];

		double sum = 0.0;
		int n = 0;
		for (ModelLayer layer : interactive.getLayers())
		{
			if (!layer.hasModel())
				continue;
			// The location snaps to its nearest node, and the source is placed at the surface
			// level 0.
			int si = (int)Math.round((layer.x - model.originX) / model.spacing);
			int sj = (int)Math.round((layer.y - model.originY) / model.spacing);
			double[][][] times = travelTimes(velocity, model.spacing, si, sj, 0);
			for (double[] pick : layer.getPicks())
			{
				// pick[0] is an offset along x in metres and pick[1] a time in ms. Example: si 6,
				// offset 120, spacing 50 gives f = 8.4, i0 = 8, w = 0.4 and t = 0.6 * T8 + 0.4 *
				// T9.
				double f = si + pick[0] / model.spacing;
				int i0 = (int)Math.floor(f);
				// A pick whose two neighbouring nodes are not both inside the grid is skipped and
				// not counted in n.
				if (i0 < 0 || i0 + 1 >= model.countX)
					continue;
				double w = f - i0;
				// Times are in seconds and read on the source's row sj at level 0; times 1000
				// gives ms to match the picks.
				double t = 1000.0 * ((1 - w) * times[i0][sj][0] + w * times[i0 + 1][sj][0]);
				sum += (t - pick[1]) * (t - pick[1]);
				n++;
			}
		}
		// NaN when no pick could be timed.
		return n == 0 ? Double.NaN : Math.sqrt(sum / n);
	}

	/// \brief First-arrival times (s) from a source node to every node of a velocity grid (m/s), by fast marching with
	/// the first-order upwind scheme; the nodes within a few cells of the source take the straight-ray time at the
	/// source's velocity. A node of no velocity (NaN or not above 0) is not passed through (its time stays infinite).
	/// \param velocity : by x, y and depth index
	/// \param spacing : the distance between nodes, the same along each axis
	public static double[][][] travelTimes(double[][][] velocity, double spacing, int si, int sj, int sk)
	{
		// The grid must be rectangular and non-empty; the indices come from velocity's dimensions.
		int nx = velocity.length, ny = velocity[0].length, nz = velocity[0][0].length;
		double[][][] times = new double[nx][ny][nz];
		boolean[][][] done = new boolean[nx][ny][nz];
		for (double[][] plane : times)
			for (double[] row : plane)
				java.util.Arrays.fill(row, Double.POSITIVE_INFINITY);

		// Entries are {time, i, j, k}, earliest time first.
		PriorityQueue<double[]> front = new PriorityQueue<>((a, b) -> Double.compare(a[0], b[0]));
		double sourceVelocity = velocity[si][sj][sk];
		// A source without a usable velocity returns the all-infinite grid.
		if (!(sourceVelocity > 0))
			return times;
		// Nodes within 2 cells on each axis start with straight-ray times at the source's
		// velocity, which avoids the upwind scheme's error next to a point source.
		int radius = 2;
		for (int i = Math.max(0, si - radius); i <= Math.min(nx - 1, si + radius); i++)
			for (int j = Math.max(0, sj - radius); j <= Math.min(ny - 1, sj + radius); j++)
				for (int k = Math.max(0, sk - radius); k <= Math.min(nz - 1, sk + radius); k++)
				{
					if (!(velocity[i][j][k] > 0))
						continue;
					// Example: node (si+1, sj+2, sk) lies spacing * sqrt(5) from the source.
					double distance = spacing * Math.sqrt((i - si) * (i - si) + (j - sj) * (j - sj) + (k - sk) * (k - sk));
					times[i][j][k] = distance / sourceVelocity;
					front.add(new double[] { times[i][j][k], i, j, k });
				}

		int[][] steps = { { 1, 0, 0 }, { -1, 0, 0 }, { 0, 1, 0 }, { 0, -1, 0 }, { 0, 0, 1 }, { 0, 0, -1 } };
		while (!front.isEmpty())
		{
			double[] entry = front.poll();
			int i = (int)entry[1], j = (int)entry[2], k = (int)entry[3];
			// A node can be queued several times; only its first pop fixes it. An entry whose time
			// was later lowered is stale and skipped.
			if (done[i][j][k] || entry[0] > times[i][j][k])
				continue;
			// Once done, a node's time never changes, and nodes become done in order of increasing
			// time.
			done[i][j][k] = true;
			for (int[] step : steps)
			{
				int a = i + step[0], b = j + step[1], c = k + step[2];
				// Neighbours outside the grid, already done, or without velocity are not updated,
				// so a region of no velocity stays infinite.
				if (a < 0 || b < 0 || c < 0 || a >= nx || b >= ny || c >= nz || done[a][b][c] || !(velocity[a][b][c] > 0))
					continue;
				// The slowness step uses the velocity of the node being updated.
				double t = update(times, done, a, b, c, spacing / velocity[a][b][c]);
				if (t < times[a][b][c])
				{
					times[a][b][c] = t;
					front.add(new double[] { t, a, b, c });
				}
			}
		}
		return times;
	}

	/// \return the upwind time of a node from its known neighbours along each axis; slownessStep is slowness times spacing
	protected static double update(double[][][] times, boolean[][][] done, int i, int j, int k, double slownessStep)
	{
		// For each axis, the smaller time of the two done neighbours, or infinity when neither is
		// done.
		double[] known = {
				Math.min(known(times, done, i - 1, j, k), known(times, done, i + 1, j, k)),
				Math.min(known(times, done, i, j - 1, k), known(times, done, i, j + 1, k)),
				Math.min(known(times, done, i, j, k - 1), known(times, done, i, j, k + 1)) };
		// Sorted ascending, so the earliest axis is tried first.
		java.util.Arrays.sort(known);
		// One-axis solution; it stands unless it passes the next axis's time. An infinite known[1]
		// always keeps it.
		double t = known[0] + slownessStep;
		if (t > known[1])
		{
			double a = known[0], b = known[1];
			// Two-axis solution of (t-a)^2 + (t-b)^2 = h^2, with h the slowness step. Example: a =
			// b = 1 and h = 1 give 0.5 * (2 + sqrt 2) = 1.707. The max(0, ...) keeps rounding from
			// making the root negative.
			t = 0.5 * (a + b + Math.sqrt(Math.max(0.0, 2.0 * slownessStep * slownessStep - (a - b) * (a - b))));
			if (t > known[2])
			{
				double c = known[2], sum = a + b + c;
				// Larger root of 3t^2 - 2 * sum * t + (a^2 + b^2 + c^2 - h^2) = 0, the three-axis
				// form of the same equation.
				double q = sum * sum - 3.0 * (a * a + b * b + c * c - slownessStep * slownessStep);
				t = (sum + Math.sqrt(Math.max(0.0, q))) / 3.0;
			}
		}
		return t;
	}

	/// \return the time of a node that is done; infinite outside the grid or not yet done
	protected static double known(double[][][] times, boolean[][][] done, int i, int j, int k)
	{
		// Only done nodes count as known, so update never builds on a time that may still fall.
		if (i < 0 || j < 0 || k < 0 || i >= times.length || j >= times[0].length || k >= times[0][0].length || !done[i][j][k])
			return Double.POSITIVE_INFINITY;
		return times[i][j][k];
	}
}
