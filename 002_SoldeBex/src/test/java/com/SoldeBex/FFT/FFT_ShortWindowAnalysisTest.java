/*
 * Feeds a sine trace to FFT_ShortWindowAnalysis and reads the spectrum computed at each sample.
 * The calls go in the order insertTraceData, computeResampledTrace, computeAllData, then
 * frequencyIncrement and fftAmp, which holds one spectrum per input sample.
 */
package com.SoldeBex.FFT;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FFT_ShortWindowAnalysisTest
{
    /**
     * Searches bins 1 to half the length, skipping bin 0 so that a constant offset cannot win, and
     * keeps the first of equal peaks.
     */
    static int peakIndex(float[] spectrum)
    {
        int best = 1;
        for (int k = 1; k <= spectrum.length / 2; k++)
            if (spectrum[k] > spectrum[best])
                best = k;
        return best;
    }

    @Test
    void findsTheFrequencyAndAmplitudeOfASine()
    {
        // 2 ms samples, 62.5 Hz sine of amplitude 3; 128 ms windows at 1 ms give 7.8125 Hz steps, 62.5 Hz on bin 8
        float[] trace = new float[500];
        for (int i = 0; i < trace.length; i++)
            trace[i] = (float) (3.0 * Math.sin(2.0 * Math.PI * 62.5 * i * 0.002));
        FFT_ShortWindowAnalysis analysis = new FFT_ShortWindowAnalysis();
        analysis.insertTraceData(trace, 100f, 2f);
        analysis.computeResampledTrace();
        analysis.computeAllData(128f, 12f, true);
        assertEquals(1000f / 128f, analysis.frequencyIncrement(), 1e-4f);
        float[][] amp = analysis.fftAmp();
        assertEquals(trace.length, amp.length);
        assertEquals(128, amp[250].length);
        // Bin 8 times 7.8125 Hz is 62.5 Hz.
        assertEquals(8, peakIndex(amp[250]));
        assertEquals(3.0, amp[250][8], 0.1);
        // the upper half mirrors the lower
        assertEquals(amp[250][8], amp[250][128 - 8]);
    }

    @Test
    void followsAFrequencyChangeAlongTheTrace()
    {
        // 1 s at 2 ms: 31.25 Hz in the first half, 93.75 Hz in the second
        float[] trace = new float[500];
        for (int i = 0; i < trace.length; i++)
        {
            // Sample 250 falls at 0.5 s; samples 100 and 400, at 0.2 s and 0.8 s, are 300 ms from
            // the change, well beyond a 64 ms window.
            double f = i < 250 ? 31.25 : 93.75;
            trace[i] = (float) Math.sin(2.0 * Math.PI * f * i * 0.002);
        }
        FFT_ShortWindowAnalysis analysis = new FFT_ShortWindowAnalysis();
        analysis.insertTraceData(trace, 0f, 2f);
        analysis.computeResampledTrace();
        analysis.computeAllData(64f, 8f, false);
        float df = analysis.frequencyIncrement();
        // The peak bin times the increment must land within one increment of each frequency.
        assertEquals(31.25, peakIndex(analysis.fftAmp()[100]) * df, df);
        assertEquals(93.75, peakIndex(analysis.fftAmp()[400]) * df, df);
    }
}
