/*
 * Computes first-break picks and pick edits for an ensemble, writing each result as a float time
 * in a trace header column. Every entry point reads samples through samples, converts between
 * sample index and time with timeOf, indexOf and window, and ranks samples by event. The pickers
 * pick by threshold, level, cross-correlation or arrival probability, while restrictRange,
 * addPickRadius and applyPicks rewrite or clear existing picks. pickColumn makes pick columns on
 * demand and offsetColumn makes offsets, but the editing calls look the pick column up with
 * getEntryIndex, so it must already exist. Nothing is kept between calls; the ensemble's headers
 * and supplemental data are the only state.
 */
package com.BrasaLin.Ensemble;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Refraction.PickType;

import java.util.ArrayList;
import java.util.Arrays;

/// \brief Builds the first-break picks of an ensemble, the calls the picker workers make
/// A pick is a time in ms on the trace's time axis (first sample time with its shifts, plus sample index times the
/// sample interval), held in the float header (Trace, pick name) of each trace; NO_PICK marks a trace without one.
/// An event of a pick type is measured by the event amplitude of each sample: the positive part of the sample for
/// Peak, the negative part for Trough, its size for NoEvent.
public class EnsembleBuilder
{
    /// The header value of a trace that has no pick
    public static final float NO_PICK = -9999.0f;

    // ----------------------------------------------------------------- the pickers' calls

    /// \brief Threshold picking: each trace's pick is the first sample whose event amplitude reaches threshold times the
    /// largest event amplitude of the samples searched, moved on to the top of that lobe (Peak, Trough)
    /// \param windowed : search only the samples from windowStart to windowStart + windowLength (ms); else all
    /// \param limited : drop the picks that are not within [minTime, maxTime] (ms)
    public static void pick(Ensemble ensemble, String name, PickType type, float threshold, boolean windowed,
                            float windowStart, float windowLength, boolean limited, double minTime, double maxTime)
    {
        // The column is made when missing, and every trace gets a value, NO_PICK when nothing is
        // found, so no older pick survives this call.
        int column = pickColumn(ensemble, name);
        for (int t = 0; t < ensemble.traceCount(); t++)
        {
            EnsembleTrace trace = ensemble.trace(t);
            float time = NO_PICK;
            if (trace.hasData())
            {
                float[] samples = samples(trace);
                // With a window, window may return first > last; an empty trace gives the range 0
                // to -1. In both cases thresholdPick finds nothing and the trace gets NO_PICK.
                int[] range = windowed ? window(trace, samples.length, windowStart, windowStart + windowLength)
                                       : new int[] { 0, samples.length - 1 };
                // The largest event amplitude is taken within the range only, so the threshold is
                // relative to the window, not the whole trace.
                int index = thresholdPick(samples, range[0], range[1], type, threshold);
                if (index >= 0)
                    time = timeOf(trace, index);
                // The limits apply to the final lobe-top time; with minTime 50, a pick moved to 48
                // ms is dropped.
                if (limited && time != NO_PICK && (time < minTime || time > maxTime))
                    time = NO_PICK;
            }
            trace.header().putFloat(column, time);
        }
    }

    /// \brief The probability, sample by sample, that the first arrival of an event of the type is there, kept on each
    /// trace as its supplemental data name
    /// Each sample is an arrival with the chance q, its event amplitude over the trace's largest, given that no earlier
    /// sample was: p(i) = q(i) (1 - q(0)) ... (1 - q(i - 1)). All are 0 on a trace without amplitude.
    public static void pickProbabilities(Ensemble ensemble, String name, PickType type)
    {
        for (int t = 0; t < ensemble.traceCount(); t++)
        {
            EnsembleTrace trace = ensemble.trace(t);
            // Traces without data are skipped and get no probability array from this call.
            if (!trace.hasData())
                continue;
            float[] samples = samples(trace);
            float[] probabilities = arrivalProbabilities(samples, 0, type);
            // The probabilities share the trace's sample interval and shifted first sample time,
            // so probability i lies at the time of sample i.
            trace.putSupplementalData(name, probabilities, trace.data().getSampleInterval(), trace.data().getFirstSampleCoord_WithShifts());
        }
    }

    /// \brief Drop the picks of the traces whose |offset| is not within [minOffset, maxOffset]
    /// The offsets (Trace / Offset) are computed from the coordinates when the ensemble has none.
    /// \throws Exception when it has no pick column name, or neither offsets nor coordinates
    public static void restrictRange(Ensemble ensemble, String name, float minOffset, float maxOffset) throws Exception
    {
        // The pick column is looked up, not made, so a missing one fails here, before the offsets
        // are computed.
        int column = ensemble.dictionary().getEntryIndex(Tools_Ensemble.GROUP_TRACE, name);
        int offset = offsetColumn(ensemble);
        for (int t = 0; t < ensemble.traceCount(); t++)
        {
            EnsembleTrace trace = ensemble.trace(t);
            // Offsets are compared as absolute values with inclusive bounds, so -300 and 300 fall
            // in the same range; traces already at NO_PICK stay there.
            double x = Math.abs(trace.header().getDouble(offset));
            if (x < minOffset || x > maxOffset)
                trace.header().putFloat(column, NO_PICK);
        }
    }

    /// \brief Threshold picking of the onsets (NoEvent): pick without the time limits
    public static void addPicks(Ensemble ensemble, String name, float threshold, boolean windowed, float windowStart,
                                float windowLength)
    {
        // The window settings are forwarded, while minTime and maxTime are ignored because limited
        // is false.
        pick(ensemble, name, PickType.NoEvent, threshold, windowed, windowStart, windowLength, false, 0.0, 0.0);
    }

    /// \brief Drop the picks that lie more than radius ms from the median of the ensemble's picks
    /// \throws Exception when the ensemble has no pick column name
    public static void addPickRadius(Ensemble ensemble, String name, float radius) throws Exception
    {
        int column = ensemble.dictionary().getEntryIndex(Tools_Ensemble.GROUP_TRACE, name);
        float[] times = new float[ensemble.traceCount()];
        int count = 0;
        for (int t = 0; t < ensemble.traceCount(); t++)
        {
            float time = ensemble.trace(t).header().getFloat(column);
            if (time != NO_PICK)
                times[count++] = time;
        }
        // With no picks there is no median, and nothing changes.
        if (count == 0)
            return;
        // Only the first count entries hold picks, so only they are sorted.
        Arrays.sort(times, 0, count);
        // Picks 10, 12 and 40 give a median of 12, and picks 10, 12, 14 and 40 give 13; with
        // radius 5 the 40 is dropped in both cases.
        double median = (count % 2 == 1) ? times[count / 2] : 0.5 * (times[count / 2 - 1] + times[count / 2]);
        // The median is fixed before this pass, so dropping one pick does not move it for the
        // remaining traces.
        for (int t = 0; t < ensemble.traceCount(); t++)
        {
            float time = ensemble.trace(t).header().getFloat(column);
            if (time != NO_PICK && Math.abs(time - median) > radius)
                ensemble.trace(t).header().putFloat(column, NO_PICK);
        }
    }

    /// \brief Threshold picking over the whole traces on the event named by shape (a PickType name, in any case);
    /// any other shape picks the onsets (NoEvent)
    public static void addPicks(Ensemble ensemble, String shape, String name, float threshold)
    {
        // The match ignores case, so "peak" selects Peak; an unknown or null shape leaves NoEvent.
        PickType type = PickType.NoEvent;
        for (PickType candidate : PickType.values())
            if (candidate.name().equalsIgnoreCase(shape))
                type = candidate;
        pick(ensemble, name, type, threshold, false, 0.0f, 0.0f, false, 0.0, 0.0);
    }

    /// \brief Move the picks of every pick column the ensemble carries (its pick plot data's required picks) to the
    /// nearest extremum of an event of the type, the earlier one of two as near, then by shift ms
    /// NoEvent only shifts. A trace without such an extremum keeps its pick time before the shift.
    public static void applyPicks(Ensemble ensemble, PickType type, float shift)
    {
        // The loop runs over a copy of the required pick names, so changes to that list during the
        // loop do not affect it.
        for (String name : new ArrayList<>(ensemble.pickPlotData().requiredPicks))
        {
            // A name with no header column is skipped rather than created.
            if (!ensemble.dictionary().containsEntry(Tools_Ensemble.GROUP_TRACE, name))
                continue;
            int column = pickColumn(ensemble, name);
            for (int t = 0; t < ensemble.traceCount(); t++)
            {
                EnsembleTrace trace = ensemble.trace(t);
                float time = trace.header().getFloat(column);
                // Traces without a pick keep NO_PICK and are not shifted.
                if (time == NO_PICK)
                    continue;
                if (type != PickType.NoEvent && trace.hasData())
                {
                    float[] samples = samples(trace);
                    // The pick time is first rounded to the nearest sample by indexOf, and the
                    // search spreads outward from there.
                    int index = nearestExtremum(samples, indexOf(trace, time, samples.length), type);
                    if (index >= 0)
                        time = timeOf(trace, index);
                }
                // The shift is added in every case, including NoEvent and traces where the
                // extremum search failed.
                trace.header().putFloat(column, time + shift);
            }
        }
    }

    /// \brief Level picking: each trace's pick is the first sample whose event amplitude exceeds |level|, moved on to
    /// the top of that lobe (Peak, Trough)
    /// \param correlate : then pick every other trace by its lag against the trace numbered reference (held within the
    /// ensemble): the reference's pick plus the time by which the trace's samples lag the reference's where their
    /// cross-correlation is largest; a trace of another sample interval keeps its level pick
    /// \param autoUpdate : pick every trace anew; else the traces that have a pick in the column already keep it
    public static void build(Ensemble ensemble, String name, PickType type, float level, boolean correlate, int reference,
                             boolean autoUpdate)
    {
        // Whether the column existed is read before pickColumn may create it; a new column makes
        // every trace a repick.
        boolean existed = ensemble.dictionary().containsEntry(Tools_Ensemble.GROUP_TRACE, name);
        int column = pickColumn(ensemble, name);
        boolean[] repick = new boolean[ensemble.traceCount()];
        for (int t = 0; t < ensemble.traceCount(); t++)
        {
            EnsembleTrace trace = ensemble.trace(t);
            // With autoUpdate false, a trace is repicked only when the column is new or its pick
            // is NO_PICK; these same flags later limit which traces correlation may overwrite.
            repick[t] = autoUpdate || !existed || trace.header().getFloat(column) == NO_PICK;
            if (!repick[t])
                continue;
            float time = NO_PICK;
            if (trace.hasData())
            {
                float[] samples = samples(trace);
                // The sign of level is ignored, so -0.3 and 0.3 both pick the first event
                // amplitude above 0.3.
                int index = levelPick(samples, type, Math.abs(level));
                if (index >= 0)
                    time = timeOf(trace, index);
            }
            trace.header().putFloat(column, time);
        }
        // Without correlation, the level picks are final.
        if (!correlate || ensemble.traceCount() == 0)
            return;
        // The reference number is clamped: 12 in a 10-trace ensemble uses trace 9, and -1 uses
        // trace 0.
        int r = Math.max(0, Math.min(reference, ensemble.traceCount() - 1));
        EnsembleTrace pilot = ensemble.trace(r);
        float pilotPick = pilot.header().getFloat(column);
        // Without a pilot pick or pilot samples there is nothing to align with, so the level picks
        // stand.
        if (pilotPick == NO_PICK || !pilot.hasData())
            return;
        float[] pilotSamples = samples(pilot);
        for (int t = 0; t < ensemble.traceCount(); t++)
        {
            EnsembleTrace trace = ensemble.trace(t);
            // The pilot itself, traces kept from before, traces without data and traces of another
            // sample interval all keep their current pick.
            if (t == r || !repick[t] || !trace.hasData()
                    || trace.data().getSampleInterval() != pilot.data().getSampleInterval())
                continue;
            int lag = bestLag(samples(trace), pilotSamples);
            float interval = trace.data().getSampleInterval();
            float delay = trace.data().getFirstSampleCoord_WithShifts() - pilot.data().getFirstSampleCoord_WithShifts();
            // With a pilot pick of 100 ms, a trace starting 4 ms after the pilot, and a lag of 3
            // at 2 ms, the pick is 100 + 4 + 6 = 110 ms; this overwrites the level pick, even a
            // NO_PICK.
            trace.header().putFloat(column, pilotPick + delay + lag * interval);
        }
    }

    /// \brief Drop the picks of the traces whose |offset| is not within radius of center
    public static void buildRange(Ensemble ensemble, String name, float center, float radius) throws Exception
    {
        restrictRange(ensemble, name, center - radius, center + radius);
    }

    /// \brief Pick the traces within percentOfMaxOffset percent of the ensemble's largest |offset|: each one's pick is
    /// its most probable first arrival (of pickProbabilities, NoEvent) among the samples from interceptTime (ms) on;
    /// the other traces get no pick
    /// \throws Exception when the ensemble has neither offsets nor coordinates
    public static void build(Ensemble ensemble, String name, float interceptTime, float percentOfMaxOffset) throws Exception
    {
        // Offsets are ensured first, so missing offsets fail before any pick column is made.
        int offset = offsetColumn(ensemble);
        int column = pickColumn(ensemble, name);
        double largest = 0.0;
        for (int t = 0; t < ensemble.traceCount(); t++)
            largest = Math.max(largest, Math.abs(ensemble.trace(t).header().getDouble(offset)));
        // A largest offset of 2000 at 25 percent gives a limit of 500, so only traces with
        // |offset| <= 500 are picked.
        double limit = largest * percentOfMaxOffset / 100.0;
        for (int t = 0; t < ensemble.traceCount(); t++)
        {
            EnsembleTrace trace = ensemble.trace(t);
            float time = NO_PICK;
            if (trace.hasData() && Math.abs(trace.header().getDouble(offset)) <= limit)
            {
                float[] samples = samples(trace);
                // Only the first index is used: the first sample at or after interceptTime. With
                // Float.MAX_VALUE as the end, the window runs to the end of the trace.
                int first = window(trace, samples.length, interceptTime, Float.MAX_VALUE)[0];
                // When interceptTime lies past the last sample, first is at least the length and
                // the trace gets NO_PICK.
                if (first < samples.length)
                {
                    float[] probabilities = arrivalProbabilities(samples, first, PickType.NoEvent);
                    int best = -1;
                    // The strict comparison keeps the earliest of equal maxima, and zero
                    // probabilities are never picked.
                    for (int i = first; i < samples.length; i++)
                        if (probabilities[i] > 0f && (best < 0 || probabilities[i] > probabilities[best]))
                            best = i;
                    if (best >= 0)
                        time = timeOf(trace, best);
                }
            }
            trace.header().putFloat(column, time);
        }
    }

    // ----------------------------------------------------------------- helpers

    /// \return the index of the pick column name, made (float) when missing
    protected static int pickColumn(Ensemble ensemble, String name)
    {
        return ensemble.dictionary().addEntry(Tools_Ensemble.GROUP_TRACE, name, DataType.Float);
    }

    /// \return the index of the offsets, computed from the coordinates when missing
    protected static int offsetColumn(Ensemble ensemble) throws Exception
    {
        // computeAzimuthAndOffset is called only when the offset entry is missing, and a false
        // result ends the call with the exception.
        if (!ensemble.dictionary().containsEntry(Tools_Ensemble.GROUP_TRACE, Tools_Ensemble.NAME_OFFSET)
                && !Tools_Ensemble.computeAzimuthAndOffset(ensemble))
            throw new Exception("The ensemble has no offsets and no coordinates to compute them from");
        return ensemble.dictionary().getEntryIndex(Tools_Ensemble.GROUP_TRACE, Tools_Ensemble.NAME_OFFSET);
    }

    protected static float[] samples(EnsembleTrace trace)
    {
        // The samples go into a new array, so edits to it never reach the trace.
        float[] samples = new float[trace.data().length()];
        trace.data().copyToArray(samples);
        return samples;
    }

    protected static float timeOf(EnsembleTrace trace, int index)
    {
        // A first sample at 0 ms, an interval of 2 ms and index 10 give 20 ms.
        return trace.data().getFirstSampleCoord_WithShifts() + index * trace.data().getSampleInterval();
    }

    /// \return the sample nearest the time, held within the trace
    protected static int indexOf(EnsembleTrace trace, float time, int length)
    {
        // A time of 21 ms at 2 ms from 0 gives 10.5, which rounds to 11; times outside the trace
        // clamp to its first or last sample.
        int index = Math.round((time - trace.data().getFirstSampleCoord_WithShifts()) / trace.data().getSampleInterval());
        return Math.max(0, Math.min(index, length - 1));
    }

    /// \return the first and last sample whose times lie within [from, to]; first > last when none does
    protected static int[] window(EnsembleTrace trace, int length, float from, float to)
    {
        double first = trace.data().getFirstSampleCoord_WithShifts();
        double interval = trace.data().getSampleInterval();
        // With first 0, interval 4, from 10 and to 30: start = ceil(2.5) = 3 and end = floor(7.5)
        // = 7, so samples 12 to 28 ms. The 1e-6 keeps a sample lying exactly on a bound inside
        // despite rounding.
        double start = Math.ceil((from - first) / interval - 1e-6);
        double end = Math.floor((to - first) / interval + 1e-6);
        // The indices are clamped to the trace, so a window wholly outside it gives first > last.
        return new int[] { (int) Math.max(0.0, start), (int) Math.min(length - 1.0, end) };
    }

    /// \return the event amplitude of the sample
    protected static float event(float sample, PickType type)
    {
        // Peak counts only positive samples and Trough only negative ones, as sizes; -0.4 is 0 for
        // Peak, and 0.4 for Trough and NoEvent.
        switch (type)
        {
            case Peak:
                return Math.max(sample, 0f);
            case Trough:
                return Math.max(-sample, 0f);
            default:
                return Math.abs(sample);
        }
    }

    /// \return the first sample of [from, to] whose event amplitude reaches fraction of the largest there, moved to its
    /// lobe's top; -1 when the samples hold no event amplitude
    protected static int thresholdPick(float[] samples, int from, int to, PickType type, float fraction)
    {
        // For Peak with threshold 0.5, event amplitudes 0, 0.2, 0.6, 0.9, 0.4 have a largest of
        // 0.9. The first sample reaching 0.45 is index 2, and lobeTop climbs to 3.
        float largest = 0f;
        for (int i = from; i <= to; i++)
            largest = Math.max(largest, event(samples[i], type));
        // A range with no event amplitude (all zero, the wrong polarity, or empty) gives -1.
        if (largest <= 0f)
            return -1;
        for (int i = from; i <= to; i++)
            if (event(samples[i], type) >= fraction * largest)
                return lobeTop(samples, i, to, type);
        // Reached when fraction is above 1, since then not even the largest sample qualifies.
        return -1;
    }

    /// \return the first sample whose event amplitude exceeds level, moved to its lobe's top; -1 when none does
    protected static int levelPick(float[] samples, PickType type, float level)
    {
        // Unlike thresholdPick, the test is strict and absolute, so a sample equal to level does
        // not qualify.
        for (int i = 0; i < samples.length; i++)
            if (event(samples[i], type) > level)
                return lobeTop(samples, i, samples.length - 1, type);
        return -1;
    }

    /// \return the sample from index on (up to last) where the event amplitude stops rising; index itself for NoEvent
    protected static int lobeTop(float[] samples, int index, int last, PickType type)
    {
        // Peak and Trough climb while the next sample is strictly larger, so a flat top stops at
        // its first sample and never passes last.
        if (type == PickType.NoEvent)
            return index;
        while (index < last && event(samples[index + 1], type) > event(samples[index], type))
            index++;
        return index;
    }

    /// \return the extremum of an event of the type nearest index (the earlier of two as near); -1 when there is none
    protected static int nearestExtremum(float[] samples, int index, PickType type)
    {
        // The search widens by one sample per step and tests the earlier side first, so ties go to
        // the earlier extremum; distance 0 tests index itself.
        for (int distance = 0; distance < samples.length; distance++)
        {
            if (index - distance >= 0 && isExtremum(samples, index - distance, type))
                return index - distance;
            if (index + distance < samples.length && isExtremum(samples, index + distance, type))
                return index + distance;
        }
        return -1;
    }

    /// \return true when the sample's event amplitude is above 0 and not below its neighbours'
    protected static boolean isExtremum(float[] samples, int i, PickType type)
    {
        float value = event(samples[i], type);
        // A zero event amplitude is never an extremum, so for Peak only positive maxima count.
        if (value <= 0f)
            return false;
        // An edge sample counts on its missing side, and >= lets every sample of a plateau
        // qualify.
        boolean left = i == 0 || value >= event(samples[i - 1], type);
        boolean right = i == samples.length - 1 || value >= event(samples[i + 1], type);
        return left && right;
    }

    /// \return the arrival probabilities of pickProbabilities over the samples from first on; 0 before first
    protected static float[] arrivalProbabilities(float[] samples, int first, PickType type)
    {
        // A new array starts filled with 0, so samples before first, and traces without amplitude,
        // come back as zeros.
        float[] probabilities = new float[samples.length];
        float largest = 0f;
        for (int i = first; i < samples.length; i++)
            largest = Math.max(largest, event(samples[i], type));
        if (largest <= 0f)
            return probabilities;
        // none is the chance that no arrival came before sample i.
        double none = 1.0;
        for (int i = first; i < samples.length; i++)
        {
            // Event amplitudes 0.5, 1, 0.2 give q of 0.5, 1, 0.2 and probabilities of 0.5, 0.5, 0.
            // Once the largest sample is reached, q is 1 and every later probability is 0.
            double q = event(samples[i], type) / largest;
            probabilities[i] = (float) (q * none);
            none *= 1.0 - q;
        }
        return probabilities;
    }

    /// \return the lag (samples) by which trace lags pilot where their cross-correlation is largest: the lag L that
    /// makes the sum of trace[j + L] pilot[j] largest, the smallest such L
    protected static int bestLag(float[] trace, float[] pilot)
    {
        int best = 0;
        double bestSum = Double.NEGATIVE_INFINITY;
        // The lags cover every overlap, from the pilot's last sample over the trace's first to the
        // pilot's first over the trace's last.
        for (int lag = -(pilot.length - 1); lag <= trace.length - 1; lag++)
        {
            double sum = 0.0;
            // from and to keep both j and j + lag inside their arrays.
            int from = Math.max(0, -lag);
            int to = Math.min(pilot.length, trace.length - lag);
            for (int j = from; j < to; j++)
                sum += trace[j + lag] * pilot[j];
            // The strict comparison keeps the smallest lag among ties. bestSum starts at negative
            // infinity, so the first lag is always taken, and empty inputs return 0.
            if (sum > bestSum)
            {
                bestSum = sum;
                best = lag;
            }
        }
        return best;
    }
}
