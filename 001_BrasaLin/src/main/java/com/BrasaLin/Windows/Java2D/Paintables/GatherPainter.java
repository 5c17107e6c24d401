/*
 * Draws on a map either the gathers of a SparseCmpGatherManager or, when built without one, a
 * plain series of points set one at a time. With a manager, every paint asks it again for the
 * centres and aperture, marks each centre with a cross and circles it with a circle whose diameter
 * is the aperture; extent covers those circles. Without a manager, setPointCount must come before
 * setX and setY, and the points are drawn as squares, optionally joined by lines. Errors from the
 * manager go to ExceptionMonitor.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.PaintableLayer;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

/// \brief Draws the sparse CMP gathers on a map: each gather's centre as a cross inside the circle its aperture takes
public class GatherPainter extends PaintableLayer
{
    public Color color = Color.magenta;
    public int symbolSize = 3;

    /**
     * Fixed at construction; null selects the point mode in both paint and extent.
     */
    protected final SparseCmpGatherManager manager;

    public GatherPainter(SparseCmpGatherManager manager)
    {
        this.manager = manager;
    }

    // Members that the LWRS refraction panel calls: without a gather manager the painter draws a series of points

    /// The points drawn when there is no manager, joined by lines when drawLines
    protected double[] xs = new double[0], ys = new double[0];
    public boolean drawLines = true;

    public GatherPainter()
    {
        this(null);
    }

    /// \brief Make room for count points, all at 0
    public void setPointCount(int count)
    {
        // Replaces both arrays, so earlier points are lost; setX and setY then need an index below
        // count.
        xs = new double[count];
        ys = new double[count];
    }

    public void setX(int index, double x)
    {
        xs[index] = x;
    }

    public void setY(int index, double y)
    {
        ys[index] = y;
    }

    protected void paintPoints(Graphics2D g, PlotCanvas canvas)
    {
        g.setColor(color);
        for (int i = 0; i < xs.length; i++)
        {
            int x = canvas.toScreenX(xs[i]);
            int y = canvas.toScreenY(ys[i]);
            // A square 2 * symbolSize + 1 pixels wide, so its centre pixel is exactly (x, y).
            g.fillRect(x - symbolSize, y - symbolSize, 2 * symbolSize + 1, 2 * symbolSize + 1);
            if (drawLines && i > 0)
                g.drawLine(canvas.toScreenX(xs[i - 1]), canvas.toScreenY(ys[i - 1]), x, y);
        }
    }

    @Override
    public void paint(Graphics2D g, PlotCanvas canvas)
    {
        if (manager == null)
        {
            paintPoints(g, canvas);
            return;
        }
        try
        {
            // The aperture is taken as a diameter: an aperture of 100 gives a 50-unit radius.
            double radius = 0.5 * manager.getAperture();
            g.setColor(color);
            for (double[] centre : manager.centres())
            {
                int x = canvas.toScreenX(centre[0]);
                int y = canvas.toScreenY(centre[1]);
                g.drawLine(x - symbolSize, y, x + symbolSize, y);
                g.drawLine(x, y - symbolSize, x, y + symbolSize);
                int left = canvas.toScreenX(centre[0] - radius), right = canvas.toScreenX(centre[0] + radius);
                // Taking the min and max of the two screen ys keeps the oval's height positive
                // whichever way the canvas maps world y.
                int top = Math.min(canvas.toScreenY(centre[1] + radius), canvas.toScreenY(centre[1] - radius));
                int bottom = Math.max(canvas.toScreenY(centre[1] + radius), canvas.toScreenY(centre[1] - radius));
                g.drawOval(left, top, right - left, bottom - top);
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /// \return the extent of the gathers' circles
    @Override
    public double[] extent()
    {
        // In point mode the extent is the bounding box of the points, with no circles.
        if (manager == null)
        {
            if (xs.length == 0)
                return null;
            // Seeded with opposite extremes so the first value sets each bound.
            double[] e = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
            for (int i = 0; i < xs.length; i++)
            {
                e[0] = Math.min(e[0], xs[i]);
                e[1] = Math.max(e[1], xs[i]);
                e[2] = Math.min(e[2], ys[i]);
                e[3] = Math.max(e[3], ys[i]);
            }
            return e;
        }
        try
        {
            ArrayList<double[]> centres = manager.centres();
            if (centres.isEmpty())
                return null;
            double radius = 0.5 * manager.getAperture();
            double[] e = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
            for (double[] c : centres)
            {
                // Each circle widens the box by its radius: a centre at (500, 200) with aperture
                // 100 spans x 450 to 550 and y 150 to 250.
                e[0] = Math.min(e[0], c[0] - radius);
                e[1] = Math.max(e[1], c[0] + radius);
                e[2] = Math.min(e[2], c[1] - radius);
                e[3] = Math.max(e[3], c[1] + radius);
            }
            return e;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return null;
        }
    }
}
