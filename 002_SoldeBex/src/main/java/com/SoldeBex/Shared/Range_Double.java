package com.SoldeBex.Shared;

/// \brief A range of double values
public class Range_Double
{
    public double rangeMin = 0.0;
    public double rangeMax = 0.0;
}
