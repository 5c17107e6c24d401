/*
 * Fills a cube of 41 nodes per axis, 10 m apart and spanning 0 to 400 m, at 1000 m/s, and starts
 * each solver at its centre, (200, 200, 200). The helpers step a solver 5 ms at a time for 32
 * steps and sample the wavefield 100 m along x, where the front should arrive near 100 ms.
 * ModelSampler must record straight-ray arrival times; the finite-difference solvers are judged by
 * the midpoint of their pulse's two lobes. A grid with no velocity, or an inverter given a source
 * without headers, must fail.
 */
package com.BrasaLin.WaveEquation;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Shared.ExceptionMonitor;

/// The inverter's solvers on a constant 1000 m/s grid of 10 m cells, the source at its centre: the wave reaches a
/// point 100 m away after about 100 ms (the finite-difference pulse, at rest at first, passes as a positive lobe and
/// a negative one, either side of its arrival)
class WaveSolversTest
{
	/**
	 * 41 nodes 10 m apart span 400 m, so node 20, the centre, sits at 200 m.
	 */
	static final int N = 41;

	static VelocityGrid constantGrid()
	{
		VelocityGrid grid = new VelocityGrid();
		grid.setSize(N, N, N);
		grid.setSpacing(10.0);
		grid.setOrigin(0.0, 0.0, 0.0);
		float[][][] v = grid.createVelocity("velocity");
		for (float[][] plane : v)
			for (float[] row : plane)
				java.util.Arrays.fill(row, 1000.0F);
		return grid;
	}

	/// \return the times (ms) at which the wavefield at (300, 200, 200) is largest and smallest, stepping 5 ms up to
	/// 160 ms
	static double[] peakTimes(VelocityGrid grid, java.util.concurrent.Callable<Void> step) throws Exception
	{
		// Starting max at -MAX_VALUE makes the first sample count; the strict comparisons keep the
		// earliest step among equal values.
		double max = -Double.MAX_VALUE, min = Double.MAX_VALUE, maxTime = 0, minTime = 0;
		for (int n = 1; n <= 32; n++)
		{
			step.call();
			grid.setPosition(300.0, 200.0, 200.0, true);
			double value = grid.lookup("wavefield");
			if (value > max)
			{
				max = value;
				// Step n ends at 5n ms, so 32 steps reach 160 ms.
				maxTime = 5.0 * n;
			}
			if (value < min)
			{
				min = value;
				minTime = 5.0 * n;
			}
		}
		return new double[] { maxTime, minTime };
	}

	/// \return the time between the two lobes of the pulse that passes (300, 200, 200): its arrival
	static double arrival(VelocityGrid grid, java.util.concurrent.Callable<Void> step) throws Exception
	{
		double[] times = peakTimes(grid, step);
		// The midpoint of the two peak times; for example, lobes at 95 and 105 ms give 100.
		return 0.5 * (times[0] + times[1]);
	}

	@Test
	void theModelSamplersFrontArrivesAtTheStraightRayTime() throws Exception
	{
		VelocityGrid grid = constantGrid();
		ModelSampler sampler = new ModelSampler();
		sampler.init(grid, 200.0, 200.0, 200.0, 1.0);
		// Node (30, 20, 20) is 300 m along x, 100 m from the source, so 100 ms at 1000 m/s; node
		// (30, 30, 20) is 100 m off on two axes, 141.4 m, so about 141.4 ms.
		assertEquals(100.0, sampler.arrivals[30][20][20], 1e-3);
		assertEquals(100.0 * Math.sqrt(2.0), sampler.arrivals[30][30][20], 1e-3);
		assertEquals(100.0, peakTimes(grid, () -> { sampler.advance(grid, 5.0); return null; })[0], 1e-9);
	}

	@Test
	void theFiniteDifferenceSolversCarryThePulseAtTheVelocity() throws Exception
	{
		VelocityGrid grid = constantGrid();
		SecondOrderSolver second = new SecondOrderSolver();
		second.init(grid, 200.0, 200.0, 200.0, 1.0);
		second.smooth(grid, 5, 0.05);
		// 7.5 ms is one and a half steps.
		assertEquals(100.0, arrival(grid, () -> { second.advance(grid, 5.0); return null; }), 7.5);

		FirstOrderSolver first = new FirstOrderSolver();
		first.init(grid, 200.0, 200.0, 200.0, 1.0);
		assertEquals(100.0, arrival(grid, () -> { first.advance(grid, 5.0, 0); return null; }), 7.5);
	}

	@Test
	void aGridWithoutVelocityIsRefused()
	{
		VelocityGrid grid = new VelocityGrid();
		grid.setSize(3, 3, 3);
		// createVelocity is never called, so init throws.
		assertThrows(Exception.class, () -> new SecondOrderSolver().init(grid, 0, 0, 0, 1.0));
	}

	@Test
	void theInverterStopsAtTheSortOfSourcesWithoutItsHeaders()
	{
		// The monitor is cleared before and after the test so that only this run's exception is
		// counted.
		ExceptionMonitor.clear();
		RefractionInverter inverter = new RefractionInverter();
		inverter.getSourceEnsemble().addTrace();
		inverter.runInversion();
		// runInversion records one exception rather than throwing, and leaves an empty output and
		// nx at 0.
		assertEquals(1, ExceptionMonitor.exceptions().size());
		assertEquals(0, inverter.getOutputEnsemble().traceCount());
		assertEquals(0, inverter.getGeometry().nx);
		ExceptionMonitor.clear();
	}
}
