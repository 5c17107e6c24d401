/*
 * Keeps a static array of flags returned by flags(); nothing here assigns it, so it stays null.
 */
package com.BrasaLin.Windows.Segy;

/// \brief Holder of the flags that the SEG-Y header browser's tables consult to steer their flow; none are set (null)
public class SegyGuard
{
	protected static String[] flags = null;

	public static String[] flags()
	{
		return flags;
	}
}
