package com.BrasaLin.Windows.Java2D;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/// \brief A panel holding a plot canvas
public class CanvasWidget extends JPanel
{
    protected final PlotCanvas canvas = new PlotCanvas();

    /// \param framed : draw a frame around the canvas
    public CanvasWidget(boolean framed)
    {
        super(new BorderLayout());
        if (framed)
            setBorder(BorderFactory.createEtchedBorder());
        add(canvas, BorderLayout.CENTER);
    }

    public PlotCanvas getCanvas()
    {
        return canvas;
    }
}
