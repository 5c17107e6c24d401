/*
 * Runs NoiseLevelWorker once, at the defaults of its code, on four 1 s traces sampled every 2 ms.
 * It then checks each trace's noise flag, bias flag, header value and traceOkay, all of which it
 * sets on the ensemble it was given.
 */
package com.BrasaLin.Ensemble.Worker.QC;

import static com.BrasaLin.Ensemble.Worker.WorkerTestEnsembles.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Ensemble.Ensemble;

class NoiseLevelWorkerTest
{
    /// Defaults of its code: a 100 ms noise window, noisy above 10 %, biased above 150, both flags on. The noise level
    /// entry and the flag entry have the same hidden names (null): the flags, or a non-zero level, end up in it as true.
    @Test
    void flagsNoisyAndBiasedTracesInTheHeader() throws Exception
    {
        NoiseLevelWorker worker = created(NoiseLevelWorker.class);
        // 2 ms sampling, 1 s: a faint start then an arrival; noise all along; silence; noise on a DC bias of 200
        float[] arrival = sine(500, 2f, 0f, 30.0, 1.0);
        // The first 200 samples, 400 ms, are cut to 1 % of the later signal, so the start is quiet
        // against the arrival and the trace is not flagged.
        for (int i = 0; i < 200; i++)
            arrival[i] *= 0.01f;
        float[] noise = sine(500, 2f, 0f, 30.0, 1.0);
        float[] biased = sine(500, 2f, 0f, 30.0, 1.0);
        // A constant 200 added to the sine puts the trace's mean past the bias limit of 150.
        for (int i = 0; i < biased.length; i++)
            biased[i] += 200f;
        Ensemble ensemble = ensemble(2f, 0f, arrival, noise, new float[500], biased);

        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        Ensemble output = worker.output(0);
        assertSame(ensemble, output);

        boolean[] noisy = { false, true, false, true };
        boolean[] biasedFlags = { false, false, false, true };
        double[] header = { 1.0, 1.0, 0.0, 1.0 };
        int index = output.dictionary().getEntryIndex(null, null);
        for (int t = 0; t < 4; t++)
        {
            assertEquals(noisy[t], output.trace(t).noiseFlagged, "trace " + t);
            assertEquals(biasedFlags[t], output.trace(t).biasFlagged, "trace " + t);
            assertEquals(header[t], output.trace(t).header().getDouble(index), "trace " + t);
            // A trace counts as not okay exactly when one of its two flags is set.
            assertEquals(noisy[t] || biasedFlags[t], !output.trace(t).traceOkay(), "trace " + t);
        }
        // The worker only flags: the samples of trace 0 are left as they were given.
        assertArrayEquals(arrival, samples(output, 0));
    }
}
