/*
 * Holds a series of points in two parallel arrays and draws them as a 2-pixel polyline. contains
 * and hasPolygon read the same points as a closed polygon, and save and load write them to and
 * read them back from a plain text file. Where x and y differ in length, every method uses only
 * the first min(x.length, y.length) points.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Windows.Java2D.PaintableLayer;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

/// \brief A series of points (x, y) drawn as a line
public class DataSeriesPaintable2 extends PaintableLayer
{
    /**
     * Public and replaced whole by clear and load; callers may also assign new arrays directly.
     */
    public double[] x = new double[0];
    public double[] y = new double[0];
    public Color color = Color.blue;

    /// The name that the series is shown under (used by the volume project's polygon)
    protected String name = "";

    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public void paint(Graphics2D g, PlotCanvas canvas)
    {
        g.setColor(color);
        g.setStroke(new BasicStroke(2f));
        // Starts at 1 so each segment joins a point to the one before it; fewer than two points
        // draw nothing.
        for (int i = 1; i < Math.min(x.length, y.length); i++)
            g.drawLine(canvas.toScreenX(x[i - 1]), canvas.toScreenY(y[i - 1]), canvas.toScreenX(x[i]), canvas.toScreenY(y[i]));
    }

    @Override
    public double[] extent()
    {
        int n = Math.min(x.length, y.length);
        if (n == 0)
            return null;
        // Returns { min x, max x, min y, max y }; null when there are no points.
        double[] e = { x[0], x[0], y[0], y[0] };
        for (int i = 1; i < n; i++)
        {
            e[0] = Math.min(e[0], x[i]);
            e[1] = Math.max(e[1], x[i]);
            e[2] = Math.min(e[2], y[i]);
            e[3] = Math.max(e[3], y[i]);
        }
        return e;
    }

    /// \return true when (px, py) lies inside the polygon that the points outline (closed back to the first point);
    /// false when there are fewer than three points
    public boolean contains(double px, double py)
    {
        int n = Math.min(x.length, y.length);
        if (n < 3)
            return false;
        boolean inside = false;
        // Even-odd ray test: each edge from point j to point i that straddles py and crosses the
        // horizontal line to the right of px flips inside. For the unit square and (0.5, 0.5) only
        // the edge at x = 1 qualifies, so the result is true. The straddle test also ensures y[i]
        // != y[j], so the division is never by zero.
        for (int i = 0, j = n - 1; i < n; j = i++)
        {
            if ((y[i] > py) != (y[j] > py) && px < x[j] + (py - y[j]) * (x[i] - x[j]) / (y[i] - y[j]))
                inside = !inside;
        }
        return inside;
    }

    /// \return true when the points outline a polygon: three or more of them
    public boolean hasPolygon()
    {
        return Math.min(x.length, y.length) >= 3;
    }

    /// \brief Drop the points
    public void clear()
    {
        x = new double[0];
        y = new double[0];
    }

    /// \brief Write the points to a text file, a line "x y" for each (used by the AVO project's polygon)
    public void save(String path) throws Exception
    {
        // try-with-resources closes the file even when a write fails; an existing file is
        // overwritten.
        try (java.io.PrintWriter out = new java.io.PrintWriter(new java.io.FileWriter(path)))
        {
            for (int i = 0; i < Math.min(x.length, y.length); i++)
                out.println(x[i] + " " + y[i]);
        }
    }

    /// \brief Read the points that save wrote; when there is no such file, no points
    public void load(String path) throws Exception
    {
        // Cleared first, so a read or parse failure later on leaves no points rather than the old
        // ones.
        clear();
        java.io.File file = new java.io.File(path);
        if (!file.isFile())
            return;
        java.util.ArrayList<double[]> points = new java.util.ArrayList<>();
        for (String line : java.nio.file.Files.readAllLines(file.toPath()))
        {
            // Lines with fewer than two fields, such as blank ones, are skipped; fields past the
            // second are ignored, and a non-numeric field throws.
            String[] parts = line.trim().split("\\s+");
            if (parts.length >= 2)
                points.add(new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]) });
        }
        x = new double[points.size()];
        y = new double[points.size()];
        for (int i = 0; i < points.size(); i++)
        {
            x[i] = points.get(i)[0];
            y[i] = points.get(i)[1];
        }
    }
}
