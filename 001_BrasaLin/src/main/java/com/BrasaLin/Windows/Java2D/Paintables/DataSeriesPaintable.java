/*
 * Turns the rows of a table into world points and draws them on a PlotCanvas, each as a symbol.
 * points() reads x and y from the named columns, or takes the row number as x after setColumnName,
 * every time paint or extent runs, so a changed table or column name shows at the next repaint. An
 * optional key column sets each point's colour, label and symbol size. paint stores the pixel of
 * every point in screenPoints, which getIndexAt and getNearestIndex then search, so picking
 * reflects the last paint. Failures while reading the table go to ExceptionMonitor rather than out
 * of paint or extent.
 */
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
	/**
	 * The line from point i-1 to point i is drawn in point i's colour, just before that point's
	 * symbol.
	 */
	public boolean drawLines = true;
	/**
	 * Half-size in pixels of each symbol; also the base for sizeByRow and for the pick tolerance
	 * in getIndexAt.
	 */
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
		// With rowsOnX no x column is looked up, so -1 here is not a failure; that is why the test
		// below excludes it.
		int xIndex = rowsOnX ? -1 : table.column_indexOfColumn(xColumn);
		int yIndex = table.column_indexOfColumn(yColumn);
		if ((xIndex < 0 && !rowsOnX) || yIndex < 0)
			return new double[0][];
		// One point per table row, in row order, so a point's index equals its row;
		// getNearestIndex relies on this to return rows.
		double[][] points = new double[table.row_count()][];
		for (int r = 0; r < points.length; r++)
			points[r] = new double[] { rowsOnX ? r : table.getDouble(r, xIndex), table.getDouble(r, yIndex) };
		return points;
	}

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas)
	{
		try
		{
			if (!visible)
				return;
			// keys(points.length) returns either no keys or one per point, so keys[i] below is
			// only read under a keys.length > 0 test.
			double[][] points = points();
			double[] keys = keys(points.length);
			// Starts from opposite extremes so the first key sets both bounds; with no keys they
			// are never used.
			double keyMin = Double.MAX_VALUE, keyMax = -Double.MAX_VALUE;
			for (double key : keys)
			{
				keyMin = Math.min(keyMin, key);
				keyMax = Math.max(keyMax, key);
			}
			// Replaced on every visible paint, so picking matches the last drawing; an invisible
			// layer returns above and keeps the previous pixels.
			screenPoints = new int[points.length][];
			g.setColor(symbolColor);
			g.setStroke(new BasicStroke(1f));
			for (int i = 0; i < points.length; i++)
			{
				int x = canvas.toScreenX(points[i][0]);
				int y = canvas.toScreenY(points[i][1]);
				screenPoints[i] = new int[] { x, y };
				if (colorByKey && keys.length > 0)
					g.setColor(keyColor(keys[i], keyMin, keyMax));
				// The label sits up and to the right of the symbol, two pixels clear of it.
				if (showNames && keys.length > 0)
					g.drawString(keyName(keys[i]), x + symbolSize + 2, y - symbolSize - 2);
				if (drawLines && i > 0)
					g.drawLine(canvas.toScreenX(points[i - 1][0]), canvas.toScreenY(points[i - 1][1]), x, y);
				// With sizeByRow the half-size grows linearly with the key: for symbolSize 3 the
				// least key gives 3, a key half-way gives 3 * 2 = 6 and the greatest gives 3 * 3 =
				// 9. When all keys are equal the spread is zero and symbolSize is used instead of
				// dividing by it.
				drawSymbol(g, symbol, x, y, sizeByRow && keys.length > 0 && keyMax > keyMin ? (int) Math.round(symbolSize * (1 + 2 * (keys[i] - keyMin) / (keyMax - keyMin))) : symbolSize);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/// Whether each point's symbol grows with its value in the key column, from symbolSize at the least to three times
	/// that at the most (used by the GLI dialog)
	public boolean sizeByRow = false;

	// Members that the map view (PickingWidget) calls

	/// Whether each point takes its colour from its value in the key column (blue for the least to red for the most)
	public boolean colorByKey = false;
	/// Whether each point is labelled with its value in the key column
	public boolean showNames = false;
	/// Set by the owner: the table holds only the rows that its filter lets through
	public boolean filtered = false;

	/**
	 * The column whose values feed colorByKey, showNames and sizeByRow; a null or absent column
	 * gives no keys.
	 */
	protected String keyColumn = null;
	/// Where the points were drawn last, in pixels
	protected int[][] screenPoints = new int[0][];

	public void setKeyColumn(String name)
	{
		keyColumn = name;
	}

	/// \brief Drop the table, its columns and the points drawn
	public void clear()
	{
		table = null;
		xColumn = null;
		yColumn = null;
		keyColumn = null;
		screenPoints = new int[0][];
	}

	/// \return the row of the point drawn nearest the pixel (row, column), within its symbol and two pixels;
	/// -1 when no point was drawn there
	public int getIndexAt(int row, int column)
	{
		int nearest = getNearestIndex(row, column);
		// The hit test is square: a point counts when both pixel offsets are within symbolSize +
		// 2, e.g. 5 pixels at the default size, while the nearest point itself is chosen by
		// straight-line distance.
		if (nearest < 0 || Math.max(Math.abs(screenPoints[nearest][0] - column), Math.abs(screenPoints[nearest][1] - row)) > symbolSize + 2)
			return -1;
		return nearest;
	}

	/// \return the row of the point drawn nearest the pixel (row, column); -1 when no point was drawn
	public int getNearestIndex(int row, int column)
	{
		int nearest = -1;
		double best = Double.MAX_VALUE;
		for (int i = 0; i < screenPoints.length; i++)
		{
			// Ties keep the lower index, because only a strictly smaller distance replaces the
			// best.
			double distance = Math.hypot(screenPoints[i][0] - column, screenPoints[i][1] - row);
			if (distance < best)
			{
				best = distance;
				nearest = i;
			}
		}
		return nearest;
	}

	/// \return the rows' values in the key column; none when there is no key column
	protected double[] keys(int count) throws Exception
	{
		// A missing table is treated like a missing column: no keys.
		int keyIndex = table == null ? -1 : table.column_indexOfColumn(keyColumn);
		if (keyIndex < 0)
			return new double[0];
		double[] keys = new double[count];
		// Reads one key per point; count is expected not to exceed the table's rows, which holds
		// when it comes from points().
		for (int r = 0; r < count; r++)
			keys[r] = table.getDouble(r, keyIndex);
		return keys;
	}

	protected static Color keyColor(double key, double min, double max)
	{
		// f runs from 0 to 1 over the key range and maps hue 0.667 (blue) down to 0 (red); e.g.
		// min 0, max 10, key 5 gives hue 0.333, green. Equal min and max give blue.
		float f = max > min ? (float) ((key - min) / (max - min)) : 0f;
		return Color.getHSBColor(0.667f * (1f - f), 1f, 0.9f);
	}

	protected static String keyName(double key)
	{
		// Whole values print without a decimal part, e.g. 3.0 as 3; others with four significant
		// digits, e.g. 3.14159 as 3.142.
		return key == Math.rint(key) ? Long.toString((long) key) : String.format("%.4g", key);
	}

	@Override
	public double[] extent()
	{
		try
		{
			double[][] points = points();
			if (points.length == 0)
				return null;
			// Returns { min x, max x, min y, max y }, seeded from the first point so no sentinel
			// can reach the result.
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

	/// \brief Draw a point symbol of half-size s centred on the pixel (x, y)
	public static void drawSymbol(Graphics2D g, Java2D_PointSymbol symbol, int x, int y, int s)
	{
		// Square symbols span 2s pixels per side from (x - s, y - s); any symbol not listed falls
		// through to a filled circle in the same box.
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

	// Members that the uphole panel calls

	/// Whether a grid (in gridColor) and a raster are drawn under the points; the layer draws neither, so the
	/// settings are only kept
	public boolean useGrid = false;
	public Color gridColor = Color.lightGray;
	public boolean useRaster = false;

	/// \brief Start the layer anew: no table or columns, nothing drawn yet
	public void initialize()
	{
		// The same reset as clear.
		table = null;
		xColumn = null;
		yColumn = null;
		keyColumn = null;
		screenPoints = new int[0][];
	}

	// Members that the query chart (QueryChartPanel) calls

	/// Whether the layer draws its points
	public boolean visible = true;
	/// The table the rows were queried from, and whether x is the row number (a single column drawn by setColumnName)
	protected String tableName = null;
	/**
	 * Set to true only by setColumnName; clear and initialize leave it as it is.
	 */
	protected boolean rowsOnX = false;

	public void setTableName(String name)
	{
		tableName = name;
	}

	/// \brief Draw this column's values against the row number
	public void setColumnName(String name)
	{
		yColumn = name;
		// From here on points ignores xColumn and uses each row's index as x.
		rowsOnX = true;
	}
}
