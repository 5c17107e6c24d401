/*
 * Advances the pressure with a central difference in time and a seven-point Laplacian in space,
 * keeping the two latest time levels. Each substep writes into a fresh array, so the edge cells of
 * the new level are always 0, and then moves current into previous. init must come before advance,
 * and smooth after init, because init clears the taper. grid.wavefield is set again after every
 * advance, since current is then a new array.
 */
package com.BrasaLin.WaveEquation;

/// \brief The acoustic wave equation in second-order form on a velocity grid: the pressure stepped by
/// p(t + dt) = 2 p(t) - p(t - dt) + (v dt)^2 laplacian(p), from a smooth pulse at rest at the source; the sides held
/// at 0 and the margin damped
public class SecondOrderSolver
{
	protected float[][][] previous;
	protected float[][][] current;
	protected float[][][] taper;
	/// The time step (ms) that advance steps in at most
	protected double stepSize = 1.0;
	/// The time reached (ms)
	public double time = 0.0;

	/// \brief Start the wavefield: a pulse at rest at the cell nearest the source (Gaussian, 1.5 cells wide), held as
	/// the grid's wavefield; steps of at most stepSize ms
	public void init(VelocityGrid grid, double x, double y, double z, double stepSize) throws Exception
	{
		grid.maxVelocity();
		this.stepSize = stepSize;
		time = 0.0;
		current = sourcePulse(grid, x, y, z);
		// A copy equal to current makes the first step start with no change in time, the pulse at
		// rest.
		previous = copy(current);
		taper = null;
		grid.wavefield = current;
	}

	/// \brief Damp the wave in the margin cells along the sides: each step, by the grid's edge taper of that factor
	public void smooth(VelocityGrid grid, int margin, double factor)
	{
		taper = grid.edgeTaper(margin, factor);
	}

	/// \brief Step the wavefield on by sampleInterval (ms), in steps no longer than stepSize and short enough to be
	/// stable (v dt / spacing at most 0.5)
	public void advance(VelocityGrid grid, double sampleInterval) throws Exception
	{
		int steps = stepCount(grid, sampleInterval, stepSize);
		// Converts the interval from ms to seconds before splitting it into equal substeps.
		double dt = 0.001 * sampleInterval / steps;
		double h2 = grid.spacing * grid.spacing;
		for (int s = 0; s < steps; s++)
		{
			float[][][] next = new float[grid.nx][grid.ny][grid.nz];
			for (int i = 1; i < grid.nx - 1; i++)
				for (int j = 1; j < grid.ny - 1; j++)
					for (int k = 1; k < grid.nz - 1; k++)
					{
						double p = current[i][j][k];
						double laplacian = (current[i - 1][j][k] + current[i + 1][j][k] + current[i][j - 1][k] + current[i][j + 1][k]
								+ current[i][j][k - 1] + current[i][j][k + 1] - 6 * p) / h2;
						double v = grid.velocity[i][j][k];
						// The Laplacian is weighted by v^2 dt^2 / h^2; with v dt / h at most 0.5,
						// that weight is at most 0.25.
						next[i][j][k] = (float)(2 * p - previous[i][j][k] + v * v * dt * dt * laplacian);
					}
			if (taper != null)
				for (int i = 0; i < grid.nx; i++)
					for (int j = 0; j < grid.ny; j++)
						for (int k = 0; k < grid.nz; k++)
						{
							next[i][j][k] *= taper[i][j][k];
							// Both time levels are damped, so the difference between them, which
							// carries the wave's motion, shrinks along with the field.
							current[i][j][k] *= taper[i][j][k];
						}
			previous = current;
			current = next;
		}
		time += sampleInterval;
		grid.wavefield = current;
	}

	/// \return how many steps advance a sample interval: of at most stepSize, and stable at the grid's largest velocity
	protected static int stepCount(VelocityGrid grid, double sampleInterval, double stepSize) throws Exception
	{
		// The largest stable step in ms: e.g. spacing 10 and a largest velocity of 2000 give 2.5
		// ms, so with stepSize 1 a 4 ms interval takes 4 steps; the 1e-9 floor on the velocity
		// keeps an all-zero grid from dividing by zero.
		double stable = 0.5 * grid.spacing / Math.max(grid.maxVelocity(), 1e-9) * 1000.0;
		// Subtracting 1e-9 stops a quotient such as 4.0000000001 from rounding up to 5; Math.max
		// gives at least one step, even for a zero interval.
		return Math.max(1, (int)Math.ceil(sampleInterval / Math.min(stepSize, stable) - 1e-9));
	}

	/// \return a volume holding a Gaussian pulse (1.5 cells wide, 1 at its centre) at the cell nearest a world location
	protected static float[][][] sourcePulse(VelocityGrid grid, double x, double y, double z)
	{
		int[] c = grid.nearestCell(x, y, z);
		float[][][] pulse = new float[grid.nx][grid.ny][grid.nz];
		// The pulse is cut off 5 cells from the centre on each axis, where it has fallen to about
		// 0.004; the loops are clamped to the grid.
		for (int i = Math.max(0, c[0] - 5); i <= Math.min(grid.nx - 1, c[0] + 5); i++)
			for (int j = Math.max(0, c[1] - 5); j <= Math.min(grid.ny - 1, c[1] + 5); j++)
				for (int k = Math.max(0, c[2] - 5); k <= Math.min(grid.nz - 1, c[2] + 5); k++)
				{
					double r2 = (i - c[0]) * (i - c[0]) + (j - c[1]) * (j - c[1]) + (k - c[2]) * (k - c[2]);
					pulse[i][j][k] = (float)Math.exp(-r2 / (2 * 1.5 * 1.5));
				}
		return pulse;
	}

	/**
	 * Copies row by row, so writes to one volume never reach the other.
	 */
	protected static float[][][] copy(float[][][] volume)
	{
		float[][][] copy = new float[volume.length][][];
		for (int i = 0; i < volume.length; i++)
		{
			copy[i] = new float[volume[i].length][];
			for (int j = 0; j < volume[i].length; j++)
				copy[i][j] = volume[i][j].clone();
		}
		return copy;
	}
}
