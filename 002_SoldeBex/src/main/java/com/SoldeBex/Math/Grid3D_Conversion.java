/*
 * Converts between world x, y and the inline and crossline bin numbers of a rotated rectangular
 * grid. A location is rotated by inlineAngle about the origin into u along the inlines and v along
 * the crosslines. u and v are divided by the bin sizes and shifted by the bin numbers at the
 * origin. setWorldLocation and setInlineCrossline both write the shared public inline and
 * crossline fields, and setInlineCrossline also sets x and y, so each result lasts only until the
 * next call.
 */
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
    public int inline = 0;
    public int crossline = 0;

    public void setBinSize(double inlineSize, double crosslineSize)
    {
        inlineBinSize = inlineSize;
        crosslineBinSize = crosslineSize;
    }

    public int inlineIndex(double x, double y)
    {
        double u = (x - originX) * Math.cos(inlineAngle) + (y - originY) * Math.sin(inlineAngle);
        // Math.floor, rather than a cast, puts locations just before the origin in the bin before
        // it: u = -10 with bin size 25 gives -1, not 0. Example: angle 0, origin x 100, bin size
        // 25, inlineAtOrigin 1. Then x 160 gives u = 60 and inline 1 + 2 = 3.
        return inlineAtOrigin + (int) Math.floor(u / inlineBinSize);
    }

    public int crosslineIndex(double x, double y)
    {
        // v is the component along the direction 90 degrees anticlockwise from the inline
        // direction.
        double v = -(x - originX) * Math.sin(inlineAngle) + (y - originY) * Math.cos(inlineAngle);
        return crosslineAtOrigin + (int) Math.floor(v / crosslineBinSize);
    }

    /// \brief Set inline and crossline to the bin that holds a world location
    public void setWorldLocation(double x, double y)
    {
        inline = inlineIndex(x, y);
        crossline = crosslineIndex(x, y);
    }

    /// \brief Write the grid to a parameter file
    public void save(String path) throws Exception
    {
        ParameterTree parameters = new ParameterTree();
        // Only the origin and bin sizes are written; the angle and the bin numbers at the origin
        // are not part of the file.
        parameters.double_put("originX", originX);
        parameters.double_put("originY", originY);
        parameters.double_put("inlineBinSize", inlineBinSize);
        parameters.double_put("crosslineBinSize", crosslineBinSize);
        parameters.save(path);
    }

    /// World location of the centre of the bin last set by setInlineCrossline
    public double x = 0.0;
    public double y = 0.0;

    /// \brief Set inline and crossline to a bin, and x and y to its centre
    public void setInlineCrossline(int inline, int crossline)
    {
        this.inline = inline;
        this.crossline = crossline;
        // The 0.5 moves to the bin centre. With the grid above, inline 3 gives u = 62.5 and x =
        // 162.5, inside the bin found for x 160.
        double u = (inline - inlineAtOrigin + 0.5) * inlineBinSize;
        double v = (crossline - crosslineAtOrigin + 0.5) * crosslineBinSize;
        // Rotating u and v back by inlineAngle inverts the projection of inlineIndex and
        // crosslineIndex.
        x = originX + u * Math.cos(inlineAngle) - v * Math.sin(inlineAngle);
        y = originY + u * Math.sin(inlineAngle) + v * Math.cos(inlineAngle);
    }

    /// The grid's rotation (used in rebinning): the angle of the inline direction from the x axis (radians),
    /// and the inline and crossline numbers of the bin at the origin
    protected double inlineAngle = 0.0;
    protected int inlineAtOrigin = 0;
    protected int crosslineAtOrigin = 0;

    public double inlineAngle()
    {
        return inlineAngle;
    }

    public void setInlineAngle(double angle)
    {
        inlineAngle = angle;
    }

    public int inlineAtOrigin()
    {
        return inlineAtOrigin;
    }

    public void setInlineAtOrigin(int inline)
    {
        inlineAtOrigin = inline;
    }

    public int crosslineAtOrigin()
    {
        return crosslineAtOrigin;
    }

    public void setCrosslineAtOrigin(int crossline)
    {
        crosslineAtOrigin = crossline;
    }

    public double originX()
    {
        return originX;
    }

    public double originY()
    {
        return originY;
    }

    public void setOrigin(double x, double y)
    {
        originX = x;
        originY = y;
    }

    public double inlineBinSize()
    {
        return inlineBinSize;
    }

    public double crosslineBinSize()
    {
        return crosslineBinSize;
    }

    /// \return a grid of the same layout
    @Override
    public Grid3D_Conversion clone()
    {
        Grid3D_Conversion copy = new Grid3D_Conversion();
        copy.originX = originX;
        copy.originY = originY;
        copy.setBinSize(inlineBinSize, crosslineBinSize);
        copy.inlineAngle = inlineAngle;
        copy.inlineAtOrigin = inlineAtOrigin;
        copy.crosslineAtOrigin = crosslineAtOrigin;
        // The inline, crossline, x and y of the last conversion are not copied; the copy starts
        // them at zero.
        return copy;
    }
}
