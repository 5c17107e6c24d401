/*
 * Samples a DelayModel along a map line at evenly spaced distances and, per layer, stores either
 * its top elevation or its delay time. calculate fills the public arrays that PlotPanel and
 * SampleListPanel draw, and delayTime sums the time terms of the layers above a refractor.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/// \brief A profile sampled through a delay model along a line drawn on the map, from (x1, y1) to (x2, y2): at each
/// sample, the top elevation (m) of each layer, or the delay time (ms) of each refractor, that the editor plots
/// The model's layers are flat, so each layer's value is the same along the line.
public class SampleEntry
{
	/// The ends of the line (map units)
	public double x1, y1, x2, y2;
	/// Whether the values are delay times (ms) rather than elevations (m)
	public boolean delayTimes = false;
	/// The distance (m) of each sample from (x1, y1)
	public double[] distance = new double[0];
	/// values[layer][sample]: layer 0 at the surface; in delay-time mode the first layer's are 0 (no refractor above)
	public double[][] values = new double[0][0];

	/// \brief Sample the model along the line
	/// \param delayTimes : delay times (ms) of the refractors rather than top elevations (m) of the layers
	/// \param step : the distance (m) between samples; the line's ends are always sampled
	public void calculate(DelayModel model, double x1, double y1, double x2, double y2, boolean delayTimes, double step)
	{
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.delayTimes = delayTimes;
		double length = Math.hypot(x2 - x1, y2 - y1);
		// For example, a line from (0,0) to (300,400) is 500 long; step 120 gives ceil(4.17) = 5
		// intervals at 0, 100, …, 500. A zero step or a zero length still gives one interval.
		int intervals = step > 0.0 ? Math.max(1, (int) Math.ceil(length / step)) : 1;
		distance = new double[intervals + 1];
		for (int s = 0; s <= intervals; s++)
			distance[s] = length * s / intervals;

		int layers = model.getRowCount();
		values = new double[layers][intervals + 1];
		double top = layers > 0 ? model.getRow(0).elevation : 0.0;
		for (int r = 0; r < layers; r++)
		{
			double value = delayTimes ? 1000.0 * delayTime(model, r) : top;
			java.util.Arrays.fill(values[r], value);
			// The thickness is subtracted after use, so each layer gets the top left by the
			// thicknesses above it.
			top -= model.getRow(r).thickness;
		}
	}

	/// \return the delay time (s) of refractor n (the top of layer n): sum over the layers i above of
	/// hi sqrt(1 / vi^2 - 1 / vn^2); NaN when a layer above is as fast or faster; 0 for the first layer
	protected static double delayTime(DelayModel model, int refractor)
	{
		double slowness = 1.0 / model.getRow(refractor).velocity;
		double delay = 0.0;
		for (int i = 0; i < refractor; i++)
		{
			double layerSlowness = 1.0 / model.getRow(i).velocity;
			// Equal or lower slowness in any layer above returns NaN at once, which
			// SampleListPanel then leaves undrawn.
			if (layerSlowness <= slowness)
				return Double.NaN;
			// For example, 10 m at 500 m/s over a 2000 m/s refractor adds 10·sqrt(0.002² −
			// 0.0005²) ≈ 0.0194 s, which calculate stores as 19.4 ms.
			delay += model.getRow(i).thickness * Math.sqrt(layerSlowness * layerSlowness - slowness * slowness);
		}
		return delay;
	}
}
