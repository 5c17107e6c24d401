package com.BrasaLin.Ensemble.Worker.Amplitude;

import static com.BrasaLin.Ensemble.Worker.WorkerTestEnsembles.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Ensemble.Ensemble;

/// The parameter keys of these workers are hidden strings, null at run time, so each worker keeps all its doubles under
/// one key: the values tested are the ones its code then reads.
class AmplitudeWorkersTest
{
    /// A 50 Hz sine whose amplitude rises from 1 to 10 over a second, sampled every ms
    static float[] risingSine()
    {
        float[] samples = sine(1000, 1f, 0f, 50.0, 1.0);
        for (int i = 0; i < samples.length; i++)
            samples[i] *= 1f + 9f * i / samples.length;
        return samples;
    }

    @Test
    void agcFailsOnTheWindowItReadsUntilSetWindowLengthSetsIt() throws Exception
    {
        AgcWorker agc = created(AgcWorker.class);
        float[] input = risingSine();

        // the constructor's last put (gain 0) is the window the work reads: below 4 ms, so the work fails
        Ensemble ensemble = ensemble(1f, 0f, input.clone());
        agc.performWork(ensemble);
        assertFalse(agc.workSucceeded);
        assertArrayEquals(input, samples(agc.output(0), 0));

        // a window below 20 ms is raised to 20; the gain is read from the same key: 20 %, centred windows of 20 samples
        agc.setWindowLength(5.0);
        ensemble = ensemble(1f, 0f, input.clone());
        agc.performWork(ensemble);
        assertTrue(agc.workSucceeded);
        assertSame(ensemble, agc.output(0));
        float[] expected = input.clone();
        new ArrayRenormalization().applyAGC(expected, 20f, 20, ArrayRenormalization.AgcMethod.Center);
        float[] output = samples(agc.output(0), 0);
        assertArrayEquals(expected, output, 1e-6f);

        // the amplitude is flattened: the late part is over 4 times as loud as the early one before, under 2 times after
        double before = rms(input, 800, 1000) / rms(input, 0, 200);
        double after = rms(output, 800, 1000) / rms(output, 0, 200);
        assertTrue(before > 4.0 && after < 2.0, after + " vs " + before);
    }

    @Test
    void exponentWorkerRaisesEachSampleToThePowerItReads() throws Exception
    {
        ExponentWorker worker = created(ExponentWorker.class);
        float[] input = { -4f, -1f, 0f, 0.25f, 9f };

        // nothing is set under the key it reads: the power is 1
        worker.performWork(ensemble(2f, 0f, input.clone()));
        assertTrue(worker.workSucceeded);
        assertArrayEquals(input, samples(worker.output(0), 0), 1e-5f);

        // setMinimumValue writes that key: sign(x) |x|^0.5
        worker.setMinimumValue(0.5);
        worker.performWork(ensemble(2f, 0f, input.clone()));
        assertArrayEquals(new float[] { -2f, -1f, 0f, 0.5f, 3f }, samples(worker.output(0), 0), 1e-5f);

        // values below 0.1 are raised to 0.1
        worker.setMinimumValue(0.01);
        worker.performWork(ensemble(2f, 0f, input.clone()));
        float[] output = samples(worker.output(0), 0);
        for (int i = 0; i < input.length; i++)
            assertEquals(Math.signum(input[i]) * Math.pow(Math.abs(input[i]), 0.1), output[i], 1e-5);
    }

    @Test
    void gainRenormalizeFailsOnTheWindowItReadsUntilSetWindowSizeSetsIt() throws Exception
    {
        GainRenormalizeWorker worker = created(GainRenormalizeWorker.class);
        // a quiet half second then a loud one, 2 ms sampling
        float[] input = sine(500, 2f, 0f, 30.0, 1.0);
        for (int i = 0; i < 250; i++)
            input[i] *= 0.1f;

        // the constructor's last double put (strength 2) is the window the work reads: below 4 ms, so the work fails
        worker.performWork(ensemble(2f, 0f, input.clone()));
        assertFalse(worker.workSucceeded);
        assertArrayEquals(input, samples(worker.output(0), 0));

        // a window below 20 ms is raised to 20 (10 samples); the strength is the same value in percent; the boxes
        // share one false key: renormalised, not reversed
        worker.setWindowSize(10.0);
        worker.performWork(ensemble(2f, 0f, input.clone()));
        assertTrue(worker.workSucceeded);
        float[] expected = input.clone();
        new ArrayRenormalization().applyPrePost(expected, 0.2f, 10, true, false);
        float[] output = samples(worker.output(0), 0);
        assertArrayEquals(expected, output, 1e-6f);
        // the quiet half is raised towards the loud one
        assertTrue(rms(output, 300, 500) / rms(output, 0, 200) < 3.0);
    }

    @Test
    void smoothedGainScalesBySmoothedAmplitudeRatios() throws Exception
    {
        SmoothedGainWorker worker = created(SmoothedGainWorker.class);
        // constant magnitude 3, alternating sign; 2 ms sampling: the 50 ms window is 25 samples, the power 2
        float[] input = new float[200];
        for (int i = 0; i < input.length; i++)
            input[i] = (i % 2 == 0) ? 3f : -3f;

        worker.performWork(ensemble(2f, 0f, input.clone()));
        assertTrue(worker.workSucceeded);
        float[] output = samples(worker.output(0), 0);

        // the first 2 windows count as silent: the first is kept, the second scaled by the floor 0.2; from then on
        // the window sum over the running sum, squared, no less than 0.2
        for (int j = 0; j < input.length; j++)
        {
            double factor;
            if (j < 25)
                factor = 1.0;
            else if (j < 50)
                factor = 0.2;
            else
            {
                int k = j - 50;
                factor = Math.max(Math.pow(Math.min(k + 1, 25) / (double) (k + 1), 2), 0.2);
            }
            assertEquals(input[j] * factor, output[j], 1e-4, "sample " + j);
        }

        // a trace shorter than the 2 silent windows: the first window kept, the rest scaled by the floor 0.2
        float[] shorter = new float[40];
        for (int i = 0; i < shorter.length; i++)
            shorter[i] = input[i];
        worker.performWork(ensemble(2f, 0f, shorter.clone()));
        assertTrue(worker.workSucceeded);
        output = samples(worker.output(0), 0);
        for (int j = 0; j < shorter.length; j++)
            assertEquals(shorter[j] * (j < 25 ? 1.0 : 0.2), output[j], 1e-4, "sample " + j);

        // and one shorter than a window: kept
        worker.performWork(ensemble(2f, 0f, new float[] { 3f, -3f, 3f }));
        assertTrue(worker.workSucceeded);
        assertArrayEquals(new float[] { 3f, -3f, 3f }, samples(worker.output(0), 0));
    }
}
