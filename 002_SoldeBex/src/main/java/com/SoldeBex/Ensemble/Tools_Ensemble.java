/*
 * Works on an Ensemble through its dictionary. Each routine looks up the header entries it needs,
 * either failing when a required one is missing or adding its output entry with addEntry, then
 * walks the traces and writes into their headers, samples or flags. computeAzimuthAndOffset makes
 * the Trace / Offset and Azimuth entries that the moveouts, maximumOffset and
 * Ensemble.filterAzimuth read, and midpoint feeds computeInlineCrossline. The noise, bias and
 * flag-range checks only set trace flags; traces are taken out only through
 * Ensemble.removeKilledTraces.
 */
package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Math.Grid3D_Conversion;

/// \brief Computations over the traces of an ensemble
/// The header entries that these read and write are named by the constants below.
public class Tools_Ensemble
{
    public static final String GROUP_SOURCE = "Source";
    public static final String GROUP_RECEIVER = "Receiver";
    public static final String GROUP_TRACE = "Trace";
    public static final String NAME_X = "X";
    public static final String NAME_Y = "Y";
    public static final String NAME_OFFSET = "Offset";
    public static final String NAME_AZIMUTH = "Azimuth";
    public static final String NAME_INLINE = "Inline";
    public static final String NAME_CROSSLINE = "Crossline";

    /// \brief Offset (source to receiver distance) and azimuth (degrees clockwise from north, 0..360) of every trace
    /// \return false when the ensemble has no source or receiver coordinates
    public static boolean computeAzimuthAndOffset(Ensemble ensemble) throws Exception
    {
        EnsembleHeaderDictionary dictionary = ensemble.dictionary();
        if (!hasCoordinates(dictionary))
            return false;
        // These lookups cannot throw, since hasCoordinates has just confirmed all four entries.
        int sx = dictionary.getEntryIndex(GROUP_SOURCE, NAME_X);
        int sy = dictionary.getEntryIndex(GROUP_SOURCE, NAME_Y);
        int rx = dictionary.getEntryIndex(GROUP_RECEIVER, NAME_X);
        int ry = dictionary.getEntryIndex(GROUP_RECEIVER, NAME_Y);
        // The output entries are added only after the coordinate check, so an ensemble without
        // coordinates gains no empty Offset or Azimuth entry. An entry already present keeps its
        // type and is overwritten.
        int offset = dictionary.addEntry(GROUP_TRACE, NAME_OFFSET, DataType.Double);
        int azimuth = dictionary.addEntry(GROUP_TRACE, NAME_AZIMUTH, DataType.Float);
        for (int t = 0; t < ensemble.traceCount(); t++)
        {
            EnsembleTrace trace = ensemble.trace(t);
            double dx = trace.header().getDouble(rx) - trace.header().getDouble(sx);
            double dy = trace.header().getDouble(ry) - trace.header().getDouble(sy);
            // atan2 gets (dx, dy), not (dy, dx), which measures from north toward east: a receiver
            // 100 east of its source gives 90, and one 100 west gives -90, which becomes 270 two
            // lines below.
            double degrees = Math.toDegrees(Math.atan2(dx, dy));
            // The offset has no sign: dx 30 and dy -40 give 50.
            trace.header().putDouble(offset, Math.hypot(dx, dy));
            trace.header().putFloat(azimuth, (float) (degrees < 0 ? degrees + 360 : degrees));
        }
        return true;
    }

    /**
     * All four coordinates are needed, and any one missing makes every coordinate routine here
     * return early.
     */
    protected static boolean hasCoordinates(EnsembleHeaderDictionary dictionary)
    {
        return dictionary.containsEntry(GROUP_SOURCE, NAME_X) && dictionary.containsEntry(GROUP_SOURCE, NAME_Y)
                && dictionary.containsEntry(GROUP_RECEIVER, NAME_X) && dictionary.containsEntry(GROUP_RECEIVER, NAME_Y);
    }

    /// \brief Midpoint x and y of a trace, or null when the ensemble has no coordinates
    public static double[] midpoint(Ensemble ensemble, int traceIndex) throws Exception
    {
        EnsembleHeaderDictionary dictionary = ensemble.dictionary();
        if (!hasCoordinates(dictionary))
            return null;
        EnsembleTrace trace = ensemble.trace(traceIndex);
        // The midpoint is the mean of source and receiver: source (0, 0) and receiver (100, 40)
        // give (50, 20).
        return new double[] {
                0.5 * (trace.header().getDouble(dictionary.getEntryIndex(GROUP_SOURCE, NAME_X)) + trace.header().getDouble(dictionary.getEntryIndex(GROUP_RECEIVER, NAME_X))),
                0.5 * (trace.header().getDouble(dictionary.getEntryIndex(GROUP_SOURCE, NAME_Y)) + trace.header().getDouble(dictionary.getEntryIndex(GROUP_RECEIVER, NAME_Y))) };
    }

    /// \brief Set a header entry, adding it as Double when missing: trace t from firstTrace on gets start + (t - firstTrace) * increment
    public static void setHeaderValue(Ensemble ensemble, String group, String name, int firstTrace, double start, double increment)
    {
        // Traces before firstTrace are untouched: firstTrace 2, start 10 and increment 5 give
        // traces 2, 3 and 4 the values 10, 15 and 20. An entry already present keeps its own type.
        int index = ensemble.dictionary().addEntry(group, name, DataType.Double);
        for (int t = firstTrace; t < ensemble.traceCount(); t++)
            ensemble.trace(t).header().putDouble(index, start + (t - firstTrace) * increment);
    }

    /// \brief As setHeaderValue, for a Long entry
    public static void setHeaderLong(Ensemble ensemble, String group, String name, int firstTrace, long start, long increment)
    {
        int index = ensemble.dictionary().addEntry(group, name, DataType.Long);
        // The same steps as setHeaderValue, done in long arithmetic.
        for (int t = firstTrace; t < ensemble.traceCount(); t++)
            ensemble.trace(t).header().putLong(index, start + (t - firstTrace) * increment);
    }

    /// \brief Inline and crossline of every trace's midpoint on the grid
    public static void computeInlineCrossline(Ensemble ensemble, Grid3D_Conversion grid) throws Exception
    {
        // Returns without adding any entry when coordinates are missing, which is also why
        // midpoint never gives null in the loop below.
        if (!hasCoordinates(ensemble.dictionary()))
            return;
        int inline = ensemble.dictionary().addEntry(GROUP_TRACE, NAME_INLINE, DataType.Int);
        int crossline = ensemble.dictionary().addEntry(GROUP_TRACE, NAME_CROSSLINE, DataType.Int);
        for (int t = 0; t < ensemble.traceCount(); t++)
        {
            double[] cmp = midpoint(ensemble, t);
            ensemble.trace(t).header().putInt(inline, grid.inlineIndex(cmp[0], cmp[1]));
            ensemble.trace(t).header().putInt(crossline, grid.crosslineIndex(cmp[0], cmp[1]));
        }
    }

    /// \brief Noise level of each trace: the RMS amplitude over the first windowPercent of its samples
    /// \param removeMean : take out each trace's mean first
    /// \param kill : mark the traces whose level is above maxAmplitude as killed
    /// \param removeKilled : take the killed traces out of the ensemble
    public void computeNoiseLevel(Ensemble ensemble, boolean removeMean, boolean kill, float maxAmplitude, float windowPercent, boolean removeKilled)
    {
        // The computed level only decides kills: it is not stored, and a trace already killed
        // stays killed even when its level is low.
        for (int t = 0; t < ensemble.traceCount(); t++)
        {
            EnsembleTrace trace = ensemble.trace(t);
            // The window is windowPercent of each trace's own length, at least one sample: 1000
            // samples at 10 give 100, and at 0.05 give 1. The next line caps it at the length, so
            // an empty trace gets a count of 0 and a level of 0.
            int count = Math.max(1, (int) (trace.data().length() * windowPercent / 100f));
            count = Math.min(count, trace.data().length());
            double mean = 0.0;
            if (removeMean)
            {
                for (int i = 0; i < count; i++)
                    mean += trace.data().getSample(i);
                // The max keeps an empty trace from being divided by zero.
                mean /= Math.max(count, 1);
            }
            double sum = 0.0;
            for (int i = 0; i < count; i++)
            {
                double value = trace.data().getSample(i) - mean;
                sum += value * value;
            }
            double level = count > 0 ? Math.sqrt(sum / count) : 0.0;
            if (kill && level > maxAmplitude)
                trace.killed = true;
        }
        // Removal waits until after the loop, so no trace is skipped by indices moving during it.
        if (removeKilled)
            ensemble.removeKilledTraces();
    }

    /// \brief DC bias (mean sample) of each trace; with flag, the traces whose bias exceeds threshold in size are
    /// flagged as biased, else no trace is
    public void computeDCBias(Ensemble ensemble, boolean flag, double threshold)
    {
        for (int t = 0; t < ensemble.traceCount(); t++)
        {
            EnsembleTrace trace = ensemble.trace(t);
            // Every trace's bias flag is cleared first, so with flag false, or for a trace without
            // samples, the call only clears earlier flags.
            trace.biasFlagged = false;
            if (!flag || !trace.hasData())
                continue;
            double sum = 0.0;
            for (int i = 0; i < trace.data().length(); i++)
                sum += trace.data().getSample(i);
            // The mean is compared by size, so a negative bias counts too: 100 samples summing to
            // -50 give -0.5, which is flagged at threshold 0.2.
            trace.biasFlagged = Math.abs(sum / trace.data().length()) > threshold;
        }
    }

    /// \brief Linear moveout: each trace moves earlier by |offset| / velocity, by a shift of its first sample's time
    /// Times are in ms, so the shift is 1000 |offset| / velocity with the velocity in offset units per second.
    /// \param flaggedOnly : move only the flagged traces
    /// \return false when the ensemble has no offsets (Trace / Offset)
    public static boolean applyLinearMoveout(Ensemble ensemble, double velocity, boolean flaggedOnly) throws Exception
    {
        return applyLinearMoveout(ensemble, velocity, flaggedOnly, false);
    }

    /// \brief As applyLinearMoveout, less the mean of the shifts, so that the traces moved keep their mean time
    public static boolean applyLinearMoveout_ZeroMean(Ensemble ensemble, double velocity, boolean flaggedOnly) throws Exception
    {
        return applyLinearMoveout(ensemble, velocity, flaggedOnly, true);
    }

    protected static boolean applyLinearMoveout(Ensemble ensemble, double velocity, boolean flaggedOnly, boolean zeroMean) throws Exception
    {
        if (!ensemble.dictionary().containsEntry(GROUP_TRACE, NAME_OFFSET))
            return false;
        // Cannot throw here, since the entry was just confirmed.
        int offset = ensemble.dictionary().getEntryIndex(GROUP_TRACE, NAME_OFFSET);
        // Shifts are computed for every trace first, so the mean is known before any trace moves.
        double[] shifts = new double[ensemble.traceCount()];
        double sum = 0.0;
        int count = 0;
        for (int t = 0; t < ensemble.traceCount(); t++)
        {
            // Negative means earlier, and the offset's sign is dropped: an offset of 2000 at
            // velocity 2000 gives -1000 ms.
            shifts[t] = -1000.0 * Math.abs(ensemble.trace(t).header().getDouble(offset)) / velocity;
            if (flaggedOnly && !ensemble.trace(t).flagged)
                continue;
            // Only the traces that will be moved enter the mean.
            sum += shifts[t];
            count++;
        }
        // With zero mean, shifts of -500, -1000 and -1500 have mean -1000 and are applied as +500,
        // 0 and -500; with no trace to move, the mean stays 0.
        double mean = (zeroMean && count > 0) ? sum / count : 0.0;
        for (int t = 0; t < ensemble.traceCount(); t++)
            if (!flaggedOnly || ensemble.trace(t).flagged)
                ensemble.trace(t).data().addShiftToFirstSampleCoord((float) (shifts[t] - mean));
        return true;
    }

    /// \brief Normal moveout correction at one velocity: the sample at time t0 (ms) takes the value found at
    /// sqrt(t0^2 + (1000 x / velocity)^2), x the trace's offset, interpolated linearly; 0 past the end of the trace.
    /// Samples before time 0 and the traces whose |offset| exceeds maxOffset are left as they are.
    /// \return false when the ensemble has no offsets (Trace / Offset)
    public static boolean applyNormalMoveout(Ensemble ensemble, double velocity, double maxOffset) throws Exception
    {
        if (!ensemble.dictionary().containsEntry(GROUP_TRACE, NAME_OFFSET))
            return false;
        int offset = ensemble.dictionary().getEntryIndex(GROUP_TRACE, NAME_OFFSET);
        for (int t = 0; t < ensemble.traceCount(); t++)
        {
            EnsembleTrace trace = ensemble.trace(t);
            double x = Math.abs(trace.header().getDouble(offset));
            // Traces beyond maxOffset, and traces without samples, keep their samples as they are.
            if (x > maxOffset || !trace.hasData())
                continue;
            // Moveout in ms: offset 1000 at velocity 2000 gives 500.
            double moveout = 1000.0 * x / velocity;
            float[] input = new float[trace.data().length()];
            trace.data().copyToArray(input);
            // Interpolating from input while writing output keeps every read on unmoved samples,
            // and output starts as a copy so the skipped samples keep their values.
            float[] output = input.clone();
            double first = trace.data().getFirstSampleCoord_WithShifts();
            double interval = trace.data().getSampleInterval();
            for (int i = 0; i < input.length; i++)
            {
                double t0 = first + i * interval;
                if (t0 < 0.0)
                    continue;
                // With first 0, interval 4 and moveout 500, sample 100 (400 ms) reads at
                // sqrt(400^2 + 500^2) = 640.3 ms, which is position 160.08: the value of sample
                // 160 plus 0.08 of the step to sample 161.
                double position = (Math.sqrt(t0 * t0 + moveout * moveout) - first) / interval;
                // Past the last sample there is nothing to read, so the output sample is zeroed.
                if (position > input.length - 1)
                {
                    output[i] = 0f;
                    continue;
                }
                int below = (int) position;
                // The clamp matters only when position falls exactly on the last sample, where the
                // weight of above is 0.
                int above = Math.min(below + 1, input.length - 1);
                output[i] = (float) (input[below] + (position - below) * (input[above] - input[below]));
            }
            // The corrected samples replace the trace's samples; its start time and interval stay
            // as they were.
            trace.data().insertArray(output, output.length);
        }
        return true;
    }

    /// \brief Flag the traces whose header (group, name) lies within [lower, upper]; flags set before stay set
    /// \throws Exception when the ensemble has no such header
    public static void flagTracesForInputEnsemble(Ensemble ensemble, String group, String name, double lower, double upper) throws Exception
    {
        // Throws before any flag is set when the header is missing.
        int index = ensemble.dictionary().getEntryIndex(group, name);
        for (int t = 0; t < ensemble.traceCount(); t++)
        {
            double value = ensemble.trace(t).header().getDouble(index);
            // Both bounds are inclusive, and a trace outside the range keeps whatever flag it had.
            if (value >= lower && value <= upper)
                ensemble.trace(t).flagged = true;
        }
    }

    /// \brief Clear the flag of every trace
    public static void clearFlagTracesForInputEnsemble(Ensemble ensemble)
    {
        for (int t = 0; t < ensemble.traceCount(); t++)
            ensemble.trace(t).flagged = false;
    }

    /// \brief Energy of each trace: the sum of its squared samples over window ms from its first sample, into the
    /// Double header (Trace, name)
    public static void computeEnergy(Ensemble ensemble, String name, float window)
    {
        int index = ensemble.dictionary().addEntry(GROUP_TRACE, name, DataType.Double);
        for (int t = 0; t < ensemble.traceCount(); t++)
        {
            EnsembleTrace trace = ensemble.trace(t);
            double interval = trace.data().getSampleInterval();
            int count = trace.data().length();
            // The window in ms becomes a sample count that includes the first sample: 100 ms at 4
            // ms gives 26, capped at the trace length. A non-positive interval uses the whole
            // trace.
            if (interval > 0.0)
                count = Math.min(count, (int) (window / interval) + 1);
            double sum = 0.0;
            for (int i = 0; i < count; i++)
                sum += (double) trace.data().getSample(i) * trace.data().getSample(i);
            trace.header().putDouble(index, sum);
        }
    }

    /// \brief Whether the ensemble is a shot gather: every trace has the source position (X, Y) of the first
    /// \return the number of traces when it is, -1 when it is not or has no traces or no source coordinates
    public static int isShotEnsemble(Ensemble ensemble) throws Exception
    {
        return commonStation(ensemble, GROUP_SOURCE);
    }

    /// \brief Whether the ensemble is a receiver gather: every trace has the receiver position (X, Y) of the first
    /// \return the number of traces when it is, -1 when it is not or has no traces or no receiver coordinates
    public static int isReceiverEnsemble(Ensemble ensemble) throws Exception
    {
        return commonStation(ensemble, GROUP_RECEIVER);
    }

    protected static int commonStation(Ensemble ensemble, String group) throws Exception
    {
        EnsembleHeaderDictionary dictionary = ensemble.dictionary();
        // With no traces, or a missing X or Y, the answer is -1 before any header is read.
        if (ensemble.traceCount() < 1 || !dictionary.containsEntry(group, NAME_X) || !dictionary.containsEntry(group, NAME_Y))
            return -1;
        int x = dictionary.getEntryIndex(group, NAME_X);
        int y = dictionary.getEntryIndex(group, NAME_Y);
        double firstX = ensemble.trace(0).header().getDouble(x);
        double firstY = ensemble.trace(0).header().getDouble(y);
        for (int t = 1; t < ensemble.traceCount(); t++)
            if (ensemble.trace(t).header().getDouble(x) != firstX || ensemble.trace(t).header().getDouble(y) != firstY)
                return -1;
        return ensemble.traceCount();
    }

    /// \brief The largest offset of the ensemble's traces (Trace / Offset, its magnitude)
    /// \return 0 when the ensemble has no traces
    public static double maximumOffset(Ensemble ensemble) throws Exception
    {
        // getEntryIndex throws when there is no Offset entry, whereas the moveouts return false in
        // that case.
        int offset = ensemble.dictionary().getEntryIndex(GROUP_TRACE, NAME_OFFSET);
        double maximum = 0.0;
        for (int t = 0; t < ensemble.traceCount(); t++)
            maximum = Math.max(maximum, Math.abs(ensemble.trace(t).header().getDouble(offset)));
        return maximum;
    }

    /// \brief Set a header entry of every trace to one value, adding it as Float when missing
    public static void setHeaderFloat(Ensemble ensemble, String group, String name, float value)
    {
        int index = ensemble.dictionary().addEntry(group, name, DataType.Float);
        for (int t = 0; t < ensemble.traceCount(); t++)
            ensemble.trace(t).header().putFloat(index, value);
    }

    /// Header entries (Trace group) that findFirstValidSample writes: the first non-zero sample, and 1 where a trace has one
    public static final String NAME_FIRST_VALID_SAMPLE = "FirstValidSample";
    public static final String NAME_HAS_VALID_SAMPLE = "HasValidSample";

    /// \brief Find each trace's first sample that is non-zero and finite: its index goes to (Trace, FirstValidSample),
    /// and (Trace, HasValidSample) is 1 when there is one, 0 (with index -1) for a dead trace
    public static void findFirstValidSample(Ensemble ensemble)
    {
        int sampleEntry = ensemble.dictionary().addEntry(GROUP_TRACE, NAME_FIRST_VALID_SAMPLE, DataType.Int);
        int validEntry = ensemble.dictionary().addEntry(GROUP_TRACE, NAME_HAS_VALID_SAMPLE, DataType.Int);
        for (int t = 0; t < ensemble.traceCount(); t++)
        {
            EnsembleTrace trace = ensemble.trace(t);
            int first = -1;
            // The loop stops at the first valid sample. NaN and infinite samples are skipped like
            // zeros, so a trace of only zeros and NaNs keeps -1.
            for (int i = 0; i < trace.data().length() && first < 0; i++)
            {
                float sample = trace.data().getSample(i);
                if (sample != 0.0f && Float.isFinite(sample))
                    first = i;
            }
            trace.header().putInt(sampleEntry, first);
            trace.header().putInt(validEntry, first >= 0 ? 1 : 0);
        }
    }

    /// \brief Largest absolute sample of each trace, into the Float header (Trace, name)
    public static void computeMaximumAmplitude(Ensemble ensemble, String name)
    {
        int index = ensemble.dictionary().addEntry(GROUP_TRACE, name, DataType.Float);
        for (int t = 0; t < ensemble.traceCount(); t++)
        {
            EnsembleTrace trace = ensemble.trace(t);
            // Starting from 0, a trace without samples gets 0.
            float maximum = 0.0f;
            for (int i = 0; i < trace.data().length(); i++)
                maximum = Math.max(maximum, Math.abs(trace.data().getSample(i)));
            trace.header().putFloat(index, maximum);
        }
    }

    /// \brief Mean absolute sample of each trace (0 for a trace without samples), into the Float header (Trace, name)
    public static void computeAverageAmplitude(Ensemble ensemble, String name)
    {
        int index = ensemble.dictionary().addEntry(GROUP_TRACE, name, DataType.Float);
        for (int t = 0; t < ensemble.traceCount(); t++)
        {
            EnsembleTrace trace = ensemble.trace(t);
            int count = trace.data().length();
            double sum = 0.0;
            for (int i = 0; i < count; i++)
                sum += Math.abs(trace.data().getSample(i));
            // The count test gives 0 for a trace without samples instead of dividing by zero.
            trace.header().putFloat(index, count > 0 ? (float) (sum / count) : 0.0f);
        }
    }

    /// \brief A table named after the group, with a column for each header entry of that group (of the entry's type) and no rows
    public static com.SoldeBex.Data.Table_Memory createEmptyTable(Ensemble ensemble, String group) throws Exception
    {
        com.SoldeBex.Data.Table_Memory table = new com.SoldeBex.Data.Table_Memory(group);
        EnsembleHeaderDictionary dictionary = ensemble.dictionary();
        for (int e = 0; e < dictionary.entryCount(); e++)
            if (java.util.Objects.equals(dictionary.entryGroup(e), group))
                table.column_append(dictionary.entryName(e), dictionary.entryType(e));
        return table;
    }

    /// \brief A table of that name with a row for each trace and a column for each header entry (of the entry's type),
    /// named as the entry, or group_name where an entry of an earlier group has the name already
    public static com.SoldeBex.Data.Table_Memory createPopulatedTable(Ensemble ensemble, String name) throws Exception
    {
        com.SoldeBex.Data.Table_Memory table = new com.SoldeBex.Data.Table_Memory(name);
        EnsembleHeaderDictionary dictionary = ensemble.dictionary();
        int[] columns = new int[dictionary.entryCount()];
        for (int e = 0; e < dictionary.entryCount(); e++)
        {
            String column = dictionary.entryName(e);
            // The first entry with a name keeps it plain and later ones are prefixed by their
            // group, so Source X and Receiver X become X and Receiver_X.
            if (table.column_exists(column))
                column = dictionary.entryGroup(e) + "_" + column;
            // The column index is kept per entry, because after prefixing a column name alone no
            // longer leads back to its entry.
            columns[e] = table.column_append(column, dictionary.entryType(e));
        }
        for (int t = 0; t < ensemble.traceCount(); t++)
        {
            int row = table.row_increment();
            com.SoldeBex.Data.Column_Abstract header = ensemble.trace(t).header();
            for (int e = 0; e < columns.length; e++)
            {
                // The entry's stored header index, which equals e while the dictionary is only
                // appended to.
                int index = dictionary.getEntry(e).index;
                // Text entries go through strings, and every other type is written as a double
                // whatever its declared type.
                if (dictionary.entryType(e) == DataType.Text)
                    table.putString(row, columns[e], header.getString(index));
                else
                    table.putDouble(row, columns[e], header.getDouble(index));
            }
        }
        return table;
    }

    /// \brief Take the killed traces out of the ensemble (used by the seismic lines)
    public static void killTraces(Ensemble ensemble)
    {
        ensemble.removeKilledTraces();
    }

    /// \return true when the trace's Int header at index has a bit of mask set
    public static boolean getFlag(EnsembleTrace trace, int index, int mask)
    {
        // A header value of 6 with mask 4 answers true, and with mask 1 answers false.
        return (trace.header().getInt(index) & mask) != 0;
    }
}
