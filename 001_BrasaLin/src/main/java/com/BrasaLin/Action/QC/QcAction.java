/*
 * Scans a line point by point into one reused ensemble. Each point's traces are loaded, optionally
 * run through the processing sequence and copied back into that ensemble, then passed to semblance
 * with the point's window shift, giving one row per point. Results are published to hvaValues and
 * broadcast only after every point has succeeded. A cancel returns false and keeps the previous
 * values. semblance takes its window, velocity range and count from the parameters field.
 */
package com.BrasaLin.Action.QC;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.ProcessingParameters;

/// \brief The LWRS velocity QC of a 2D stack line: at each point of the line, the semblance of the point's traces after
/// linear moveout (time minus offset / velocity) over a time window, for each velocity of a range; broadcast as
/// HvaComputed (this action the sender) when done
/// The parameters: time window (first range, ms), velocity range and count (diagram range, count).
public class QcAction extends ActionBase
{
	/// The window and velocity settings
	public ProcessingParameters parameters = new ProcessingParameters();
	/// The line whose points are analysed
	public SeismicLine seismicLine;
	/// The processing run on each point's traces before the analysis; none when null
	public EnsembleWorker_Sequence sequenceWorker;
	/// With useTraceValues, traceValues[point] (ms) shifts the time window of that point
	public boolean useTraceValues = false;
	public double[] traceValues;
	/// Whether the run is shown as it goes; the LWRS panel runs it quietly
	public boolean interactive = true;

	/// Semblance by point of the line, then by velocity
	protected float[][] hvaValues = new float[0][0];

	public QcAction()
	{
		runInBackground = true;
	}

	/// \return the semblance by point of the line, then by velocity from parameters.diagramStart to diagramEnd
	public float[][] getHvaValues()
	{
		return hvaValues;
	}

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			int pointCount = seismicLine.getPointCount();
			float[][] values = new float[pointCount][];
			Ensemble ensemble = new Ensemble();
			for (int point = 0; point < pointCount; point++)
			{
				// Checked before each point; rows already computed are dropped with the local
				// array.
				if (cancelled)
					return false;
				seismicLine.loadTraceData(point, ensemble, false);
				if (sequenceWorker != null)
				{
					Ensemble output = sequenceWorker.work(ensemble);
					// A worker that returns a different ensemble has its output copied back, so
					// the analysis always reads the reused ensemble; a null output leaves the
					// loaded traces as they were.
					if (output != null && output != ensemble)
						output.copyToOtherEnsemble(ensemble);
				}
				values[point] = semblance(ensemble, windowShift(point));
				if (monitor != null)
					monitor.setPercentDone(100.0 * (point + 1) / pointCount);
			}
			hvaValues = values;
			Messenger.broadcast(Messenger.Message.HvaComputed, this, hvaValues);
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			hasError = true;
			errorMessage = e.getMessage();
			return false;
		}
	}

	/// \return the shift (ms) of a point's time window: its trace value when those are used, else 0
	protected double windowShift(int point)
	{
		// Points beyond the array, or a null array, get no shift.
		if (useTraceValues && traceValues != null && point < traceValues.length)
			return traceValues[point];
		return 0.0;
	}

	/// \return for each velocity of the range, the semblance of the ensemble's traces, each shifted up by offset /
	/// velocity, over the time window (moved down by shift ms): (sum over time of the squared trace sum) / (trace count
	/// times the sum over time and traces of the squared samples); 0 where the window holds no energy
	public float[] semblance(Ensemble ensemble, double shift) throws Exception
	{
		// A count below 1 is treated as 1, so the result always has at least one entry.
		int count = Math.max(1, parameters.count);
		float[] result = new float[count];
		// No traces yields all zeros for the velocities.
		if (ensemble.traceCount() == 0)
			return result;
		// Offsets come from the header when present; otherwise they are computed from coordinates,
		// and the analysis stops when neither works.
		if (!ensemble.dictionary().containsEntry(Tools_Ensemble.GROUP_TRACE, Tools_Ensemble.NAME_OFFSET)
				&& !Tools_Ensemble.computeAzimuthAndOffset(ensemble))
			throw new Exception("The traces have neither offsets nor coordinates");
		int offsetIndex = ensemble.dictionary().getEntryIndex(Tools_Ensemble.GROUP_TRACE, Tools_Ensemble.NAME_OFFSET);
		FloatArrayWrapper first = ensemble.trace(0).data();
		// The first trace's interval steps the window for all traces; each trace's own interval is
		// used only inside sampleAt.
		double interval = first.getSampleInterval();
		double start = parameters.firstStart + shift;
		double end = parameters.firstEnd + shift;
		// A window from 100 to 300 ms at 4 ms gives 51 samples; an end before the start still
		// gives 1.
		int samples = Math.max(1, (int) Math.floor((end - start) / interval) + 1);
		for (int k = 0; k < count; k++)
		{
			// From 1000 to 3000 with count 5, the velocities are 1000, 1500, 2000, 2500 and 3000.
			double velocity = count == 1 ? parameters.diagramStart
					: parameters.diagramStart + k * (parameters.diagramEnd - parameters.diagramStart) / (count - 1);
			double stackEnergy = 0.0, traceEnergy = 0.0;
			for (int s = 0; s < samples; s++)
			{
				double time = start + s * interval;
				double sum = 0.0;
				for (int t = 0; t < ensemble.traceCount(); t++)
				{
					FloatArrayWrapper data = ensemble.trace(t).data();
					double offset = Math.abs(ensemble.trace(t).header().getDouble(offsetIndex));
					// The factor 1000 turns offset over velocity into milliseconds: offset 500 at
					// velocity 2000 reads the trace 250 ms later.
					double value = sampleAt(data, time + 1000.0 * offset / velocity);
					sum += value;
					traceEnergy += value * value;
				}
				stackEnergy += sum * sum;
			}
			// Identical traces give 1. Two traces both equal to a: stack energy (2a)² = 4a² per
			// sample, trace energy 2a², and 4a² / (2 × 2a²) = 1.
			result[k] = traceEnergy > 0.0 ? (float) (stackEnergy / (ensemble.traceCount() * traceEnergy)) : 0.0f;
		}
		return result;
	}

	/// \return the trace's sample at a time (ms), linearly interpolated; 0 outside the trace
	protected static double sampleAt(FloatArrayWrapper data, double time)
	{
		// Fractional sample index from the trace's first sample time, shifts included.
		double position = (time - data.getFirstSampleCoord_WithShifts()) / data.getSampleInterval();
		int i = (int) Math.floor(position);
		if (i < 0 || i + 1 >= data.length())
			return i == data.length() - 1 && position == i ? data.getSample(i) : 0.0;
		double f = position - i;
		// Position 3.25 gives 0.75 × sample 3 + 0.25 × sample 4.
		return (1.0 - f) * data.getSample(i) + f * data.getSample(i + 1);
	}
}
