package com.BrasaLin.Windows.Java2D;

import java.awt.Graphics2D;

/// \brief Something a PlotCanvas draws, in world coordinates, over the layers before it
public class PaintableLayer
{
    /// \brief Draw on the canvas; canvas.toScreenX / toScreenY place world coordinates
    public void paint(Graphics2D g, PlotCanvas canvas)
    {
    }

    /// \return the world extent drawn: x min, x max, y min, y max; null when the layer has none
    public double[] extent()
    {
        return null;
    }
}
