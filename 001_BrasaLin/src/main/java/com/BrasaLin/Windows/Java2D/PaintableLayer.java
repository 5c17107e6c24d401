/*
 * A base layer that draws nothing of its own but forwards paint and extent to the wrapped
 * paintable when one is set; subclasses override paint, and extent where they cover a world range.
 */
package com.BrasaLin.Windows.Java2D;

import java.awt.Graphics2D;

/// \brief Something a PlotCanvas draws, in world coordinates, over the layers before it
public class PaintableLayer
{
    /// Set where the layer stands for another paintable, drawn in its place at the order zOrder (EnsemblePlot's layers)
    public PaintableLayer paintable = null;
    /**
     * Sort key: EnsemblePlot.render draws its layers in ascending zOrder.
     */
    public int zOrder = 0;

    /// \brief Draw on the canvas; canvas.toScreenX / toScreenY place world coordinates
    public void paint(Graphics2D g, PlotCanvas canvas)
    {
        if (paintable != null)
            paintable.paint(g, canvas);
    }

    /// \return the world extent drawn: x min, x max, y min, y max; null when the layer has none
    public double[] extent()
    {
        return paintable == null ? null : paintable.extent();
    }
}
