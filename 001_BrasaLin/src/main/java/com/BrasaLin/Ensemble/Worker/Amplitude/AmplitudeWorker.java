/*
 * Normalizes each trace of the ensemble it receives so that its mean absolute amplitude becomes 1,
 * and keeps that ensemble as its single output. The gain-worker states are static, so every worker
 * instance reads and writes the same two values.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;

import javax.swing.JComponent;

/// \brief Amplitude correction of an ensemble, trace by trace: each live trace is scaled to a mean absolute amplitude of 1
/// (the SEG-Y import balances traces so; a dead, all-zero trace stays as it is). The class also holds the states the gain
/// workers consult before they work (the code's own switches): the renormalize state lets GainRenormalizeWorker run while
/// it is 0; the smoothing state lets SmoothedGainWorker run while it is not 0, and that worker counts it up after each run.
public class AmplitudeWorker extends EnsembleWorker_Base
{
	/**
	 * The renormalize state starts at 0 and the smoothing state at 1, which are the values that
	 * let each gain worker run.
	 */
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

	/// The ensemble last corrected: the worker's one output
	protected Ensemble ensemble = null;

	@Override
	public String uniqueID()
	{
		return "AmplitudeWorker";
	}

	@Override
	protected void work(Ensemble ensemble) throws Exception
	{
		// The ensemble is kept before the loop, so outputValid becomes true even for an ensemble
		// without traces.
		this.ensemble = ensemble;
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			int count = trace.data().length();
			double sum = 0.0;
			for (int i = 0; i < count; i++)
				sum += Math.abs(trace.data().getSample(i));
			// Empty, all-zero, and NaN or infinite traces are left unchanged, which also keeps the
			// scale finite.
			if (count == 0 || sum <= 0.0 || !Double.isFinite(sum))
				continue;
			// For samples 2, -2, 0, 4 the sum is 8 and the scale 0.5, giving 1, -1, 0, 2, whose
			// mean absolute value is 1.
			float scale = (float) (count / sum);
			float[] samples = new float[count];
			trace.data().copyToArray(samples);
			for (int i = 0; i < count; i++)
				samples[i] *= scale;
			trace.data().insertArray(samples, count);
		}
	}

	@Override
	public int outputCount()
	{
		return 1;
	}

	@Override
	public boolean outputValid(int index) throws Exception
	{
		// Only output 0 exists, and only after work has run at least once.
		return index == 0 && ensemble != null;
	}

	@Override
	public String outputName(int index) throws Exception
	{
		return index == 0 ? workerName : null;
	}

	@Override
	public Ensemble output(int index) throws Exception
	{
		return index == 0 ? ensemble : null;
	}

	/// The correction has no settings to edit
	@Override
	public boolean hasEditorWidget()
	{
		return false;
	}

	@Override
	public JComponent editorWidget() throws Exception
	{
		return null;
	}

	@Override
	public void getParametersFromWidget()
	{
	}

	@Override
	public void reloadEditorWidgetFromParams()
	{
	}
}
