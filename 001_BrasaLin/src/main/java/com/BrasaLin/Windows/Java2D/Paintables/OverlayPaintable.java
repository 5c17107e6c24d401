/*
 * Paints, in this order, a round-step grid, the source and receiver positions of the current
 * ensemble, an optional box around them, and a cross at the mouse pixel. All its state is in
 * public fields that the owning view sets before a repaint. The grid and the positions are placed
 * through the canvas's world-to-screen mapping, while the mouse cross is given directly in pixels.
 * A failure while reading the ensemble is reported to ExceptionMonitor, and the rest of that
 * paint, including the cross, is skipped.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.BrasaLin.Windows.Java2D.PaintableLayer;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.Graphics2D;

/// \brief What a map view draws over its layers: a grid, the shown ensemble's sources and receivers (its own location,
/// the shot's or the receiver's by the plane, drawn larger), the box around them, and a cross at the mouse position
public class OverlayPaintable extends PaintableLayer
{
    /// The ensemble shown, and the plane it was gathered in
    public Ensemble ensemble = null;
    public PickPlaneEnum plane = PickPlaneEnum.Shot;
    /// The header names (in the Source and Receiver groups) of the map's x and y
    public String xColumn = null;
    public String yColumn = null;
    /// The pixel of the mouse position (row: y, column: x); none when negative
    public int mouseRow = -9999;
    public int mouseColumn = -9999;
    public boolean gridVisible = true;
    public boolean outlineVisible = false;
    public boolean highlightEnabled = true;

    public Color gridColor = new Color(220, 220, 220);
    public Color highlightColor = Color.red;

    @Override
    public void paint(Graphics2D g, PlotCanvas canvas)
    {
        try
        {
            if (gridVisible)
                paintGrid(g, canvas);
            if (ensemble != null && highlightEnabled)
                paintEnsemble(g, canvas);
            // The cross reaches 6 pixels each way from the mouse pixel.
            if (mouseRow >= 0 && mouseColumn >= 0)
            {
                g.setColor(Color.black);
                g.drawLine(mouseColumn - 6, mouseRow, mouseColumn + 6, mouseRow);
                g.drawLine(mouseColumn, mouseRow - 6, mouseColumn, mouseRow + 6);
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /// \brief Lines at a round step, about ten across the canvas
    protected void paintGrid(Graphics2D g, PlotCanvas canvas)
    {
        g.setColor(gridColor);
        // World bounds of the visible area: the left and right edges give x, and the bottom
        // (height) and top (0) rows give y.
        double x0 = canvas.toWorldX(0), x1 = canvas.toWorldX(canvas.getWidth());
        double y0 = canvas.toWorldY(canvas.getHeight()), y1 = canvas.toWorldY(0);
        // About ten lines per axis: a 730-unit width gives 73, which roundStep raises to 100.
        double xStep = roundStep(Math.abs(x1 - x0) / 10), yStep = roundStep(Math.abs(y1 - y0) / 10);
        // Starts at the first multiple of the step not below the visible minimum, so lines fall on
        // round values.
        for (double x = Math.ceil(Math.min(x0, x1) / xStep) * xStep; x <= Math.max(x0, x1); x += xStep)
            g.drawLine(canvas.toScreenX(x), 0, canvas.toScreenX(x), canvas.getHeight());
        for (double y = Math.ceil(Math.min(y0, y1) / yStep) * yStep; y <= Math.max(y0, y1); y += yStep)
            g.drawLine(0, canvas.toScreenY(y), canvas.getWidth(), canvas.toScreenY(y));
    }

    /// \return 1, 2 or 5 times a power of ten, the least not below the step
    protected static double roundStep(double step)
    {
        // Zero, negative and NaN steps all return 1, so the grid loops never run with a step that
        // is not positive.
        if (!(step > 0))
            return 1.0;
        // Worked: a step of 0.37 gives power 0.1, and 5 * 0.1 = 0.5 is the first of 1, 2 and 5
        // times it to reach 0.37; a step of 73 gives power 10, and 100 comes from the final line.
        double power = Math.pow(10, Math.floor(Math.log10(step)));
        for (double f : new double[] { 1, 2, 5 })
            if (f * power >= step)
                return f * power;
        return 10 * power;
    }

    protected void paintEnsemble(Graphics2D g, PlotCanvas canvas) throws Exception
    {
        EnsembleHeaderDictionary dictionary = ensemble.dictionary();
        // { min x, max x, min y, max y } over every position drawn in both groups; the sentinels
        // stay crossed when nothing is drawn.
        double[] box = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
        g.setColor(highlightColor);
        for (String group : new String[] { Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.GROUP_RECEIVER })
        {
            // A group is skipped unless it holds both the x and the y header.
            if (!dictionary.containsEntry(group, xColumn) || !dictionary.containsEntry(group, yColumn))
                continue;
            int xIndex = dictionary.getEntryIndex(group, xColumn), yIndex = dictionary.getEntryIndex(group, yColumn);
            // The group matching the plane is the ensemble's own location: the Receiver plane
            // means receivers and any other plane means sources; own positions get half-size 5,
            // the others 2.
            boolean own = group.equals(plane == PickPlaneEnum.Receiver ? Tools_Ensemble.GROUP_RECEIVER : Tools_Ensemble.GROUP_SOURCE);
            int s = own ? 5 : 2;
            for (int t = 0; t < ensemble.traceCount(); t++)
            {
                double x = ensemble.trace(t).header().getDouble(xIndex), y = ensemble.trace(t).header().getDouble(yIndex);
                box[0] = Math.min(box[0], x);
                box[1] = Math.max(box[1], x);
                box[2] = Math.min(box[2], y);
                box[3] = Math.max(box[3], y);
                int px = canvas.toScreenX(x), py = canvas.toScreenY(y);
                g.fillOval(px - s, py - s, 2 * s, 2 * s);
            }
        }
        // box[0] <= box[1] holds only once at least one position has been added.
        if (outlineVisible && box[0] <= box[1])
        {
            int left = canvas.toScreenX(box[0]), right = canvas.toScreenX(box[1]);
            int top = Math.min(canvas.toScreenY(box[2]), canvas.toScreenY(box[3])), bottom = Math.max(canvas.toScreenY(box[2]), canvas.toScreenY(box[3]));
            g.drawRect(left, top, right - left, bottom - top);
        }
    }
}
