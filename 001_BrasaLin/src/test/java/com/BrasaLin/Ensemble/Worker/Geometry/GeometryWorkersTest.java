/*
 * Checks AzimuthOffsetWorker and ReceiverCoordinateOptimizer on ensembles built by traces, which
 * writes source and receiver X/Y headers, and reads the results back through value. Each test
 * creates a worker with created and runs performWork, or execute, which returns success directly.
 * It then inspects workSucceeded, the ensemble handed on and the trace headers the worker added. A
 * failing worker still hands on the same ensemble it was given.
 */
package com.BrasaLin.Ensemble.Worker.Geometry;

import static com.BrasaLin.Ensemble.Worker.WorkerTestEnsembles.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;

/// The geometry workers on small ensembles whose coordinates the test sets; their messages are hidden strings
class GeometryWorkersTest
{
    static final String SOURCE = Tools_Ensemble.GROUP_SOURCE;
    static final String RECEIVER = Tools_Ensemble.GROUP_RECEIVER;
    static final String TRACE = Tools_Ensemble.GROUP_TRACE;

    /// An ensemble of one trace per receiver (x, y) pair, all from sources at the given positions
    static Ensemble traces(double[] sources, double... receivers)
    {
        // Receivers come as flat x, y pairs, so an odd trailing number is dropped by the integer
        // division.
        int count = receivers.length / 2;
        // Every trace holds four zero samples, which is why the optimizer's energies below come
        // out 0.
        Ensemble ensemble = ensemble(4f, 0f, new float[count][4]);
        int sx = ensemble.dictionary().addEntry(SOURCE, Tools_Ensemble.NAME_X, DataType.Double);
        int sy = ensemble.dictionary().addEntry(SOURCE, Tools_Ensemble.NAME_Y, DataType.Double);
        int rx = ensemble.dictionary().addEntry(RECEIVER, Tools_Ensemble.NAME_X, DataType.Double);
        int ry = ensemble.dictionary().addEntry(RECEIVER, Tools_Ensemble.NAME_Y, DataType.Double);
        for (int t = 0; t < count; t++)
        {
            // Trace t takes source t while there is one, then keeps the last. One source pair
            // gives a shot gather; two pairs give trace 0 the first source and every later trace
            // the second.
            int s = Math.min(t, sources.length / 2 - 1);
            ensemble.trace(t).header().putDouble(sx, sources[2 * s]);
            ensemble.trace(t).header().putDouble(sy, sources[2 * s + 1]);
            ensemble.trace(t).header().putDouble(rx, receivers[2 * t]);
            ensemble.trace(t).header().putDouble(ry, receivers[2 * t + 1]);
        }
        return ensemble;
    }

    static double value(Ensemble ensemble, int t, String name) throws Exception
    {
        return ensemble.trace(t).header().getDouble(ensemble.dictionary().getEntryIndex(TRACE, name));
    }

    @Test
    void azimuthOffsetWorkerComputesEachTracesOffsetAndAzimuthFromItsCoordinates() throws Exception
    {
        AzimuthOffsetWorker worker = created(AzimuthOffsetWorker.class);
        // a source at (1000, 2000); receivers north, east, south-west and east-north-east of it
        Ensemble ensemble = traces(new double[] { 1000, 2000 }, 1000, 2300, 1400, 2000, 700, 1700, 1300, 2100);
        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        assertSame(ensemble, worker.output(0));

        // Offset is the plain distance: e.g. the fourth receiver lies 300 east and 100 north, so
        // hypot(300, 100) ≈ 316.23.
        double[] offsets = { 300, 400, Math.hypot(300, 300), Math.hypot(300, 100) };
        // Azimuth is atan2(dx, dy) in degrees, clockwise from north and kept in 0..360. The
        // south-west receiver gives atan2(-300, -300) = -135, which is reported as 225.
        double[] azimuths = { 0, 90, 225, Math.toDegrees(Math.atan2(300, 100)) };
        for (int t = 0; t < 4; t++)
        {
            assertEquals(offsets[t], value(ensemble, t, Tools_Ensemble.NAME_OFFSET), 1e-9);
            assertEquals(azimuths[t], value(ensemble, t, Tools_Ensemble.NAME_AZIMUTH), 1e-4);
        }
    }

    @Test
    void azimuthOffsetWorkerFailsOnAnEnsembleWithoutCoordinates() throws Exception
    {
        AzimuthOffsetWorker worker = created(AzimuthOffsetWorker.class);
        Ensemble ensemble = ensemble(4f, 0f, new float[] { 1f, 2f });
        worker.performWork(ensemble);
        assertFalse(worker.workSucceeded);
        assertSame(ensemble, worker.output(0));
        // The coordinates are checked before any trace header is added, so a failure leaves the
        // dictionary without an offset entry.
        assertFalse(ensemble.dictionary().containsEntry(TRACE, Tools_Ensemble.NAME_OFFSET));
    }

    @Test
    void receiverOptimizerRefusesAnEnsembleThatIsNeitherAShotNorAReceiverGather() throws Exception
    {
        ReceiverCoordinateOptimizer worker = created(ReceiverCoordinateOptimizer.class);

        // two sources and two receivers
        Ensemble mixed = traces(new double[] { 0, 0, 100, 0 }, 500, 0, 600, 0);
        // Trace 0 has source (0, 0) and receiver 500, trace 1 has source (100, 0) and receiver
        // 600, so neither source nor receiver is shared.
        worker.performWork(mixed);
        assertFalse(worker.workSucceeded);
        assertFalse(mixed.relocated);
        // the energies were computed before the gather was looked at: the sum of the squared samples (all 0)
        assertEquals(0.0, mixed.trace(0).header().getDouble(mixed.dictionary().getEntryIndex(TRACE, null)));

        // no traces, no coordinates
        assertFalse(worker.execute(new Ensemble()));
        assertFalse(worker.execute(ensemble(4f, 0f, new float[] { 1f })));
    }
}
