/*
 * The base handler that PlotCanvas calls with press, drag and release in world coordinates, gated
 * by the enabled flag. All its state is in public fields that listeners read after each broadcast,
 * and subclasses replace the three mouse methods to build other gestures. A press must come before
 * drags and a release count, since both check dragging.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.GenericObjectListener;

/// \brief Takes the mouse events of a plot canvas, in world coordinates, and tells its listeners of what they make.
/// By itself it turns a drag into a rotation: pressing sets the pivot, dragging sets the angle of the line from the
/// pivot to the mouse, and releasing ends the drag (cancelled when the mouse did not leave the pivot).
public class EventHandler
{
    /**
     * PlotCanvas skips the handler while this is false; addEventHandler sets it true.
     */
    public boolean enabled = false;
    /// The drag: its pivot, the angle from the pivot to the mouse (radians from the x axis) and the same in whole degrees
    public boolean dragging = false;
    public boolean cancelled = false;
    public double pivotX = 0.0;
    public double pivotY = 0.0;
    public double angle = 0.0;
    public double rotation = 0.0;
    /// The other end of the drag's line: where the mouse was last dragged or released
    public double x2 = 0.0;
    public double y2 = 0.0;
    /**
     * Each broadcast passes this handler as its source.
     */
    protected final GenericObjectListener listeners = new GenericObjectListener();

    public void addListener(GenericObjectListener.Listener listener)
    {
        listeners.addListener(listener);
    }

    public void mousePressed(double x, double y)
    {
        pivotX = x;
        pivotY = y;
        dragging = true;
        cancelled = false;
    }

    public void mouseDragged(double x, double y)
    {
        // A drag with no press under way, or one lying exactly on the pivot, is skipped, since
        // there it has no direction.
        if (!dragging || (x == pivotX && y == pivotY))
            return;
        angle = Math.atan2(y - pivotY, x - pivotX);
        // The angle lies in -π..π; from a pivot at (0, 0), (1, 1) gives π/4 and a rotation of 45,
        // and (-1, 0) gives π and 180.
        rotation = Math.round(Math.toDegrees(angle));
        x2 = x;
        y2 = y;
        listeners.broadcast(this, null);
    }

    public void mouseReleased(double x, double y, int clickCount)
    {
        if (!dragging)
            return;
        // A release exactly on the pivot is cancelled; angle, rotation, x2 and y2 then keep their
        // values from the last drag.
        cancelled = x == pivotX && y == pivotY;
        if (!cancelled)
        {
            angle = Math.atan2(y - pivotY, x - pivotX);
            rotation = Math.round(Math.toDegrees(angle));
            x2 = x;
            y2 = y;
        }
        dragging = false;
        // A cancelled release is broadcast too, so listeners must check cancelled.
        listeners.broadcast(this, null);
    }
}
