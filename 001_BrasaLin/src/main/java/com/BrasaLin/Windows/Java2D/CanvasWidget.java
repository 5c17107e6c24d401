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

    // Members that the map view (PickingWidget) calls

    /// \brief y reversed: y grows downwards, as time does (ChartOptions.AxisMode.Inverted); x always grows to the right
    public void setAxisReversed(boolean xReversed, boolean yReversed)
    {
        canvas.getOptions().setAxisMode(yReversed ? ChartOptions.AxisMode.Inverted : ChartOptions.AxisMode.Normal);
    }

    /// \brief Show or hide the titles of the x and y axes
    public void setAxisLabelsVisible(boolean xVisible, boolean yVisible)
    {
        canvas.xLabelVisible = xVisible;
        canvas.yLabelVisible = yVisible;
        canvas.repaint();
    }

    public void setXLabel(String label)
    {
        canvas.xLabel = label;
        canvas.repaint();
    }

    public void setYLabel(String label)
    {
        canvas.yLabel = label;
        canvas.repaint();
    }

    /// \brief The title over the plot: what the shown selection is
    public void setSelectionLabel(String label)
    {
        canvas.title = label;
        canvas.repaint();
    }

    /// \brief Fit the view to the whole extent of the layers again
    public void resetZoom()
    {
        canvas.resetAxes();
    }

    /// \brief Fit the view to the layers as they are now and redraw
    public void refresh()
    {
        canvas.refresh();
    }

    /// Whether the widget shows a legend beside its canvas (added for the gather view's map); it has none to show, so
    /// the setting is only kept
    protected boolean legendVisible = false;

    public void setLegendVisible(boolean visible)
    {
        legendVisible = visible;
    }
}
