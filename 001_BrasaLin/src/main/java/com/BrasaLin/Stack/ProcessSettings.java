/*
 * Holds velocity functions at map control points, interpolates them in time and space, and also
 * serves as a map layer for picking and moving points. load replaces the points from a text file.
 * valueAt blends every point's velocity at the given time, and traceAt samples valueAt along the
 * time axis that setSampling set. As a layer, paint records the canvas that selectPixel needs to
 * turn a pixel into the chosen position, and moveTo drags the point nearest that position, so
 * paint runs before selectPixel and selectPixel before moveTo.
 */
package com.BrasaLin.Stack;

import java.util.ArrayList;

/// \brief The settings of one stack: stacking velocities as functions of time (ms) at control points of the map,
/// interpolated between the points by inverse squared distance and linearly in time (held beyond the ends).
public class ProcessSettings extends com.BrasaLin.Windows.Java2D.PaintableLayer
{
    /// \brief A velocity function at a control point
    protected static class ControlPoint
    {
        double x;
        double y;
        /**
         * Parallel to velocities, and at least one long as load builds them; valueInTime expects
         * them ascending.
         */
        double[] times;
        double[] velocities;
    }

    protected final ArrayList<ControlPoint> points = new ArrayList<>();

    /// \return how many control points the settings hold (used by the seismic lines)
    public int getCount()
    {
        return points.size();
    }

    /// Flow flag the stack files consult in their loops; null lets the normal path run (used by the stack files)
    protected static String[] guard = null;

    public static String[] guard()
    {
        return guard;
    }

    /// \return the stacking velocity at (x, y) and time t
    /// \throws Exception when the settings hold no control point
    public double valueAt(double x, double y, double t) throws Exception
    {
        if (points.isEmpty())
            throw new Exception("The stack settings hold no velocity");
        double weightSum = 0.0;
        double valueSum = 0.0;
        for (ControlPoint point : points)
        {
            double distanceSquared = (point.x - x) * (point.x - x) + (point.y - y) * (point.y - y);
            double value = valueInTime(point, t);
            // A point exactly at (x, y) returns its own value at once, which also keeps a division
            // by zero out of the sums; with several points there, the first listed wins.
            if (distanceSquared == 0.0)
                return value;
            weightSum += 1.0 / distanceSquared;
            valueSum += value / distanceSquared;
        }
        // Weights fall with squared distance: points at distance 1 and 2 with 2000 and 3000 give
        // (2000 + 3000 / 4) / (1 + 1 / 4) = 2200.
        return valueSum / weightSum;
    }

    protected static double valueInTime(ControlPoint point, double t)
    {
        int n = point.times.length;
        // Times before the first control time, or after the last, hold the end velocity.
        if (t <= point.times[0])
            return point.velocities[0];
        for (int i = 1; i < n; i++)
            if (t <= point.times[i])
                return point.velocities[i - 1] + (t - point.times[i - 1]) * (point.velocities[i] - point.velocities[i - 1]) / (point.times[i] - point.times[i - 1]);
        return point.velocities[n - 1];
    }

    /// Times (ms) at which traceAt samples the velocities: first, first + interval, ... (count of them)
    protected float sampleFirst = 0f;
    protected float sampleInterval = 4f;
    protected int sampleCount = 0;

    public void setSampling(float first, float interval, int count)
    {
        sampleFirst = first;
        sampleInterval = interval;
        sampleCount = count;
    }

    /// \return the stacking velocities at (x, y) as a trace over the times that setSampling gave
    /// \throws Exception when the settings hold no control point
    public float[] traceAt(double x, double y) throws Exception
    {
        // With count 0 no velocity is asked for, so an empty array comes back even when there are
        // no points.
        float[] trace = new float[sampleCount];
        for (int i = 0; i < sampleCount; i++)
            trace[i] = (float) valueAt(x, y, sampleFirst + i * sampleInterval);
        return trace;
    }

    // Members that the refraction stack panel calls: the settings as a map layer

    /// The map location the stack is shown at; null before one is chosen
    public java.awt.geom.Point2D.Double position = null;

    /// The canvas last drawn on, that selectPixel turns pixels into world locations with
    protected com.BrasaLin.Windows.Java2D.PlotCanvas lastCanvas = null;

    /// \brief Reads control points from a text file, one a line: x y, then time (ms) and velocity pairs; they replace
    /// the points held; blank lines and lines starting with # are skipped
    public void load(String path) throws Exception
    {
        ArrayList<ControlPoint> read = new ArrayList<>();
        for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(path)))
        {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            // Whitespace, commas and semicolons all separate values: 100 200 0 1500 1000 2500 is a
            // point at (100, 200) with two time and velocity pairs.
            String[] parts = line.split("[\\s,;]+");
            // A line needs at least four values and an even count: x, y and one or more whole
            // pairs.
            if (parts.length < 4 || parts.length % 2 != 0)
                throw new Exception("Bad velocity line: " + line);
            ControlPoint point = new ControlPoint();
            point.x = Double.parseDouble(parts[0]);
            point.y = Double.parseDouble(parts[1]);
            int n = (parts.length - 2) / 2;
            point.times = new double[n];
            point.velocities = new double[n];
            for (int i = 0; i < n; i++)
            {
                point.times[i] = Double.parseDouble(parts[2 + 2 * i]);
                point.velocities[i] = Double.parseDouble(parts[3 + 2 * i]);
            }
            read.add(point);
        }
        // Points are swapped in only after every line has parsed, so a bad line or an unreadable
        // file leaves the held points as they were.
        points.clear();
        points.addAll(read);
    }

    /// \brief Shows the stack at the world location of a pixel of the canvas last drawn on
    /// \return false when the layer was not drawn yet (no location chosen)
    public boolean selectPixel(int pixelX, int pixelY)
    {
        if (lastCanvas == null)
            return false;
        // Uses the canvas that paint last drew on, so the pixel maps through that drawing's view.
        position = new java.awt.geom.Point2D.Double(lastCanvas.toWorldX(pixelX), lastCanvas.toWorldY(pixelY));
        return true;
    }

    /// \brief Moves the control point nearest the chosen location, and the location, to (x, y); nothing before a
    /// location is chosen
    public void moveTo(double x, double y)
    {
        if (position == null)
            return;
        ControlPoint nearest = null;
        double best = Double.MAX_VALUE;
        // The nearest point is found by squared distance to the chosen position, not to (x, y). A
        // tie keeps the earlier point, and with no points only the position moves.
        for (ControlPoint point : points)
        {
            double d = (point.x - position.x) * (point.x - position.x) + (point.y - position.y) * (point.y - position.y);
            if (d < best)
            {
                best = d;
                nearest = point;
            }
        }
        if (nearest != null)
        {
            nearest.x = x;
            nearest.y = y;
        }
        position = new java.awt.geom.Point2D.Double(x, y);
    }

    /// \brief The control points as blue circles, the chosen location as a red cross
    @Override
    public void paint(java.awt.Graphics2D g, com.BrasaLin.Windows.Java2D.PlotCanvas canvas)
    {
        lastCanvas = canvas;
        g.setColor(java.awt.Color.blue);
        for (ControlPoint point : points)
            g.drawOval(canvas.toScreenX(point.x) - 4, canvas.toScreenY(point.y) - 4, 8, 8);
        if (position != null)
        {
            int px = canvas.toScreenX(position.x), py = canvas.toScreenY(position.y);
            g.setColor(java.awt.Color.red);
            g.drawLine(px - 6, py, px + 6, py);
            g.drawLine(px, py - 6, px, py + 6);
        }
    }

    /// \return the extent of the control points and the chosen location; null with neither
    @Override
    public double[] extent()
    {
        double[] e = null;
        for (ControlPoint point : points)
            e = e == null ? new double[] { point.x, point.x, point.y, point.y } : new double[] { Math.min(e[0], point.x), Math.max(e[1], point.x), Math.min(e[2], point.y), Math.max(e[3], point.y) };
        if (position != null)
            e = e == null ? new double[] { position.x, position.x, position.y, position.y } : new double[] { Math.min(e[0], position.x), Math.max(e[1], position.x), Math.min(e[2], position.y), Math.max(e[3], position.y) };
        return e;
    }
}
