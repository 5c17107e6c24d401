/*
 * Tests QcAction's semblance on a synthetic refraction gather of eight spike traces whose arrivals
 * lie on a straight line in offset, scanned over 31 trial velocities. It checks where the peak
 * falls, that its value is one, and that moving the window by a point's trace value empties it. A
 * second test checks that execute fails when no line is given.
 */
package com.BrasaLin.Action.QC;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;

/// The LWRS velocity QC: the semblance of a point's traces peaks at the velocity of their linear moveout
class QcActionTest
{
	/// Traces at offsets 0..700 m, 2 ms sampling, each a spike at 100 ms + offset / velocity
	static Ensemble refraction(double velocity)
	{
		Ensemble ensemble = new Ensemble();
		int offset = ensemble.dictionary().addEntry(Tools_Ensemble.GROUP_TRACE, Tools_Ensemble.NAME_OFFSET, DataType.Double);
		for (int t = 0; t < 8; t++)
		{
			EnsembleTrace trace = ensemble.addTrace();
			trace.header().putDouble(offset, 100.0 * t);
			float[] samples = new float[500];
			// Arrival sample = (100 ms + offset * 1000 / velocity) / 2 ms; at 2000 m/s trace 7
			// gives (100 + 350) / 2 = sample 225, inside the 500 samples.
			int arrival = (int) Math.round((100.0 + 1000.0 * 100.0 * t / velocity) / 2.0);
			samples[arrival] = 1.0f;
			trace.data().setSampleInterval(2.0f);
			trace.data().insertArray(samples, samples.length);
		}
		return ensemble;
	}

	@Test
	void semblancePeaksAtTheMoveoutVelocity() throws Exception
	{
		QcAction action = new QcAction();
		action.parameters.setFirstRange(80.0, 120.0);
		action.parameters.setDiagramRange(1000.0, 4000.0);
		// 31 trial velocities from 1000 to 4000 m/s, 100 m/s apart.
		action.parameters.setCount(31);
		float[] semblance = action.semblance(refraction(2000.0), 0.0);
		assertEquals(31, semblance.length);
		int best = 0;
		for (int k = 1; k < semblance.length; k++)
			if (semblance[k] > semblance[best])
				best = k;
		// velocities 1000, 1100, ... 4000: 2000 is the 11th
		assertEquals(10, best);
		// At the true velocity all eight spikes line up, so the semblance reaches one.
		assertEquals(1.0f, semblance[best], 1e-5f);
		assertTrue(semblance[0] < 0.3f);

		// a window moved off the arrivals by the point's value holds no energy
		action.useTraceValues = true;
		action.traceValues = new double[] { 500.0 };
		// With useTraceValues set, point 0's shift is its value in traceValues.
		assertEquals(500.0, action.windowShift(0));
		assertEquals(0.0f, action.semblance(refraction(2000.0), action.windowShift(0))[best]);
	}

	@Test
	void withoutALineTheRunFails()
	{
		QcAction action = new QcAction();
		// A null monitor is passed; with no line set the run fails.
		assertFalse(action.execute(null));
		assertTrue(action.hasError);
		assertEquals(0, action.getHvaValues().length);
	}
}
