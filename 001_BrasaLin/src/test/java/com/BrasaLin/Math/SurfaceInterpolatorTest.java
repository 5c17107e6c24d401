/*
 * Tests the two answers an interpolator can give: a direct inverse-squared-distance sum over
 * nearby points, and a prepared grid that is read when gridEnabled is set. prepareGrid builds the
 * grid; toggling gridEnabled afterwards switches between the two without rebuilding.
 */
package com.BrasaLin.Math;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/// The surface the volume's first-break picking reads its node times from: inverse squared distance, or a prepared grid
class SurfaceInterpolatorTest
{
	@Test
	void pointsGiveTheirValuesAndTheMeanBetweenThemAndNothingBeyondTheRadius()
	{
		SurfaceInterpolator s = new SurfaceInterpolator();
		s.setPoints(new double[] { 0, 100, 0, 100 }, new double[] { 0, 0, 100, 100 }, new double[] { 10, 20, 30, 40 });
		s.prepareGrid(2000.0, 50.0, true);
		s.gridEnabled = false;
		assertEquals(20.0f, s.interpolate(100, 0), 1e-6);
		// The centre is equidistant from all four corners, so the weights are equal and the value
		// is the mean, 25.
		assertEquals(25.0f, s.interpolate(50, 50), 1e-5);
		// (5000, 5000) is about 6930 m from the nearest point, out of reach of every point, so the
		// direct sum gives NaN.
		assertTrue(Float.isNaN(s.interpolate(5000, 5000)));

		s.gridEnabled = true;
		assertEquals(25.0f, s.interpolate(50, 50), 1e-4);
		assertEquals(10.0f, s.interpolate(0, 0), 1e-4);
		// The grid was prepared with extrapolation, so even this far cell reads a number.
		assertFalse(Float.isNaN(s.interpolate(5000, 5000)));
	}

	@Test
	void cellsOutOfReachStayEmptyWithoutExtrapolation()
	{
		SurfaceInterpolator s = new SurfaceInterpolator();
		s.setPoints(new double[] { 0, 1000 }, new double[] { 0, 0 }, new double[] { 1, 3 });
		s.gridEnabled = true;
		s.prepareGrid(100.0, 100.0, false);
		assertEquals(1.0f, s.interpolate(0, 0), 1e-6);
		// Without extrapolation, (500, 0) is 500 m from both points, beyond the 100 passed first
		// to prepareGrid, and the cell stays NaN.
		assertTrue(Float.isNaN(s.interpolate(500, 0)));
		s.prepareGrid(100.0, 100.0, true);
		// With extrapolation, the empty cells take the nearer point's value exactly: 1 at x = 300
		// (300 m from one point, 700 m from the other) and 3 at x = 800. An inverse-square blend
		// at x = 300 would give about 1.31.
		assertEquals(1.0f, s.interpolate(300, 0), 1e-6);
		assertEquals(3.0f, s.interpolate(800, 0), 1e-6);
	}
}
