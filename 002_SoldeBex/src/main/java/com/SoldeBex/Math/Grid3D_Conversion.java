package com.SoldeBex.Math;

import com.SoldeBex.Data.ParameterTree;

/// \brief The bin grid of a 3D survey: origin and bin sizes, world coordinates to inline and crossline
public class Grid3D_Conversion
{
    public double originX = 0.0;
    public double originY = 0.0;
    public double inlineBinSize = 1.0;
    public double crosslineBinSize = 1.0;

    /// Inline and crossline index of the location last set by setWorldLocation
    public int P = 0;
    public int Q = 0;

    public void setBinSize(double inlineSize, double crosslineSize)
    {
        inlineBinSize = inlineSize;
        crosslineBinSize = crosslineSize;
    }

    public int inlineIndex(double x, double y)
    {
        return (int) Math.floor((x - originX) / inlineBinSize);
    }

    public int crosslineIndex(double x, double y)
    {
        return (int) Math.floor((y - originY) / crosslineBinSize);
    }

    /// \brief Set P and Q to the bin that holds a world location
    public void setWorldLocation(double x, double y)
    {
        P = inlineIndex(x, y);
        Q = crosslineIndex(x, y);
    }

    /// \brief Write the grid to a parameter file
    public void save(String path) throws Exception
    {
        ParameterTree parameters = new ParameterTree();
        parameters.double_put("originX", originX);
        parameters.double_put("originY", originY);
        parameters.double_put("inlineBinSize", inlineBinSize);
        parameters.double_put("crosslineBinSize", crosslineBinSize);
        parameters.save(path);
    }

    /// World location of the centre of the bin last set by setInlineCrossline
    public double x = 0.0;
    public double y = 0.0;

    /// \brief Set P and Q to a bin, and x and y to its centre
    public void setInlineCrossline(int inline, int crossline)
    {
        P = inline;
        Q = crossline;
        x = originX + (inline + 0.5) * inlineBinSize;
        y = originY + (crossline + 0.5) * crosslineBinSize;
    }
}
