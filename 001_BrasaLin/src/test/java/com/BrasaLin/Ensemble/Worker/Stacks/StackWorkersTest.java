package com.BrasaLin.Ensemble.Worker.Stacks;

import static com.BrasaLin.Ensemble.Worker.WorkerTestEnsembles.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;

/// Nothing is put under the hidden keys these workers read, so each runs with the defaults of its code.
class StackWorkersTest
{
    @Test
    void noiseWeightedStackerAveragesEachTraceWithItsNeighboursInGroupsOfFiveOrMore() throws Exception
    {
        NoiseWeightedStacker worker = created(NoiseWeightedStacker.class);
        // trace k: the level k plus a common 25 Hz sine; 6 traces in group 7, 4 in group 8 (the group header has the
        // hidden names, null)
        float[] common = sine(100, 2f, 0f, 25.0, 1.0);
        float[][] traces = new float[10][100];
        for (int k = 0; k < 10; k++)
            for (int i = 0; i < 100; i++)
                traces[k][i] = k + common[i];
        Ensemble ensemble = ensemble(2f, 0f, traces);
        putInt(ensemble, null, null, 7, 7, 7, 7, 7, 7, 8, 8, 8, 8);

        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        Ensemble output = worker.output(0);
        assertSame(ensemble, output);

        // a stack of 3: each trace of group 7 becomes the mean of itself and its neighbours in the group
        double[] levels = { 0.5, 1, 2, 3, 4, 4.5 };
        for (int k = 0; k < 6; k++)
        {
            float[] samples = samples(output, k);
            for (int i = 0; i < 100; i++)
                assertEquals(levels[k] + common[i], samples[i], 1e-4, "trace " + k + " sample " + i);
        }
        // group 8 has fewer than 5 traces: untouched
        for (int k = 6; k < 10; k++)
            assertArrayEquals(traces[k], samples(output, k), "trace " + k);
    }

    @Test
    void noiseWeightedStackerTakesAShorterNeighbourAsZeroBeyondItsEnd() throws Exception
    {
        NoiseWeightedStacker worker = created(NoiseWeightedStacker.class);
        // one group of 5 traces of 1: the first of 100 samples, the others of 50
        float[] longer = new float[100];
        float[] shorter = new float[50];
        java.util.Arrays.fill(longer, 1f);
        java.util.Arrays.fill(shorter, 1f);
        Ensemble ensemble = ensemble(2f, 0f, longer, shorter, shorter, shorter, shorter);
        putInt(ensemble, null, null, 7, 7, 7, 7, 7);

        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        // the first trace is the mean of itself and the second, which ends after 50 samples
        float[] samples = samples(ensemble, 0);
        assertEquals(1f, samples[49], 1e-5f);
        assertEquals(0.5f, samples[50], 1e-5f);
        assertEquals(0.5f, samples[99], 1e-5f);
    }

    @Test
    void stackWorkerStacksOffsetBinsBySecondRootStacking() throws Exception
    {
        StackWorker worker = created(StackWorker.class);
        // offsets 0 and 32 holding 1 and 9; a second trace pair of negative values
        Ensemble ensemble = ensemble(2f, 0f, new float[] { 1f, -1f }, new float[] { 9f, -9f });
        int offset = ensemble.dictionary().addEntry(Tools_Ensemble.GROUP_TRACE, Tools_Ensemble.NAME_OFFSET, DataType.Double);
        ensemble.trace(0).header().putDouble(offset, 0.0);
        ensemble.trace(1).header().putDouble(offset, 32.0);

        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        Ensemble output = worker.output(0);
        assertSame(ensemble, output);

        // order 2, bins 48 wide every 16 from offset 0: the bins centred at -16 .. 48 hold a trace; the one at 16 holds
        // both: (mean of the square roots)^2 = ((1 + 3) / 2)^2 = 4, signs kept
        double[] centres = { -16, 0, 16, 32, 48 };
        float[] stacked = { 1f, 1f, 4f, 9f, 9f };
        assertEquals(centres.length, output.traceCount());
        for (int t = 0; t < centres.length; t++)
        {
            assertEquals(centres[t], output.trace(t).header().getDouble(offset));
            assertArrayEquals(new float[] { stacked[t], -stacked[t] }, samples(output, t), 1e-5f, "bin " + t);
            assertEquals(2f, output.trace(t).data().getSampleInterval());
        }
    }

    @Test
    void stackWorkerFailsOnAnEnsembleWithoutOffsetsOrCoordinates() throws Exception
    {
        StackWorker worker = created(StackWorker.class);
        Ensemble ensemble = ensemble(2f, 0f, new float[] { 1f, 2f });

        worker.performWork(ensemble);
        assertFalse(worker.workSucceeded);
        assertNotNull(worker.errorMessage);
        assertEquals(1, worker.output(0).traceCount());
        assertArrayEquals(new float[] { 1f, 2f }, samples(worker.output(0), 0));
    }
}
