/*
 * Holds sample points, bins their pairs into an experimental variogram and fits nugget, sill and
 * range to it, while subclasses supply gamma and, for bounded models, shape. Calls must come in
 * order: setPoints, then computeLags, then fitBounded, or a subclass's own fit built on
 * fitTwoTerms. The fits read the lags, semivariances and pair counts that computeLags leaves
 * behind, and paint and extent use its maxDistance. Before computeLags runs, the arrays are empty
 * and maxDistance is 0.
 */
package com.BrasaLin.Math;

import com.BrasaLin.Windows.Java2D.PaintableLayer;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.Graphics2D;

/// \brief The base of the variogram models: the experimental variogram of points (x, y, z) in lags of one width, a model
/// fitted to it by weighted least squares (weights: the pairs in each lag), drawn as the lags' points and the model's curve
public abstract class VariogramModel extends PaintableLayer
{
	/**
	 * The arrays are stored as given, without copying. y and z need at least as many entries as x,
	 * because computeLags indexes all three by the length of x.
	 */
	protected double[] xValues = new double[0], yValues = new double[0], zValues = new double[0];
	/// The experimental variogram: mean distance, semivariance and pair count of each lag that holds pairs
	protected double[] lags = new double[0], semivariances = new double[0];
	protected int[] pairCounts = new int[0];
	protected double maxDistance = 0.0;
	/// The model: nugget, sill (the nugget included) and range
	protected double nugget = 0.0, sill = 0.0, range = 1.0;

	public void setPoints(double[] x, double[] y, double[] z)
	{
		xValues = x;
		yValues = y;
		zValues = z;
	}

	/// \return the model's semivariance at the distance h
	public abstract double gamma(double h);

	/// \brief Bin the pairs of points closer than maxDistance into lags of lagWidth: each lag's mean distance and
	/// semivariance (half the mean squared difference of z)
	protected void computeLags(double maxDistance, double lagWidth)
	{
		this.maxDistance = maxDistance;
		// There is always at least one bin. For example, maxDistance 100 and lagWidth 30 give
		// ceil(3.33) = 4 bins, the last covering 90 to 100.
		int count = Math.max(1, (int) Math.ceil(maxDistance / lagWidth));
		double[] distanceSum = new double[count], squareSum = new double[count];
		int[] pairs = new int[count];
		for (int i = 0; i < xValues.length; i++)
			for (int j = i + 1; j < xValues.length; j++)
			{
				double distance = Math.hypot(xValues[j] - xValues[i], yValues[j] - yValues[i]);
				int lag = (int) (distance / lagWidth);
				// Pairs at or beyond maxDistance are dropped, and the bin check keeps the index
				// inside the arrays.
				if (distance >= maxDistance || lag >= count)
					continue;
				double dz = zValues[j] - zValues[i];
				distanceSum[lag] += distance;
				squareSum[lag] += dz * dz;
				pairs[lag]++;
			}
		// Empty bins are dropped, so the result arrays can be shorter than the bin count and their
		// positions no longer match bin numbers.
		int used = 0;
		for (int pairCount : pairs)
			if (pairCount > 0)
				used++;
		lags = new double[used];
		semivariances = new double[used];
		pairCounts = new int[used];
		for (int lag = 0, k = 0; lag < count; lag++)
			if (pairs[lag] > 0)
			{
				lags[k] = distanceSum[lag] / pairs[lag];
				// For example, two pairs with z differences of 2 and 4 give 0.5 * (4 + 16) / 2 =
				// 5.
				semivariances[k] = 0.5 * squareSum[lag] / pairs[lag];
				pairCounts[k++] = pairs[lag];
			}
	}

	/// \brief Fit gamma = c0 + c * f to the lags by weighted least squares, c0 and c not below zero (c0 stays zero
	/// when withNugget is false)
	/// \return { c0, c, weighted sum of squared misfits }
	protected double[] fitTwoTerms(double[] f, boolean withNugget)
	{
		// These are the weighted sums for the normal equations, each lag weighted by its pair
		// count.
		double sw = 0, sf = 0, sff = 0, sg = 0, sfg = 0;
		for (int k = 0; k < lags.length; k++)
		{
			double w = pairCounts[k];
			sw += w;
			sf += w * f[k];
			sff += w * f[k] * f[k];
			sg += w * semivariances[k];
			sfg += w * f[k] * semivariances[k];
		}
		double det = sw * sff - sf * sf;
		double c0 = 0.0, c;
		// Both terms are solved only when the system is not near singular, for example not when
		// all f are equal. Otherwise the fit is a line through the origin.
		if (withNugget && Math.abs(det) > 1e-12 * Math.max(1.0, sw * sff))
		{
			c = (sw * sfg - sf * sg) / det;
			c0 = (sg - c * sf) / sw;
			// A negative nugget is replaced by refitting c alone through the origin. A negative c
			// is replaced by refitting c0 alone as the weighted mean semivariance.
			if (c0 < 0.0)
			{
				c0 = 0.0;
				c = sff > 0 ? sfg / sff : 0.0;
			}
			else if (c < 0.0)
			{
				c = 0.0;
				c0 = sg / sw;
			}
		}
		else
		{
			c = sff > 0 ? sfg / sff : 0.0;
		}
		// This covers the through-origin branches, where f and gamma falling together would
		// otherwise give a negative c.
		c = Math.max(0.0, c);
		double misfit = 0.0;
		for (int k = 0; k < lags.length; k++)
		{
			double r = semivariances[k] - c0 - c * f[k];
			misfit += pairCounts[k] * r * r;
		}
		return new double[] { c0, c, misfit };
	}

	/// \brief Fit a bounded model (nugget, sill, range) to the lags: the range searched on a grid up to maxDistance, then
	/// narrowed by golden section; for each range nugget and sill by least squares. Fewer than two lags keep the model.
	protected void fitBounded(double lagWidth)
	{
		if (lags.length < 2)
			return;
		int steps = 200;
		// For example, lagWidth 10, a first lag at 6 and maxDistance 100 give a search from 3 to
		// 100 in steps of (100 - 3) / 200 = 0.485.
		double low = 0.5 * Math.min(lagWidth, lags[0] > 0 ? lags[0] : lagWidth), high = Math.max(maxDistance, lags[lags.length - 1]);
		double step = (high - low) / steps, best = range, bestMisfit = Double.MAX_VALUE;
		for (int i = 0; i <= steps; i++)
		{
			double a = low + i * step;
			double misfit = misfitAtRange(a);
			if (misfit < bestMisfit)
			{
				bestMisfit = misfit;
				best = a;
			}
		}
		// Golden section works on a bracket of one grid step either side of the best grid range
		// and shrinks it 60 times by 0.618. It assumes the misfit has a single minimum inside that
		// bracket.
		double a = Math.max(low, best - step), b = best + step, g = (Math.sqrt(5.0) - 1.0) / 2.0;
		for (int i = 0; i < 60; i++)
		{
			double c = b - g * (b - a), d = a + g * (b - a);
			// Each pass evaluates both inner points again, so it costs two full fits.
			if (misfitAtRange(c) < misfitAtRange(d))
				b = d;
			else
				a = c;
		}
		range = 0.5 * (a + b);
		// The fit is run once more at the chosen range so that nugget and sill match it; sill is
		// stored with the nugget added.
		double[] fit = fitTwoTerms(shapes(range), true);
		nugget = fit[0];
		sill = fit[0] + fit[1];
	}

	protected double misfitAtRange(double a)
	{
		return fitTwoTerms(shapes(a), true)[2];
	}

	/// \return the model's shape (0 at the origin, 1 at the sill) at each lag for the range a
	protected double[] shapes(double a)
	{
		double[] f = new double[lags.length];
		for (int k = 0; k < lags.length; k++)
			f[k] = shape(lags[k] / a);
		return f;
	}

	/// \return the shape at the distance h / range; bounded models override it
	protected double shape(double ratio)
	{
		// The default shape rises linearly to 1 at the range and stays flat beyond it; for
		// example, half the range gives 0.5.
		return Math.min(1.0, ratio);
	}

	public double getNugget()
	{
		return nugget;
	}

	public double getSill()
	{
		return sill;
	}

	public double getRange()
	{
		return range;
	}

	/// \return the experimental variogram's lags: mean distances, and their semivariances
	public double[] getLags()
	{
		// These return the arrays themselves, so changing them changes the data that later fits
		// and paint use.
		return lags;
	}

	public double[] getSemivariances()
	{
		return semivariances;
	}

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas)
	{
		g.setColor(Color.blue);
		for (int k = 0; k < lags.length; k++)
			g.fillRect(canvas.toScreenX(lags[k]) - 3, canvas.toScreenY(semivariances[k]) - 3, 6, 6);
		g.setColor(Color.red);
		int steps = 200;
		for (int i = 1; i <= steps; i++)
		{
			double h0 = maxDistance * (i - 1) / steps, h1 = maxDistance * i / steps;
			g.drawLine(canvas.toScreenX(h0), canvas.toScreenY(gamma(h0)), canvas.toScreenX(h1), canvas.toScreenY(gamma(h1)));
		}
	}

	@Override
	public double[] extent()
	{
		// The top edge sits 10% above the larger of the model at maxDistance and the highest
		// semivariance, or at 1 when both are 0 or below.
		double top = Math.max(gamma(maxDistance), 0.0);
		for (double s : semivariances)
			top = Math.max(top, s);
		return new double[] { 0.0, maxDistance, 0.0, top > 0 ? 1.1 * top : 1.0 };
	}
}
