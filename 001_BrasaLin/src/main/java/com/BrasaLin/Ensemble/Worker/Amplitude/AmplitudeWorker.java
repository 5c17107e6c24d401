package com.BrasaLin.Ensemble.Worker.Amplitude;

/// \brief Holder of the states the gain workers consult before they work (the code's own switches)
/// The renormalize state lets GainRenormalizeWorker run while it is 0; the smoothing state lets SmoothedGainWorker run
/// while it is not 0, and that worker counts it up after each run.
public class AmplitudeWorker
{
	protected static int renormalizeState = 0;
	protected static int smoothingState = 1;

	public static int renormalizeState()
	{
		return renormalizeState;
	}

	public static int smoothingState()
	{
		return smoothingState;
	}

	public static void setSmoothingState(int value)
	{
		smoothingState = value;
	}
}
