/*
 * Accumulates weighted samples into the bins of a rectangular range of inlines and crosslines,
 * then averages, fills, smooths, clips, saves and paints them. addSample and addPoint add weighted
 * sums into values, secondaryValues and weights. interpolate or finish divides them by the weights
 * and may fill empty bins; only after that do valueAt, smooth and filter see averages. From then
 * on weights marks which bins hold a value, and smoothed and clip go by it. Bin geometry comes
 * from a shared Grid3D_Conversion, which setWorldLocation, xAt and yAt each set and then read
 * back.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.PolygonUsage;
import com.BrasaLin.Windows.Java2D.PaintableLayer;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Shape;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/// \brief The survey's bin grid over a range of inlines and crosslines, holding a value and a second value per bin,
/// with the weight of the samples binned into each; drawn on a map as its bins
public class SurveyGrid extends PaintableLayer
{
	/**
	 * Shared by every geometry call; each call leaves it set to the last location or bin it was
	 * asked for.
	 */
	protected Grid3D_Conversion conversion;
	protected int inlineMin = 0;
	protected int crosslineMin = 0;
	protected int numInline = 0;
	protected int numCrossline = 0;
	/**
	 * Holds weight-times-value sums after addSample and averages after interpolate, indexed by
	 * inline then crossline from the grid's first bin.
	 */
	protected float[][] values = new float[0][0];
	/**
	 * Handled exactly like values, bin for bin, except that filter leaves it untouched.
	 */
	public float[][] secondaryValues = new float[0][0];
	/// Weight of the samples in each bin; a bin with weight holds a value
	protected float[][] weights = new float[0][0];

	/// Bin (from the grid's first inline and crossline) of the location last set by setWorldLocation
	public int inlineBin = 0;
	public int crosslineBin = 0;

	/// Drawing: bins filled in grey by value, and the outline of the grid
	public boolean fillBins = true;
	public boolean drawOutline = false;
	/// Whether the grid is drawn at all (used by the FWI panel's maps)
	public boolean visible = true;

	/// \brief A grid of no bins on that bin layout
	public SurveyGrid(Grid3D_Conversion conversion)
	{
		this(conversion, 0, 0, 0, 0);
	}

	/// \brief The grid that save wrote to the file (used by the stack files)
	public SurveyGrid(String path) throws Exception
	{
		// An empty grid is built first, and then every field, including the placeholder layout, is
		// replaced by the loaded grid's.
		this(new Grid3D_Conversion());
		SurveyGrid saved = load(path);
		conversion = saved.conversion;
		inlineMin = saved.inlineMin;
		crosslineMin = saved.crosslineMin;
		numInline = saved.numInline;
		numCrossline = saved.numCrossline;
		values = saved.values;
		secondaryValues = saved.secondaryValues;
		weights = saved.weights;
	}

	/// Reach in bins within which finish fills the empty bins; 0 fills none (used by the stack files)
	protected int scale = 0;

	public void setScale(int scale)
	{
		this.scale = scale;
	}

	/// \brief Turn the binned sums into averages and fill the empty bins within the scale's reach of bins with samples
	public void finish()
	{
		// scale 0 only averages. A scale of 2 also fills empty bins within 2 bins of a sampled
		// one.
		interpolate((double) scale, scale > 0);
	}

	/// \brief A grid of numInline by numCrossline bins from (inlineMin, crosslineMin) on that bin layout
	public SurveyGrid(Grid3D_Conversion conversion, int inlineMin, int crosslineMin, int numInline, int numCrossline)
	{
		this.conversion = conversion;
		this.inlineMin = inlineMin;
		this.crosslineMin = crosslineMin;
		// Negative counts become 0, which gives 0 by 0 arrays.
		this.numInline = Math.max(0, numInline);
		this.numCrossline = Math.max(0, numCrossline);
		values = new float[this.numInline][this.numCrossline];
		secondaryValues = new float[this.numInline][this.numCrossline];
		weights = new float[this.numInline][this.numCrossline];
	}

	public int numInline()
	{
		return numInline;
	}

	public int numCrossline()
	{
		return numCrossline;
	}

	/// \return the values, by inline then crossline from the grid's first bin
	public float[][] values()
	{
		// The array itself is returned, so writes into it change the grid.
		return values;
	}

	/// \brief Empty every bin: values, second values and weights to 0
	public void clear()
	{
		for (int i = 0; i < numInline; i++)
			for (int j = 0; j < numCrossline; j++)
			{
				values[i][j] = 0.0f;
				secondaryValues[i][j] = 0.0f;
				weights[i][j] = 0.0f;
			}
	}

	/// \brief Set every bin's value
	public void fill(float value)
	{
		// Weights are untouched, so a filled bin without weight still counts as empty for
		// smoothing and clipping.
		for (int i = 0; i < numInline; i++)
			for (int j = 0; j < numCrossline; j++)
				values[i][j] = value;
	}

	/// \brief Set inlineBin and crosslineBin to the bin, from the grid's first, that holds a world location (outside the grid when they are out of range)
	public void setWorldLocation(double x, double y)
	{
		conversion.setWorldLocation(x, y);
		// Subtracting the first inline and crossline turns the layout's absolute numbers into
		// array indices.
		inlineBin = conversion.inline - inlineMin;
		crosslineBin = conversion.crossline - crosslineMin;
	}

	/// \return the world location of the centre of a bin, counted from the grid's first
	public double xAt(int inlineIndex, int crosslineIndex)
	{
		// The index may lie outside the grid; extent and binPolygon ask for the corner one past
		// the last bin.
		conversion.setInlineCrossline(inlineMin + inlineIndex, crosslineMin + crosslineIndex);
		return conversion.x;
	}

	public double yAt(int inlineIndex, int crosslineIndex)
	{
		conversion.setInlineCrossline(inlineMin + inlineIndex, crosslineMin + crosslineIndex);
		return conversion.y;
	}

	/// \return the inline and crossline of the bin that holds a world location
	public int inlineIndex(double x, double y)
	{
		return conversion.inlineIndex(x, y);
	}

	public int crosslineIndex(double x, double y)
	{
		return conversion.crosslineIndex(x, y);
	}

	/// \return the first and last inline and crossline of the grid
	public int inlineMin()
	{
		return inlineMin;
	}

	public int inlineMax()
	{
		// A grid of no inlines gives inlineMin - 1.
		return inlineMin + numInline - 1;
	}

	public int crosslineMin()
	{
		return crosslineMin;
	}

	public int crosslineMax()
	{
		return crosslineMin + numCrossline - 1;
	}

	/// \brief Set the ranges of the grid's inline and crossline numbers, widened by margin bins on each side
	public void getRanges(com.SoldeBex.Shared.Range_Double inlineRange, com.SoldeBex.Shared.Range_Double crosslineRange, int margin)
	{
		// For inlines 100 to 149 and a margin of 2, the range becomes 98 to 151.
		inlineRange.rangeMin = inlineMin() - margin;
		inlineRange.rangeMax = inlineMax() + margin;
		crosslineRange.rangeMin = crosslineMin() - margin;
		crosslineRange.rangeMax = crosslineMax() + margin;
	}

	/// \return the bin layout's inline angle, origin and bin sizes
	public double inlineAngle()
	{
		return conversion.inlineAngle();
	}

	public double originX()
	{
		return conversion.originX();
	}

	public double originY()
	{
		return conversion.originY();
	}

	public double inlineBinSize()
	{
		return conversion.inlineBinSize();
	}

	public double crosslineBinSize()
	{
		return conversion.crosslineBinSize();
	}

	/// \return the world location of the centre of the bin of that inline and crossline
	public double getWorldX(int inline, int crossline)
	{
		return xAt(inline - inlineMin, crossline - crosslineMin);
	}

	public double getWorldY(int inline, int crossline)
	{
		return yAt(inline - inlineMin, crossline - crosslineMin);
	}

	/// \brief Add a weighted sample of a value and a second value to the bin of that inline and crossline; one outside the grid is left out
	public void addSample(int inline, int crossline, float value, float secondary, float weight)
	{
		int i = inline - inlineMin;
		int j = crossline - crosslineMin;
		// Zero and negative weights are ignored, so a bin's weight is positive only if it really
		// got a sample.
		if (i < 0 || j < 0 || i >= numInline || j >= numCrossline || weight <= 0.0f)
			return;
		values[i][j] += weight * value;
		secondaryValues[i][j] += weight * secondary;
		weights[i][j] += weight;
	}

	/// \brief Turn the binned sums into averages; with fillEmpty, give each empty bin the inverse-distance weighted
	/// average of the bins with samples within radius bins of it
	public void interpolate(double radius, boolean fillEmpty)
	{
		// The sampled bins are recorded before filling, so a bin filled in this pass never feeds
		// another empty bin.
		boolean[][] sampled = new boolean[numInline][numCrossline];
		for (int i = 0; i < numInline; i++)
			for (int j = 0; j < numCrossline; j++)
				if (weights[i][j] > 0.0f)
				{
					// This assumes the bins hold the weighted sums that addSample left; dividing
					// turns them into weighted means.
					values[i][j] /= weights[i][j];
					secondaryValues[i][j] /= weights[i][j];
					sampled[i][j] = true;
				}
		if (!fillEmpty)
			return;
		// reach bounds the scan square. With radius 1.5, reach is 2, but a bin at (2, 0), distance
		// 2, is skipped while the diagonal (1, 1) at 1.414 counts.
		int reach = (int) Math.ceil(radius);
		float[][] newWeights = new float[numInline][numCrossline];
		for (int i = 0; i < numInline; i++)
			for (int j = 0; j < numCrossline; j++)
			{
				if (sampled[i][j])
				{
					// Sampled bins keep their weights, filled bins get 1 and bins left empty get
					// 0, so later steps know which bins hold a value.
					newWeights[i][j] = weights[i][j];
					continue;
				}
				double sum = 0.0, secondarySum = 0.0, weightSum = 0.0;
				for (int a = Math.max(0, i - reach); a <= Math.min(numInline - 1, i + reach); a++)
					for (int b = Math.max(0, j - reach); b <= Math.min(numCrossline - 1, j + reach); b++)
					{
						// The centre bin is unsampled and so is skipped, which means distance is
						// never zero for a bin that counts.
						double distance = Math.hypot(a - i, b - j);
						if (!sampled[a][b] || distance > radius)
							continue;
						// Sampled bins at distance 1 with value 4 and at distance 2 with value 10
						// give (4 + 5) / 1.5 = 6.
						sum += values[a][b] / distance;
						secondarySum += secondaryValues[a][b] / distance;
						weightSum += 1.0 / distance;
					}
				if (weightSum > 0.0)
				{
					values[i][j] = (float) (sum / weightSum);
					secondaryValues[i][j] = (float) (secondarySum / weightSum);
					newWeights[i][j] = 1.0f;
				}
			}
		// Weights are replaced only after the loop, so the scan reads the original weights
		// throughout.
		weights = newWeights;
	}

	/// \brief Turn the binned sums into averages and fill each empty bin from the bins with samples within radius bins
	public void interpolate(int radius)
	{
		interpolate((double) radius, true);
	}

	/// \brief Lay out the bins of the grid's range anew, every one empty
	public void initialize()
	{
		// The layout and range stay; all accumulated sums are dropped.
		values = new float[numInline][numCrossline];
		secondaryValues = new float[numInline][numCrossline];
		weights = new float[numInline][numCrossline];
	}

	/// \brief Add a weighted sample of a value to the bin that holds a world location; one outside the grid is left out
	public void addPoint(double x, double y, float value, float weight)
	{
		setWorldLocation(x, y);
		// Adding the first inline and crossline back turns the relative bin into the absolute
		// numbers that addSample expects. The second value gets 0.
		addSample(inlineMin + inlineBin, crosslineMin + crosslineBin, value, 0.0f, weight);
	}

	/// \return the value of the bin that holds a world location; of the nearest bin of the grid's edge for one
	/// outside it, 0 for a grid of no bins
	public float valueAt(double x, double y)
	{
		if (numInline == 0 || numCrossline == 0)
			return 0.0f;
		setWorldLocation(x, y);
		// A location outside the grid is clamped to the nearest edge bin.
		return values[Math.max(0, Math.min(numInline - 1, inlineBin))][Math.max(0, Math.min(numCrossline - 1, crosslineBin))];
	}

	/// \brief Replace each bin that holds a value by the mean of it and its neighbours that hold one, passes times
	public void smooth(int passes)
	{
		for (int pass = 0; pass < passes; pass++)
		{
			// sigma 1 means reach 2 and equal weights, so each pass is a plain mean over up to a 5
			// by 5 square of bins that hold a value.
			values = smoothed(values, 1.0);
			secondaryValues = smoothed(secondaryValues, 1.0);
		}
	}

	/// \brief Smooth the values with a Gaussian of factor bins' width over the bins that hold a value
	public void filter(double factor)
	{
		// The factor's floor keeps the Gaussian's divisor nonzero. A factor of 0.5 gives reach 1,
		// with side weight exp(-2) ≈ 0.135 and diagonal weight exp(-4) ≈ 0.018.
		values = smoothed(values, Math.max(1.0e-3, factor));
	}

	/// \return the array averaged over each bin's neighbours that hold a value, weighted by a Gaussian of width sigma bins
	protected float[][] smoothed(float[][] array, double sigma)
	{
		// reach covers two widths of the Gaussian and is never less than one bin.
		int reach = Math.max(1, (int) Math.ceil(2.0 * sigma));
		float[][] result = new float[numInline][numCrossline];
		for (int i = 0; i < numInline; i++)
			for (int j = 0; j < numCrossline; j++)
			{
				// Empty bins are copied unchanged and never feed a neighbour.
				if (weights[i][j] <= 0.0f)
				{
					result[i][j] = array[i][j];
					continue;
				}
				double sum = 0.0, weightSum = 0.0;
				for (int a = Math.max(0, i - reach); a <= Math.min(numInline - 1, i + reach); a++)
					for (int b = Math.max(0, j - reach); b <= Math.min(numCrossline - 1, j + reach); b++)
					{
						if (weights[a][b] <= 0.0f || Math.max(Math.abs(a - i), Math.abs(b - j)) > reach)
							continue;
						// A sigma of exactly 1 switches to equal weights instead of a Gaussian.
						double w = sigma == 1.0 ? 1.0 : Math.exp(-0.5 * ((a - i) * (a - i) + (b - j) * (b - j)) / (sigma * sigma));
						sum += w * array[a][b];
						weightSum += w;
					}
				// weightSum is at least 1, because the bin itself holds a value and counts with
				// weight 1.
				result[i][j] = (float) (sum / weightSum);
			}
		return result;
	}

	/// \brief Limit the values of the bins that hold one to [min, max]; with a polygon (world coordinates), only the
	/// bins whose centres the usage takes
	public void clip(float min, float max, PolygonUsage usage, Shape polygon)
	{
		for (int i = 0; i < numInline; i++)
			for (int j = 0; j < numCrossline; j++)
			{
				// Bins without weight are left unclipped.
				if (weights[i][j] <= 0.0f)
					continue;
				// usage.takes gets whether the polygon contains the bin's centre and decides
				// whether that bin is clipped.
				if (polygon != null && !usage.takes(polygon.contains(xAt(i, j), yAt(i, j))))
					continue;
				values[i][j] = Math.max(min, Math.min(max, values[i][j]));
			}
	}

	/// \return a grid of the same layout and range holding copies of the arrays
	public SurveyGrid copy()
	{
		// The new layout gets the same origin and bin sizes. The rows are cloned so that the two
		// grids share no array.
		Grid3D_Conversion layout = new Grid3D_Conversion();
		layout.originX = conversion.originX;
		layout.originY = conversion.originY;
		layout.setBinSize(conversion.inlineBinSize, conversion.crosslineBinSize);
		SurveyGrid grid = new SurveyGrid(layout, inlineMin, crosslineMin, numInline, numCrossline);
		for (int i = 0; i < numInline; i++)
		{
			grid.values[i] = values[i].clone();
			grid.secondaryValues[i] = secondaryValues[i].clone();
			grid.weights[i] = weights[i].clone();
		}
		return grid;
	}

	/// \brief Write the grid to a file: its bin layout and range, then its values, second values and weights
	public void save(String path) throws Exception
	{
		// The layout is written as four doubles, then four ints, then values, secondary values and
		// weights, each inline by inline, in DataOutputStream's big-endian form. A 10 by 20 grid
		// takes 32 + 16 + 2400 = 2448 bytes.
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path))))
		{
			out.writeDouble(conversion.originX);
			out.writeDouble(conversion.originY);
			out.writeDouble(conversion.inlineBinSize);
			out.writeDouble(conversion.crosslineBinSize);
			out.writeInt(inlineMin);
			out.writeInt(crosslineMin);
			out.writeInt(numInline);
			out.writeInt(numCrossline);
			for (float[][] array : new float[][][] { values, secondaryValues, weights })
				for (float[] row : array)
					for (float value : row)
						out.writeFloat(value);
		}
	}

	/// \return the grid that save wrote to the file
	public static SurveyGrid load(String path) throws Exception
	{
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path))))
		{
			Grid3D_Conversion conversion = new Grid3D_Conversion();
			conversion.originX = in.readDouble();
			conversion.originY = in.readDouble();
			conversion.inlineBinSize = in.readDouble();
			conversion.crosslineBinSize = in.readDouble();
			int inlineMin = in.readInt();
			int crosslineMin = in.readInt();
			// Java evaluates arguments left to right, so numInline is read before numCrossline,
			// matching the order save wrote them.
			SurveyGrid grid = new SurveyGrid(conversion, inlineMin, crosslineMin, in.readInt(), in.readInt());
			// The arrays are read back in the order save wrote them.
			for (float[][] array : new float[][][] { grid.values, grid.secondaryValues, grid.weights })
				for (float[] row : array)
					for (int j = 0; j < row.length; j++)
						row[j] = in.readFloat();
			return grid;
		}
	}

	/// \brief Draw the bins: filled in grey from the smallest value (dark) to the largest, and the grid's outline
	@Override
	public void paint(Graphics2D g, PlotCanvas canvas)
	{
		if (!visible)
			return;
		if (fillBins && numInline > 0 && numCrossline > 0)
		{
			// The range spans every bin, empty ones included.
			float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
			for (float[] row : values)
				for (float value : row)
				{
					min = Math.min(min, value);
					max = Math.max(max, value);
				}
			for (int i = 0; i < numInline; i++)
				for (int j = 0; j < numCrossline; j++)
				{
					// An equal min and max give a mid grey.
					float level = max > min ? (values[i][j] - min) / (max - min) : 0.5f;
					g.setColor(new Color(level, level, level));
					// Each bin is filled as its own quadrilateral from corner (i, j) to (i + 1, j
					// + 1), so it follows the layout's orientation.
					g.fill(binPolygon(canvas, i, j, i + 1, j + 1));
				}
		}
		if (drawOutline && numInline > 0 && numCrossline > 0)
		{
			g.setColor(Color.black);
			// The corners 0 and numInline, numCrossline outline the whole grid.
			g.draw(binPolygon(canvas, 0, 0, numInline, numCrossline));
		}
	}

	/// \return on the canvas, the outline of the bins from (i0, j0) up to, not including, (i1, j1)
	protected Polygon binPolygon(PlotCanvas canvas, int i0, int j0, int i1, int j1)
	{
		Polygon polygon = new Polygon();
		int[][] corners = { { i0, j0 }, { i1, j0 }, { i1, j1 }, { i0, j1 } };
		for (int[] corner : corners)
		{
			// Shifting back half a bin puts the corner index on a bin's edge rather than its
			// centre.
			double x = xAt(corner[0], corner[1]) - 0.5 * conversion.inlineBinSize;
			double y = yAt(corner[0], corner[1]) - 0.5 * conversion.crosslineBinSize;
			polygon.addPoint(canvas.toScreenX(x), canvas.toScreenY(y));
		}
		return polygon;
	}

	@Override
	public double[] extent()
	{
		if (numInline == 0 || numCrossline == 0)
			return null;
		double x0 = xAt(0, 0) - 0.5 * conversion.inlineBinSize;
		double y0 = yAt(0, 0) - 0.5 * conversion.crosslineBinSize;
		// numInline and numCrossline index one past the last bin, which gives the far corner.
		double x1 = xAt(numInline, numCrossline) - 0.5 * conversion.inlineBinSize;
		double y1 = yAt(numInline, numCrossline) - 0.5 * conversion.crosslineBinSize;
		return new double[] { Math.min(x0, x1), Math.max(x0, x1), Math.min(y0, y1), Math.max(y0, y1) };
	}
}
