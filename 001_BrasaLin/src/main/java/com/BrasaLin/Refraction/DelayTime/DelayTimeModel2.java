/*
 * Holds public arrays that callers fill directly, and computes from them the delay time in ms of
 * one end of a refracted ray. velocities has one more slot than thicknesses because the velocity
 * of the refractor below the last layer follows the layers' own. layerCount, at most MAX_LAYERS,
 * bounds which refractors delayTime accepts.
 */
package com.BrasaLin.Refraction.DelayTime;

/// \brief A small flat-layer delay-time model that the exporters fill per trace: layer thicknesses (m) over refractors
/// of known velocity (m/s), whose delay times (ms) they add to offset / velocity
/// Layer i (0 .. layerCount - 1) has thicknesses[i] and velocities[i]; refractor n is the top of the layer below layer
/// n - 1, with velocities[n]. The head wave along refractor n arrives at t = ds + dr + |x| / vn.
public class DelayTimeModel2
{
	/// Most layers the model holds
	public static final int MAX_LAYERS = 8;

	/// Number of layers over the deepest refractor
	public int layerCount = 0;
	/// Velocity of each layer, then of the refractor below the last layer
	public double[] velocities = new double[MAX_LAYERS + 1];
	/// Thickness of each layer
	public double[] thicknesses = new double[MAX_LAYERS];

	/// \return the delay time (ms) of one end of a ray refracted along refractor n (1 .. layerCount): the sum over the
	/// layers i above of hi sqrt(1 / vi^2 - 1 / vn^2); NaN when a layer above is as fast as the refractor (no head wave)
	/// \throws IllegalArgumentException when n is not a refractor of the model
	public double delayTime(int refractor)
	{
		// Refractor 0, the direct wave, has no delay here and is refused like any index past the
		// layers.
		if (refractor < 1 || refractor > layerCount)
			throw new IllegalArgumentException("Refractor " + refractor + " is not in a model of " + layerCount + " layers");
		double slowness = 1.0 / velocities[refractor];
		double delay = 0.0;
		for (int i = 0; i < refractor; i++)
		{
			double layerSlowness = 1.0 / velocities[i];
			if (layerSlowness <= slowness)
				return Double.NaN;
			delay += thicknesses[i] * Math.sqrt(layerSlowness * layerSlowness - slowness * slowness);
		}
		// Converted to ms, unlike DelayTimeModel, which returns seconds. 10 m at 500 m/s over 2000
		// m/s gives about 19.4 ms.
		return 1000.0 * delay;
	}
}
