/*
 * Wraps a float array of samples together with a sample interval, a first-sample time, an
 * accumulated time shift and a polarity sign. insertArray replaces the samples as a whole,
 * cloneData and copyToArray copy them out, and setPolarity flips their signs in place when the
 * sign changes.
 */
package com.SoldeBex.Data;

import java.util.Arrays;

/// \brief The samples of a trace, with their sample interval and the time of the first sample
public class FloatArrayWrapper
{
    protected float[] samples = new float[0];
    protected float sampleInterval = 1.0f;
    protected double firstSampleCoord = 0.0;

    public int length()
    {
        return samples.length;
    }

    public float getSample(int index)
    {
        // An index outside 0 to length-1 throws ArrayIndexOutOfBoundsException.
        return samples[index];
    }

    /// \brief Copy the samples into array, as many as both hold
    public void copyToArray(float[] array)
    {
        // A shorter target takes the leading samples; a longer one keeps its own trailing values.
        System.arraycopy(samples, 0, array, 0, Math.min(array.length, samples.length));
    }

    /// \brief Replace the samples by the first count values of array
    public void insertArray(float[] array, int count)
    {
        // Arrays.copyOf pads with zeros when count exceeds array.length and throws for a negative
        // count; the result never shares storage with array.
        samples = Arrays.copyOf(array, count);
    }

    public void setSampleInterval(float interval)
    {
        sampleInterval = interval;
    }

    public float getSampleInterval()
    {
        return sampleInterval;
    }

    /// \return the largest absolute sample value; 0 for no samples (used by the seismic lines)
    public float absoluteMax()
    {
        float max = 0f;
        for (float v : samples)
            max = Math.max(max, Math.abs(v));
        return max;
    }

    public void setFirstSampleCoord(double coordinate)
    {
        // Setting the first-sample time leaves the accumulated shift unchanged.
        firstSampleCoord = coordinate;
    }

    /// Time shift applied to the trace, kept apart from the first sample's time
    protected double shift = 0.0;

    /// \brief Shift the trace in time: the samples stay, their times move by shift
    public void addShiftToFirstSampleCoord(float shift)
    {
        // Shifts add up: shifts of 2 and then 3 leave a shift of 5.
        this.shift += shift;
    }

    /// \return the time of the first sample with the shifts added
    public float getFirstSampleCoord_WithShifts()
    {
        // Example: a first sample at 100 with shifts of 2 and 3 gives 105.
        return (float) (firstSampleCoord + shift);
    }

    /// \return a copy of the samples (used by SampleGrid)
    public float[] cloneData()
    {
        // Changes to the returned array do not reach the trace.
        return samples.clone();
    }

    /// \return the sample at index as text
    public String getStringValue(int index)
    {
        return Float.toString(getSample(index));
    }

    /// Sign the samples are held with: 1 as read, -1 reversed
    protected int polarity = 1;

    /// \brief Give the trace that polarity (1 or -1): the samples change sign when it differs from the one they have
    public void setPolarity(int polarity)
    {
        // Any value below 0 means -1, and every other value, 0 included, means 1.
        int sign = polarity < 0 ? -1 : 1;
        // Setting -1 twice flips the samples once, and setting 1 afterwards flips them back.
        if (sign != this.polarity)
            for (int i = 0; i < samples.length; i++)
                samples[i] = -samples[i];
        this.polarity = sign;
    }
}
