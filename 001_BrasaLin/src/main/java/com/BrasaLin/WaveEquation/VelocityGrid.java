/*
 * Describes a rotated 3D grid and stores named float volumes on it. createVelocity makes the
 * volume the solvers read as velocity, and the solvers write their result into wavefield. Reading
 * takes two calls: setPosition turns a world point into fractional indices kept in the object,
 * then lookup samples a volume there, so every lookup reads the position set last. edgeTaper and
 * maxVelocity serve the solvers.
 */
package com.BrasaLin.WaveEquation;

import java.util.HashMap;

/// \brief The regular 3D grid of the wave-equation inverter: size, spacing, origin and the rotation of its x and y axes
/// from the world's, holding named volumes (the velocity, m/s) and the wavefield that a solver steps; read at a
/// position set in world coordinates
public class VelocityGrid
{
	public int nx = 0, ny = 0, nz = 0;
	public double spacing = 1.0;
	public double originX = 0.0, originY = 0.0, originZ = 0.0;
	/// Rotation of the grid's x axis from the world's x axis (degrees, counter-clockwise)
	public double angle = 0.0;
	/// The volume createVelocity made, and the wavefield the solvers step (none until a solver starts)
	public float[][][] velocity = null;
	public float[][][] wavefield = null;
	protected final HashMap<String, float[][][]> volumes = new HashMap<>();
	/// The position set by setPosition, as fractional grid indices, and whether lookups interpolate there
	protected double pi = 0.0, pj = 0.0, pk = 0.0;
	protected boolean interpolate = true;

	public void setSize(int nx, int ny, int nz)
	{
		// Each size is at least 1, so a zero or negative request gives one cell.
		this.nx = Math.max(1, nx);
		this.ny = Math.max(1, ny);
		this.nz = Math.max(1, nz);
	}

	public void setAngle(double angle)
	{
		this.angle = angle;
	}

	public void setSpacing(double spacing)
	{
		this.spacing = spacing;
	}

	public void setOrigin(double x, double y, double z)
	{
		originX = x;
		originY = y;
		originZ = z;
	}

	/// \return a new volume of the grid's size, all 0, kept under that name as the grid's velocity
	public float[][][] createVelocity(String name)
	{
		velocity = new float[nx][ny][nz];
		// A second call makes a new volume the velocity; the volume stored under an earlier name
		// stays there.
		volumes.put(name, velocity);
		return velocity;
	}

	/// \brief Set the position that lookup reads, in world coordinates
	/// \param interpolate read trilinearly between the cells around it; else the nearest cell
	public void setPosition(double x, double y, double z, boolean interpolate)
	{
		double[] index = gridIndex(x, y, z);
		pi = index[0];
		pj = index[1];
		pk = index[2];
		this.interpolate = interpolate;
	}

	/// \return the fractional grid indices of a world location
	public double[] gridIndex(double x, double y, double z)
	{
		double a = Math.toRadians(angle);
		double dx = x - originX, dy = y - originY;
		// Rotates the world offset by minus the angle into grid axes, while z is only shifted and
		// scaled; e.g. angle 90, origin 0 and spacing 10 turn world (0, 20) into i 2, j 0.
		return new double[] { (dx * Math.cos(a) + dy * Math.sin(a)) / spacing, (-dx * Math.sin(a) + dy * Math.cos(a)) / spacing, (z - originZ) / spacing };
	}

	/// \return the value at the position set of the volume of that name, or of the wavefield for a name the grid holds
	/// no volume under; 0 outside the grid or with no such volume
	public float lookup(String name)
	{
		float[][][] volume = volumes.containsKey(name) ? volumes.get(name) : wavefield;
		// Bounds are checked on the fractional indices, so exactly nx - 1 is still inside; with nx
		// 1, only index 0 passes.
		if (volume == null || pi < 0 || pj < 0 || pk < 0 || pi > nx - 1 || pj > ny - 1 || pk > nz - 1)
			return 0.0F;
		if (!interpolate)
			return volume[(int)Math.round(pi)][(int)Math.round(pj)][(int)Math.round(pk)];
		int i0 = Math.min((int)pi, nx - 1), j0 = Math.min((int)pj, ny - 1), k0 = Math.min((int)pk, nz - 1);
		// At the last cell the upper index repeats the lower one, so the extra weight falls on the
		// same cell.
		int i1 = Math.min(i0 + 1, nx - 1), j1 = Math.min(j0 + 1, ny - 1), k1 = Math.min(k0 + 1, nz - 1);
		double wi = pi - i0, wj = pj - j0, wk = pk - k0;
		double value = 0.0;
		for (int c = 0; c < 8; c++)
		{
			int i = (c & 1) == 0 ? i0 : i1, j = (c & 2) == 0 ? j0 : j1, k = (c & 4) == 0 ? k0 : k1;
			// Bits 0, 1 and 2 of c pick the lower or upper cell on i, j and k; e.g. pi 2.25 alone
			// gives 0.75 of cell 2 and 0.25 of cell 3.
			double w = ((c & 1) == 0 ? 1 - wi : wi) * ((c & 2) == 0 ? 1 - wj : wj) * ((c & 4) == 0 ? 1 - wk : wk);
			value += w * volume[i][j][k];
		}
		return (float)value;
	}

	/// \return the cell nearest a world location, kept inside the grid: i, j, k
	public int[] nearestCell(double x, double y, double z)
	{
		double[] index = gridIndex(x, y, z);
		// Points outside the grid land on the nearest border cell.
		return new int[] { clamp((int)Math.round(index[0]), nx), clamp((int)Math.round(index[1]), ny), clamp((int)Math.round(index[2]), nz) };
	}

	protected static int clamp(int index, int count)
	{
		return Math.max(0, Math.min(count - 1, index));
	}

	/// \return per cell, the weight that damps a wave in the margin cells along the grid's sides:
	/// exp(-(factor * (margin - d))^2) at d cells from the nearest side, 1 inside
	public float[][][] edgeTaper(int margin, double factor)
	{
		float[][][] taper = new float[nx][ny][nz];
		for (int i = 0; i < nx; i++)
			for (int j = 0; j < ny; j++)
				for (int k = 0; k < nz; k++)
				{
					int d = Math.min(Math.min(Math.min(i, nx - 1 - i), Math.min(j, ny - 1 - j)), Math.min(k, nz - 1 - k));
					// d counts cells to the nearest face; e.g. margin 10 and factor 0.05 give
					// exp(-0.25), about 0.78, on the faces and about 0.9975 at d 9.
					taper[i][j][k] = d >= margin ? 1.0F : (float)Math.exp(-Math.pow(factor * (margin - d), 2));
				}
		return taper;
	}

	/// \return the largest velocity of the grid
	/// \throws Exception when the grid has no velocity
	public double maxVelocity() throws Exception
	{
		if (velocity == null)
			throw new Exception("The grid has no velocity");
		// Starting from 0 makes a grid of zero or negative velocities report 0.
		double largest = 0.0;
		for (float[][] plane : velocity)
			for (float[] row : plane)
				for (float v : row)
					largest = Math.max(largest, v);
		return largest;
	}
}
