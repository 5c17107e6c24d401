/*
 * Decides whether an operation limited by a polygon takes a given point.
 */
package com.SoldeBex.Shared;

/// \brief How a selection polygon limits an operation: not at all, to the points inside it, or to those outside it
public enum PolygonUsage
{
    NotUsed,
    Inside,
    Outside;

    /// \return whether an operation with this usage takes a point that is, or is not, inside the polygon
    public boolean takes(boolean inside)
    {
        // Inside takes only inside points and Outside only outside ones: Outside with inside false
        // gives (false == false), which is true.
        return this == NotUsed || (this == Inside) == inside;
    }
}
