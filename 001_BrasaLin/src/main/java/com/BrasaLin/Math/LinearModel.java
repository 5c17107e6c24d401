/*
 * Fits a straight-line variogram to the points' lags, with or without a nugget, and draws it only
 * when enabled.
 */
package com.BrasaLin.Math;

import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Graphics2D;

/// \brief The linear variogram model: nugget + slope * h, with no sill
public class LinearModel extends VariogramModel
{
	/// Whether the model is drawn
	public boolean enabled = false;
	protected double slope = 0.0;

	/// \brief The experimental variogram of the points in lags of lagWidth up to maxDistance, and the line fitted to it
	/// \param withNugget : fit a nugget; else the line goes through the origin
	public void computeGrid(double maxDistance, double lagWidth, boolean withNugget)
	{
		computeLags(maxDistance, lagWidth);
		// With no lags the previous nugget, slope, sill and range stay as they were.
		if (lags.length < 1)
			return;
		// fit[0] is taken as the intercept, which becomes the nugget, and fit[1] as the slope.
		double[] fit = fitTwoTerms(lags, withNugget);
		nugget = fit[0];
		slope = fit[1];
		// A line has no sill, so sill and range are set to the line's value at the largest fitted
		// distance.
		sill = gamma(maxDistance);
		range = maxDistance;
	}

	public double getSlope()
	{
		return slope;
	}

	@Override
	public double gamma(double h)
	{
		return h <= 0.0 ? 0.0 : nugget + slope * h;
	}

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas)
	{
		// enabled starts false, so a new model draws nothing until it is set.
		if (enabled)
			super.paint(g, canvas);
	}
}
