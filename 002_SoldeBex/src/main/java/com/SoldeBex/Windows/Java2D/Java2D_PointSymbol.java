/*
 * The shapes a point may be drawn as in a plot.
 */
package com.SoldeBex.Windows.Java2D;

/// \brief The symbols a plot draws its points with
public enum Java2D_PointSymbol
{
    X,
    Plus,
    HollowSquare,
    FilledSquare,
    FilledOval
}
