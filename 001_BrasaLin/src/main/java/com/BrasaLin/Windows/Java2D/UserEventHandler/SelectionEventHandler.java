/*
 * On a press, the world point is mapped back to pixels through the canvas. The series is then
 * asked for the row under that pixel or, with snap, the nearest one. The result goes into index
 * and the handler broadcasts itself. Drags and releases do nothing.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;

/// \brief Selects a point of a series drawn on a plot canvas by a press of the mouse: the one under the pointer, or,
/// snapping, the one nearest the pointer
public class SelectionEventHandler extends EventHandler
{
    /// The series selected from, set by the owner
    public DataSeriesPaintable paintable = null;
    /// Whether a press anywhere selects the nearest point rather than only a point under the pointer
    public boolean snap = false;
    /// The row of the series selected last, -1 when none; the point within it, -1: the handler selects whole rows
    public int index = -1;
    public int pointIndex = -1;

    /**
     * The canvas that maps world points back to pixels; it should be the one the series is drawn
     * on, so the pixels match.
     */
    protected final PlotCanvas canvas;

    public SelectionEventHandler(PlotCanvas canvas)
    {
        this.canvas = canvas;
    }

    @Override
    public void mousePressed(double x, double y)
    {
        if (paintable == null)
            return;
        // The series looks points up by pixel, so the world point is converted back; note row is y
        // and column is x, passed row first.
        int column = canvas.toScreenX(x), row = canvas.toScreenY(y);
        // The value is stored as the series returns it, and it is broadcast even when it equals
        // the previous selection.
        index = snap ? paintable.getNearestIndex(row, column) : paintable.getIndexAt(row, column);
        pointIndex = -1;
        listeners.broadcast(this, null);
    }

    @Override
    public void mouseDragged(double x, double y)
    {
    }

    @Override
    public void mouseReleased(double x, double y, int clickCount)
    {
    }
}
