/*
 * Holds a columns-by-rows array of float velocities for a vertical section and draws each cell as
 * a rectangle coloured on a blue-to-red scale. TomographyModel.createGrid sizes it, and fillGrid
 * writes the cells and length. Column i sits at i / (columns − 1) of length and row j at
 * elevation(j); paint and extent both derive cell sizes from these two facts, so length must be
 * set before drawing.
 */
package com.BrasaLin.Refraction.Tomography;

import com.BrasaLin.Windows.Java2D.PaintableLayer;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.Graphics2D;

/// \brief A vertical section through a tomography model: cells by distance along a line (x) and elevation (y), each
/// holding a velocity (NaN where the model has none), drawn in colour from the scale's minimum (blue) to its maximum (red)
public class TomographyGrid extends PaintableLayer
{
	/// Cells: columns along the line, rows down from the top elevation
	public final int columns;
	public final int rows;
	/// Elevation of the first row and the elevation step between rows
	public final double top;
	public final double rowSpacing;
	/// Length of the line the columns span (set when the grid is filled)
	public double length = 0.0;
	protected final float[][] values;
	protected float minValue = 0.0F;
	protected float maxValue = 1.0F;

	/// \brief A section of columns by rows cells, every cell empty (NaN)
	public TomographyGrid(int columns, int rows, double top, double rowSpacing)
	{
		// There is at least one column and one row, so the array and extent always have a cell.
		this.columns = Math.max(1, columns);
		this.rows = Math.max(1, rows);
		this.top = top;
		this.rowSpacing = rowSpacing;
		values = new float[this.columns][this.rows];
		for (float[] column : values)
			java.util.Arrays.fill(column, Float.NaN);
	}

	/// \return the velocity of a cell, NaN where empty
	public float getValue(int column, int row)
	{
		return values[column][row];
	}

	public void setValue(int column, int row, float value)
	{
		values[column][row] = value;
	}

	/// \return the elevation of a row
	public double elevation(int row)
	{
		return top - row * rowSpacing;
	}

	/// \brief Set the bottom of the colour scale
	public void setMinValue(float value)
	{
		minValue = value;
	}

	/// \brief Set the top of the colour scale; the scale is ordered and spans at least minimumRange
	public void setMaxValue(float value, float minimumRange)
	{
		float low = Math.min(minValue, value);
		float high = Math.max(minValue, value);
		minValue = low;
		// Example: minValue 2000, value 2050 and minimumRange 500 give a scale of 2000 to 2500; a
		// value below minValue swaps the ends instead.
		maxValue = Math.max(high, low + minimumRange);
	}

	public float getMinValue()
	{
		return minValue;
	}

	public float getMaxValue()
	{
		return maxValue;
	}

	/// \return the colour of a velocity on the scale: blue at its minimum to red at its maximum
	public Color colorOf(float value)
	{
		// On a 1000 to 3000 scale, 2000 gives level 0.5 and a hue of about 0.34 (green). Values
		// past either end take the end colour, and a zero-width scale draws mid-scale.
		float level = maxValue > minValue ? (value - minValue) / (maxValue - minValue) : 0.5F;
		level = Math.max(0.0F, Math.min(1.0F, level));
		return Color.getHSBColor(0.67F * (1.0F - level), 1.0F, 1.0F);
	}

	/// \brief Draw the cells that hold a velocity
	@Override
	public void paint(Graphics2D g, PlotCanvas canvas)
	{
		double columnWidth = columns > 1 ? length / (columns - 1) : length;
		for (int i = 0; i < columns; i++)
		{
			// Cells are centred on the sample points, so the first and last columns reach half a
			// cell past 0 and past length.
			double x0 = (i - 0.5) * columnWidth;
			int sx0 = canvas.toScreenX(x0);
			int sx1 = canvas.toScreenX(x0 + columnWidth);
			for (int j = 0; j < rows; j++)
			{
				if (Float.isNaN(values[i][j]))
					continue;
				int sy0 = canvas.toScreenY(elevation(j) + 0.5 * rowSpacing);
				int sy1 = canvas.toScreenY(elevation(j) - 0.5 * rowSpacing);
				g.setColor(colorOf(values[i][j]));
				// Min and abs allow for a screen y that grows downward; the extra pixel keeps
				// rounded neighbouring cells from leaving gaps.
				g.fillRect(Math.min(sx0, sx1), Math.min(sy0, sy1), Math.abs(sx1 - sx0) + 1, Math.abs(sy1 - sy0) + 1);
			}
		}
	}

	@Override
	public double[] extent()
	{
		double columnWidth = columns > 1 ? length / (columns - 1) : length;
		// These are the edges of the outer cells: x from half a column before 0 to half past
		// length, and y from half a row below the last row to half a row above top.
		return new double[] { -0.5 * columnWidth, length + 0.5 * columnWidth, elevation(rows - 1) - 0.5 * rowSpacing, top + 0.5 * rowSpacing };
	}
}
