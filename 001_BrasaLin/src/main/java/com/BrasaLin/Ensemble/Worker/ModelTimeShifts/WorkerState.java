/*
 * Holds one static int array that callers read through flags(); only this package or a subclass
 * can assign it, and no shown code does.
 */
package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

/// \brief Flags the model time-shift worker reads before it shifts traces: set, they stop its loop (the code's own
/// switch; they start unset, null)
public class WorkerState
{
	protected static int[] flags = null;

	/// \return the flags, null to let the work run
	public static int[] flags()
	{
		return flags;
	}
}
