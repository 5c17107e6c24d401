/*
 * Finds the sample format, sample count and sample interval of a SEG-Y binary header, and the byte
 * order they were written in. read tries big-endian, then little-endian, and keeps the first order
 * in which the format code has a known sample size and the sample count is above zero. Only then
 * are the other fields read in that order. byteOrder and bytesPerSample tell later readers how to
 * decode the samples.
 */
package com.SoldeBex.Seismic.Segy;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/// \brief The 400-byte binary header of a SEG-Y file, read in the byte order that makes its values plausible
public class Segy_FileHeader
{
    /// Sample format codes, binary header bytes 25-26
    static final int FORMAT_IBM_FLOAT = 1;
    static final int FORMAT_INT32 = 2;
    static final int FORMAT_INT16 = 3;
    static final int FORMAT_IEEE_FLOAT = 5;
    static final int FORMAT_INT8 = 8;

    /// Byte order of the file's headers and samples: big-endian as the standard has it, or little-endian
    public ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;

    /// Sample interval in microseconds (bytes 17-18)
    int sampleInterval;
    /// Samples per trace (bytes 21-22)
    int samplesPerTrace;
    /// Sample format code (bytes 25-26)
    int formatCode;
    /// Bytes of one sample in that format
    public int bytesPerSample;

    /// \brief Bytes of one sample in a format, 0 for a format that is not read
    static int bytesPerSample(int formatCode)
    {
        switch (formatCode)
        {
            case FORMAT_IBM_FLOAT:
            case FORMAT_INT32:
            case FORMAT_IEEE_FLOAT:
                return 4;
            case FORMAT_INT16:
                return 2;
            case FORMAT_INT8:
                return 1;
            default:
                return 0;
        }
    }

    /// \brief Read the header that starts at offset of bytes, trying big-endian first, then little-endian
    /// \return false when in neither order the format code is one that is read and the sample count above 0
    boolean read(byte[] bytes, int offset)
    {
        for (ByteOrder order : new ByteOrder[] { ByteOrder.BIG_ENDIAN, ByteOrder.LITTLE_ENDIAN })
        {
            // The whole array is wrapped, so the offsets below count from its start plus offset;
            // bytes must hold at least offset + 26 bytes, or getShort throws.
            ByteBuffer buffer = ByteBuffer.wrap(bytes).order(order);
            // The code is read signed and checked by its size: a big-endian code 5 (bytes 00 05)
            // read little-endian gives 0x0500 = 1280, which has no size, so the wrong order is
            // rejected.
            int format = buffer.getShort(offset + 24);
            // Masked to 0..65535, so that counts above 32767 do not turn negative.
            int samples = buffer.getShort(offset + 20) & 0xffff;
            if (bytesPerSample(format) > 0 && samples > 0)
            {
                byteOrder = order;
                formatCode = format;
                bytesPerSample = bytesPerSample(format);
                samplesPerTrace = samples;
                sampleInterval = buffer.getShort(offset + 16) & 0xffff;
                return true;
            }
        }
        // On false, every field keeps the value it had before the call.
        return false;
    }
}
