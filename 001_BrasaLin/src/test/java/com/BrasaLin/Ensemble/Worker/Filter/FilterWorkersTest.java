package com.BrasaLin.Ensemble.Worker.Filter;

import static com.BrasaLin.Ensemble.Worker.WorkerTestEnsembles.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Ensemble.Ensemble;
import com.BrasaLin.Math.Filter.BandpassDesign;
import com.BrasaLin.Math.Filter.FilterSettings;
import com.BrasaLin.Math.Filter.SmoothingFilter;
import com.BrasaLin.Math.Filter.TraceFilter;

/// Nothing is put under the hidden keys these workers read, so each runs with the defaults of its code.
class FilterWorkersTest
{
    @Test
    void bandpassKeepsTheBandAndRemovesAnOutOfBandSine() throws Exception
    {
        BandpassFilterWorker worker = created(BandpassFilterWorker.class);
        float[] inBand = sine(250, 4f, 0f, 20.0, 1.0);
        float[] outOfBand = sine(250, 4f, 0f, 100.0, 1.0);

        worker.performWork(ensemble(4f, 0f, inBand.clone(), outOfBand.clone()));
        assertTrue(worker.workSucceeded);
        Ensemble output = worker.output(0);

        // corners 5, 10, 35, 45 Hz, an operator of 21 taps
        BandpassDesign design = new BandpassDesign();
        design.setCorners(5f, 10f, 35f, 45f);
        SmoothingFilter filter = new SmoothingFilter();
        filter.setDesign(design);
        filter.setLength(21);
        filter.setSampleInterval(4f);
        float[] expected = inBand.clone();
        filter.apply(expected, expected.length);
        assertArrayEquals(expected, samples(output, 0), 1e-6f);

        // away from the ends (half an operator) the 20 Hz sine passes, the 100 Hz one is gone
        assertEquals(rms(inBand, 20, 230), rms(samples(output, 0), 20, 230), 0.1 * rms(inBand, 20, 230));
        assertTrue(rms(samples(output, 1), 20, 230) < 0.05 * rms(outOfBand, 20, 230));
    }

    @Test
    void filterWorkerNotchesSixtyHertz() throws Exception
    {
        FilterWorker worker = created(FilterWorker.class);
        float[] mains = sine(500, 2f, 0f, 60.0, 1.0);
        float[] signal = sine(500, 2f, 0f, 15.0, 1.0);

        worker.performWork(ensemble(2f, 0f, mains.clone(), signal.clone()));
        assertTrue(worker.workSucceeded);
        Ensemble output = worker.output(0);

        // a notch at 60 Hz, 2 Hz wide, of 41 taps
        FilterSettings settings = new FilterSettings();
        settings.setFrequency(60f);
        settings.setWidth(2f);
        TraceFilter filter = new TraceFilter();
        filter.setSettings(settings);
        filter.setLength(41);
        filter.setSampleInterval(2f);
        float[] expected = signal.clone();
        filter.apply(expected, expected.length);
        assertArrayEquals(expected, samples(output, 1), 1e-6f);

        assertTrue(rms(samples(output, 0), 30, 470) < 0.05 * rms(mains, 30, 470));
        assertEquals(rms(signal, 30, 470), rms(samples(output, 1), 30, 470), 0.1 * rms(signal, 30, 470));
    }

    /// A trace of the test group: silent up to -100 ms, then a 50 Hz sine common to the group plus a 30 Hz sine whose
    /// sign alternates from trace to trace (the highest wavenumber)
    static float[] groupTrace(int k)
    {
        float[] common = sine(200, 4f, -300f, 50.0, 1.0);
        float[] alternating = sine(200, 4f, -300f, 30.0, (k % 2 == 0) ? 0.5 : -0.5);
        float[] samples = new float[200];
        for (int i = 50; i < 200; i++)
            samples[i] = common[i] + alternating[i];
        return samples;
    }

    @Test
    void noiseFilterFiltersEachGroupOfFiveOrMoreInItsWindow() throws Exception
    {
        NoiseFilterWorker worker = created(NoiseFilterWorker.class);
        // traces from -300 ms every 4 ms; groups by the integer header under the hidden names (null):
        // 8 traces of group 1, 3 of group 2, 5 loud from their start in group 3
        float[][] traces = new float[16][];
        for (int k = 0; k < 11; k++)
            traces[k] = groupTrace(k);
        for (int k = 11; k < 16; k++)
            traces[k] = sine(200, 4f, -300f, 50.0, 1.0);
        Ensemble ensemble = ensemble(4f, -300f, traces);
        putInt(ensemble, null, null, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 3, 3, 3, 3, 3);

        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        Ensemble output = worker.output(0);
        assertSame(ensemble, output);

        // group 1: the window analysed is -300 .. 196 ms (125 samples); the alternating sine is above the wavenumbers
        // kept, so every trace gets the same filtered window back, and nothing after the window
        float[] first = samples(output, 0);
        assertTrue(rms(first, 60, 125) > 0.3, "the common sine is kept");
        for (int k = 1; k < 8; k++)
            assertArrayEquals(first, samples(output, k), 1e-4f, "trace " + k);
        for (int i = 125; i < 200; i++)
            assertEquals(0f, first[i], "sample " + i);

        // group 2 is too small to be filtered
        for (int k = 8; k < 11; k++)
            assertArrayEquals(traces[k], samples(output, k), "trace " + k);

        // group 3: its leading noise window is as loud as the rest, above the 0.2 threshold: zeroed before the filter
        for (int k = 11; k < 16; k++)
            assertArrayEquals(new float[200], samples(output, k), "trace " + k);
    }

    @Test
    void noiseFilterEditorShowsTheHighCutAndThresholdTheWorkUses() throws Exception
    {
        NoiseFilterWorker worker = created(NoiseFilterWorker.class);
        // nothing stored: the editor shows the defaults, the work reads its own
        worker.editorWidget();
        worker.performWork(ensemble(4f, -300f, sine(200, 4f, -300f, 50.0, 1.0)));
        assertTrue(worker.workSucceeded);
        assertEquals(worker.high_cut_percent, 0.01 * worker.high_cut_slider.getDoubleValue(), 1e-9);
        assertEquals(worker.noise_threshold, Double.parseDouble(worker.noise_threshold_field.getText()), 1e-9);
    }
}
