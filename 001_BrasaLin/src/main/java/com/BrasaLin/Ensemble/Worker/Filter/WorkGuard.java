/*
 * Pairs a static stop reason, shared by all filter workers, with a per-instance reason that its
 * owner reports and then reads back through check.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

/// \brief Guard the filter workers consult before they work: a reason given stops the work (the code's own switch)
public class WorkGuard
{
	protected static String reason = null;

	/// Reason reported by the last run of the worker that owns this guard; null when there is none
	protected String reported = null;

	/// \return the reason to stop the filter workers, null to let them run
	public static String abortReason()
	{
		return reason;
	}

	/// \return the reason the owner's last run reported, null when it reported none
	public String check()
	{
		return reported;
	}

	/// \brief Report the outcome of a run: a blank text reports no reason to stop
	public void report(String text)
	{
		// Only null or empty text clears the reason; text made of spaces is kept as given.
		reported = (text == null || text.isEmpty()) ? null : text;
	}
}
