/*
 * Scales trace samples by windowed RMS amplitudes computed from a prefix sum of squares, so each
 * window costs two lookups whatever its length. Each public method first rebuilds the sums with
 * prepareSums, then fills or scans windows through windowRms, which clamps each window into the
 * array. The prefix and envelope arrays are kept between calls and reused when the length matches,
 * so one instance must not serve two calls at once.
 */
package com.SoldeBex.Data;

/// \brief Amplitude renormalisation of a trace's samples: AGC, pre/post renormalisation and the noise level
/// Windows are given in samples; amplitudes are RMS over the window. Near the ends of the array a window is moved inside it.
public class ArrayRenormalization
{
    /// \brief Where the AGC window lies: Center around the sample, Bottom ending at the sample (the sample at the window's bottom)
    public enum AgcMethod
    {
        Center, Bottom
    }

    /// Running sums of squares, prefix[k] = sum of data[j]^2 for j < k
    protected double[] prefix = new double[1];
    /// Window amplitude of every sample
    protected float[] envelope = new float[0];

    /// \brief Automatic gain control: every sample is divided by the RMS amplitude of its window
    /// \param gainPercent : stabiliser, in percent of the trace's largest window amplitude, added to each window amplitude
    /// (0: full AGC, every window brought to unit RMS; larger values raise the quiet parts less)
    /// \param windowSamples : window length in samples
    public void applyAGC(float[] data, float gainPercent, int windowSamples, AgcMethod method)
    {
        int n = data.length;
        if (n == 0)
            return;
        // The window is at least one sample and never longer than the trace, so windowRms always
        // finds room for it.
        int w = Math.max(1, Math.min(windowSamples, n));
        prepareSums(data);
        if (envelope.length != n)
            envelope = new float[n];
        float largest = 0f;
        for (int i = 0; i < n; i++)
        {
            // With w = 5 and i = 10, Center takes samples 8 to 12 and Bottom takes 6 to 10; at i =
            // 0 both windows are clamped to samples 0 to 4.
            int first = method == AgcMethod.Bottom ? i - w + 1 : i - w / 2;
            envelope[i] = windowRms(first, w, n);
            largest = Math.max(largest, envelope[i]);
        }
        // A trace of zeros is left as it is.
        if (largest == 0f)
            return;
        // Example: a gainPercent of 10 and a largest window RMS of 4 give a stabiliser of 0.4, so
        // samples in a window of RMS 1 are divided by 1.4. Negative percentages count as 0.
        float stabiliser = 0.01f * Math.max(0f, gainPercent) * largest;
        for (int i = 0; i < n; i++)
        {
            float denominator = envelope[i] + stabiliser;
            // The denominator is zero only when gainPercent is 0 and the window holds no energy;
            // such samples become 0.
            data[i] = denominator > 0f ? data[i] / denominator : 0f;
        }
    }

    /// \brief Pre/post renormalisation: every sample is scaled by the amplitude of the window before it (pre, ending at the
    /// sample) or, reversed, of the window after it (post, starting at the sample); the trace keeps the level of its loudest window
    /// \param strength : stabiliser, as a fraction of the largest window amplitude, added to each window amplitude (limits the gain to 1/strength)
    /// \param windowSamples : window length in samples
    /// \param normalize : true divides by the window amplitude (quiet parts raised); false inverts it (quiet parts lowered by the same factor)
    /// \param reverse : true uses the post window instead of the pre window
    public void applyPrePost(float[] data, float strength, int windowSamples, boolean normalize, boolean reverse)
    {
        int n = data.length;
        if (n == 0)
            return;
        int w = Math.max(1, Math.min(windowSamples, n));
        prepareSums(data);
        if (envelope.length != n)
            envelope = new float[n];
        float largest = 0f;
        for (int i = 0; i < n; i++)
        {
            // The pre window runs from i - w + 1 to i and the post window from i to i + w - 1,
            // both clamped into the array.
            int first = reverse ? i : i - w + 1;
            envelope[i] = windowRms(first, w, n);
            largest = Math.max(largest, envelope[i]);
        }
        if (largest == 0f)
            return;
        // Example: a strength of 0.1 with a largest window RMS of 2 gives a stabiliser of 0.2.
        float stabiliser = Math.max(0f, strength) * largest;
        for (int i = 0; i < n; i++)
        {
            float level = envelope[i] + stabiliser;
            if (normalize)
                data[i] = level > 0f ? data[i] * largest / level : 0f;
            else
                data[i] = data[i] * level / largest;
        }
    }

    /// \brief Noise level of a trace: the RMS amplitude of its leading window over that of its loudest window of the same length
    /// \return 0 .. 1: near 1 when the trace is as loud at its start as anywhere (noise), near 0 for a quiet start
    /// before strong arrivals; 0 for a trace without energy
    public float computeNoiseLevel(float[] data, int windowSamples)
    {
        int n = data.length;
        if (n == 0)
            return 0f;
        int w = Math.max(1, Math.min(windowSamples, n));
        prepareSums(data);
        // The leading window is also the first one scanned below, so loudest is never smaller than
        // it.
        float leading = windowRms(0, w, n);
        float loudest = 0f;
        for (int first = 0; first + w <= n; first++)
            loudest = Math.max(loudest, windowRms(first, w, n));
        if (loudest == 0f)
            return 0f;
        // Example: a leading RMS of 0.2 and a loudest RMS of 2 give 0.1.
        return Math.min(1f, leading / loudest);
    }

    protected void prepareSums(float[] data)
    {
        if (prefix.length != data.length + 1)
            prefix = new double[data.length + 1];
        prefix[0] = 0.0;
        for (int i = 0; i < data.length; i++)
            prefix[i + 1] = prefix[i] + (double) data[i] * data[i];
    }

    /// RMS over the w samples from first on, the window moved inside the array where it would stick out (it keeps its length)
    protected float windowRms(int first, int w, int n)
    {
        // Example: with w = 5 and n = 10, first = -2 becomes 0 and first = 8 becomes 5, so the
        // window always lies inside the array.
        first = Math.max(0, Math.min(first, n - w));
        double sum = prefix[first + w] - prefix[first];
        // The max with 0 keeps a difference that rounding made slightly negative from giving NaN.
        return (float) Math.sqrt(Math.max(0.0, sum) / w);
    }
}
