/*
 * Holds one static array of flags, null until set by code in its package or a subclass, and read
 * through getFlags.
 */
package com.BrasaLin.Windows.Ensemble;

/// \brief Switch that the ensemble settings widget consults when it lists the trace columns (the code's own; starts as null)
public class EnsembleSupport
{
	protected static String[] flags = null;

	/// \return the flags: null lists the trace table's own columns
	public static String[] getFlags()
	{
		return flags;
	}
}
