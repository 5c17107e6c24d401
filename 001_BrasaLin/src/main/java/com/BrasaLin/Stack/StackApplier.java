/*
 * Applies normal moveout in place to each trace of an ensemble that holds data. It reads the
 * trace's offset header and gets the stack velocity at the trace's midpoint and sample time. Each
 * sample then takes the input value interpolated at the longer moved time, and the corrected
 * samples are written back with insertArray. Samples are muted where the stretch is too large or
 * the moved time runs past the trace.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;

/// \brief Moveout correction of an ensemble with the velocities of a stack: each trace is corrected (normal moveout)
/// with the velocity function at its midpoint, and the samples stretched too far are muted.
public class StackApplier
{
    /// \brief Correct each sample at time t0 (ms) with the value at sqrt(t0^2 + (1000 x / v(t0))^2), x the trace's
    /// offset and v the stack velocity at the trace's midpoint; 0 past the end of the trace
    /// \param startTime : samples before this time are left as they are
    /// \param stretchMutePercent : samples whose moveout stretch exceeds this percentage are set to 0
    /// \throws Exception when the ensemble has no offsets or the stack no velocities
    public void apply(Ensemble ensemble, ProcessSettings settings, float startTime, double stretchMutePercent) throws Exception
    {
        int offset = ensemble.dictionary().getEntryIndex(Tools_Ensemble.GROUP_TRACE, Tools_Ensemble.NAME_OFFSET);
        for (int t = 0; t < ensemble.traceCount(); t++)
        {
            EnsembleTrace trace = ensemble.trace(t);
            if (!trace.hasData())
                continue;
            // A trace with no midpoint is corrected with the velocity at 0, 0.
            double[] midpoint = Tools_Ensemble.midpoint(ensemble, t);
            double mx = midpoint == null ? 0.0 : midpoint[0];
            double my = midpoint == null ? 0.0 : midpoint[1];
            double x = Math.abs(trace.header().getDouble(offset));
            float[] input = new float[trace.data().length()];
            trace.data().copyToArray(input);
            // Output starts as a copy, so every sample reads the uncorrected input, and samples
            // skipped below keep their values.
            float[] output = input.clone();
            double first = trace.data().getFirstSampleCoord_WithShifts();
            double interval = trace.data().getSampleInterval();
            for (int i = 0; i < input.length; i++)
            {
                double t0 = first + i * interval;
                if (t0 < startTime || t0 < 0.0)
                    continue;
                // E.g. t0 1000 ms, offset 1000 m and velocity 2000 m/s give a moveout of 500 ms, a
                // moved time of sqrt(1000^2 + 500^2) = 1118 ms and a stretch of 11.8 %.
                double moveout = 1000.0 * x / settings.valueAt(mx, my, t0);
                double time = Math.sqrt(t0 * t0 + moveout * moveout);
                // stretch: how much longer the moved interval is than the corrected one
                double stretch = t0 > 0.0 ? 100.0 * (time - t0) / t0 : Double.POSITIVE_INFINITY;
                double position = (time - first) / interval;
                if ((x > 0.0 && stretch > stretchMutePercent) || position > input.length - 1)
                {
                    output[i] = 0f;
                    continue;
                }
                // The moved time is never earlier than t0, so position is at least i and never
                // negative; with first 0 and interval 4, the 1118 ms above gives position 279.5,
                // the mean of samples 279 and 280.
                int below = (int) position;
                int above = Math.min(below + 1, input.length - 1);
                output[i] = (float) (input[below] + (position - below) * (input[above] - input[below]));
            }
            trace.data().insertArray(output, output.length);
        }
    }
}
