/*
 * Runs FFTPeakAttribute on three synthetic traces and reads the per-sample attribute that it
 * attaches to each trace as supplemental data under the name null. The trace samples themselves
 * must stay unchanged. Away from the trace ends, the stored band peak follows the amplitude of an
 * in-band sine and stays small for a sine below the band.
 */
package com.BrasaLin.Ensemble.Worker.Attribute;

import static com.BrasaLin.Ensemble.Worker.WorkerTestEnsembles.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

class FFTPeakAttributeTest
{
    /// The peak search runs over the default band, 35 to 80 Hz, in 64 ms windows. Both attributes (peak frequency, then
    /// peak amplitude) are put under the same hidden name, null, so the trace keeps the amplitudes.
    @Test
    void peakAmplitudeOfTheBandIsKeptAlongEachTrace() throws Exception
    {
        FFTPeakAttribute worker = created(FFTPeakAttribute.class);
        // Three traces of 250 samples at 2 ms, 500 ms each: 50 Hz at amplitudes 1 and 3, then 5 Hz
        // at amplitude 3.
        Ensemble ensemble = ensemble(2f, 0f,
                sine(250, 2f, 0f, 50.0, 1.0),
                sine(250, 2f, 0f, 50.0, 3.0),
                sine(250, 2f, 0f, 5.0, 3.0));
        float[] input = samples(ensemble, 0);

        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        assertSame(ensemble, worker.output(0));
        // The worker only adds data, so trace 0 keeps its samples.
        assertArrayEquals(input, samples(ensemble, 0));

        float[][] peaks = new float[3][];
        for (int t = 0; t < 3; t++)
        {
            EnsembleTrace.SupplementalData data = ensemble.trace(t).getSupplementalData(null);
            // The attribute has the trace's sampling: one value per sample, the same 2 ms interval
            // and the same first time.
            assertEquals(250, data.values.length);
            assertEquals(2f, data.interval);
            assertEquals(0f, data.first);
            peaks[t] = data.values;
        }
        // away from the trace ends: a sine in the band peaks near its amplitude, in proportion to it; one below the
        // band leaves only its leakage
        for (int i = 50; i < 200; i++)
        {
            assertEquals(1.0, peaks[0][i], 0.2, "sample " + i);
            assertEquals(3.0 * peaks[0][i], peaks[1][i], 1e-3, "sample " + i);
            assertTrue(peaks[2][i] < 0.2 * peaks[1][i], "sample " + i);
        }
    }
}
