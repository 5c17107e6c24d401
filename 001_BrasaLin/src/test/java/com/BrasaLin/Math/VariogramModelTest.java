/*
 * Tests the fitting of spherical, exponential and linear variogram models. The point sets are
 * built so that each 50 m lag up to 2000 m holds exactly one pair with a chosen semivariance. Each
 * test sets points and, optionally, starting parameters, then calls computeGrid, which bins the
 * lags and fits. The getters then read back the fitted nugget, sill and range or slope.
 */
package com.BrasaLin.Math;

import static org.junit.jupiter.api.Assertions.*;

import java.util.function.DoubleUnaryOperator;

import org.junit.jupiter.api.Test;

/// The variogram models fitted to points whose experimental variogram is a known model: pairs of points, one pair per
/// lag at its centre, the pairs farther apart than the largest distance, so that each lag holds one pair alone
class VariogramModelTest
{
	static final double MAX = 2000.0, WIDTH = 50.0;

	static double[][] points(DoubleUnaryOperator gamma)
	{
		// 2000 / 50 gives 40 lags, one pair each.
		int count = (int) (MAX / WIDTH);
		double[][] p = new double[3][2 * count];
		for (int k = 0; k < count; k++)
		{
			// The pair sits at the lag's centre: 25 m, 75 m and so on, up to 1975 m.
			double h = (k + 0.5) * WIDTH;
			// Pairs start 10000 m apart, beyond the 2000 m maximum, so no point pairs with another
			// pair's point.
			p[0][2 * k] = k * 10000.0;
			p[0][2 * k + 1] = k * 10000.0 + h;
			// The first point of each pair keeps the value 0, so the pair's semivariance, diff^2 /
			// 2, equals gamma(h) exactly; y coordinates stay 0.
			p[2][2 * k + 1] = Math.sqrt(2.0 * gamma.applyAsDouble(h));
		}
		return p;
	}

	@Test
	void sphericalFitRecoversNuggetSillAndRange()
	{
		// A nugget of 1 and a rise of 9 reach 10 at the 700 m range, and getSill is expected to
		// report that total of 10.
		double[][] p = points(h -> h >= 700 ? 10.0 : 1.0 + 9.0 * (1.5 * h / 700 - 0.5 * Math.pow(h / 700, 3)));
		SphericalModel model = new SphericalModel();
		model.setPoints(p[0], p[1], p[2]);
		// These starting parameters are far from the answer: nugget 0, sill 10, range 100.
		model.setParameters(0.0, 10.0, 100.0);
		model.computeGrid(MAX, WIDTH);
		assertEquals(40, model.getLags().length);
		assertEquals(1.0, model.getNugget(), 0.01);
		assertEquals(10.0, model.getSill(), 0.01);
		assertEquals(700.0, model.getRange(), 1.0);
	}

	@Test
	void sphericalKeepsItsParametersWhenThePointsGiveFewerThanTwoLags()
	{
		SphericalModel model = new SphericalModel();
		// Two points 30 m apart fall in the first lag, with semivariance (2 - 0)^2 / 2 = 2.
		model.setPoints(new double[] { 0, 30 }, new double[] { 0, 0 }, new double[] { 0, 2 });
		model.setParameters(0.5, 10.0, 100.0);
		model.computeGrid(MAX, WIDTH);
		assertEquals(1, model.getLags().length);
		assertEquals(2.0, model.getSemivariances()[0], 1e-12);
		// With a single lag the fit is skipped and the starting parameters come back unchanged.
		assertEquals(0.5, model.getNugget());
		assertEquals(10.0, model.getSill());
		assertEquals(100.0, model.getRange());
	}

	@Test
	void exponentialFitRecoversNuggetSillAndPracticalRange()
	{
		// This is an exponential with nugget 2 and total sill 8. The factor 3 makes 900 m the
		// practical range, where 1 - e^-3 ≈ 95 percent of the rise is reached.
		double[][] p = points(h -> 2.0 + 6.0 * (1.0 - Math.exp(-3.0 * h / 900)));
		ExponentialModel model = new ExponentialModel();
		model.setPoints(p[0], p[1], p[2]);
		model.computeGrid(MAX, WIDTH);
		assertEquals(2.0, model.getNugget(), 0.01);
		assertEquals(8.0, model.getSill(), 0.01);
		assertEquals(900.0, model.getRange(), 2.0);
	}

	@Test
	void linearFitWithAndWithoutNugget()
	{
		double[][] p = points(h -> 3.0 + 0.01 * h);
		LinearModel model = new LinearModel();
		model.setPoints(p[0], p[1], p[2]);
		model.computeGrid(MAX, WIDTH, true);
		assertEquals(3.0, model.getNugget(), 1e-6);
		assertEquals(0.01, model.getSlope(), 1e-9);

		p = points(h -> 0.02 * h);
		model.setPoints(p[0], p[1], p[2]);
		// With false the nugget stays exactly 0 while the slope is still fitted.
		model.computeGrid(MAX, WIDTH, false);
		assertEquals(0.0, model.getNugget());
		assertEquals(0.02, model.getSlope(), 1e-9);
	}
}
