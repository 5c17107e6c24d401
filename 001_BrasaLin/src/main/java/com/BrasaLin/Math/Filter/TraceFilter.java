/*
 * Removes a narrow band from a trace in place. apply rebuilds a box-shaped bandpass around the
 * settings' frequency, turns it into a reject filter by subtracting it from a unit impulse, and
 * convolves with SmoothingFilter's routine. The scratch buffer persists between calls.
 */
package com.BrasaLin.Math.Filter;

/// \brief Zero-phase notch filter of a trace (e.g. power-line noise): removes the band that its FilterSettings give
/// The operator is the unit impulse less a tapered bandpass of the band, scaled so that the centre frequency is removed exactly.
public class TraceFilter
{
    protected FilterSettings settings = new FilterSettings();
    protected BandpassDesign band = new BandpassDesign();
    protected int length = 41;
    protected float sampleInterval = 4f;
    protected float[] scratch = new float[0];

    public void setSettings(FilterSettings settings)
    {
        this.settings = settings;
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
        float centre = settings.getFrequency();
        // The absolute value lets a negative width act like its positive value.
        float halfWidth = 0.5f * Math.abs(settings.getWidth());
        // Equal corner pairs make the trapezoid a box with vertical edges, for example 59 to 61 Hz
        // for a 60 Hz centre and a 2 Hz width.
        band.setCorners(centre - halfWidth, centre - halfWidth, centre + halfWidth, centre + halfWidth);
        float[] taps = band.operator(length, sampleInterval);
        // Negating the bandpass and adding 1 at the middle tap forms identity minus bandpass.
        // Because the bandpass has unit gain at the centre frequency, the notch's response there
        // is 1 - 1 = 0.
        for (int i = 0; i < taps.length; i++)
            taps[i] = -taps[i];
        taps[taps.length / 2] += 1f;
        scratch = SmoothingFilter.convolve(data, count, taps, scratch);
    }
}
