/*
 * Checks EikonalRunner.travelTimes, which takes a cubic velocity array, a cell size and a source
 * node and returns a time per node. It is run once in a uniform cube and once with a plane of NaN
 * velocities across the cube.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/// Eikonal times through velocity grids of 10 m cells
class EikonalRunnerTest
{
	/**
	 * Builds an n by n by n cube of one velocity; 31 nodes of 10 m span 300 m.
	 */
	static double[][][] grid(int n, double velocity)
	{
		double[][][] v = new double[n][n][n];
		for (double[][] plane : v)
			for (double[] row : plane)
				java.util.Arrays.fill(row, velocity);
		return v;
	}

	/// In a constant medium the time from the source at a corner to any node is near the straight-ray time, off the
	/// axes too (the first-order scheme is within 3% on the diagonals)
	@Test
	void constantMediumGivesStraightRayTimes()
	{
		double[][][] times = EikonalRunner.travelTimes(grid(31, 2000.0), 10.0, 0, 0, 0);
		for (int[] node : new int[][] { { 30, 0, 0 }, { 30, 30, 0 }, { 30, 30, 30 }, { 12, 25, 7 } })
		{
			double straight = 10.0 * Math.sqrt(node[0] * node[0] + node[1] * node[1] + node[2] * node[2]) / 2000.0;
			assertEquals(straight, times[node[0]][node[1]][node[2]], 0.03 * straight);
		}
		// Along an axis the times are exact: 30 cells of 10 m at 2000 m/s take 300 / 2000 = 0.15
		// s.
		assertEquals(0.15, times[30][0][0], 1e-9);
	}

	/// Nodes without a velocity are not passed: behind a wall the time goes round it or stays infinite
	@Test
	void nodesWithoutVelocityAreNotPassed()
	{
		double[][][] v = grid(11, 1000.0);
		for (int j = 0; j < 11; j++)
			for (int k = 0; k < 11; k++)
				v[5][j][k] = Double.NaN;
		double[][][] times = EikonalRunner.travelTimes(v, 10.0, 0, 0, 0);
		// The NaN plane covers every j and k at index 5, so no path goes round it.
		assertEquals(Double.POSITIVE_INFINITY, times[10][0][0]);
		assertEquals(Double.POSITIVE_INFINITY, times[5][0][0]);
	}
}
