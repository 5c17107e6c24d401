/*
 * Tracks a min and max that start at zero. clearRange followed by expandRange grows them around
 * the given values, and addPercentBuffer pads the result.
 */
package com.SoldeBex.Shared;

/// \brief A range of double values
public class Range_Double
{
    public double rangeMin = 0.0;
    public double rangeMax = 0.0;

    public double rangeMin()
    {
        return rangeMin;
    }

    public double rangeMax()
    {
        return rangeMax;
    }

    /// \return the width of the range, max - min
    public double range()
    {
        return rangeMax - rangeMin;
    }

    // Members that the variogram panel (JdbcGraphPanel) calls

    /// \brief Make the range empty, so that the first value expanded into it becomes its min and max
    public void clearRange()
    {
        // Call expandRange at least once before range or addPercentBuffer, since a cleared range
        // has width -Infinity.
        rangeMin = Double.MAX_VALUE;
        rangeMax = -Double.MAX_VALUE;
    }

    /// \brief Widen the range to hold the value
    public void expandRange(double value)
    {
        rangeMin = Math.min(rangeMin, value);
        rangeMax = Math.max(rangeMax, value);
    }

    /// \brief Widen the range on each side by this percent of its width
    public void addPercentBuffer(double percent)
    {
        // For 10..20 and 10 percent the buffer is 1, giving 9..21; a negative percent narrows the
        // range.
        double buffer = range() * percent / 100.0;
        rangeMin -= buffer;
        rangeMax += buffer;
    }
}
