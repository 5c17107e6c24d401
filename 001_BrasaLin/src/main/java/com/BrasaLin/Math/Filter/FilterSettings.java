/*
 * Holds the notch centre and width that TraceFilter reads; the defaults remove 59 to 61 Hz.
 */
package com.BrasaLin.Math.Filter;

/// \brief Settings of a TraceFilter notch: the frequency to remove and the width of the band removed around it, in Hz
public class FilterSettings
{
    protected float frequency = 60f;
    protected float width = 2f;

    /// \brief Centre of the notch in Hz
    public void setFrequency(float frequency)
    {
        this.frequency = frequency;
    }

    /// \brief Full width of the notch band in Hz (frequency - width / 2 .. frequency + width / 2)
    public void setWidth(float width)
    {
        // A negative width is allowed, because TraceFilter takes its absolute value.
        this.width = width;
    }

    public float getFrequency()
    {
        return frequency;
    }

    public float getWidth()
    {
        return width;
    }
}
