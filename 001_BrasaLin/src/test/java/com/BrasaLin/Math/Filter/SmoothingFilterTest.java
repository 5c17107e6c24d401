/*
 * Tests the smoothing filter driven by a bandpass design with four corner frequencies, on sines
 * sampled every 2 ms, so the Nyquist frequency is 250 Hz. The helper attaches the design to the
 * filter before setting its corners, and the tests see those corners take effect. Checks skip the
 * trace ends, where the operator runs past the data, and cover the passband, both stopbands, a
 * constant, a partial sample count and corner order.
 */
package com.BrasaLin.Math.Filter;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SmoothingFilterTest
{
    static final float DT = 2f; // ms

    static float[] sine(double hz, int n)
    {
        float[] data = new float[n];
        for (int i = 0; i < n; i++)
            data[i] = (float) Math.sin(2.0 * Math.PI * hz * i * DT / 1000.0);
        return data;
    }

    /// Largest absolute value away from the ends, where the operator reaches outside the trace
    static double interiorPeak(float[] data)
    {
        double peak = 0;
        // 100 samples at each end exceed half of the longest operator used, 121 samples.
        for (int i = 100; i < data.length - 100; i++)
            peak = Math.max(peak, Math.abs(data[i]));
        return peak;
    }

    static SmoothingFilter bandpass(float lowCut, float lowPass, float highPass, float highCut, int length)
    {
        BandpassDesign design = new BandpassDesign();
        SmoothingFilter filter = new SmoothingFilter();
        filter.setDesign(design);
        design.setCorners(lowCut, lowPass, highPass, highCut);
        filter.setLength(length);
        filter.setSampleInterval(DT);
        return filter;
    }

    @Test
    void bandpassKeepsAnInBandSineAndRemovesOutOfBandOnes()
    {
        // With corners 10, 20, 40 and 55 Hz, 30 Hz sits on the flat top, 120 Hz lies far above the
        // high cut and 2 Hz below the low cut.
        SmoothingFilter filter = bandpass(10f, 20f, 40f, 55f, 121);
        float[] inBand = sine(30.0, 1000);
        float[] original = inBand.clone();
        filter.apply(inBand, inBand.length);
        for (int i = 100; i < 900; i++)
            assertEquals(original[i], inBand[i], 0.03f);

        float[] high = sine(120.0, 1000);
        filter.apply(high, high.length);
        assertTrue(interiorPeak(high) < 0.02, "high " + interiorPeak(high));

        float[] low = sine(2.0, 1000);
        filter.apply(low, low.length);
        // A 2 Hz period is 250 samples, about twice the 121-sample operator, and this bound is the
        // loosest of the three.
        assertTrue(interiorPeak(low) < 0.05, "low " + interiorPeak(low));
    }

    @Test
    void lowpassOfAConstantIsTheConstant()
    {
        // Zero low corners make a low-pass; a constant must come out unchanged, so the gain at 0
        // Hz is one within the tolerance.
        SmoothingFilter filter = bandpass(0f, 0f, 30f, 50f, 61);
        float[] data = new float[400];
        java.util.Arrays.fill(data, 3f);
        filter.apply(data, data.length);
        // A 61-sample operator reaches 30 samples on each side, so 40 to 360 stays clear of the
        // ends.
        for (int i = 40; i < 360; i++)
            assertEquals(3f, data[i], 0.03f);
    }

    @Test
    void filtersOnlyTheFirstCountSamples()
    {
        SmoothingFilter filter = bandpass(10f, 20f, 40f, 55f, 21);
        float[] data = sine(120.0, 300);
        float[] original = data.clone();
        // Only the first 200 samples are filtered, and the tail must match the input exactly, not
        // within a tolerance.
        filter.apply(data, 200);
        for (int i = 200; i < 300; i++)
            assertEquals(original[i], data[i]);
    }

    @Test
    void cornersAreTakenInRisingOrder()
    {
        float[] a = sine(30.0, 500);
        float[] b = a.clone();
        bandpass(10f, 20f, 40f, 55f, 41).apply(a, a.length);
        // Corners given in reverse give identical output, so they are put in rising order before
        // use.
        bandpass(55f, 40f, 20f, 10f, 41).apply(b, b.length);
        assertArrayEquals(a, b);
    }
}
