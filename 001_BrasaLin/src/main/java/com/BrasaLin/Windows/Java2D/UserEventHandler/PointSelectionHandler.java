/*
 * Builds a line of points: every press appends a point, drags replace the last point so it follows
 * the pointer, and a release with a count of two or more ends the line. Every event is broadcast;
 * listeners read getPointCount, getX, getY and finished.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import java.util.ArrayList;

/// \brief Lets the user pick a line of points: a click adds a point, dragging moves the last one, a double click ends the line
/// A click after the end starts a new line.
public class PointSelectionHandler extends EventHandler
{
    public boolean dragging = false;
    public boolean finished = false;
    /// Whether an ended line of three or more points is closed: its first point is added again at its end (used by the map view)
    public boolean closePolygon = false;
    protected final ArrayList<double[]> points = new ArrayList<>();

    public int getPointCount()
    {
        return points.size();
    }

    public double getX(int index)
    {
        return points.get(index)[0];
    }

    public double getY(int index)
    {
        return points.get(index)[1];
    }

    @Override
    public void mousePressed(double x, double y)
    {
        // The first press after an ended line throws that line away.
        if (finished)
        {
            points.clear();
            finished = false;
        }
        points.add(new double[] { x, y });
        listeners.broadcast(this, null);
    }

    @Override
    public void mouseDragged(double x, double y)
    {
        if (points.isEmpty())
            return;
        dragging = true;
        points.set(points.size() - 1, new double[] { x, y });
        listeners.broadcast(this, null);
    }

    @Override
    public void mouseReleased(double x, double y, int clickCount)
    {
        // dragging is reset on every release, whatever the count.
        dragging = false;
        if (clickCount >= 2)
        {
            // The second press of a double click added the point again: clicks at A and B and a
            // double click at C give A, B, C, C, trimmed here to A, B, C.
            if (points.size() > 1)
                points.remove(points.size() - 1);
            // A, B, C become A, B, C, A; a line of two points stays open.
            if (closePolygon && points.size() >= 3)
                points.add(points.get(0).clone());
            finished = true;
        }
        listeners.broadcast(this, null);
    }
}
