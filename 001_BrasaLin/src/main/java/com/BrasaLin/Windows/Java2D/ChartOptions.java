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
}
