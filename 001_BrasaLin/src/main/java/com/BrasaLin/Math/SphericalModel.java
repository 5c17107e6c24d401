/*
 * Fits the spherical variogram to the points' lags or takes given parameters, and evaluates it at
 * a distance.
 */
package com.BrasaLin.Math;

/// \brief The spherical variogram model: nugget + (sill - nugget) * (1.5 h/a - 0.5 (h/a)^3) up to the range a, the sill beyond
public class SphericalModel extends VariogramModel
{
	/// \brief The model to start from (kept when the points give fewer than two lags)
	public void setParameters(double nugget, double sill, double range)
	{
		this.nugget = nugget;
		this.sill = sill;
		this.range = range;
	}

	/// \brief The experimental variogram of the points in lags of lagWidth up to maxDistance, and the model fitted to it
	public void computeGrid(double maxDistance, double lagWidth)
	{
		computeLags(maxDistance, lagWidth);
		fitBounded(lagWidth);
	}

	@Override
	protected double shape(double ratio)
	{
		// The formula gives exactly 1 at ratio 1, so the curve meets the sill without a step. A
		// ratio of 0.5 gives 0.75 - 0.0625 = 0.6875.
		return ratio >= 1.0 ? 1.0 : 1.5 * ratio - 0.5 * ratio * ratio * ratio;
	}

	@Override
	public double gamma(double h)
	{
		return h <= 0.0 ? 0.0 : nugget + (sill - nugget) * shape(h / range);
	}
}
