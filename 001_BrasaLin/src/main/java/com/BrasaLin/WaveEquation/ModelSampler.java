/*
 * Replaces wave simulation with first-arrival times. init runs a Dijkstra search over the grid
 * once, and every later call rebuilds the whole wavefield from those times, so advance costs one
 * pass over the grid. smooth recomputes the field at once with the new taper, and since init
 * clears any taper, smooth belongs after init.
 */
package com.BrasaLin.WaveEquation;

import java.util.PriorityQueue;

/// \brief Samples a velocity grid kinematically: the first-arrival time of each cell from the source (shortest paths
/// through the cells and their 26 neighbours), and as wavefield at a time the front there: a Gaussian in the time
/// from the first arrival, stepSize wide, damped in the margin
public class ModelSampler
{
	/// First-arrival time (ms) of each cell
	public float[][][] arrivals;
	protected float[][][] taper;
	protected double width = 1.0;
	/// The time reached (ms)
	public double time = 0.0;

	/// \brief Find the first-arrival times from the cell nearest the source, and set the front at time 0
	/// \throws Exception when the grid has no velocity
	public void init(VelocityGrid grid, double x, double y, double z, double stepSize) throws Exception
	{
		// Called only for its exception, so a grid without velocity fails before the search.
		grid.maxVelocity();
		// The floor keeps the Gaussian's divisor above zero when stepSize is 0.
		width = Math.max(stepSize, 1e-6);
		time = 0.0;
		taper = null;
		arrivals = firstArrivals(grid, grid.nearestCell(x, y, z));
		sample(grid);
	}

	/// \brief Damp the front in the margin cells along the sides by the grid's edge taper of that factor
	public void smooth(VelocityGrid grid, int margin, double factor)
	{
		taper = grid.edgeTaper(margin, factor);
		sample(grid);
	}

	/// \brief Move the front on by sampleInterval (ms)
	public void advance(VelocityGrid grid, double sampleInterval)
	{
		time += sampleInterval;
		sample(grid);
	}

	/// \brief Set the grid's wavefield to the front at the time reached
	protected void sample(VelocityGrid grid)
	{
		float[][][] field = new float[grid.nx][grid.ny][grid.nz];
		for (int i = 0; i < grid.nx; i++)
			for (int j = 0; j < grid.ny; j++)
				for (int k = 0; k < grid.nz; k++)
				{
					// u is the distance from the front in widths: with arrival 100 ms and width 4,
					// the times 100, 104 and 108 give 1, about 0.37 and about 0.02; an infinite
					// arrival gives 0.
					double u = (arrivals[i][j][k] - time) / width;
					field[i][j][k] = (float)Math.exp(-u * u) * (taper == null ? 1.0F : taper[i][j][k]);
				}
		grid.wavefield = field;
	}

	/// \return the first-arrival time (ms) of each cell from a source cell: the shortest path through cell centres to
	/// their 26 neighbours, each link taking its length at the mean slowness of its two cells; unreachable cells (no
	/// velocity) infinite
	public static float[][][] firstArrivals(VelocityGrid grid, int[] source)
	{
		int nx = grid.nx, ny = grid.ny, nz = grid.nz;
		float[][][] times = new float[nx][ny][nz];
		for (float[][] plane : times)
			for (float[] row : plane)
				java.util.Arrays.fill(row, Float.POSITIVE_INFINITY);
		boolean[][][] done = new boolean[nx][ny][nz];
		PriorityQueue<double[]> queue = new PriorityQueue<>((a, b) -> Double.compare(a[0], b[0]));
		times[source[0]][source[1]][source[2]] = 0.0F;
		queue.add(new double[] { 0.0, source[0], source[1], source[2] });
		while (!queue.isEmpty())
		{
			double[] head = queue.poll();
			int i = (int)head[1], j = (int)head[2], k = (int)head[3];
			// A cell can sit in the queue several times with older, larger times; only its first
			// pop, which carries the smallest, is used.
			if (done[i][j][k])
				continue;
			done[i][j][k] = true;
			double slowness = slowness(grid, i, j, k);
			for (int di = -1; di <= 1; di++)
				for (int dj = -1; dj <= 1; dj++)
					for (int dk = -1; dk <= 1; dk++)
					{
						int a = i + di, b = j + dj, c = k + dk;
						if ((di | dj | dk) == 0 || a < 0 || b < 0 || c < 0 || a >= nx || b >= ny || c >= nz || done[a][b][c])
							continue;
						// The link length is the spacing times 1, sqrt 2 or sqrt 3 for face, edge
						// and corner neighbours; e.g. spacing 10 m and 2000 m/s on both sides (0.5
						// ms/m) give 5, about 7.07 and about 8.66 ms.
						double link = grid.spacing * Math.sqrt(di * di + dj * dj + dk * dk) * 0.5 * (slowness + slowness(grid, a, b, c));
						double t = times[i][j][k] + link;
						// An infinite slowness makes t infinite, which never beats the starting
						// infinity, so cells without velocity are never queued.
						if (t < times[a][b][c])
						{
							times[a][b][c] = (float)t;
							queue.add(new double[] { t, a, b, c });
						}
					}
		}
		return times;
	}

	/// \return the slowness (ms/m) of a cell; infinite without velocity
	protected static double slowness(VelocityGrid grid, int i, int j, int k)
	{
		double v = grid.velocity[i][j][k];
		// 1000 / v turns m/s into ms per metre; zero or negative velocity counts as impassable.
		return v > 0 ? 1000.0 / v : Double.POSITIVE_INFINITY;
	}
}
