/*
 * Fits the exponential variogram to the points' lags and evaluates it at a distance.
 */
package com.BrasaLin.Math;

/// \brief The exponential variogram model: nugget + (sill - nugget) * (1 - exp(-3 h/a)), a the practical range
public class ExponentialModel extends VariogramModel
{
	/// \brief The experimental variogram of the points in lags of lagWidth up to maxDistance, and the model fitted to it
	public void computeGrid(double maxDistance, double lagWidth)
	{
		computeLags(maxDistance, lagWidth);
		fitBounded(lagWidth);
	}

	@Override
	protected double shape(double ratio)
	{
		// The factor 3 makes the curve reach 1 - e^-3, about 95 percent of the sill step, at h
		// equal to the range.
		return 1.0 - Math.exp(-3.0 * ratio);
	}

	@Override
	public double gamma(double h)
	{
		// Zero or negative h gives 0, while any positive h already carries the full nugget.
		return h <= 0.0 ? 0.0 : nugget + (sill - nugget) * shape(h / range);
	}
}
