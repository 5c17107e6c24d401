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

    protected final SparseCmpGatherManager manager;

    public GatherPainter(SparseCmpGatherManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void paint(Graphics2D g, PlotCanvas canvas)
    {
        try
        {
            double radius = 0.5 * manager.getAperture();
            g.setColor(color);
            for (double[] centre : manager.centres())
            {
                int x = canvas.toScreenX(centre[0]);
                int y = canvas.toScreenY(centre[1]);
                g.drawLine(x - symbolSize, y, x + symbolSize, y);
                g.drawLine(x, y - symbolSize, x, y + symbolSize);
                int left = canvas.toScreenX(centre[0] - radius), right = canvas.toScreenX(centre[0] + radius);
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
        try
        {
            ArrayList<double[]> centres = manager.centres();
            if (centres.isEmpty())
                return null;
            double radius = 0.5 * manager.getAperture();
            double[] e = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
            for (double[] c : centres)
            {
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
