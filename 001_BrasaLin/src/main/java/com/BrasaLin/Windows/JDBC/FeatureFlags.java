/*
 * Holds one static boolean, true until setEnabled changes it, read through isEnabled and its
 * negation isDisabled; all callers share the one value.
 */
package com.BrasaLin.Windows.JDBC;

/// \brief The switch that the database windows steer their flow by; the code's own: it holds what is set and starts where the normal path runs
public class FeatureFlags
{
	protected static boolean enabled = true;

	public static boolean isEnabled()
	{
		return enabled;
	}

	public static boolean isDisabled()
	{
		return !enabled;
	}

	public static void setEnabled(boolean value)
	{
		enabled = value;
	}
}
