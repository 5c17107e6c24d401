/*
 * Reads and rewrites SEG-Y files. Naming a file resets all cached state and reads the 3600-byte
 * file header once, deriving the bytes per trace and the count of whole traces. Every later method
 * relies on that cache and reopens the file by name. The trace readers either append new traces to
 * an ensemble, filling headers through the SEG-Y dictionary and decoding samples, or fill samples
 * into traces that already carry their file index. The writers copy the header with a filtered
 * subset of traces, write the sample interval in place, or pack samples into the byte-scaled
 * format that CompressedSeismicFile reads.
 */
package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.DataOutputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/// \brief A SEG-Y file: a 3200-byte text header and a 400-byte binary header, then traces of a 240-byte header and samples
/// The headers are read when the file is named; the trace count follows from the file size.
public class Segy implements ISeismicFile
{
    protected static final int TEXT_HEADER_BYTES = 3200;
    /**
     * The text header plus the 400-byte binary header; traces start at this offset.
     */
    protected static final int FILE_HEADER_BYTES = 3600;
    protected static final int TRACE_HEADER_BYTES = 240;

    protected String fileName = null;
    protected boolean fileOK = false;
    protected Segy_FileHeader binaryHeader = new Segy_FileHeader();
    /// The text header, decoded from EBCDIC or ASCII, whichever it is written in
    protected String textHeader = "";
    protected int bytesPerTrace = 0;
    protected long traceCount = 0;
    /// Maps the trace headers to ensemble header entries
    protected Segy_Dictionary segyDictionary = null;

    /// The text header's bytes as the file holds them
    protected byte[] textHeaderBytes = new byte[TEXT_HEADER_BYTES];
    /// Told (this file, its name) each time a file is named
    protected final GenericObjectListener listenerController = new GenericObjectListener();

    /// \brief Name the file and read its headers; isFileOK tells whether they make a SEG-Y file; the listeners are told
    public void setFileName(String fileName)
    {
        readFile(fileName);
        // Listeners hear of the name even when the file could not be read, so they should check
        // isFileOK.
        listenerController.broadcast(this, fileName);
    }

    /// \brief Read the headers of the named file
    protected void readFile(String fileName)
    {
        this.fileName = fileName;
        // Every cached value is reset first, so a missing or short file leaves fileOK false and
        // keeps nothing from the previous file.
        textHeaderBytes = new byte[TEXT_HEADER_BYTES];
        fileOK = false;
        binaryHeader = new Segy_FileHeader();
        textHeader = "";
        bytesPerTrace = 0;
        traceCount = 0;
        if (!Tools_FileSystem.exists_file(fileName))
            return;
        try (RandomAccessFile file = new RandomAccessFile(fileName, "r"))
        {
            long length = file.length();
            if (length < FILE_HEADER_BYTES)
                return;
            byte[] head = new byte[FILE_HEADER_BYTES];
            file.readFully(head);
            // The text is decoded even when the binary header later proves unusable.
            textHeader = decodeText(head, TEXT_HEADER_BYTES);
            System.arraycopy(head, 0, textHeaderBytes, 0, TEXT_HEADER_BYTES);
            // When read returns false, fileOK stays false and bytesPerTrace and traceCount stay at
            // zero.
            if (!binaryHeader.read(head, TEXT_HEADER_BYTES))
                return;
            bytesPerTrace = TRACE_HEADER_BYTES + binaryHeader.samplesPerTrace * binaryHeader.bytesPerSample;
            // Integer division drops a trailing partial trace. Example: 1000 four-byte samples
            // give 4240 bytes per trace, and a 46000-byte file then holds (46000 - 3600) / 4240 =
            // 10 traces.
            traceCount = (length - FILE_HEADER_BYTES) / bytesPerTrace;
            fileOK = true;
        }
        catch (Exception e)
        {
            // Read errors go to ExceptionMonitor, not to the caller, who sees only fileOK false.
            ExceptionMonitor.add(e);
        }
    }

    public String fileName()
    {
        return fileName;
    }

    /// \return true when the named file exists and its binary header gives a sample format that is read and a sample count
    public boolean isFileOK()
    {
        return fileOK;
    }

    /// \return the text header, decoded
    public String textHeader()
    {
        return textHeader;
    }

    public Segy_FileHeader binaryHeader()
    {
        return binaryHeader;
    }

    /// \return the number of whole traces after the file header
    public long traceCount()
    {
        return traceCount;
    }

    /// \return the bytes of one trace: its header and its samples
    public int bytesPerTrace()
    {
        return bytesPerTrace;
    }

    public void setSegyDictionary(Segy_Dictionary dictionary)
    {
        segyDictionary = dictionary;
    }

    /// \brief The text of a text header: EBCDIC where more of its bytes are EBCDIC blanks, letters and digits than ASCII ones
    protected static String decodeText(byte[] bytes, int length)
    {
        int ebcdic = 0;
        int ascii = 0;
        for (int i = 0; i < length; i++)
        {
            int b = bytes[i] & 0xff;
            // 0x40 is the EBCDIC blank; 0xC1 to 0xF9 spans its upper-case letters and digits.
            if (b == 0x40 || (b >= 0xc1 && b <= 0xf9))
                ebcdic++;
            if (b == 0x20 || (b >= 0x30 && b <= 0x39) || (b >= 0x41 && b <= 0x5a) || (b >= 0x61 && b <= 0x7a))
                ascii++;
        }
        // A tie goes to ASCII.
        return new String(bytes, 0, length, ebcdic > ascii ? Charset.forName("IBM037") : StandardCharsets.US_ASCII);
    }

    /// \brief An IBM System/360 single-precision float: sign, base-16 exponent biased by 64, 24-bit fraction
    protected static float ibmToFloat(int bits)
    {
        // A zero fraction gives zero whatever the sign and exponent bits hold.
        int fraction = bits & 0x00ffffff;
        if (fraction == 0)
            return 0.0f;
        int exponent = (bits >>> 24) & 0x7f;
        // value = fraction * 2^(4(e - 64) - 24), which is (fraction / 2^24) * 16^(e - 64).
        // Example: exponent 65 and fraction 2^20 give 2^20 * 2^-20 = 1.0.
        double value = Math.scalb((double) fraction, 4 * (exponent - 64) - 24);
        return (float) (bits < 0 ? -value : value);
    }

    /// \brief Decode the samples of the trace that starts at traceOffset of buffer, which is set to the file's byte order
    protected void decodeSamples(ByteBuffer buffer, int traceOffset, float[] samples)
    {
        // Never decodes more than the array holds or the file gives. A shorter array takes only
        // the first samples, and a longer one keeps its tail as it was.
        int count = Math.min(samples.length, binaryHeader.samplesPerTrace);
        int start = traceOffset + TRACE_HEADER_BYTES;
        int size = binaryHeader.bytesPerSample;
        for (int i = 0; i < count; i++)
        {
            int at = start + i * size;
            switch (binaryHeader.formatCode)
            {
                case Segy_FileHeader.FORMAT_IBM_FLOAT:
                    samples[i] = ibmToFloat(buffer.getInt(at));
                    break;
                case Segy_FileHeader.FORMAT_INT32:
                    samples[i] = buffer.getInt(at);
                    break;
                case Segy_FileHeader.FORMAT_INT16:
                    samples[i] = buffer.getShort(at);
                    break;
                case Segy_FileHeader.FORMAT_IEEE_FLOAT:
                    samples[i] = buffer.getFloat(at);
                    break;
                default:
                    // Any other format code is read as one signed byte per sample.
                    samples[i] = buffer.get(at);
                    break;
            }
        }
    }

    /// \brief Read count traces from firstTrace on and add them to the ensemble
    /// \param headers : fill the trace headers through the SEG-Y dictionary, whose entries are added to the ensemble's
    /// \param samples : read the samples, their interval in milliseconds
    public void populateEnsemble(Ensemble ensemble, long firstTrace, int count, boolean headers, boolean samples) throws Exception
    {
        // The whole range must lie inside the file; unlike the index-list overload, nothing is
        // passed over.
        if (!fileOK || firstTrace < 0 || firstTrace + count > traceCount)
            throw new Exception("No traces " + firstTrace + " to " + (firstTrace + count - 1) + " in " + fileName);
        // All count traces come in one read.
        byte[] bytes = new byte[count * bytesPerTrace];
        try (RandomAccessFile file = new RandomAccessFile(fileName, "r"))
        {
            file.seek(FILE_HEADER_BYTES + firstTrace * bytesPerTrace);
            file.readFully(bytes);
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(binaryHeader.byteOrder);
        if (headers)
            segyDictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
        for (int t = 0; t < count; t++)
        {
            EnsembleTrace trace = ensemble.addTrace();
            if (headers)
                segyDictionary.fillTraceHeader(buffer, t * bytesPerTrace, trace.header());
            if (samples)
            {
                float[] values = new float[binaryHeader.samplesPerTrace];
                decodeSamples(buffer, t * bytesPerTrace, values);
                trace.data().insertArray(values, values.length);
                // The binary header holds microseconds; dividing by 1000 gives milliseconds.
                trace.data().setSampleInterval(binaryHeader.sampleInterval / 1000f);
            }
        }
    }

    /// \brief Read the traces at the first count of traceIndexes, in that order, and add them to the ensemble
    /// Indices outside the file are passed over, so a list that runs past its last trace reads the traces there are.
    public void populateEnsemble(Ensemble ensemble, long[] traceIndexes, int count, boolean headers, boolean samples) throws Exception
    {
        int i = 0;
        // count must not exceed traceIndexes.length. Example: indexes 5, 6, 7, 20, 21 are read as
        // two runs, traces 5 to 7 and traces 20 to 21.
        while (i < count)
        {
            long first = traceIndexes[i];
            if (first < 0 || first >= traceCount)
            {
                i++;
                continue;
            }
            // read each run of consecutive traces at once
            int run = 1;
            // A run also ends at the file's last trace, so the range check in populateEnsemble
            // never fails here.
            while (i + run < count && traceIndexes[i + run] == first + run && first + run < traceCount)
                run++;
            populateEnsemble(ensemble, first, run, headers, samples);
            i += run;
        }
    }

    /// With it, populateEnsembleWithData keeps each trace's bytes (header and samples, as the file holds them) on the
    /// trace (EnsembleTrace.rawBytes), for a copy written back out (used by the AVO project)
    public boolean keepTraceBytes = false;

    /// Name, in group Trace, of the Long header entry that holds the index (from 0) of a trace in its SEG-Y file
    public static final String NAME_FILE_TRACE_INDEX = "FileTraceIndex";

    /// \brief Read the samples of the ensemble's traces, which hold their headers already, from the file: each trace's
    /// from the file trace at its Trace/FileTraceIndex entry (used by the volume data)
    /// \param blockSize : most traces read from the file at once
    public void populateEnsembleWithData(Ensemble ensemble, int blockSize) throws Exception
    {
        if (!fileOK)
            throw new Exception("No SEG-Y file " + fileName);
        // Every trace must carry this entry; it is looked up once for the whole ensemble.
        int indexEntry = ensemble.dictionary().getEntryIndex(com.SoldeBex.Ensemble.Tools_Ensemble.GROUP_TRACE, NAME_FILE_TRACE_INDEX);
        try (RandomAccessFile file = new RandomAccessFile(fileName, "r"))
        {
            int t = 0;
            while (t < ensemble.traceCount())
            {
                // a run of traces that follow one another in the file, at most blockSize long
                long first = ensemble.trace(t).header().getLong(indexEntry);
                if (first < 0 || first >= traceCount)
                    throw new Exception("No trace " + first + " in " + fileName);
                int run = 1;
                // run starts at 1, so a blockSize below 1 still reads one trace at a time.
                while (run < blockSize && t + run < ensemble.traceCount() && first + run < traceCount
                        && ensemble.trace(t + run).header().getLong(indexEntry) == first + run)
                    run++;
                byte[] bytes = new byte[run * bytesPerTrace];
                file.seek(FILE_HEADER_BYTES + first * bytesPerTrace);
                file.readFully(bytes);
                ByteBuffer buffer = ByteBuffer.wrap(bytes).order(binaryHeader.byteOrder);
                for (int r = 0; r < run; r++)
                {
                    float[] values = new float[binaryHeader.samplesPerTrace];
                    decodeSamples(buffer, r * bytesPerTrace, values);
                    EnsembleTrace trace = ensemble.trace(t + r);
                    trace.data().insertArray(values, values.length);
                    trace.data().setSampleInterval(binaryHeader.sampleInterval / 1000f);
                    if (keepTraceBytes)
                        trace.rawBytes = ByteBuffer.wrap(java.util.Arrays.copyOfRange(bytes, r * bytesPerTrace, (r + 1) * bytesPerTrace)).order(binaryHeader.byteOrder);
                }
                t += run;
            }
        }
    }

    /// \return the samples of each trace, as the file header gives them (used by the trace sort)
    public int samplesPerTrace()
    {
        return binaryHeader.samplesPerTrace;
    }

    /// \brief Name the file and read its headers; the listeners are told only when readHeaders is true (both callers,
    /// the SEG-Y import and the shear panel, ask isFileOK and traceCount right after, so the headers are always read)
    public void setFileName(String fileName, boolean readHeaders)
    {
        if (readHeaders)
        {
            setFileName(fileName);
            return;
        }
        readFile(fileName);
    }

    /// \return the sample interval of the file's binary header, in ms
    public double sampleInterval()
    {
        return binaryHeader.sampleInterval / 1000.0;
    }

    /// \return the listeners told each time a file is named
    public GenericObjectListener getListenerController()
    {
        return listenerController;
    }

    /// \return the 3200 bytes of the text header as the file holds them (EBCDIC in most files)
    public byte[] ebcdicBytes()
    {
        // A copy, so callers cannot change the cached bytes.
        return textHeaderBytes.clone();
    }

    /// \return the 400 bytes of the binary file header as the file holds them (used by the geometry panel)
    public byte[] headerBytes() throws Exception
    {
        // 400 bytes read fresh from the file, not from the cached binary header, so a sample
        // interval written by changeSampleInterval shows up.
        byte[] bytes = new byte[FILE_HEADER_BYTES - TEXT_HEADER_BYTES];
        try (RandomAccessFile file = new RandomAccessFile(fileName, "r"))
        {
            file.seek(TEXT_HEADER_BYTES);
            file.readFully(bytes);
        }
        return bytes;
    }

    /// \brief Write the sample interval into the file's binary header (bytes 17-18), in the file's byte order
    /// \param microseconds : the new sample interval, in microseconds
    public void changeSampleInterval(int microseconds) throws Exception
    {
        if (!fileOK)
            throw new Exception("Not a SEG-Y file: " + fileName);
        ByteBuffer value = ByteBuffer.allocate(2).order(binaryHeader.byteOrder);
        // The cast keeps only the low 16 bits, so a value above 32767 is stored as a negative
        // short.
        value.putShort(0, (short) microseconds);
        try (RandomAccessFile file = new RandomAccessFile(fileName, "rw"))
        {
            // Offset 16 in the binary header is its 17th byte.
            file.seek(TEXT_HEADER_BYTES + 16);
            file.write(value.array());
        }
        // The cache is updated only after the write, so a failed write leaves sampleInterval() at
        // the old value.
        binaryHeader.sampleInterval = microseconds;
    }

    /// \brief Copy the file header and a selection of the traces to a new file
    /// Traces whose trace sequence number (trace header bytes 1-4) lies in [firstNumber, lastNumber] are taken, the first
    /// of them and then every (skip + 1)-th, so skip traces are left out after each one taken.
    /// \return the number of traces written
    public int outputHeaderFilteredVersion(String outputName, int skip, int firstNumber, int lastNumber) throws Exception
    {
        if (!fileOK)
            throw new Exception("Not a SEG-Y file: " + fileName);
        int written = 0;
        int inRange = 0;
        byte[] trace = new byte[bytesPerTrace];
        ByteBuffer buffer = ByteBuffer.wrap(trace).order(binaryHeader.byteOrder);
        try (RandomAccessFile in = new RandomAccessFile(fileName, "r");
             DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(outputName))))
        {
            byte[] head = new byte[FILE_HEADER_BYTES];
            in.readFully(head);
            out.write(head);
            // Traces are read in file order straight after the header, so the input needs no seek.
            for (long t = 0; t < traceCount; t++)
            {
                in.readFully(trace);
                int number = buffer.getInt(0);
                if (number < firstNumber || number > lastNumber)
                    continue;
                // inRange counts only traces inside the number range, and skip must be at least 0.
                // Example: skip 2 writes the in-range traces 0, 3, 6 and so on.
                if (inRange++ % (skip + 1) != 0)
                    continue;
                out.write(trace);
                written++;
            }
        }
        return written;
    }

    /// \brief Write all traces as a compressed seismic file (see CompressedSeismicFile): the samples per trace (padded to
    /// whole windows) and the sample interval in ms, then per trace a leading float and, per window of windowSize samples,
    /// a float scale (125 over the window's largest magnitude) followed by one byte per sample
    public void outputCompressedVersion(String outputName, int windowSize) throws Exception
    {
        // Rounds up to whole windows, with at least one. Example: 1001 samples and windows of 100
        // give (1001 + 99) / 100 = 11 windows, so the output holds 1100 samples per trace.
        int windows = Math.max(1, (binaryHeader.samplesPerTrace + windowSize - 1) / windowSize);
        writeCompressed(outputName, windowSize, windows);
    }

    /// \brief Write the first window of windowSize samples of each trace as a compressed seismic file of one window per
    /// trace, laid out as outputCompressedVersion lays out its files
    public void outputWindowedCompression(String outputName, int windowSize) throws Exception
    {
        // With one window the samples array is windowSize long, so decodeSamples keeps only the
        // first windowSize samples of each trace.
        writeCompressed(outputName, windowSize, 1);
    }

    /// \brief Write windows of windowSize samples of each trace, compressed to bytes with one scale per window
    protected void writeCompressed(String outputName, int windowSize, int windows) throws Exception
    {
        if (!fileOK)
            throw new Exception("Not a SEG-Y file: " + fileName);
        if (windowSize < 1)
            throw new Exception("Compression window of " + windowSize + " samples");
        byte[] trace = new byte[bytesPerTrace];
        ByteBuffer buffer = ByteBuffer.wrap(trace).order(binaryHeader.byteOrder);
        // Samples past the trace's own end stay zero; they are the padding of the last window.
        float[] samples = new float[windows * windowSize];
        byte[] packed = new byte[windowSize];
        try (RandomAccessFile in = new RandomAccessFile(fileName, "r");
             DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(outputName))))
        {
            // DataOutputStream writes big-endian, the order CompressedSeismicFile reads in.
            out.writeInt(windows * windowSize);
            out.writeFloat((float) sampleInterval());
            in.seek(FILE_HEADER_BYTES);
            for (long t = 0; t < traceCount; t++)
            {
                in.readFully(trace);
                // Cleared for each trace, so the padding never holds the previous trace's samples.
                java.util.Arrays.fill(samples, 0.0f);
                decodeSamples(buffer, 0, samples);
                // The leading float of each trace is always written as 0.0.
                out.writeFloat(0.0f);
                for (int w = 0; w < windows; w++)
                {
                    // Starting at 1e-20 keeps an all-zero window from dividing by zero; all its
                    // bytes come out as 0.
                    float max = 1e-20f;
                    for (int m = 0; m < windowSize; m++)
                        max = Math.max(max, Math.abs(samples[w * windowSize + m]));
                    // The largest magnitude maps to plus or minus 125, inside the signed byte
                    // range of -128 to 127. Example: a largest magnitude of 0.5 gives scale 250,
                    // and a sample of 0.2 becomes 50.
                    float scale = 125.0f / max;
                    out.writeFloat(scale);
                    for (int m = 0; m < windowSize; m++)
                        packed[m] = (byte) Math.round(samples[w * windowSize + m] * scale);
                    out.write(packed);
                }
            }
        }
    }
}
