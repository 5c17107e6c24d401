/*
 * Holds constants shared by the refraction projects. It builds the column names of per-layer
 * values by appending the refractor band number to a fixed stem. gridSize pulls a number out of a
 * grid-size name and falls back to the default when none parses.
 */
package com.SoldeBex.Shared;

/// \brief Shared settings of the refraction projects
public class Pecos
{
    /**
     * Bin size used whenever a grid-size name holds no number that parses.
     */
    public static final double DEFAULT_GRID_SIZE = 25.0;

    /// \brief Bin size of a named grid size: the number the name holds, else the default
    public static double gridSize(String name)
    {
        try
        {
            // Every character but digits and dots is dropped. "25m" gives 25.0, while "12.5 x
            // 12.5" gives "12.512.5", which fails to parse and yields 25.0; an empty or null name
            // also ends in the default.
            return Double.parseDouble(name.replaceAll("[^0-9.]", ""));
        }
        catch (Exception e)
        {
            return DEFAULT_GRID_SIZE;
        }
    }

    /// Kind of a geometry imported as an input/output file pair (PathPairDialog; the geometry manager opens it in a GeometryTabPane)
    public static final String PATH_PAIR_GEOMETRY = "E";

    /// Kind of a geometry created with its detail tables (NewGeometryDialog; the geometry manager opens it in a DetailPanel)
    public static final String DETAIL_GEOMETRY = "F";

    /// Row limit that the table queries are given (used by the exports): 0, every row
    public static final int ALL_ROWS = 0;

    /// \return the name of the shot and receiver table column that holds the elevation of refractor layer band (used by the delay-time export)
    public static String getColNameElev(int band)
    {
        // The band is appended as decimal digits, so band 2 gives "Elev2"; every builder below
        // follows the same pattern, so writers and readers of a column must use the same band
        // number.
        return "Elev" + band;
    }

    /// \return the name of the shot and receiver table column that holds the delay time of refractor layer band (used by the delay-time windows)
    public static String getColNameDT(int band)
    {
        return "DT" + band;
    }

    /// \return the name of the column that holds the velocity of refractor layer band (used by the delay-time export)
    public static String getColNameVel(int band)
    {
        return "Vel" + band;
    }

    /// \return the name of the column that holds the mean residual pick error (ms) of the delay time of refractor band
    public static String getColNameError(int band)
    {
        return "Error" + band;
    }

    /// \return the name of the column that holds how many picks the delay time of refractor band was solved from
    public static String getColNameCount(int band)
    {
        return "Count" + band;
    }

    /// \return the name of the column that holds the azimuth of the delay-time anisotropy of refractor band
    public static String getColNameDtAnisAz(int band)
    {
        return "DtAnisAz" + band;
    }

    /// \return the name of the column that holds the magnitude of the delay-time anisotropy of refractor band
    public static String getColNameDtAnisMag(int band)
    {
        return "DtAnisMag" + band;
    }

    /// \return the name of the stack trace header that holds the time picked on horizon band (used by the stack files)
    public static String getColNameHorizon(int band)
    {
        return "Horizon" + band;
    }
}
