/*
 * Tests grid values computed from model traces: two traces 100 m apart on the x axis, with values
 * 10 and 20. They are gridded at a given spacing either by nearest trace or by a distance-weighted
 * mean, with an optional scaling value.
 */
package com.BrasaLin.Math;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.BrasaLin.Refraction.Uphole.ModelTrace;
import com.BrasaLin.Refraction.Uphole.RefractionModel;

import org.junit.jupiter.api.Test;

public class TraceWeightSolverTest
{
	static RefractionModel twoTraces()
	{
		RefractionModel model = new RefractionModel();
		ModelTrace a = new ModelTrace(0, 0);
		a.value = 10;
		ModelTrace b = new ModelTrace(100, 0);
		b.value = 20;
		model.traces.add(a);
		model.traces.add(b);
		return model;
	}

	@Test
	void nearestTakesTheClosestTracesValue()
	{
		TraceWeightSolver solver = new TraceWeightSolver(twoTraces(), 40, true, 0);
		// At 40 m spacing the nodes sit at x = 0, 40 and 80 in a single row. Node 40 is 40 m from
		// the first trace and 60 m from the second, so it takes 10.
		assertEquals(3, solver.nx);
		assertEquals(1, solver.ny);
		assertEquals(10, solver.values[0][0], 1e-9);
		assertEquals(10, solver.values[1][0], 1e-9);
		assertEquals(20, solver.values[2][0], 1e-9);
	}

	@Test
	void weightedAveragesByInverseFourthPowerAndVelocityScales()
	{
		// At 50 m spacing node 0 sits on the first trace. The expected value matches weights of 1
		// / (1e6 + d^4), which give the second trace w = 1e6 / (1e6 + 100^4) relative to the
		// first.
		TraceWeightSolver solver = new TraceWeightSolver(twoTraces(), 50, false, 0);
		double w = 1e6 / (1e6 + 1e8);
		assertEquals((10 + 20 * w) / (1 + w), solver.values[0][0], 1e-6);
		// The node at 50 m is equidistant from both traces, so the mean is 15.
		assertEquals(15, solver.values[1][0], 1e-6);

		TraceWeightSolver scaled = new TraceWeightSolver(twoTraces(), 50, false, 2000);
		// A last argument of 2000 doubles every value, so 15 becomes 30 and the maximum doubles
		// with it.
		assertEquals(30, scaled.values[1][0], 1e-6);
		assertEquals(2 * solver.maxValue, scaled.maxValue, 1e-6);
	}
}
