/*
 * Wraps one PlotCanvas in a BorderLayout panel and offers the setters that the various plot panels
 * call. Settings the canvas supports, namely axis mode, axis titles, plot title, zoom reset and
 * pixel conversion, are passed on to it, with a repaint wherever a canvas field is set directly.
 * The remaining settings are stored in fields of this widget and have no effect on drawing.
 * Callers reach the canvas itself through getCanvas.
 */
package com.BrasaLin.Windows.Java2D;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/// \brief A panel holding a plot canvas
public class CanvasWidget extends JPanel
{
    /**
     * Created with the widget and never replaced, so getCanvas always returns the same object that
     * every setter here acts on.
     */
    protected final PlotCanvas canvas = new PlotCanvas();

    /// \param framed : draw a frame around the canvas
    public CanvasWidget(boolean framed)
    {
        super(new BorderLayout());
        // The border is set only at construction; no setter changes it later.
        if (framed)
            setBorder(BorderFactory.createEtchedBorder());
        add(canvas, BorderLayout.CENTER);
    }

    public PlotCanvas getCanvas()
    {
        return canvas;
    }

    /// Whether the widget shows a toolbar over its canvas (used by the rebin panel); it has none to show, so the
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
        // Only yReversed matters: it picks Inverted or Normal and replaces whatever mode the
        // canvas had, Basemap included; xReversed has no effect.
        canvas.getOptions().setAxisMode(yReversed ? ChartOptions.AxisMode.Inverted : ChartOptions.AxisMode.Normal);
    }

    /// \brief Show or hide the titles of the x and y axes
    public void setAxisLabelsVisible(boolean xVisible, boolean yVisible)
    {
        // Writing canvas fields directly doesn't redraw it, so each setter that writes one
        // requests a repaint.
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
        // Writes the same canvas.title as setTitle, so whichever of the two is called last sets
        // the heading.
        canvas.title = label;
        canvas.repaint();
    }

    /// \brief Fit the view to the whole extent of the layers again
    public void resetZoom()
    {
        // The canvas does the fitting; this widget keeps no view state of its own.
        canvas.resetAxes();
    }

    /// \brief Fit the view to the layers as they are now and redraw
    public void refresh()
    {
        canvas.refresh();
    }

    /// Whether the widget shows a legend beside its canvas (used by the gather view's map); it has none to show, so
    /// the setting is only kept
    protected boolean legendVisible = false;

    public void setLegendVisible(boolean visible)
    {
        legendVisible = visible;
    }

    /// Whether the widget shows scrollbars beside its canvas (used by the tomography panel); the canvas fits its
    /// layers and has none to show, so the setting is only kept
    protected boolean horizontalScrollbar = false, verticalScrollbar = false;

    public void setScrollbarsVisible(boolean horizontal, boolean vertical)
    {
        horizontalScrollbar = horizontal;
        verticalScrollbar = vertical;
    }

    // Members that the uphole panel calls

    /// Whether the axes and the grid lines of x and y are shown; the canvas always draws its frame and ranges, so
    /// the settings are only kept
    protected boolean xAxisVisible = true, yAxisVisible = true, xGridVisible = false, yGridVisible = false;
    /// The line under the title; only kept
    protected String subtitle = null;

    public void setAxesVisible(boolean xVisible, boolean yVisible)
    {
        xAxisVisible = xVisible;
        yAxisVisible = yVisible;
    }

    public void setGridVisible(boolean xVisible, boolean yVisible)
    {
        xGridVisible = xVisible;
        yGridVisible = yVisible;
    }

    /// \brief The title over the plot
    public void setTitle(String title)
    {
        canvas.title = title;
        canvas.repaint();
    }

    public void setSubtitle(String subtitle)
    {
        // Stored here only: unlike setTitle, the subtitle never reaches the canvas.
        this.subtitle = subtitle;
    }

    // Members that the FWI panel calls

    /// Whether the canvas stretches with the widget in x and y, and whether it takes zoom and selection by the mouse
    /// (used by the FWI panel); the canvas always fills the widget and hands the mouse to its handlers, so the
    /// settings are only kept
    protected boolean stretchX = true, stretchY = true, zoomable = true, selectable = true;

    public void setLayoutFlags(boolean stretchX, boolean stretchY)
    {
        this.stretchX = stretchX;
        this.stretchY = stretchY;
    }

    public void setInteractive(boolean zoomable, boolean selectable)
    {
        this.zoomable = zoomable;
        this.selectable = selectable;
    }

    // Members that the refraction stack panel calls

    /// \return the pixel column and row of a world location on the canvas
    public int toPixelX(double x)
    {
        // The mapping is the canvas's own; when the widget is framed the canvas sits inside the
        // border, so these pixels are canvas coordinates, not widget coordinates.
        return canvas.toScreenX(x);
    }

    public int toPixelY(double y)
    {
        return canvas.toScreenY(y);
    }

    // Members that the GLI dialog calls

    /// Whether the widget is drawn compact (no room kept for its toolbar), and whether its toolbar shows the zoom and
    /// the selection button groups; it has no toolbar to show, so the settings are only kept
    protected boolean compactMode = false, zoomButtons = true, selectionButtons = true;

    public void setCompactMode(boolean compact)
    {
        compactMode = compact;
    }

    public void setButtonGroups(boolean zoom, boolean selection)
    {
        zoomButtons = zoom;
        selectionButtons = selection;
    }
}
