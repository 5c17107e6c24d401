/*
 * Tests the notch filter configured through FilterSettings with a frequency and width in Hz, an
 * operator length in samples and a sample interval in milliseconds. The settings are attached to
 * the filter before their values are set. A lone hum tone must vanish, a lone signal must pass,
 * and a sum must keep only the signal.
 */
package com.BrasaLin.Math.Filter;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TraceFilterTest
{
    static TraceFilter notch(float hz, float width, int length, float dt)
    {
        FilterSettings settings = new FilterSettings();
        TraceFilter filter = new TraceFilter();
        filter.setSettings(settings);
        settings.setFrequency(hz);
        settings.setWidth(width);
        filter.setLength(length);
        filter.setSampleInterval(dt);
        return filter;
    }

    static float[] sine(double hz, int n, float dt)
    {
        float[] data = new float[n];
        for (int i = 0; i < n; i++)
            data[i] = (float) Math.sin(2.0 * Math.PI * hz * i * dt / 1000.0);
        return data;
    }

    @Test
    void notchRemovesItsFrequencyAndKeepsOthers()
    {
        // A 41-sample operator at 2 ms reaches 20 samples either way; checking 50 to 950 clears
        // the ends.
        TraceFilter filter = notch(60f, 2f, 41, 2f);
        float[] hum = sine(60.0, 1000, 2f);
        filter.apply(hum, hum.length);
        for (int i = 50; i < 950; i++)
            assertEquals(0f, hum[i], 1e-3f);

        float[] signal = sine(20.0, 1000, 2f);
        float[] original = signal.clone();
        filter.apply(signal, signal.length);
        // A 20 Hz sine, 40 Hz away from the notch, may lose up to 0.05 of its unit amplitude.
        for (int i = 50; i < 950; i++)
            assertEquals(original[i], signal[i], 0.05f);
    }

    @Test
    void notchOfASumLeavesTheSignal()
    {
        // 25 Hz signal plus 50 Hz hum, 1 ms samples, a longer operator
        TraceFilter filter = notch(50f, 4f, 121, 1f);
        // At 1 ms the Nyquist frequency is 500 Hz; 121 samples reach 60 on each side, and the
        // checks from 100 to 1900 leave margin.
        float[] signal = sine(25.0, 2000, 1f);
        float[] data = sine(50.0, 2000, 1f);
        for (int i = 0; i < data.length; i++)
            data[i] += signal[i];
        filter.apply(data, data.length);
        // The filtered sum must equal the 25 Hz sine alone within 0.02.
        for (int i = 100; i < 1900; i++)
            assertEquals(signal[i], data[i], 0.02f);
    }
}
