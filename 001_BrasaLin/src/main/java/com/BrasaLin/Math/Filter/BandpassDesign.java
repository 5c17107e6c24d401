/*
 * Builds a zero-phase trapezoid bandpass operator. setCorners orders and clamps the corners.
 * operator samples impulse at each tap time, tapers the taps and normalises their gain. impulse
 * combines two edge terms, one for the rising side of the trapezoid and one for the falling side.
 */
package com.BrasaLin.Math.Filter;

import java.util.Arrays;

/// \brief Four-corner (trapezoid) bandpass design: zero below lowCut, rising to one at lowPass, one up to highPass,
/// falling to zero at highCut (all in Hz); gives the windowed zero-phase operator of a given length
public class BandpassDesign
{
    protected float lowCut = 5f;
    protected float lowPass = 10f;
    protected float highPass = 35f;
    protected float highCut = 45f;

    /// \brief Set the four corner frequencies in Hz; they are put in rising order
    public void setCorners(float lowCut, float lowPass, float highPass, float highCut)
    {
        float[] corners = { lowCut, lowPass, highPass, highCut };
        // Sorting means corners given out of order still form a valid trapezoid; negative corners
        // then become 0 Hz.
        Arrays.sort(corners);
        this.lowCut = Math.max(0f, corners[0]);
        this.lowPass = Math.max(0f, corners[1]);
        this.highPass = Math.max(0f, corners[2]);
        this.highCut = Math.max(0f, corners[3]);
    }

    /// \brief The operator: 2 * (length / 2) + 1 taps of the trapezoid's impulse response (Ormsby), Hann-tapered and scaled
    /// to unit gain at the middle of the flat band; tap length / 2 is time zero
    /// \param sampleInterval : in ms; corners above the Nyquist are taken at the Nyquist
    protected float[] operator(int length, float sampleInterval)
    {
        // half is at least 1, so a length of 0 or 1 still yields 3 taps. Lengths 20 and 21 both
        // give half 10 and 21 taps.
        int half = Math.max(1, length / 2);
        double dt = sampleInterval / 1000.0;
        // A 4 ms interval gives dt 0.004 s and a Nyquist of 125 Hz.
        double nyquist = 0.5 / dt;
        double f1 = Math.min(lowCut, nyquist), f2 = Math.min(lowPass, nyquist);
        double f3 = Math.min(highPass, nyquist), f4 = Math.min(highCut, nyquist);
        float[] taps = new float[2 * half + 1];
        for (int n = -half; n <= half; n++)
        {
            // Dividing by half + 1 keeps the end taps above zero, because cos(pi half/(half+1))
            // stays above -1.
            double taper = 0.5 + 0.5 * Math.cos(Math.PI * n / (half + 1));
            // Multiplying by dt turns the continuous impulse response into discrete tap weights.
            taps[n + half] = (float) (dt * impulse(n * dt, f1, f2, f3, f4) * taper);
        }
        // For the default corners 10 and 35 Hz, middle is 22.5 Hz.
        double middle = 0.5 * (f2 + f3);
        double gain = 0.0;
        // The taps are symmetric, so this cosine sum is the operator's real response at the middle
        // frequency.
        for (int n = -half; n <= half; n++)
            gain += taps[n + half] * Math.cos(2.0 * Math.PI * middle * n * dt);
        // Dividing by a near-zero gain would blow the taps up, so a gain below 1e-6 leaves them
        // unscaled.
        if (Math.abs(gain) > 1e-6)
            for (int i = 0; i < taps.length; i++)
                taps[i] /= gain;
        return taps;
    }

    /// Inverse Fourier transform of the trapezoid f1, f2, f3, f4 (two-sided) at time t in s
    protected static double impulse(double t, double f1, double f2, double f3, double f4)
    {
        // At t = 0 the response is the area under the two-sided trapezoid: ((f4 - f1) + (f3 - f2))
        // / 2 per side, doubled.
        if (t == 0.0)
            return (f3 + f4) - (f1 + f2);
        return 2.0 * (-edge(t, f1, f2) + edge(t, f3, f4));
    }

    /// (cos(2 pi a t) - cos(2 pi b t)) / ((2 pi t)^2 (b - a)), or its limit sin(2 pi a t) / (2 pi t) for a vertical edge
    protected static double edge(double t, double a, double b)
    {
        double w = 2.0 * Math.PI * t;
        // A zero-width edge (equal corners) would divide by zero, so it takes the sin limit
        // instead. w is never 0 here, because impulse handles t = 0 itself.
        if (b - a < 1e-6)
            return Math.sin(w * a) / w;
        return (Math.cos(w * a) - Math.cos(w * b)) / (w * w * (b - a));
    }
}
