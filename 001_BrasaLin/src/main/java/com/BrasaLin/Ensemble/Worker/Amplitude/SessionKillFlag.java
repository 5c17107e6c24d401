/*
 * Holds one static flag shared by every caller: demand reads it, and any value other than 0 tells
 * the amplitude work to stop.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

/// \brief Flag the amplitude workers demand before they work: non-zero stops the work (the code's own switch; starts at 0)
public class SessionKillFlag
{
	protected static int flag = 0;

	/// \return the flag: 0 lets the work run
	public static int demand()
	{
		return flag;
	}
}
