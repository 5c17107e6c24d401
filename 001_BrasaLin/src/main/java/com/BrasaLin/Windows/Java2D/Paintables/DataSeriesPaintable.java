package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Windows.Java2D.PaintableLayer;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

/// \brief The rows of a table drawn as points at the values of its x and y columns, each a symbol, optionally joined by lines
public class DataSeriesPaintable extends PaintableLayer
{
	public boolean drawLines = true;
	public int symbolSize = 3;
	public Color symbolColor = Color.blue;
	public Java2D_PointSymbol symbol = Java2D_PointSymbol.FilledSquare;

	protected Table_Abstract table = null;
	protected String xColumn = null;
	protected String yColumn = null;

	public void setTable(Table_Abstract table)
	{
		this.table = table;
	}

	public void setXColumn(String name)
	{
		xColumn = name;
	}

	public void setYColumn(String name)
	{
		yColumn = name;
	}

	/// \return the points (x, y) of the rows; none when there is no table or it lacks a column
	protected double[][] points() throws Exception
	{
		if (table == null)
			return new double[0][];
		int xIndex = table.column_indexOfColumn(xColumn);
		int yIndex = table.column_indexOfColumn(yColumn);
		if (xIndex < 0 || yIndex < 0)
			return new double[0][];
		double[][] points = new double[table.row_count()][];
		for (int r = 0; r < points.length; r++)
			points[r] = new double[] { table.getDouble(r, xIndex), table.getDouble(r, yIndex) };
		return points;
	}

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas)
	{
		try
		{
			double[][] points = points();
			g.setColor(symbolColor);
			g.setStroke(new BasicStroke(1f));
			for (int i = 0; i < points.length; i++)
			{
				int x = canvas.toScreenX(points[i][0]);
				int y = canvas.toScreenY(points[i][1]);
				if (drawLines && i > 0)
					g.drawLine(canvas.toScreenX(points[i - 1][0]), canvas.toScreenY(points[i - 1][1]), x, y);
				int s = symbolSize;
				switch (symbol)
				{
				case X:
					g.drawLine(x - s, y - s, x + s, y + s);
					g.drawLine(x - s, y + s, x + s, y - s);
					break;
				case Plus:
					g.drawLine(x - s, y, x + s, y);
					g.drawLine(x, y - s, x, y + s);
					break;
				case HollowSquare:
					g.drawRect(x - s, y - s, 2 * s, 2 * s);
					break;
				case FilledSquare:
					g.fillRect(x - s, y - s, 2 * s, 2 * s);
					break;
				default:
					g.fillOval(x - s, y - s, 2 * s, 2 * s);
					break;
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public double[] extent()
	{
		try
		{
			double[][] points = points();
			if (points.length == 0)
				return null;
			double[] e = { points[0][0], points[0][0], points[0][1], points[0][1] };
			for (double[] p : points)
			{
				e[0] = Math.min(e[0], p[0]);
				e[1] = Math.max(e[1], p[0]);
				e[2] = Math.min(e[2], p[1]);
				e[3] = Math.max(e[3], p[1]);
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
