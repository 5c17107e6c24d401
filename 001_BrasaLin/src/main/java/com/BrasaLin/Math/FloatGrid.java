/*
 * Paints a regular grid of float values as coloured cells on a plot canvas and reports its world
 * extent. valueRange finds the finite range, colorOf maps a value into it, and paint walks every
 * finite cell, turning its edges into screen coordinates. Columns may differ in length or be null.
 * Null columns and NaN or infinite values are skipped in the range, the painting and, for null
 * columns, the extent.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.PaintableLayer;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.Graphics2D;

/// \brief A regular grid of float values (values[column][row]) placed by an origin and a spacing, painted as coloured cells
public class FloatGrid extends PaintableLayer
{
    protected final float[][] values;

    protected double originX = 0.0, originY = 0.0;
    protected double spacingX = 1.0, spacingY = 1.0;

    /// \param values the grid's values, values[column][row]: column along x, row along y
    public FloatGrid(float[][] values)
    {
        // The array is kept by reference, so changes the caller makes later appear at the next
        // paint.
        this.values = values;
    }

    /// \brief World position of cell (0, 0)'s centre
    public void setOrigin(double x, double y)
    {
        originX = x;
        originY = y;
    }

    /// \brief World distance between neighbouring cells along x and y
    public void setSpacing(double dx, double dy)
    {
        spacingX = dx;
        spacingY = dy;
    }

    /// \return the smallest and largest finite value of the grid; null when it has none
    public float[] valueRange()
    {
        // min starts above every finite value and max below, so with no finite value min stays
        // greater than max and the method returns null.
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (float[] column : values)
        {
            if (column == null)
                continue;
            for (float v : column)
            {
                if (Float.isNaN(v) || Float.isInfinite(v))
                    continue;
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
        }
        return min > max ? null : new float[] { min, max };
    }

    /// \return the colour of value v on a blue-white-red scale from min to max
    public static Color colorOf(float v, float min, float max)
    {
        // When max equals min, t is 0.5, which is white.
        double t = max > min ? (v - min) / (double) (max - min) : 0.5;
        t = Math.max(0.0, Math.min(1.0, t));
        // v = 25 with min 0 and max 100 gives t 0.25 and c = round(127.5) = 128, a light blue
        // (128, 128, 255). t = 0.5 gives 255 in either branch.
        if (t < 0.5)
        {
            int c = (int) Math.round(255 * 2.0 * t);
            return new Color(c, c, 255);
        }
        int c = (int) Math.round(255 * 2.0 * (1.0 - t));
        return new Color(255, c, c);
    }

    @Override
    public void paint(Graphics2D g, PlotCanvas canvas)
    {
        try
        {
            float[] range = valueRange();
            if (range == null)
                return;
            for (int i = 0; i < values.length; ++i)
            {
                if (values[i] == null)
                    continue;
                // Column i sits at originX + i spacingX, and its edges lie half a spacing to each
                // side.
                double x = originX + i * spacingX;
                int x0 = canvas.toScreenX(x - 0.5 * spacingX), x1 = canvas.toScreenX(x + 0.5 * spacingX);
                for (int j = 0; j < values[i].length; ++j)
                {
                    float v = values[i][j];
                    if (Float.isNaN(v) || Float.isInfinite(v))
                        continue;
                    double y = originY + j * spacingY;
                    int y0 = canvas.toScreenY(y - 0.5 * spacingY), y1 = canvas.toScreenY(y + 0.5 * spacingY);
                    g.setColor(colorOf(v, range[0], range[1]));
                    // min and abs give a positive size even when the canvas flips y or a spacing
                    // is negative. The +1 closes gaps that rounding leaves between neighbouring
                    // cells.
                    g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0) + 1, Math.abs(y1 - y0) + 1);
                }
            }
        }
        catch (Exception ex)
        {
            // A failure while painting goes to ExceptionMonitor instead of leaving paint.
            ExceptionMonitor.add(ex);
        }
    }

    /// \return the extent of the cells: x min, x max, y min, y max; null for an empty grid
    @Override
    public double[] extent()
    {
        // rows is the longest column, so ragged columns still get their full extent.
        int rows = 0;
        for (float[] column : values)
            if (column != null)
                rows = Math.max(rows, column.length);
        if (values.length == 0 || rows == 0)
            return null;
        // For example, three columns at spacing 10 from origin 0 span x from -5 to 25.
        double xa = originX - 0.5 * spacingX, xb = originX + (values.length - 0.5) * spacingX;
        double ya = originY - 0.5 * spacingY, yb = originY + (rows - 0.5) * spacingY;
        return new double[] { Math.min(xa, xb), Math.max(xa, xb), Math.min(ya, yb), Math.max(ya, yb) };
    }
}
