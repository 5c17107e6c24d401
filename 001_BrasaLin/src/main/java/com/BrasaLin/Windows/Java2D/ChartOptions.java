/*
 * Holds a plot's display options: the axis mode, Normal unless set, and for each axis whether the
 * range is automatic plus the fixed bounds used when it is not. The setters only store what they
 * are given and check nothing, so a reversed or equal pair is kept as is.
 */
package com.BrasaLin.Windows.Java2D;

/// \brief How a plot shows its axes
public class ChartOptions
{
    /// \brief Normal: y grows upwards; Inverted: y grows downwards, as time does in seismic displays;
    /// Basemap: a map, y (north) upwards and one scale for x and y
    public enum AxisMode
    {
        Normal, Inverted, Basemap
    }

    protected AxisMode axisMode = AxisMode.Normal;

    public AxisMode getAxisMode()
    {
        return axisMode;
    }

    public void setAxisMode(AxisMode mode)
    {
        axisMode = mode;
    }

    /// The axis ranges (used by the tomography panel): each the layers' extent when auto, else from min to max
    protected boolean autoHorizontal = true, autoVertical = true;
    /**
     * The bounds are stored even when auto is true, so a fixed range set earlier survives
     * switching auto on and back off.
     */
    protected double horizontalMin = 0.0, horizontalMax = 0.0, verticalMin = 0.0, verticalMax = 0.0;

    public void setHorizontalRange(boolean auto, double min, double max)
    {
        autoHorizontal = auto;
        horizontalMin = min;
        horizontalMax = max;
    }

    public void setVerticalRange(boolean auto, double min, double max)
    {
        autoVertical = auto;
        verticalMin = min;
        verticalMax = max;
    }
}
