/*
 * A press starts the drag without storing a location. Each drag and the release copy the world
 * location into x and y and broadcast, and the release ends the drag. Listeners tell a move from a
 * drop by reading dragging.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

/// \brief Drags a point on a plot canvas: while the mouse is dragged, and when it is released, (x, y) is where it is,
/// in world coordinates, and the listeners are told
public class PointDragHandler extends EventHandler
{
    public double x = 0.0;
    public double y = 0.0;

    @Override
    public void mousePressed(double x, double y)
    {
        // The press location is not stored, so x and y keep the last drop until the first drag.
        dragging = true;
        cancelled = false;
    }

    @Override
    public void mouseDragged(double x, double y)
    {
        if (!dragging)
            return;
        this.x = x;
        this.y = y;
        listeners.broadcast(this, null);
    }

    @Override
    public void mouseReleased(double x, double y, int clickCount)
    {
        if (!dragging)
            return;
        dragging = false;
        this.x = x;
        this.y = y;
        listeners.broadcast(this, null);
    }
}
