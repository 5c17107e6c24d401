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

    /// Whether the widget shows a toolbar over its canvas (added for the rebin panel); it has none to show, so the
    /// setting is only kept
    protected boolean toolbarVisible = false;

    public void setToolbarVisible(boolean visible)
    {
        toolbarVisible = visible;
    }
}
