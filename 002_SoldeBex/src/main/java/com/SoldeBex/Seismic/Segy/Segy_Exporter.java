/*
 * Writes ensembles as a SEG-Y file of big-endian IEEE-float traces. prepareFile must run first: it
 * checks the sampling, creates or truncates the file with its text and binary headers, and resets
 * the trace count. Each appendEnsemble then buffers one ensemble's traces in memory and appends
 * them to the file. The dictionary's positions, types, scalars and factors are applied in reverse
 * of Segy_Dictionary.fillTraceHeader, so the values read back are the ones written. Scalars are
 * chosen per trace, and the sequence numbers continue from one ensemble to the next.
 */
package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;

/// \brief Writes ensembles to a SEG-Y file that Segy reads back
/// prepareFile writes the 3200-byte EBCDIC text header and the big-endian binary header (sample interval, sample count,
/// IEEE float format); each appendEnsemble adds one trace per ensemble trace: a 240-byte header whose positions the
/// dictionary fills from the ensemble's header entries (its sample count and interval are the exporter's), then the
/// samples.
public class Segy_Exporter
{
    /// The file written
    public String outputPath = "";
    /// Maps ensemble header entries to trace-header positions; with none, a trace header holds only the trace's
    /// sequence number and sampling
    public Segy_Dictionary dictionary = null;
    /// Samples written per trace: a longer trace is cut, a shorter one padded with zeros
    public int sampleCount = 500;
    /// Sample interval in milliseconds, written to the headers in microseconds
    public float sampleInterval = 4.0f;

    /// Powers of ten tried, in turn, as the scale of coordinates and elevations
    protected static final int[] SCALES = { 1, 10, 100, 1000, 10000 };

    /**
     * False until prepareFile succeeds; it is cleared at the start of prepareFile, so a failed
     * prepare blocks appends.
     */
    protected boolean prepared = false;
    /**
     * Counts traces appended since the last prepareFile and numbers them from 1.
     */
    protected long tracesWritten = 0;

    /// \brief Create the file (replacing one of that name) with its text and binary headers
    /// \throws Exception when there is no file name or the sampling does not fit the binary header
    public void prepareFile() throws Exception
    {
        prepared = false;
        if (outputPath == null || outputPath.isEmpty())
            throw new Exception("No SEG-Y file name to write");
        // The binary header stores the count as 2 bytes, so values from 32768 to 65535 are kept as
        // the unsigned bit pattern of the short.
        if (sampleCount < 1 || sampleCount > 0xffff)
            throw new Exception("A SEG-Y trace holds 1 to 65535 samples, not " + sampleCount);
        // E.g. the default 4.0 ms gives 4000 microseconds.
        int micros = intervalMicroseconds();
        if (micros < 1 || micros > 0xffff)
            throw new Exception("A SEG-Y sample interval is 1 to 65535 microseconds, not " + micros);

        // A freshly allocated buffer is all zeros, so every binary-header field not set below
        // stays 0.
        ByteBuffer head = ByteBuffer.allocate(Segy.FILE_HEADER_BYTES).order(ByteOrder.BIG_ENDIAN);
        // This relative put fills the text header from offset 0; the absolute puts that follow are
        // counted from the end of the text header and do not depend on the buffer's position.
        head.put(textHeader());
        // Sample interval, sample count and the sample format code go in the standard
        // binary-header fields at 16, 20 and 24 bytes from its start.
        head.putShort(Segy.TEXT_HEADER_BYTES + 16, (short) micros);
        head.putShort(Segy.TEXT_HEADER_BYTES + 20, (short) sampleCount);
        head.putShort(Segy.TEXT_HEADER_BYTES + 24, (short) Segy_FileHeader.FORMAT_IEEE_FLOAT);
        // revision 1.0, fixed trace length, no extended text headers
        head.putShort(Segy.TEXT_HEADER_BYTES + 300, (short) 0x0100);
        head.putShort(Segy.TEXT_HEADER_BYTES + 302, (short) 1);
        // measurementSystem is read here, so setUnits must be called before prepareFile to have
        // any effect.
        head.putShort(Segy.TEXT_HEADER_BYTES + 54, (short) measurementSystem);
        // Opening with append false replaces any file of that name.
        try (OutputStream out = new FileOutputStream(outputPath, false))
        {
            out.write(head.array());
        }
        // The count is reset only after the headers were written.
        tracesWritten = 0;
        prepared = true;
    }

    /// \brief Append the ensemble's traces to the file
    /// \throws Exception when prepareFile has not made the file
    public void appendEnsemble(Ensemble ensemble) throws Exception
    {
        if (!prepared)
            throw new Exception("The SEG-Y file has not been prepared");
        // With the 240-byte header and 4-byte floats, the default 500 samples give 240 + 2000 =
        // 2240 bytes per trace.
        int bytesPerTrace = Segy.TRACE_HEADER_BYTES + 4 * sampleCount;
        // The whole ensemble is built in one zero-filled buffer and written with a single append;
        // an ensemble with no traces appends nothing.
        ByteBuffer buffer = ByteBuffer.allocate(ensemble.traceCount() * bytesPerTrace).order(ByteOrder.BIG_ENDIAN);
        // Indices are looked up once per ensemble, since all its traces share one dictionary.
        int[] indices = entryIndices(ensemble.dictionary());
        float[] samples = new float[sampleCount];
        for (int t = 0; t < ensemble.traceCount(); t++)
        {
            EnsembleTrace trace = ensemble.trace(t);
            int at = t * bytesPerTrace;
            // Numbering continues across ensembles: if 30 traces are already written, this
            // ensemble's first trace gets 31.
            int sequence = (int) (tracesWritten + t + 1);
            // The same number goes in the first two 4-byte fields; writeHeader runs after this, so
            // a dictionary entry placed in bytes 0-7 replaces them.
            buffer.putInt(at, sequence);
            buffer.putInt(at + 4, sequence);
            writeHeader(buffer, at, trace.header(), indices);
            // the sampling of the trace as written, whatever the ensemble's headers held
            buffer.putShort(at + 114, (short) sampleCount);
            buffer.putShort(at + 116, (short) intervalMicroseconds());

            // Clearing the array each trace keeps a short trace from carrying over the previous
            // trace's samples past its end.
            Arrays.fill(samples, 0f);
            // Only the samples that exist and fit are copied, each multiplied by sampleFactor; the
            // rest stay 0.
            int count = Math.min(sampleCount, trace.data().length());
            for (int i = 0; i < count; i++)
                samples[i] = sampleFactor * trace.data().getSample(i);
            for (int i = 0; i < sampleCount; i++)
                buffer.putFloat(at + Segy.TRACE_HEADER_BYTES + 4 * i, samples[i]);
        }
        // Append mode adds to the file that prepareFile created.
        try (OutputStream out = new FileOutputStream(outputPath, true))
        {
            out.write(buffer.array());
        }
        // The count advances only after the write succeeds, so a failed write leaves the numbering
        // unchanged.
        tracesWritten += ensemble.traceCount();
    }

    protected int intervalMicroseconds()
    {
        return Math.round(sampleInterval * 1000f);
    }

    /// \return the text header: 40 numbered lines of 80 characters, in EBCDIC
    protected static byte[] textHeader()
    {
        StringBuilder text = new StringBuilder();
        for (int line = 1; line <= 40; line++)
        {
            // "%2d" pads line numbers below 10 with a space, so every prefix is three characters,
            // from "C 1" to "C40", and each line is padded to 80, giving 3200 characters.
            String start = String.format("C%2d", line);
            text.append(start).append(" ".repeat(80 - start.length()));
        }
        // IBM037 is a single-byte EBCDIC charset, so the 3200 characters become 3200 bytes.
        return text.toString().getBytes(Charset.forName("IBM037"));
    }

    /// \return for each dictionary entry, the index of its entry in the ensemble, -1 when the ensemble lacks it
    protected int[] entryIndices(EnsembleHeaderDictionary ensembleDictionary) throws Exception
    {
        // With no dictionary, no entries are mapped and writeHeader writes nothing.
        if (dictionary == null)
            return new int[0];
        int[] indices = new int[dictionary.entries.size()];
        for (int i = 0; i < indices.length; i++)
        {
            Segy_Dictionary.Entry entry = dictionary.entries.get(i);
            // Entries that the ensemble lacks are marked -1 and skipped when values are written
            // and scales are chosen.
            indices[i] = ensembleDictionary.containsEntry(entry.group, entry.name) ? ensembleDictionary.getEntryIndex(entry.group, entry.name) : -1;
        }
        return indices;
    }

    /// \brief Put the trace's header values at the dictionary's positions of the trace header that starts at offset at
    /// Values that the dictionary scales are written with the scalar that the same trace's values of that kind need:
    /// the smallest power of ten that makes them whole numbers (at most 10000), stored as its negative.
    protected void writeHeader(ByteBuffer buffer, int at, Column_Abstract header, int[] indices) throws Exception
    {
        if (dictionary == null)
            return;
        // Scales are worked out from this trace's own values before any value is written, because
        // each value is multiplied by them.
        int coordinateScale = scaleFor(header, indices, Segy_Dictionary.Modification.CoordinateScalar);
        int elevationScale = scaleFor(header, indices, Segy_Dictionary.Modification.ElevationScalar);
        // A scale of 0 means no mapped entry of that kind, so the scalar field keeps whatever the
        // buffer already holds; scale 1 is stored as +1, and larger scales are stored negated so
        // that the reader divides, e.g. 100 becomes -100 and 123450 reads back as 1234.5.
        if (coordinateScale > 0)
            buffer.putShort(at + Segy_Dictionary.COORDINATE_SCALAR_POSITION, (short) (coordinateScale == 1 ? 1 : -coordinateScale));
        if (elevationScale > 0)
            buffer.putShort(at + Segy_Dictionary.ELEVATION_SCALAR_POSITION, (short) (elevationScale == 1 ? 1 : -elevationScale));
        for (int i = 0; i < indices.length; i++)
        {
            if (indices[i] < 0)
                continue;
            Segy_Dictionary.Entry entry = dictionary.entries.get(i);
            // The factor is divided out first, because the reader multiplies by it after applying
            // the scalar.
            double value = unfactored(entry, header.getDouble(indices[i]));
            if (entry.modification == Segy_Dictionary.Modification.CoordinateScalar)
                value *= coordinateScale;
            else if (entry.modification == Segy_Dictionary.Modification.ElevationScalar)
                value *= elevationScale;
            // The value is written in the entry's trace-header type at its position, counted from
            // the start of this trace.
            write(buffer, at + entry.position, entry.segyType, value);
        }
    }

    /// \return the value before the entry's factor multiplied it
    protected static double unfactored(Segy_Dictionary.Entry entry, double value)
    {
        // The inverse of the reader's multiplication, e.g. factor 0.5 and value 10 write 20, which
        // reads back as 10; factor 0 cannot be inverted, so the value is written as it is.
        return entry.factor != 0.0 ? value / entry.factor : value;
    }

    /// \return the scale for the trace's values of entries of that modification: 0 when it has none
    protected int scaleFor(Column_Abstract header, int[] indices, Segy_Dictionary.Modification modification)
    {
        // largest is the largest magnitude among the mapped values of this kind, and it limits the
        // scales that can be tried.
        boolean any = false;
        double largest = 0.0;
        for (int i = 0; i < indices.length; i++)
        {
            if (indices[i] >= 0 && dictionary.entries.get(i).modification == modification)
            {
                any = true;
                largest = Math.max(largest, Math.abs(unfactored(dictionary.entries.get(i), header.getDouble(indices[i]))));
            }
        }
        if (!any)
            return 0;
        int chosen = 1;
        // E.g. values 1234.5 and 10.25: scale 1 and scale 10 (12345 and 102.5) are not whole, and
        // scale 100 (123450 and 1025) is, so 100 is chosen.
        for (int scale : SCALES)
        {
            // Stops before a scaled value would pass Integer.MAX_VALUE, e.g. a largest value of
            // 5,000,000 stops at 1000 (5e9), which keeps 100 even if that is not whole.
            if (largest * scale > Integer.MAX_VALUE)
                break;
            // chosen is updated before the test, so if no scale makes the values whole, the last
            // one allowed (at most 10000) is used and the written values are rounded.
            chosen = scale;
            if (isWhole(header, indices, modification, scale))
                break;
        }
        return chosen;
    }

    protected boolean isWhole(Column_Abstract header, int[] indices, Segy_Dictionary.Modification modification, int scale)
    {
        for (int i = 0; i < indices.length; i++)
        {
            if (indices[i] < 0 || dictionary.entries.get(i).modification != modification)
                continue;
            double scaled = unfactored(dictionary.entries.get(i), header.getDouble(indices[i])) * scale;
            // A relative tolerance with a minimum of 1e-6 absorbs float error, e.g. 1234.56 × 100
            // coming out as 123455.99999999999 still counts as whole.
            if (Math.abs(scaled - Math.rint(scaled)) > 1e-6 * Math.max(1.0, Math.abs(scaled)))
                return false;
        }
        return true;
    }

    /// \brief Write a value at a byte position in the trace-header type of an entry
    protected static void write(ByteBuffer buffer, int at, DataType type, double value) throws Exception
    {
        switch (type)
        {
            // Integer types are rounded to the nearest whole number; Float and Double are written
            // unrounded.
            case Short:
                buffer.putShort(at, (short) Math.round(value));
                break;
            case Int:
                buffer.putInt(at, (int) Math.round(value));
                break;
            case Long:
                buffer.putLong(at, Math.round(value));
                break;
            case Float:
                buffer.putFloat(at, (float) value);
                break;
            case Double:
                buffer.putDouble(at, value);
                break;
            case Bool:
                // Bool takes one byte, 1 for any non-zero value and 0 otherwise, matching the
                // single-byte read in Segy_Dictionary.read.
                buffer.put(at, (byte) (value != 0.0 ? 1 : 0));
                break;
            default:
                throw new Exception("A SEG-Y trace header holds no " + type.Description + " values");
        }
    }

    /// \brief Append the ensemble's traces to the file; with skipKilled, the traces flagged killed are left out (used by the model exports)
    public void appendEnsemble(Ensemble ensemble, boolean skipKilled) throws Exception
    {
        if (skipKilled)
        {
            // Killed traces are dropped by copying the live ones into a new ensemble, so the
            // caller's ensemble is not changed.
            Ensemble live = new Ensemble();
            // The dictionary is rebuilt entry by entry in the same order, because copyTrace copies
            // header values by position.
            for (int e = 0; e < ensemble.dictionary().entryCount(); e++)
                live.dictionary().addEntry(ensemble.dictionary().entryGroup(e), ensemble.dictionary().entryName(e), ensemble.dictionary().entryType(e));
            for (int t = 0; t < ensemble.traceCount(); t++)
                if (!ensemble.trace(t).killed)
                    copyTrace(ensemble.trace(t), live.addTrace());
            // Without skipKilled the ensemble is written as given, including killed traces.
            ensemble = live;
        }
        appendEnsemble(ensemble);
    }

    protected static void copyTrace(EnsembleTrace from, EnsembleTrace to)
    {
        // The header is resized to the source's size and each value is copied through getDouble
        // and putDouble by index.
        to.header().resize(from.header().size());
        for (int i = 0; i < from.header().size(); i++)
            to.header().putDouble(i, from.header().getDouble(i));
        // Samples are copied through a temporary array of the source's full length; appendEnsemble
        // cuts or pads them later.
        float[] samples = new float[from.data().length()];
        from.data().copyToArray(samples);
        to.data().insertArray(samples, samples.length);
    }

    /// Factor the samples are multiplied by as they are written; and the binary header's measurement system, 0 (not
    /// stated) until setUnits states metres (1) or feet (2) (used by the model exports)
    public float sampleFactor = 1.0f;
    /**
     * 0 until setUnits is called; prepareFile writes it to the binary header.
     */
    protected int measurementSystem = 0;

    public void setUnits(boolean feet)
    {
        // Feet gives 2 and metres give 1.
        measurementSystem = feet ? 2 : 1;
    }
}
