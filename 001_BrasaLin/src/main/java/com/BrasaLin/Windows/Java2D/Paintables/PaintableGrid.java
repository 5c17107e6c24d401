/*
 * Holds a dense grid of float values and paints it as grey rectangles on a PlotCanvas, scaled
 * between the grid's own least and greatest values at every paint. Row r takes world x from r to r
 * + 1, and column c the time from firstTime + c * timeStep to one step later, so extent reports
 * exactly that box.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Windows.Java2D.PaintableLayer;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.Graphics2D;

/// \brief A grid of values (one column of samples per trace position) drawn as grey cells, x the trace index, y the time
public class PaintableGrid extends PaintableLayer
{
    protected final int rowCount;
    protected final int columnCount;
    /**
     * Row-major: (row, column) is stored at row * columnCount + column, e.g. (2, 5) at 205 with
     * 100 columns.
     */
    protected final float[] values;
    protected double firstTime = 0.0;
    protected double timeStep = 1.0;

    /// \brief A grid of rowCount traces of columnCount samples each, all 0
    public PaintableGrid(int rowCount, int columnCount)
    {
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        values = new float[rowCount * columnCount];
    }

    public void setValue(int row, int column, float value)
    {
        // row must be below rowCount and column below columnCount for the value to land in its own
        // cell.
        values[row * columnCount + column] = value;
    }

    /// \brief The time of the first sample and the time between samples
    public void setTimeAxis(double first, double step)
    {
        firstTime = first;
        timeStep = step;
    }

    @Override
    public double[] extent()
    {
        return new double[] { 0.0, rowCount, firstTime, firstTime + columnCount * timeStep };
    }

    /// \brief Each cell grey from black (the smallest value) to white (the largest)
    @Override
    public void paint(Graphics2D g, PlotCanvas canvas)
    {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (float v : values)
        {
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        // When all values are equal the span is 1, so every cell is black (level 0) rather than
        // dividing by zero.
        float span = max > min ? max - min : 1f;
        for (int r = 0; r < rowCount; r++)
        {
            int x0 = canvas.toScreenX(r);
            int x1 = canvas.toScreenX(r + 1);
            for (int c = 0; c < columnCount; c++)
            {
                int y0 = canvas.toScreenY(firstTime + c * timeStep);
                int y1 = canvas.toScreenY(firstTime + (c + 1) * timeStep);
                // e.g. min -1, max 3, value 1: 255 * 2 / 4 = 127.5, rounded to 128.
                int level = Math.round(255f * (values[r * columnCount + c] - min) / span);
                g.setColor(new Color(level, level, level));
                // The min and abs keep the rectangle valid whichever way the canvas maps y, and
                // cells never shrink below one pixel.
                g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.max(1, Math.abs(x1 - x0)), Math.max(1, Math.abs(y1 - y0)));
            }
        }
    }
}
