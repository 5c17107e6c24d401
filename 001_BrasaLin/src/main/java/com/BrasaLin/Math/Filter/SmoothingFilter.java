/*
 * Applies a zero-phase bandpass to a trace in place by direct convolution. apply builds the
 * operator from the design, length and sample interval on every call, so setter changes take
 * effect at the next call. It then hands the operator to convolve, which TraceFilter reuses with
 * its own taps.
 */
package com.BrasaLin.Math.Filter;

/// \brief Zero-phase filter of a trace by a short tapered operator (convolution) taken from a BandpassDesign
public class SmoothingFilter
{
    protected BandpassDesign design = new BandpassDesign();
    protected int length = 21;
    protected float sampleInterval = 4f;
    /**
     * Copy of the input kept between calls and grown only when a longer trace arrives.
     */
    protected float[] scratch = new float[0];

    public void setDesign(BandpassDesign design)
    {
        this.design = design;
    }

    /// \brief Operator length in samples (made odd: 2 * (length / 2) + 1)
    public void setLength(int length)
    {
        this.length = length;
    }

    /// \brief Sample interval of the traces to filter, in ms
    public void setSampleInterval(float sampleInterval)
    {
        this.sampleInterval = sampleInterval;
    }

    /// \brief Filter the first count samples of data in place; samples outside the trace count as zero
    public void apply(float[] data, int count)
    {
        scratch = convolve(data, count, design.operator(length, sampleInterval), scratch);
    }

    /// Convolve data[0..count) with a symmetric operator centred on its middle tap, in place; returns the scratch buffer used
    static float[] convolve(float[] data, int count, float[] taps, float[] scratch)
    {
        // count is cut to the array's length, so an oversized count filters the whole array.
        count = Math.min(count, data.length);
        if (scratch.length < count)
            scratch = new float[count];
        // data is overwritten as the output is produced, so every tap reads the untouched copy.
        System.arraycopy(data, 0, scratch, 0, count);
        int half = taps.length / 2;
        for (int i = 0; i < count; i++)
        {
            double sum = 0.0;
            // first and last keep the taps inside the trace. For i = 0 and half 10, n runs from 0
            // to 10, so the missing samples before the trace count as zero.
            int first = Math.max(-half, -i);
            int last = Math.min(half, count - 1 - i);
            for (int n = first; n <= last; n++)
                sum += taps[n + half] * scratch[i + n];
            data[i] = (float) sum;
        }
        return scratch;
    }
}
