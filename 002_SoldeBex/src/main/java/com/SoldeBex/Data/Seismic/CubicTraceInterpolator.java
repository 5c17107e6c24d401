/*
 * Keeps one input trace set by prepareInput, made of a copy of its samples plus its start time and
 * spacing. It evaluates that trace at any time with the four-point Catmull-Rom formula, either
 * over a regular grid into an output array or at a single time. Until prepareInput is called the
 * trace is empty, so every value is zero.
 */
package com.SoldeBex.Data.Seismic;

/// \brief Resamples a trace by cubic (Catmull-Rom) interpolation
public class CubicTraceInterpolator
{
    protected float[] input = new float[0];
    protected float inputStart = 0f;
    protected float inputSpacing = 1f;

    /// \brief Set the trace to resample: its samples (copied, so the caller may reuse its array), the time of the first and the spacing
    public void prepareInput(float[] samples, float start, float spacing)
    {
        if (input.length != samples.length)
            input = new float[samples.length];
        System.arraycopy(samples, 0, input, 0, samples.length);
        inputStart = start;
        inputSpacing = spacing;
    }

    /// \brief Fill output with the trace's values at start, start + spacing, ...; zero outside the trace
    public void interpolate(float[] output, float start, float spacing)
    {
        for (int i = 0; i < output.length; i++)
        {
            // Position counts input samples: start 0, spacing 4 and time 10 give position 2.5, so
            // index is 2 and f is 0.5, blending samples 1 to 4.
            float position = (start + i * spacing - inputStart) / inputSpacing;
            int index = (int) Math.floor(position);
            // Zero before the first sample and from one spacing past the last sample on; in
            // between, the clamped neighbours keep values near the last sample.
            if (index < 0 || index > input.length - 1)
            {
                output[i] = 0f;
                continue;
            }
            float f = position - index;
            float p0 = sample(index - 1), p1 = sample(index), p2 = sample(index + 1), p3 = sample(index + 2);
            output[i] = p1 + 0.5f * f * (p2 - p0 + f * (2f * p0 - 5f * p1 + 4f * p2 - p3 + f * (3f * (p1 - p2) + p3 - p0)));
        }
    }

    protected float sample(int index)
    {
        // Clamping repeats the edge samples as neighbours, so the formula needs no special case at
        // either end.
        return input[Math.max(0, Math.min(input.length - 1, index))];
    }

    /// \return true when a trace of at least one sample is set
    public boolean inputValid()
    {
        return input.length > 0;
    }

    /// \return the trace's value at time; zero outside the trace
    public float interpolate(float time)
    {
        float position = (time - inputStart) / inputSpacing;
        int index = (int) Math.floor(position);
        if (index < 0 || index > input.length - 1)
            return 0f;
        float f = position - index;
        float p0 = sample(index - 1), p1 = sample(index), p2 = sample(index + 1), p3 = sample(index + 2);
        return p1 + 0.5f * f * (p2 - p0 + f * (2f * p0 - 5f * p1 + 4f * p2 - p3 + f * (3f * (p1 - p2) + p3 - p0)));
    }
}
