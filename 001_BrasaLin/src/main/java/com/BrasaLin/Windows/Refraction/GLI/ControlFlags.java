/*
 * Holds two static integer switches, each with a read-only accessor.
 */
package com.BrasaLin.Windows.Refraction.GLI;

/// \brief The two switches the GLI dialog consults to steer its flow; each starts at the value that lets the dialog's
/// normal path run (primary not 0, secondary 0)
public class ControlFlags
{
	/**
	 * Protected, so only this package or subclasses can change them.
	 */
	protected static int primary = 1;
	protected static int secondary = 0;

	public static int primary()
	{
		return primary;
	}

	public static int secondary()
	{
		return secondary;
	}

}
