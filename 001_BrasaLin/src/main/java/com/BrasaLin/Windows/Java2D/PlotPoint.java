package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;

import java.awt.Color;
import java.awt.Graphics2D;

/// \brief One point drawn on a plot canvas as a symbol, at world (x, y)
public class PlotPoint extends PaintableLayer
{
    public double x = 0.0;
    public double y = 0.0;
    public Color color = Color.red;
    public int size = 4;
    public Java2D_PointSymbol symbol = Java2D_PointSymbol.X;

    public PlotPoint()
    {
    }

    public PlotPoint(double x, double y)
    {
        this.x = x;
        this.y = y;
    }

    @Override
    public void paint(Graphics2D g, PlotCanvas canvas)
    {
        int px = canvas.toScreenX(x), py = canvas.toScreenY(y), s = size;
        g.setColor(color);
        switch (symbol)
        {
        case X:
            g.drawLine(px - s, py - s, px + s, py + s);
            g.drawLine(px - s, py + s, px + s, py - s);
            break;
        case Plus:
            g.drawLine(px - s, py, px + s, py);
            g.drawLine(px, py - s, px, py + s);
            break;
        case HollowSquare:
            g.drawRect(px - s, py - s, 2 * s, 2 * s);
            break;
        case FilledSquare:
            g.fillRect(px - s, py - s, 2 * s, 2 * s);
            break;
        default:
            g.fillOval(px - s, py - s, 2 * s, 2 * s);
            break;
        }
    }

    @Override
    public double[] extent()
    {
        return new double[] { x, x, y, y };
    }
}
