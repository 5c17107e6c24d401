/*
 * Draws grid lines over the canvas's visible world range, read back from the canvas's
 * pixel-to-world maps on every paint. The spacing comes from OverlayPaintable.roundStep on a tenth
 * of the span, separately for x and y, and lines start at the first multiple of the step inside
 * the range. Text is drawn after the lines in textColor, so the legend and page number sit on top
 * of the grid.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Windows.Java2D.PaintableLayer;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics2D;

/// \brief A chart's background layer: grid lines at a round spacing across the plot (horizontal, vertical or both),
/// optionally a key of the spacing and the number of the pane within its stack
public class ChartSpacer extends PaintableLayer
{
    /// Draw the lines of constant y (horizontal) and of constant x (vertical)
    public boolean horizontal = true;
    public boolean vertical = true;
    /// Write the grid spacing in the plot's upper left corner
    public boolean drawLegend = false;
    /// Write the pane's number (1-based) among the panes of its parent in the upper right corner
    public boolean drawPageNumber = false;

    public Color lineColor = new Color(225, 225, 225);
    public Color textColor = Color.darkGray;

    @Override
    public void paint(Graphics2D g, PlotCanvas canvas)
    {
        // The edges are taken from the canvas at paint time, so the grid follows whatever range
        // the canvas shows.
        double x0 = canvas.toWorldX(0), x1 = canvas.toWorldX(canvas.getWidth());
        // Bottom and top are read this way round, but the loops use min and max, so the grid comes
        // out the same for normal and inverted axes.
        double y0 = canvas.toWorldY(canvas.getHeight()), y1 = canvas.toWorldY(0);
        double xStep = spacing(x0, x1), yStep = spacing(y0, y1);
        g.setColor(lineColor);
        // Lines start at the first multiple of the step at or above the lower edge: with step 100
        // over 130..730 they fall at 200 through 700.
        if (vertical)
            for (double x = Math.ceil(Math.min(x0, x1) / xStep) * xStep; x <= Math.max(x0, x1); x += xStep)
                g.drawLine(canvas.toScreenX(x), 0, canvas.toScreenX(x), canvas.getHeight());
        if (horizontal)
            for (double y = Math.ceil(Math.min(y0, y1) / yStep) * yStep; y <= Math.max(y0, y1); y += yStep)
                g.drawLine(0, canvas.toScreenY(y), canvas.getWidth(), canvas.toScreenY(y));
        g.setColor(textColor);
        // %.4g keeps four significant digits, so a step of 0.002 prints as 0.002000.
        if (drawLegend)
            g.drawString(String.format("dx %.4g  dy %.4g", xStep, yStep), 4, 14);
        // Drawn 30 pixels in from the right edge, on the same baseline as the legend.
        if (drawPageNumber)
            g.drawString(String.valueOf(pageNumber(canvas)), canvas.getWidth() - 30, 14);
    }

    /// \return the spacing of the grid over the range a..b: 1, 2 or 5 times a power of ten, about ten lines across
    public static double spacing(double a, double b)
    {
        // A visible span of 0..730 asks roundStep for a step near 73; abs makes the order of a and
        // b irrelevant.
        return OverlayPaintable.roundStep(Math.abs(b - a) / 10);
    }

    /// \return the canvas's 1-based place among the plot canvases of its parent; 1 when it stands alone
    public static int pageNumber(PlotCanvas canvas)
    {
        Container parent = canvas.getParent();
        if (parent == null)
            return 1;
        // Counts only PlotCanvas children up to and including this one: in a parent holding a
        // label and two canvases, the second canvas is page 2.
        int n = 0;
        for (int i = 0; i < parent.getComponentCount(); i++)
        {
            if (parent.getComponent(i) instanceof PlotCanvas)
                n++;
            if (parent.getComponent(i) == canvas)
                return n;
        }
        // Reached only when the canvas is not among its parent's children.
        return 1;
    }
}
