/*
 * Bins weighted delay samples by the inline and crossline of their location and turns them into
 * one value per bin. addSample accumulates into sums, finish builds values from sums under the
 * current mode, radius and fill settings, and valueAt reads values. valueAt sees only what the
 * last finish produced, so finish must run again after new samples. The sums survive finish, so it
 * can be rerun with other settings.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Math.Grid3D_Conversion;

import java.util.HashMap;

/// \brief Delay values gathered on the bins of a grid: samples are added with weights, finish() averages each bin
/// (over a square of bins around it when a smoothing radius is set), then valueAt() reads the bin of a location
public class DelayGrid
{
	/// How a bin's samples are combined
	public static final int MODE_MEAN = 0;
	public static final int MODE_SUM = 1;

	/**
	 * Maps a world location to its inline and crossline index; every bin key is built from these
	 * two indices.
	 */
	protected final Grid3D_Conversion conversion;
	protected int gridMode = MODE_MEAN;
	protected int radius = 0;
	protected boolean fillEmpty = false;

	/// Per bin (key of inline and crossline): sum of weight*value, sum of weights, count; then the finished values
	protected final HashMap<Long, double[]> sums = new HashMap<>();
	protected final HashMap<Long, Double> values = new HashMap<>();

	public DelayGrid(Grid3D_Conversion conversion)
	{
		this.conversion = conversion;
	}

	/// \param mode : MODE_MEAN, the weighted mean of the samples; MODE_SUM, their weighted sum
	public void setGridMode(int mode)
	{
		gridMode = mode;
	}

	/// \param smoothRadius : finish() combines the samples of the bins within this many bins (inline and crossline)
	/// \param fillEmpty : bins without samples of their own get the combined value of their neighbours too
	public void configure(int smoothRadius, boolean fillEmpty)
	{
		this.radius = Math.max(0, smoothRadius);
		this.fillEmpty = fillEmpty;
	}

	/// \brief Add a sample at a world location
	public void addSample(double x, double y, float value, float weight)
	{
		double[] s = sums.computeIfAbsent(key(conversion.inlineIndex(x, y), conversion.crosslineIndex(x, y)), k -> new double[3]);
		s[0] += weight * value;
		s[1] += weight;
		s[2] += 1;
	}

	/// \brief Combine the samples into the bins' values
	/// \param minimumCount : a bin whose square holds fewer samples than this gets no value
	public void finish(int minimumCount)
	{
		// values is rebuilt from scratch, so a bin that loses its value under new settings keeps
		// no stale one.
		values.clear();
		// Used as a set of bins to compute: every sampled bin, and with fillEmpty every bin within
		// radius of one. For example, radius 1 around a lone sample at (5, 7) gives the nine bins
		// from (4, 6) to (6, 8).
		HashMap<Long, Boolean> targets = new HashMap<>();
		for (Long k : sums.keySet())
		{
			int inline = inlineOf(k), crossline = crosslineOf(k);
			for (int i = -radius; i <= radius; i++)
				for (int j = -radius; j <= radius; j++)
					if (fillEmpty || (i == 0 && j == 0))
						targets.put(key(inline + i, crossline + j), true);
		}
		for (Long k : targets.keySet())
		{
			int inline = inlineOf(k), crossline = crosslineOf(k);
			double num = 0, den = 0, count = 0;
			for (int i = -radius; i <= radius; i++)
				for (int j = -radius; j <= radius; j++)
				{
					// Each target adds up the raw sums of its (2 radius + 1) by (2 radius + 1)
					// square, so a neighbour counts by its own weights rather than equally.
					double[] s = sums.get(key(inline + i, crossline + j));
					if (s == null)
						continue;
					num += s[0];
					den += s[1];
					count += s[2];
				}
			// count == 0 covers a minimumCount of 0 or less. With radius 0, a bin needs
			// minimumCount samples of its own.
			if (count < minimumCount || count == 0)
				continue;
			// MODE_SUM stores the weighted sum itself. MODE_MEAN leaves out a bin whose weights
			// add to 0.
			if (gridMode == MODE_SUM)
				values.put(k, num);
			else if (den != 0)
				values.put(k, num / den);
		}
	}

	/// \return the finished value of the bin holding the location; 0 where the bin has none
	public double valueAt(double x, double y)
	{
		Double v = values.get(key(conversion.inlineIndex(x, y), conversion.crosslineIndex(x, y)));
		// Returns 0 before finish and for bins below minimumCount too, so 0 cannot be told apart
		// from a missing value.
		return v == null ? 0.0 : v;
	}

	protected static long key(int inline, int crossline)
	{
		// The mask keeps a negative crossline from sign-extending over the inline half. Inline 3
		// with crossline -1 packs to 0x00000003FFFFFFFF, and crosslineOf's cast gives -1 back.
		return ((long) inline << 32) | (crossline & 0xffffffffL);
	}

	protected static int inlineOf(long key)
	{
		// The arithmetic shift restores negative inlines as well.
		return (int) (key >> 32);
	}

	protected static int crosslineOf(long key)
	{
		return (int) key;
	}
}
