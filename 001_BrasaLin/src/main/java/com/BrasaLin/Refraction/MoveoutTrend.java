/*
 * Shifts traces by a moveout trend. The trend is a time-versus-offset curve held as two parallel
 * arrays and interpolated piecewise-linearly. For each trace, apply reads the offset header,
 * evaluates timeAt on its absolute value and moves the trace's first-sample coordinate by that
 * time, negated when reducing. Both arrays must have the same length and be sorted by increasing
 * offset. apply refuses an empty trend, so timeAt is never reached with no points.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;

/// \brief The session's moveout trend: the time (ms) of an event as a function of offset, given by points and
/// interpolated linearly between them (and along the end segments beyond them). Applying it shifts each trace by the
/// trend's time at its offset, so that the event lines up.
public class MoveoutTrend
{
    /// The points of the trend, in increasing offset
    protected double[] offsets = new double[0];
    /**
     * Entry i of times is the time at offsets[i], so both arrays must always be replaced together
     * and keep equal lengths.
     */
    protected double[] times = new double[0];

    /// \brief Shift every trace by the trend's time at its |offset|
    /// \param reduce : true takes the trend out (shifts earlier), false puts it back (shifts later)
    /// \throws Exception when the session has no trend, or the ensemble no offsets (Trace / Offset)
    public void apply(Ensemble ensemble, boolean reduce) throws Exception
    {
        // This check must come before timeAt, which reads times[0] and offsets[segment + 1] and
        // would fail on empty arrays.
        if (offsets.length == 0)
            throw new Exception("No moveout trend has been set");
        int offset = ensemble.dictionary().getEntryIndex(Tools_Ensemble.GROUP_TRACE, Tools_Ensemble.NAME_OFFSET);
        for (int t = 0; t < ensemble.traceCount(); t++)
        {
            EnsembleTrace trace = ensemble.trace(t);
            // The absolute offset is used, so traces at -500 and +500 take the same trend time.
            double time = timeAt(Math.abs(trace.header().getDouble(offset)));
            // Only the first-sample coordinate moves and the samples are left in place. The sign
            // picks the direction, so calling with reduce true and then with reduce false adds
            // opposite amounts of the same time.
            trace.data().addShiftToFirstSampleCoord((float) (reduce ? -time : time));
        }
    }

    /// \return the trend's time at the offset
    protected double timeAt(double offset)
    {
        int n = offsets.length;
        if (n == 1)
            return times[0];
        // The search stops at the first segment whose right end reaches the offset, and never goes
        // past the last segment (n - 2). Offsets beyond the last point extrapolate along the final
        // segment, and offsets before the first point extrapolate backwards along segment 0.
        // Example: offsets {0, 100, 300}, times {0, 40, 100}, offset 200 gives segment 1 and 40 +
        // (200 - 100) * 60 / 200 = 70 ms.
        int segment = 0;
        while (segment < n - 2 && offset > offsets[segment + 1])
            segment++;
        double span = offsets[segment + 1] - offsets[segment];
        // Two points at the same offset would divide by zero, so the left point's time is returned
        // instead.
        if (span == 0.0)
            return times[segment];
        return times[segment] + (offset - offsets[segment]) * (times[segment + 1] - times[segment]) / span;
    }
}
