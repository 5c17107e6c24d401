package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/// \brief A SEG-Y file: a 3200-byte text header and a 400-byte binary header, then traces of a 240-byte header and samples
/// The headers are read when the file is named; the trace count follows from the file size.
public class Segy implements ISeismicFile
{
    protected static final int TEXT_HEADER_BYTES = 3200;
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

    /// \brief Name the file and read its headers; isFileOK tells whether they make a SEG-Y file
    public void setFileName(String fileName)
    {
        this.fileName = fileName;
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
            textHeader = decodeText(head, TEXT_HEADER_BYTES);
            if (!binaryHeader.read(head, TEXT_HEADER_BYTES))
                return;
            bytesPerTrace = TRACE_HEADER_BYTES + binaryHeader.samplesPerTrace * binaryHeader.bytesPerSample;
            traceCount = (length - FILE_HEADER_BYTES) / bytesPerTrace;
            fileOK = true;
        }
        catch (Exception e)
        {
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
            if (b == 0x40 || (b >= 0xc1 && b <= 0xf9))
                ebcdic++;
            if (b == 0x20 || (b >= 0x30 && b <= 0x39) || (b >= 0x41 && b <= 0x5a) || (b >= 0x61 && b <= 0x7a))
                ascii++;
        }
        return new String(bytes, 0, length, ebcdic > ascii ? Charset.forName("IBM037") : StandardCharsets.US_ASCII);
    }

    /// \brief An IBM System/360 single-precision float: sign, base-16 exponent biased by 64, 24-bit fraction
    protected static float ibmToFloat(int bits)
    {
        int fraction = bits & 0x00ffffff;
        if (fraction == 0)
            return 0.0f;
        int exponent = (bits >>> 24) & 0x7f;
        double value = Math.scalb((double) fraction, 4 * (exponent - 64) - 24);
        return (float) (bits < 0 ? -value : value);
    }

    /// \brief Decode the samples of the trace that starts at traceOffset of buffer, which is set to the file's byte order
    protected void decodeSamples(ByteBuffer buffer, int traceOffset, float[] samples)
    {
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
        if (!fileOK || firstTrace < 0 || firstTrace + count > traceCount)
            throw new Exception("No traces " + firstTrace + " to " + (firstTrace + count - 1) + " in " + fileName);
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
                trace.data().setSampleInterval(binaryHeader.sampleInterval / 1000f);
            }
        }
    }

    /// \brief Read the traces at the first count of traceIndexes, in that order, and add them to the ensemble
    /// Indices outside the file are passed over, so a list that runs past its last trace reads the traces there are.
    public void populateEnsemble(Ensemble ensemble, long[] traceIndexes, int count, boolean headers, boolean samples) throws Exception
    {
        int i = 0;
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
            while (i + run < count && traceIndexes[i + run] == first + run && first + run < traceCount)
                run++;
            populateEnsemble(ensemble, first, run, headers, samples);
            i += run;
        }
    }

    /// \return the samples of each trace, as the file header gives them (added for the trace sort)
    public int samplesPerTrace()
    {
        return binaryHeader.samplesPerTrace;
    }

    /// \brief Name the file; its headers are read (and isFileOK set) only when readHeaders is true
    public void setFileName(String fileName, boolean readHeaders)
    {
        if (readHeaders)
        {
            setFileName(fileName);
            return;
        }
        this.fileName = fileName;
        fileOK = false;
    }

    /// \return the sample interval of the file's binary header, in ms
    public double sampleInterval()
    {
        return binaryHeader.sampleInterval / 1000.0;
    }
}
