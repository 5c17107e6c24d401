/*
 * Tests the delay-time solver against the shared session model, which every test replaces in setup
 * and restores afterwards. Each solve is expected to return false, and the assertions read the
 * header entries it writes, or must not write, before it stops. A last test switches the session's
 * delay-time method, restoring it in a finally block, and checks how apply treats the source and
 * receiver uphole times.
 */
package com.BrasaLin.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.RefractionSession;

/// The solver on a shot gather of three receivers under a model of 500 m/s over refractors of 2000 and 4000 m/s.
/// Its pick columns go by hidden header names, so a solve stops at the first of them: after the gather checks and
/// the normalizing of the apparent velocities, which are asserted.
class DelayTimeSolverTest
{
	/**
	 * Holds the session's file from before each test, for restore() to put back.
	 */
	DelayTimeFile saved;

	@BeforeEach
	void model()
	{
		// RefractionSession.getDelayTimeModel() is shared state; without restore(), this test
		// model would carry into later tests.
		saved = RefractionSession.getDelayTimeModel().getDelayTimeFile();
		DelayTimeFile file = new DelayTimeFile();
		// Refractor 1 is the 2000 m/s layer under 10 m of 500 m/s; refractor 2 is the 4000 m/s
		// half-space under 50 m of 2000 m/s.
		file.addLayer(500.0, 10.0);
		file.addLayer(2000.0, 50.0);
		file.addLayer(4000.0, 0.0);
		RefractionSession.getDelayTimeModel().setFile(file);
	}

	@AfterEach
	void restore()
	{
		RefractionSession.getDelayTimeModel().setFile(saved);
	}

	/// shot at (0, 0), receivers at x = 100, 200, 300; the first receiver's own refractor-1 velocity is 1800 m/s
	static Ensemble shotGather()
	{
		Ensemble ensemble = new Ensemble();
		int sx = ensemble.dictionary().addEntry(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_X, DataType.Double);
		int sy = ensemble.dictionary().addEntry(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_Y, DataType.Double);
		int rx = ensemble.dictionary().addEntry(Tools_Ensemble.GROUP_RECEIVER, Tools_Ensemble.NAME_X, DataType.Double);
		// Only the receiver's refractor-1 velocity entry is added, and only trace 0 is given a
		// value.
		int rv = ensemble.dictionary().addEntry(Tools_Ensemble.GROUP_RECEIVER, Pecos.getColNameVel(1), DataType.Double);
		for (int t = 0; t < 3; t++)
		{
			ensemble.addTrace();
			ensemble.trace(t).header().putDouble(sx, 0.0);
			ensemble.trace(t).header().putDouble(sy, 0.0);
			ensemble.trace(t).header().putDouble(rx, 100.0 * (t + 1));
		}
		ensemble.trace(0).header().putDouble(rv, 1800.0);
		return ensemble;
	}

	static double value(Ensemble ensemble, int trace, String group, String name) throws Exception
	{
		// The entry is looked up by group and name on each call, so this also reads entries the
		// solver added.
		return ensemble.trace(trace).header().getDouble(ensemble.dictionary().getEntryIndex(group, name));
	}

	@Test
	void shotSolveNormalizesTheApparentVelocitiesFromTheModel() throws Exception
	{
		Ensemble ensemble = shotGather();
		// Here false means the solve stopped at the pick columns, after the velocity headers below
		// were written.
		assertFalse(DelayTimeSolver.getInstance().solveShotDelays(ensemble, false));
		for (int t = 0; t < 3; t++)
		{
			assertEquals(2000.0, value(ensemble, t, Tools_Ensemble.GROUP_SOURCE, Pecos.getColNameVel(1)));
			assertEquals(4000.0, value(ensemble, t, Tools_Ensemble.GROUP_SOURCE, Pecos.getColNameVel(2)));
			assertEquals(4000.0, value(ensemble, t, Tools_Ensemble.GROUP_RECEIVER, Pecos.getColNameVel(2)));
			// No refractor-1 delay is written for the receivers yet, so the entry reads 0.
			assertEquals(0.0, value(ensemble, t, Tools_Ensemble.GROUP_RECEIVER, Pecos.getColNameDT(1)));
		}
		// A receiver velocity already present is kept: trace 0 stays at 1800, while trace 2, given
		// none, takes the model's 2000.
		assertEquals(1800.0, value(ensemble, 0, Tools_Ensemble.GROUP_RECEIVER, Pecos.getColNameVel(1)));
		assertEquals(2000.0, value(ensemble, 2, Tools_Ensemble.GROUP_RECEIVER, Pecos.getColNameVel(1)));
		// The model has two refractors, so no third velocity column appears.
		assertFalse(ensemble.dictionary().containsEntry(Tools_Ensemble.GROUP_SOURCE, Pecos.getColNameVel(3)));
	}

	@Test
	void wrongGatherOrNoModelStopsBeforeTheEnsembleIsTouched()
	{
		Ensemble ensemble = shotGather();
		// A receiver solve on this shot gather is refused, and the absent source velocity entry
		// shows nothing was written.
		assertFalse(DelayTimeSolver.getInstance().solveReceiverDelays(ensemble, false));
		assertFalse(ensemble.dictionary().containsEntry(Tools_Ensemble.GROUP_SOURCE, Pecos.getColNameVel(1)));

		// An empty file leaves the model without layers, so even the shot solve stops with the
		// ensemble untouched; restore() reinstates the saved file.
		RefractionSession.getDelayTimeModel().setFile(new DelayTimeFile());
		assertFalse(DelayTimeSolver.getInstance().solveShotDelays(ensemble, false));
		assertFalse(ensemble.dictionary().containsEntry(Tools_Ensemble.GROUP_SOURCE, Pecos.getColNameVel(1)));
	}

	/// the method None takes the uphole times out; the others keep them, entries missing come in at 0
	@Test
	void methodNoneZeroesTheUpholeTimes() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		// Holds the session's current method, which the finally block puts back whatever the
		// asserts do.
		DelayTimeMethod.Option method = session.getDelayTimeMethod();
		try
		{
			Ensemble ensemble = shotGather();
			// Only the source group receives an uphole entry, and only on trace 1.
			int uphole = ensemble.dictionary().addEntry(Tools_Ensemble.GROUP_SOURCE, DelayTimeMethod.NAME_UPHOLE_TIME, DataType.Double);
			ensemble.trace(1).header().putDouble(uphole, 12.5);
			session.setDelayTimeMethod(DelayTimeMethod.Option.SoftwareDeterminesBest);
			DelayTimeMethod.getInstance().apply(ensemble);
			assertEquals(12.5, value(ensemble, 1, Tools_Ensemble.GROUP_SOURCE, DelayTimeMethod.NAME_UPHOLE_TIME));
			// The receiver group's uphole entry reads 0 after apply.
			assertEquals(0.0, value(ensemble, 1, Tools_Ensemble.GROUP_RECEIVER, DelayTimeMethod.NAME_UPHOLE_TIME));
			session.setDelayTimeMethod(DelayTimeMethod.Option.None);
			DelayTimeMethod.getInstance().apply(ensemble);
			// With the method None, the source uphole time is zeroed.
			assertEquals(0.0, value(ensemble, 1, Tools_Ensemble.GROUP_SOURCE, DelayTimeMethod.NAME_UPHOLE_TIME));
		}
		finally
		{
			session.setDelayTimeMethod(method);
		}
	}
}
