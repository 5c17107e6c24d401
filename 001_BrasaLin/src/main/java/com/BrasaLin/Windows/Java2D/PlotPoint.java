/*
 * A single-point layer. paint maps (x, y) through the canvas and draws the chosen symbol in its
 * colour and size with DataSeriesPaintable's symbol drawing, and extent reports the point so
 * resetView takes it into the fitted range.
 */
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
        g.setColor(color);
        com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable.drawSymbol(g, symbol, canvas.toScreenX(x), canvas.toScreenY(y), size);
    }

    @Override
    public double[] extent()
    {
        // A box of zero size; on a canvas holding only this layer, resetView widens it by one
        // unit, so a point at (3, 7) is shown over 3..4 by 7..8.
        return new double[] { x, x, y, y };
    }
}
