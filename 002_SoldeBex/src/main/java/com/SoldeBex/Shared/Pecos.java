package com.SoldeBex.Shared;

/// \brief Shared settings of the refraction projects
public class Pecos
{
    public static final double DEFAULT_GRID_SIZE = 25.0;

    /// \brief Bin size of a named grid size: the number the name holds, else the default
    public static double gridSize(String name)
    {
        try
        {
            return Double.parseDouble(name.replaceAll("[^0-9.]", ""));
        }
        catch (Exception e)
        {
            return DEFAULT_GRID_SIZE;
        }
    }
}
