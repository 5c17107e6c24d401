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
}
