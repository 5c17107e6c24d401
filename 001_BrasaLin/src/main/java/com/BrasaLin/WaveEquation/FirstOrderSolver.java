/*
 * Keeps a pressure volume and three particle-velocity volumes and advances them in leapfrog order.
 * In every substep it first updates the velocities from pressure differences, then updates
 * pressure from the divergence of the new velocities, then applies the optional taper to all four.
 * init must run before advance, and smooth must come after init, because init clears the taper.
 */
package com.BrasaLin.WaveEquation;

/// \brief The acoustic wave equation in first-order form on a velocity grid (unit density): pressure at the cell
/// centres and particle velocity between them (staggered), stepped in turn from a smooth pressure pulse at rest at the
/// source; the sides held at 0 and the margin damped
public class FirstOrderSolver
{
	protected float[][][] pressure;
	/// Particle velocity in x, y, z, each between a cell and the next along its axis
	protected float[][][] vx, vy, vz;
	protected float[][][] taper;
	protected double stepSize = 1.0;
	/// The time reached (ms)
	public double time = 0.0;

	/// \brief Start the wavefield: a pressure pulse at rest at the cell nearest the source (as SecondOrderSolver's)
	/// \throws Exception when the grid has no velocity
	public void init(VelocityGrid grid, double x, double y, double z, double stepSize) throws Exception
	{
		// Called only for its exception, so a grid without velocity fails before any state is
		// reset.
		grid.maxVelocity();
		this.stepSize = stepSize;
		time = 0.0;
		taper = null;
		pressure = SecondOrderSolver.sourcePulse(grid, x, y, z);
		vx = new float[grid.nx][grid.ny][grid.nz];
		vy = new float[grid.nx][grid.ny][grid.nz];
		vz = new float[grid.nx][grid.ny][grid.nz];
		// While only pressure is asked for, the grid shares this array, so the updates in advance
		// show through the grid at once.
		grid.wavefield = pressure;
	}

	/// \brief Damp the wave in the margin cells along the sides: each step, by the grid's edge taper of that factor
	public void smooth(VelocityGrid grid, int margin, double factor)
	{
		taper = grid.edgeTaper(margin, factor);
	}

	/// \brief Step the wavefield on by sampleInterval (ms), in stable steps of at most stepSize; then give the grid as
	/// wavefield the pressure (component 0) or the vertical particle velocity at the cell centres (component +1)
	public void advance(VelocityGrid grid, double sampleInterval, int component) throws Exception
	{
		int steps = SecondOrderSolver.stepCount(grid, sampleInterval, stepSize);
		// Converts the interval from ms to seconds and splits it evenly; e.g. 4 ms in 4 steps
		// gives dt 0.001 s.
		double dt = 0.001 * sampleInterval / steps;
		double h = grid.spacing;
		int nx = grid.nx, ny = grid.ny, nz = grid.nz;
		for (int s = 0; s < steps; s++)
		{
			for (int i = 0; i < nx; i++)
				for (int j = 0; j < ny; j++)
					for (int k = 0; k < nz; k++)
					{
						float p = pressure[i][j][k];
						// Face velocities on the last layer of each axis are never updated, so
						// they stay 0.
						if (i < nx - 1)
							vx[i][j][k] -= (float)(dt * (pressure[i + 1][j][k] - p) / h);
						if (j < ny - 1)
							vy[i][j][k] -= (float)(dt * (pressure[i][j + 1][k] - p) / h);
						if (k < nz - 1)
							vz[i][j][k] -= (float)(dt * (pressure[i][j][k + 1] - p) / h);
					}
			// Pressure uses the velocities just updated; edge cells are not updated here.
			for (int i = 1; i < nx - 1; i++)
				for (int j = 1; j < ny - 1; j++)
					for (int k = 1; k < nz - 1; k++)
					{
						double divergence = (vx[i][j][k] - vx[i - 1][j][k] + vy[i][j][k] - vy[i][j - 1][k] + vz[i][j][k] - vz[i][j][k - 1]) / h;
						double v = grid.velocity[i][j][k];
						pressure[i][j][k] -= (float)(dt * v * v * divergence);
					}
			// The taper is applied every substep, so its effect compounds: a weight of 0.9 over 10
			// substeps leaves about 0.35.
			if (taper != null)
				for (int i = 0; i < nx; i++)
					for (int j = 0; j < ny; j++)
						for (int k = 0; k < nz; k++)
						{
							float w = taper[i][j][k];
							pressure[i][j][k] *= w;
							vx[i][j][k] *= w;
							vy[i][j][k] *= w;
							vz[i][j][k] *= w;
						}
		}
		time += sampleInterval;
		if (component <= 0)
		{
			grid.wavefield = pressure;
			return;
		}
		// Averages the two vz faces of each cell and takes the face below the first layer as 0;
		// the array is new each time, so the grid no longer shares the pressure.
		float[][][] vertical = new float[nx][ny][nz];
		for (int i = 0; i < nx; i++)
			for (int j = 0; j < ny; j++)
				for (int k = 0; k < nz; k++)
					vertical[i][j][k] = 0.5F * (vz[i][j][k] + (k > 0 ? vz[i][j][k - 1] : 0.0F));
		grid.wavefield = vertical;
	}
}
