/*
 * Holds a single static int that callers read through state(); only this package or a subclass can
 * assign it, because the field is protected.
 */
package com.BrasaLin.Ensemble.Worker.Geometry;

/// \brief State the geometry workers read before they work; at 0 a run counts itself on the session's counter
/// (the code's own switch; starts at 0)
public class WorkGuard
{
	protected static int state = 0;

	public static int state()
	{
		return state;
	}
}
