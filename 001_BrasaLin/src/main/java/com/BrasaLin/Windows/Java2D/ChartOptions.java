package com.BrasaLin.Windows.Java2D;

/// \brief How a plot shows its axes
public class ChartOptions
{
    /// \brief Normal: y grows upwards; Inverted: y grows downwards, as time does in seismic displays
    public enum AxisMode
    {
        Normal, Inverted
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
