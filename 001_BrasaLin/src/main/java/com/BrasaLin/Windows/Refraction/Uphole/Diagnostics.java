/*
 * Holds the uphole panel's diagnostic flags in a static array; nothing here assigns it, so
 * getFlags returns null.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

/// \brief The uphole panel's diagnostic flags: while some are set, the panel computes no trace values and adds the line
/// handler in every mode. None are set (null).
public class Diagnostics
{
	protected static int[] flags = null;

	public static int[] getFlags()
	{
		return flags;
	}
}
