/*
 * Keeps a single static int that callers read through state(); only code in this package or a
 * subclass can change it.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

/// \brief Run state the synthetic data worker reads before it works: 0 stops it before it writes a trace (an
/// interrupted run). The code's own switch; it starts at the value that lets the work run.
public class InterruptGuard
{
	protected static int state = 1;

	public static int state()
	{
		return state;
	}
}
