/*
 * Estimates an affine map from bin numbers to map coordinates for a post-stack volume. Callers add
 * one point per trace; build then solves two least-squares fits that share one normal matrix and
 * records the bin ranges. save and load move the eleven resulting values through a text file.
 * build must run after all points are added, and load restores only the fit and the ranges, not
 * the points.
 */
package com.BrasaLin.Geometry;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

/// \brief The map geometry of a post-stack volume: the traces' (inline, crossline) bins and their (x, y) points,
/// and the plane x, y = origin + inline * inline step + crossline * crossline step fitted to them
public class ProjectGeometry
{
	/// Traces the volume holds, the points added, and the fit that build makes
	protected long traceCount = 0;
	protected final ArrayList<double[]> points = new ArrayList<>();
	protected double originX = 0.0, originY = 0.0;
	protected double inlineStepX = 0.0, inlineStepY = 0.0;
	protected double crosslineStepX = 0.0, crosslineStepY = 0.0;
	protected int minInline = 0, maxInline = 0, minCrossline = 0, maxCrossline = 0;

	public void setTraceCount(long count)
	{
		traceCount = count;
		// Capacity is capped at one million, so a huge trace count does not reserve an oversized
		// list up front; the list still grows if more points arrive.
		points.ensureCapacity((int) Math.min(count, 1000000L));
	}

	/// \brief Add the point of a trace: its bin and its coordinates
	public void addPoint(int inline, int crossline, double x, double y) throws Exception
	{
		points.add(new double[] { inline, crossline, x, y });
	}

	/// \brief Fit the plane of the points by least squares and take the range of their bins
	/// \throws Exception when the points do not span two directions of bins
	public void build() throws Exception
	{
		if (points.isEmpty())
			throw new Exception("No points to build the geometry from");
		// The ranges start from the first point, so min and max need no sentinel values.
		minInline = maxInline = (int) points.get(0)[0];
		minCrossline = maxCrossline = (int) points.get(0)[1];
		// normal equations of [1, inline, crossline] against x and against y
		double[][] a = new double[3][3];
		double[] bx = new double[3], by = new double[3];
		for (double[] p : points)
		{
			minInline = Math.min(minInline, (int) p[0]);
			maxInline = Math.max(maxInline, (int) p[0]);
			minCrossline = Math.min(minCrossline, (int) p[1]);
			maxCrossline = Math.max(maxCrossline, (int) p[1]);
			// Each point adds row times row transposed to a, and row times x or y to bx and by.
			// The result is sums of products over all points: for example a[0][0] counts the
			// points and a[1][2] sums inline times crossline.
			double[] row = { 1.0, p[0], p[1] };
			for (int i = 0; i < 3; i++)
			{
				for (int j = 0; j < 3; j++)
					a[i][j] += row[i] * row[j];
				bx[i] += row[i] * p[2];
				by[i] += row[i] * p[3];
			}
		}
		// Both solves use the same a. solve copies it into its own augmented matrix, so the first
		// call leaves a unchanged for the second.
		double[] cx = solve(a, bx), cy = solve(a, by);
		originX = cx[0];
		inlineStepX = cx[1];
		crosslineStepX = cx[2];
		originY = cy[0];
		inlineStepY = cy[1];
		crosslineStepY = cy[2];
	}

	/// \brief Write the fit and the bin ranges to a text file, one value a line
	public void save(String path) throws Exception
	{
		try (BufferedWriter out = new BufferedWriter(new FileWriter(path)))
		{
			// This order is the file's layout, which load reads back by position. The count and
			// the bin ranges are written as doubles, e.g. 120 becomes "120.0".
			for (double value : new double[] { traceCount, originX, originY, inlineStepX, inlineStepY, crosslineStepX, crosslineStepY, minInline, maxInline, minCrossline, maxCrossline })
			{
				out.write(Double.toString(value));
				out.newLine();
			}
		}
	}

	/// \brief Read what save wrote
	public void load(String path) throws Exception
	{
		// Eleven must match the number of values save writes.
		double[] values = new double[11];
		try (BufferedReader in = new BufferedReader(new FileReader(path)))
		{
			for (int i = 0; i < values.length; i++)
			{
				String line = in.readLine();
				if (line == null)
					throw new Exception("Geometry file " + path + " ends early");
				values[i] = Double.parseDouble(line.trim());
			}
		}
		// Fields change only after all eleven lines have parsed, so a short or unreadable file
		// leaves the previous state intact.
		traceCount = (long) values[0];
		originX = values[1];
		originY = values[2];
		inlineStepX = values[3];
		inlineStepY = values[4];
		crosslineStepX = values[5];
		crosslineStepY = values[6];
		minInline = (int) values[7];
		maxInline = (int) values[8];
		minCrossline = (int) values[9];
		maxCrossline = (int) values[10];
	}

	/// \brief Solve the 3 x 3 system by Gaussian elimination with partial pivoting
	protected static double[] solve(double[][] matrix, double[] rhs) throws Exception
	{
		int n = rhs.length;
		double[][] m = new double[n][n + 1];
		for (int i = 0; i < n; i++)
		{
			System.arraycopy(matrix[i], 0, m[i], 0, n);
			m[i][n] = rhs[i];
		}
		for (int c = 0; c < n; c++)
		{
			// Partial pivoting: the row with the largest magnitude in column c, at or below the
			// diagonal, is moved up, which limits round-off.
			int pivot = c;
			for (int r = c + 1; r < n; r++)
				if (Math.abs(m[r][c]) > Math.abs(m[pivot][c]))
					pivot = r;
			// A near-zero pivot means the bins do not vary in two directions. For example, if all
			// points lie on one inline, the inline column is a multiple of the constant column,
			// and elimination reaches a zero pivot.
			if (Math.abs(m[pivot][c]) < 1e-12)
				throw new Exception("The points do not span inlines and crosslines");
			double[] swap = m[c];
			m[c] = m[pivot];
			m[pivot] = swap;
			// Gauss-Jordan elimination clears every other row, above and below the pivot, so only
			// the diagonal remains and no back substitution is needed.
			for (int r = 0; r < n; r++)
			{
				if (r == c)
					continue;
				double f = m[r][c] / m[c][c];
				for (int k = c; k <= n; k++)
					m[r][k] -= f * m[c][k];
			}
		}
		double[] x = new double[n];
		for (int i = 0; i < n; i++)
			x[i] = m[i][n] / m[i][i];
		return x;
	}
}
