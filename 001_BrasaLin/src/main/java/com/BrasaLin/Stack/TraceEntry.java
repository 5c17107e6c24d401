/*
 * Holds one trace's header values and samples, and reads a sample at any time by linear
 * interpolation between neighbours, returning 0 outside the sampled span.
 */
package com.BrasaLin.Stack;

/// \brief One stacked trace of a seismic line: its offset, how many traces were summed into it, and its samples
public class TraceEntry
{
    public int offset;
    protected int fold;
    protected float firstTime;
    protected float interval;
    protected float[] samples;

    public TraceEntry(int offset, int fold, float firstTime, float interval, float[] samples)
    {
        this.offset = offset;
        this.fold = fold;
        this.firstTime = firstTime;
        this.interval = interval;
        this.samples = samples;
    }

    /// \return the number of traces summed into this one
    public int getFold()
    {
        return fold;
    }

    /// \return the sample at time t, linearly interpolated, 0 outside the trace
    public float sampleAt(double t)
    {
        double position = (t - firstTime) / interval;
        int i = (int) Math.floor(position);
        if (i < 0 || i >= samples.length)
            return 0f;
        // The last sample has no right neighbour, so only its exact time returns it; e.g. with
        // firstTime 0, interval 4 and three samples, t 8 gives samples[2], t 9 gives 0, and t 6
        // gives the mean of samples[1] and samples[2].
        if (i == samples.length - 1)
            return position == i ? samples[i] : 0f;
        double w = position - i;
        return (float) ((1.0 - w) * samples[i] + w * samples[i + 1]);
    }
}
