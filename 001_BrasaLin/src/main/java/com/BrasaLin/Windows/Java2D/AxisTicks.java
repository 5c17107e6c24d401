/*
 * Static helpers for axis ticks: step rounds range/count up to a round step, and label formats a
 * value with the decimals that step needs.
 */
package com.BrasaLin.Windows.Java2D;

/// \brief The ticks of the axis renderers: a round step (1, 2 or 5 times a power of ten) and the labels at it
public class AxisTicks
{
	/// \return the round step that cuts the range into about count parts, at least that many
	public static double step(double range, int count)
	{
		double raw = range / Math.max(1, count);
		// Example: range 37 with count 5 gives raw 7.4 and power 1; 1, 2 and 5 all fall short, so
		// the step is 10.
		double power = Math.pow(10.0, Math.floor(Math.log10(raw)));
		for (double factor : new double[] { 1.0, 2.0, 5.0 })
			if (factor * power >= raw)
				return factor * power;
		return 10.0 * power;
	}

	/// \return the value written with the decimals its step needs
	public static String label(double value, double step)
	{
		// Example: step 0.05 gives log10 of about -1.3, floor -2, so two decimals; steps of 1 or
		// more get none.
		int decimals = Math.max(0, (int) -Math.floor(Math.log10(step)));
		// Values closer to zero than a millionth of half a step print as zero, so rounding noise
		// gives no minus sign.
		return String.format("%." + decimals + "f", Math.abs(value) < 0.5 * step * 1.0e-6 ? 0.0 : value);
	}
}
