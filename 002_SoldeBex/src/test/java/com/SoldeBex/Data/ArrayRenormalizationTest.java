/*
 * Checks the gain routines of ArrayRenormalization on synthetic traces whose loudness changes
 * along their length, and measures each outcome with a windowed RMS. The helpers ramp and step
 * build signals with a 25-sample period, so any 100-sample window holds exactly four periods and
 * its RMS is the local amplitude divided by the square root of two. AGC is checked for every
 * window method, with and without a gain percentage. The pre/post gain is checked for its
 * direction, its inversion and its strength limit, and computeNoiseLevel on a flat trace and on a
 * quiet-led trace. Each call gets its own new ArrayRenormalization, so no instance is reused
 * between calls.
 */
package com.SoldeBex.Data;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ArrayRenormalizationTest
{
    /// A 25-sample-period sine whose amplitude grows linearly from 1 to 10
    static float[] ramp(int n)
    {
        float[] data = new float[n];
        // With n of 1000 the amplitude at sample 200 is 1 + 9·200/999, about 2.8, and at sample
        // 900 about 9.1.
        for (int i = 0; i < n; i++)
            data[i] = (float) ((1.0 + 9.0 * i / (n - 1)) * Math.sin(2.0 * Math.PI * i / 25.0));
        return data;
    }

    /**
     * Root mean square over the half-open range from first up to last, with last excluded; each
     * square is formed in float before it is added to the double sum.
     */
    static double rms(float[] data, int first, int last)
    {
        double sum = 0.0;
        for (int i = first; i < last; i++)
            sum += data[i] * data[i];
        return Math.sqrt(sum / (last - first));
    }

    @Test
    void agcFlattensARampToUnitRms()
    {
        for (ArrayRenormalization.AgcMethod method : ArrayRenormalization.AgcMethod.values())
        {
            float[] data = ramp(1000);
            // Checks the raw ramp before the gain is applied: around sample 900 the RMS is about
            // 6.4 and around 200 about 2.0, a ratio near 3.2.
            assertTrue(rms(data, 850, 950) > 3 * rms(data, 150, 250));
            // A gain percentage of 0 and a 50-sample window, two periods long, are expected to
            // bring every part of the ramp to an RMS near 1.
            new ArrayRenormalization().applyAGC(data, 0f, 50, method);
            // the bottom window lags behind the rise, so its gain is a little high
            assertEquals(1.0, rms(data, 150, 250), 0.15, method.name());
            assertEquals(1.0, rms(data, 850, 950), 0.1, method.name());
        }
    }

    @Test
    void agcGainPercentStabilisesTheQuietParts()
    {
        float[] full = ramp(1000);
        float[] stabilised = ramp(1000);
        new ArrayRenormalization().applyAGC(full, 0f, 100, ArrayRenormalization.AgcMethod.Center);
        new ArrayRenormalization().applyAGC(stabilised, 50f, 100, ArrayRenormalization.AgcMethod.Center);
        // Window 50 to 150 starts at an amplitude near 1.9 and window 850 to 950 near 9.1, a raw
        // ratio of about 4.8; full AGC flattens this to 1, while 50 percent must leave it above 2.
        double fullRatio = rms(full, 850, 950) / rms(full, 50, 150);
        double stabilisedRatio = rms(stabilised, 850, 950) / rms(stabilised, 50, 150);
        assertEquals(1.0, fullRatio, 0.1);
        assertTrue(stabilisedRatio > 2.0, "quiet start raised less: " + stabilisedRatio);
    }

    @Test
    void bottomWindowLooksOnlyAtEarlierSamples()
    {
        // quiet, then a burst ten times louder from sample 500 on
        float[] center = new float[1000];
        for (int i = 0; i < center.length; i++)
            center[i] = (float) ((i < 500 ? 1 : 10) * Math.sin(2.0 * Math.PI * i / 25.0));
        // The clone gives both methods the same input, so any difference comes from the window
        // alone.
        float[] bottom = center.clone();
        new ArrayRenormalization().applyAGC(center, 0f, 100, ArrayRenormalization.AgcMethod.Center);
        new ArrayRenormalization().applyAGC(bottom, 0f, 100, ArrayRenormalization.AgcMethod.Bottom);
        // just before the burst the centred window already holds it, the bottom window does not
        assertTrue(rms(center, 470, 495) < 0.3);
        assertEquals(1.0, rms(bottom, 470, 495), 0.15);
    }

    @Test
    void deadTraceStaysZero()
    {
        // An all-zero trace is the zero-level edge case: every value must come back exactly 0, so
        // a NaN from dividing by a zero level would fail the assertEquals.
        float[] data = new float[200];
        new ArrayRenormalization().applyAGC(data, 0f, 20, ArrayRenormalization.AgcMethod.Center);
        new ArrayRenormalization().applyPrePost(data, 0.02f, 20, true, false);
        for (float v : data)
            assertEquals(0f, v);
        assertEquals(0f, new ArrayRenormalization().computeNoiseLevel(data, 20));
    }

    /// Quiet (amplitude 1) up to sample 500, ten times louder after
    static float[] step()
    {
        float[] data = new float[1000];
        for (int i = 0; i < data.length; i++)
            data[i] = (float) ((i < 500 ? 1 : 10) * Math.sin(2.0 * Math.PI * i / 25.0));
        return data;
    }

    @Test
    void prePostBringsTheTraceToItsLoudestLevel()
    {
        float[] data = step();
        // Samples 600 to 1000 start a full window past the step at 500, so their RMS, about 7.07,
        // is the burst's own level.
        double loudest = rms(data, 600, 1000);
        new ArrayRenormalization().applyPrePost(data, 0f, 100, true, false);
        // Checking samples 100 to 500 keeps the 100-sample pre window wholly in the quiet part,
        // whose RMS of about 0.71 must be raised tenfold to match.
        assertEquals(loudest, rms(data, 100, 500), 0.05 * loudest);
        assertEquals(loudest, rms(data, 600, 1000), 0.05 * loudest);
    }

    @Test
    void prePostInvertedLowersTheQuietParts()
    {
        float[] data = ramp(1000);
        double before = rms(data, 50, 150) / rms(data, 850, 950);
        new ArrayRenormalization().applyPrePost(data, 0f, 100, false, false);
        double after = rms(data, 50, 150) / rms(data, 850, 950);
        // On the ramp the ratio is about 0.21 before the call; with false as the fourth argument
        // the quiet part is lowered by the same factor again, to about 0.044, within 20 percent.
        assertEquals(before * before, after, 0.2 * before * before);
    }

    @Test
    void prePostReversedUsesTheWindowAfterTheSample()
    {
        float[] pre = step();
        float[] post = step();
        double loudest = rms(pre, 600, 1000);
        new ArrayRenormalization().applyPrePost(pre, 0f, 100, true, false);
        new ArrayRenormalization().applyPrePost(post, 0f, 100, true, true);
        // before the burst: the pre window is quiet (raised tenfold), the post window holds the burst (barely raised)
        assertEquals(loudest, rms(pre, 400, 450), 0.05 * loudest);
        assertTrue(rms(post, 470, 495) < 0.3 * loudest);
        // from the burst's start on the post window sees only the burst
        assertEquals(loudest, rms(post, 600, 700), 0.05 * loudest);
    }

    @Test
    void prePostStrengthLimitsTheGain()
    {
        float[] data = new float[1000];
        for (int i = 0; i < data.length; i++)
            data[i] = (float) ((i < 500 ? 0.01 : 1) * Math.sin(2.0 * Math.PI * i / 25.0));
        new ArrayRenormalization().applyPrePost(data, 0.1f, 100, true, false);
        // gain of the quiet part: largest / (quiet + 0.1 largest), about 9 instead of 100
        double quiet = 0.01 * Math.sqrt(0.5), largest = Math.sqrt(0.5);
        assertEquals(quiet * largest / (quiet + 0.1 * largest), rms(data, 200, 400), 0.002);
    }

    @Test
    void noiseLevelIsLeadingOverLoudestWindow()
    {
        ArrayRenormalization renormalization = new ArrayRenormalization();
        float[] noise = new float[1000];
        for (int i = 0; i < noise.length; i++)
            noise[i] = (float) Math.sin(2.0 * Math.PI * i / 25.0);
        // A steady sine has the same level in its first window as in its loudest, so the ratio is
        // 1.
        assertEquals(1.0f, renormalization.computeNoiseLevel(noise, 100), 0.02f);

        float[] signal = new float[1000];
        for (int i = 0; i < signal.length; i++)
            signal[i] = (float) ((i < 300 ? 0.05 : 1) * Math.sin(2.0 * Math.PI * i / 25.0));
        // The first 100 samples lie in the 0.05 lead and the loudest window lies in the body of
        // amplitude 1, so the ratio is 0.05.
        assertEquals(0.05f, renormalization.computeNoiseLevel(signal, 100), 0.005f);
    }
}
