/*
 * Stacks a fixed number of PlotCanvas panes in one panel and shows the first plotCount of them top
 * to bottom, each with a height in proportion to its scale. The panes are created once in the
 * constructor and never replaced; the setters address them by index. refresh refits every pane,
 * then gives the shown, non-basemap panes one common x range so that they line up. The editable
 * flag decides whether the panes pass user input on to PlotCanvas.
 */
package com.BrasaLin.Windows.Java2D;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/// \brief A chart of plot canvases (panes) stacked top to bottom; the panes shown share one x range
public class ChartCanvas extends JPanel
{
    /// \brief A pane: a plot canvas that takes the user's mouse and key events only while the chart is editable
    protected class Pane extends PlotCanvas
    {
        @Override
        protected void processMouseEvent(MouseEvent e)
        {
            // editable is read from the chart at each event, so setEditable takes effect on the
            // next event without touching the panes.
            if (editable)
                super.processMouseEvent(e);
        }

        @Override
        protected void processMouseMotionEvent(MouseEvent e)
        {
            if (editable)
                super.processMouseMotionEvent(e);
        }

        @Override
        protected void processKeyEvent(KeyEvent e)
        {
            if (editable)
                super.processKeyEvent(e);
        }
    }

    protected final PlotCanvas[] panes;
    /// The height of each pane relative to the others
    protected final double[] scales;
    /// The number of panes shown: the first ones
    protected int plotCount;
    protected boolean editable = true;

    /// \param count : the most panes the chart shows; it shows them all at first
    public ChartCanvas(int count)
    {
        // No layout manager: doLayout below places the panes itself.
        super(null);
        setPreferredSize(new Dimension(400, 300));
        // At least one pane, even for a count of 0 or less.
        panes = new PlotCanvas[Math.max(1, count)];
        scales = new double[panes.length];
        for (int i = 0; i < panes.length; i++)
        {
            panes[i] = new Pane();
            scales[i] = 1.0;
        }
        plotCount = panes.length;
        layoutPanes();
    }

    public PlotCanvas getPlotCanvas(int index)
    {
        return panes[index];
    }

    /// \brief Show the first count panes (at least one, at most as many as the chart has)
    public void setPlotCount(int count)
    {
        // Example: with 3 panes, setPlotCount(5) shows 3 and setPlotCount(0) shows 1.
        plotCount = Math.max(1, Math.min(panes.length, count));
        layoutPanes();
    }

    /// \brief Whether the panes hand the user's mouse and key events on to their handlers
    public void setEditable(boolean editable)
    {
        this.editable = editable;
    }

    /// \brief Whether the pane shows the title of the x axis (the panes share it: the lowest one needs it)
    public void setLayerFlag(int index, boolean visible)
    {
        panes[index].xLabelVisible = visible;
        panes[index].repaint();
    }

    /// \brief The height of the pane relative to the others (1 each at first)
    public void setLayerScale(int index, double scale)
    {
        // The scale is stored unchecked; if all the shown scales sum to 0 or less, doLayout gives
        // every shown pane zero height.
        scales[index] = scale;
        layoutPanes();
    }

    public void setPaneTitle(int index, String title)
    {
        panes[index].title = title;
        panes[index].repaint();
    }

    public void setAxisMode(ChartOptions.AxisMode mode)
    {
        // Every pane gets the mode, hidden ones too; nothing is refit or repainted here.
        for (PlotCanvas pane : panes)
            pane.getOptions().setAxisMode(mode);
    }

    /// \brief Drop the layers of every pane
    public void clear()
    {
        for (PlotCanvas pane : panes)
        {
            // Hidden panes are cleared as well.
            pane.clearPaintables();
            pane.repaint();
        }
    }

    /// \brief Fit every pane to its layers, then give the panes shown the x range that holds all of theirs
    /// (a basemap pane keeps its own, which has one scale for x and y)
    public void refresh()
    {
        // Sentinels: xMin stays above xMax unless some shown pane contributes a range.
        double xMin = Double.MAX_VALUE, xMax = -Double.MAX_VALUE;
        for (int i = 0; i < panes.length; i++)
        {
            PlotCanvas pane = panes[i];
            pane.resetView();
            // Every pane, hidden ones too, is refit first; only shown, non-basemap panes with at
            // least one layer that has an extent add their range.
            if (i < plotCount && pane.getOptions().getAxisMode() != ChartOptions.AxisMode.Basemap && hasExtent(pane))
            {
                xMin = Math.min(xMin, pane.xMin);
                xMax = Math.max(xMax, pane.xMax);
            }
        }
        for (int i = 0; i < panes.length; i++)
        {
            PlotCanvas pane = panes[i];
            // Example: shown panes spanning 0..10 and 5..20 both get 0..20; if none contributed,
            // each keeps the range it was refit to.
            if (xMin <= xMax && i < plotCount && pane.getOptions().getAxisMode() != ChartOptions.AxisMode.Basemap)
            {
                pane.xMin = xMin;
                pane.xMax = xMax;
            }
            pane.repaint();
        }
    }

    protected static boolean hasExtent(PlotCanvas pane)
    {
        // Each layer entry is an array whose first element is the PaintableLayer.
        for (Object[] entry : pane.layers)
            if (((PaintableLayer) entry[0]).extent() != null)
                return true;
        return false;
    }

    /// \brief Show the first plotCount panes
    protected void layoutPanes()
    {
        // Hidden panes are taken out of the panel, so they neither paint nor take events.
        removeAll();
        for (int i = 0; i < plotCount; i++)
            add(panes[i]);
        revalidate();
        repaint();
    }

    /// \brief Lay the panes shown out top to bottom, each as high as its scale asks
    @Override
    public void doLayout()
    {
        double total = 0.0;
        for (int i = 0; i < plotCount; i++)
            total += scales[i];
        double top = 0.0;
        for (int i = 0; i < plotCount; i++)
        {
            // Example: scales 1 and 3 on a height of 400 give 100 and 300; each pane's top and
            // bottom are rounded from the running total, so neighbouring panes meet with no gap or
            // overlap.
            double height = total > 0 ? getHeight() * scales[i] / total : 0;
            panes[i].setBounds(0, (int) Math.round(top), getWidth(), (int) Math.round(top + height) - (int) Math.round(top));
            top += height;
        }
    }
}
