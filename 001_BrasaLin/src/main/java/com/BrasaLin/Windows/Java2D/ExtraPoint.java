/*
 * Holds one PlotPoint, null until set, and an int color, 0 by default.
 */
package com.BrasaLin.Windows.Java2D;

/// \brief A point that a map view draws besides its own layers; color is the layer order it is added with
public class ExtraPoint
{
    public PlotPoint point = null;
    public int color = 0;
}
