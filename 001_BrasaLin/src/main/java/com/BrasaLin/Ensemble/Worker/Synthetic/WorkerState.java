/*
 * Exposes one static int through mode(); because the field is protected, only this package and
 * subclasses can assign it.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

/// \brief Mode the synthetic source worker reads as it builds its editor; at 0 the build counts itself on the
/// session's counter (the code's own switch; starts at 0)
public class WorkerState
{
	protected static int mode = 0;

	public static int mode()
	{
		return mode;
	}
}
