/*
 * Pushes 12 traces of 100 samples each through FFT_2D_Wrapper, from columns in, through the
 * forward transform, an optional filter and the inverse, to columns out. The grid is padded to 16
 * by 128, so the value checks after filtering stay away from its edges. The tests cover an
 * unfiltered round trip, a fully open filter, a high cut across traces and a low cut along the
 * samples.
 */
package com.SoldeBex.FFT;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FFT_2D_WrapperTest
{
    static final int SAMPLES = 100;
    static final int TRACES = 12;

    /**
     * Fills TRACES columns of SAMPLES values each, calling value with the sample row first and the
     * trace column second.
     */
    static float[][] traces(java.util.function.BiFunction<Integer, Integer, Double> value)
    {
        float[][] t = new float[TRACES][SAMPLES];
        for (int c = 0; c < TRACES; c++)
            for (int r = 0; r < SAMPLES; r++)
                t[c][r] = value.apply(r, c).floatValue();
        return t;
    }

    /**
     * Runs the wrapper in this order: dimensions, columns in, forward, filter only when asked,
     * inverse, columns out.
     */
    static float[][] run(float[][] input, double highCut, double lowCut, boolean filter)
    {
        FFT_2D_Wrapper fft = new FFT_2D_Wrapper();
        fft.setExternalDimensions(SAMPLES, TRACES);
        for (int c = 0; c < TRACES; c++)
            fft.insertColumn_Float(c, input[c]);
        fft.forward();
        if (filter)
            fft.filter(highCut, lowCut);
        fft.inverse();
        float[][] output = new float[TRACES][SAMPLES];
        for (int c = 0; c < TRACES; c++)
            fft.getColumn_Float(c, output[c]);
        return output;
    }

    @Test
    void forwardThenInverseGivesTheData()
    {
        float[][] input = traces((r, c) -> Math.sin(0.3 * r + c) + 0.1 * c);
        float[][] output = run(input, 0, 0, false);
        for (int c = 0; c < TRACES; c++)
            assertArrayEquals(input[c], output[c], 1e-4f);
        // filter with the whole band open keeps everything too
        output = run(input, 1.0, 0.0, true);
        for (int c = 0; c < TRACES; c++)
            assertArrayEquals(input[c], output[c], 1e-4f);
    }

    @Test
    void highCutRemovesHighWavenumbers()
    {
        // 16 columns padded: a signal alternating sign from trace to trace sits at the wavenumber Nyquist
        float[][] coherent = traces((r, c) -> Math.sin(2 * Math.PI * 16 * r / 128.0));
        float[][] alternating = traces((r, c) -> (c % 2 == 0 ? 1.0 : -1.0) * Math.sin(2 * Math.PI * 16 * r / 128.0));
        float[][] sum = traces((r, c) -> (double) (coherent[c][r] + alternating[c][r]));
        // The coherent part is identical in every trace, so its wavenumber is zero and it passes a
        // high cut of 0.5.
        float[][] output = run(sum, 0.5, 0.0, true);
        // the coherent part is what stays (away from the padded edges of the grid)
        for (int c = 3; c < TRACES - 3; c++)
            for (int r = 20; r < SAMPLES - 20; r++)
                assertEquals(coherent[c][r], output[c][r], 0.25f);
    }

    @Test
    void lowCutRemovesLowFrequencies()
    {
        // 128 rows padded; a constant offset (frequency zero) is removed, a sine at half the Nyquist stays
        float[][] input = traces((r, c) -> 5.0 + Math.sin(2 * Math.PI * 32 * r / 128.0));
        float[][] output = run(input, 1.0, 0.1, true);
        double mean = 0;
        for (int c = 0; c < TRACES; c++)
            for (int r = 20; r < SAMPLES - 20; r++)
                mean += output[c][r];
        // The 720 interior values, 12 traces by 60 samples, should average near 0, down from an
        // input mean of 5.
        mean /= TRACES * (SAMPLES - 40);
        assertEquals(0.0, mean, 0.5);
        // Trace 5's sine, of amplitude 1, must keep a peak above 0.7.
        double peak = 0;
        for (int r = 20; r < SAMPLES - 20; r++)
            peak = Math.max(peak, Math.abs(output[5][r]));
        assertTrue(peak > 0.7, "sine kept: " + peak);
    }
}
