/*
 * Runs each moveout worker, made by created, on ramp ensembles built by atOffsets, and checks its
 * success flag and the traces it leaves, mostly through firstTimes and samples. Where the tests
 * check it, output 0 is the very ensemble passed in, so a shift lands on the caller's ensemble and
 * a failed run leaves it as it was. The trend and stack workers also read the RefractionSession
 * singleton, whose counter and stack catalog the tests only observe.
 */
package com.BrasaLin.Ensemble.Worker;

import static com.BrasaLin.Ensemble.Worker.RegisteredWorkers.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.BrasaLin.Ensemble.Worker.Moveout.LinearMoveoutWorker;
import com.BrasaLin.Ensemble.Worker.Moveout.MoveoutStackWorker;
import com.BrasaLin.Ensemble.Worker.Moveout.MoveoutTrendWorker;
import com.BrasaLin.Ensemble.Worker.Moveout.MoveoutTrendWorker2;
import com.BrasaLin.Ensemble.Worker.Moveout.NormalMoveoutWorker;
import com.BrasaLin.Refraction.RefractionSession;

/// The parameter keys of these workers are hidden strings, null at run time: a worker keeps its values of one type
/// under the one key null. Times are in ms, offsets in m, velocities in m/s.
class MoveoutWorkersTest
{
    /// Ramps (sample i holds 4 i) at these offsets
    static Ensemble atOffsets(double... offsets)
    {
        // 200 samples per ramp, so the last holds 796, the limit the normal moveout check relies
        // on.
        Ensemble ensemble = ramps(offsets.length, 200);
        // Offsets go in as doubles under the standard trace offset entry; plain ramps lack that
        // entry, which the failure cases below use.
        header(ensemble, Tools_Ensemble.GROUP_TRACE, Tools_Ensemble.NAME_OFFSET, DataType.Double, offsets);
        return ensemble;
    }

    @Test
    void linearMoveoutShiftsEachTraceByOffsetOverVelocity() throws Exception
    {
        LinearMoveoutWorker worker = created(LinearMoveoutWorker.class);

        // nothing set: the velocity is 0 and the work fails, leaving the traces where they were
        Ensemble ensemble = atOffsets(0, 500, -1000, 2000);
        worker.performWork(ensemble);
        assertFalse(worker.workSucceeded);
        // A failed run leaves every trace starting at 0 ms.
        assertArrayEquals(new double[] { 0, 0, 0, 0 }, firstTimes(worker.output(0)));

        // 2000 m/s: each trace moves earlier by 1000 |x| / 2000 ms
        worker.parameters.double_put(null, 2000.0);
        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        assertSame(ensemble, worker.output(0));
        // Offsets 0, 500, -1000 and 2000 give shifts of 0, 250, 500 and 1000 ms, all applied as
        // earlier start times whatever the offset's sign.
        assertArrayEquals(new double[] { 0, -250, -500, -1000 }, firstTimes(worker.output(0)), 1e-3);

        // the flags set true: only flagged traces move, less the mean of their shifts
        worker.parameters.bool_put(null, true);
        // A fresh ensemble, because the run above shifted the first one in place.
        ensemble = atOffsets(0, 500, -1000, 2000);
        ensemble.trace(1).flagged = true;
        ensemble.trace(2).flagged = true;
        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        // Traces 1 and 2 alone would move -250 and -500, mean -375, so they end at +125 and -125;
        // traces 0 and 3 stay at 0.
        assertArrayEquals(new double[] { 0, 125, -125, 0 }, firstTimes(worker.output(0)), 1e-3);

        // without offsets the work fails
        worker.performWork(ramps(2, 10));
        assertFalse(worker.workSucceeded);
        assertArrayEquals(new double[] { 0, 0 }, firstTimes(worker.output(0)));
    }

    @Test
    void normalMoveoutTakesEachSampleFromItsHyperbolicTime() throws Exception
    {
        NormalMoveoutWorker worker = created(NormalMoveoutWorker.class);

        Ensemble ensemble = atOffsets(0, 1000, 3000);
        worker.performWork(ensemble);
        assertFalse(worker.workSucceeded);
        // After the failure, trace 1 still equals an untouched ramp.
        assertArrayEquals(samples(ramps(1, 200), 0), samples(worker.output(0), 1));

        // velocity and largest offset are both read from the one key: 2000 m/s, offsets up to 2000 m
        worker.parameters.double_put(null, 2000.0);
        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        float[] ramp = samples(ramps(1, 200), 0);
        // zero offset and beyond 2000 m: unchanged
        assertArrayEquals(ramp, samples(worker.output(0), 0), 1e-3f);
        assertArrayEquals(ramp, samples(worker.output(0), 2), 1e-3f);
        // at 1000 m the moveout is 500 ms: the sample at t0 holds the ramp's value at sqrt(t0^2 + 500^2), 0 past 796 ms
        float[] corrected = samples(worker.output(0), 1);
        // i = 0 maps t0 = 0 ms to 500 ms, so the sample holds 500; i = 100 maps 400 ms to
        // sqrt(160000 + 250000), about 640.3 ms.
        for (int i = 0; i < 200; i++)
        {
            double time = Math.sqrt(16.0 * i * i + 500.0 * 500.0);
            assertEquals(time <= 796.0 ? time : 0.0, corrected[i], 1e-2, "sample " + i);
        }

        // without offsets the work fails
        worker.performWork(ramps(1, 10));
        assertFalse(worker.workSucceeded);
    }

    @Test
    void moveoutTrendWorkersFailWhileTheSessionHasNoTrend() throws Exception
    {
        // The counter is read before the runs, so the final check sees only what these runs added.
        int counter = RefractionSession.getCounter();
        for (Class<? extends EnsembleWorker_Base> type : List.of(MoveoutTrendWorker.class, MoveoutTrendWorker2.class))
        {
            EnsembleWorker_Base worker = created(type);
            Ensemble ensemble = atOffsets(0, 1000);
            worker.performWork(ensemble);
            assertFalse(worker.workSucceeded, type.getSimpleName());
            assertSame(ensemble, worker.output(0));
            assertArrayEquals(new double[] { 0, 0 }, firstTimes(worker.output(0)));
        }
        // the shared indices are not set, so the second worker does not count the ensemble
        assertEquals(counter, RefractionSession.getCounter());
    }

    @Test
    void moveoutStackPassesAnEmptyEnsembleAndFailsWithoutAStack() throws Exception
    {
        MoveoutStackWorker worker = created(MoveoutStackWorker.class);

        // An ensemble with no traces is passed on as a success even though the catalog holds no
        // stack.
        Ensemble empty = new Ensemble();
        worker.performWork(empty);
        assertTrue(worker.workSucceeded);
        assertSame(empty, worker.output(0));

        // the session's catalog holds no stack, so there are no settings to apply
        assertTrue(RefractionSession.getInstance().getStackCatalog().names().isEmpty());
        Ensemble ensemble = atOffsets(0, 1000);
        worker.performWork(ensemble);
        assertFalse(worker.workSucceeded);
        // Trace 1 is still the plain ramp after the failure.
        assertArrayEquals(samples(ramps(1, 200), 0), samples(worker.output(0), 1));
    }
}
