/*
 * Builds SEG-Y test files in memory and writes each in one go. It also gives the expected header
 * and sample values as functions of the trace index, so tests compare what the import reads with
 * the same formulas used to write. write fills the 3200-byte text header and the 400-byte binary
 * header, then gives each trace a 240-byte header followed by its samples. defaultDictionary saves
 * the standard rev 1 dictionary that names those header bytes.
 */
package com.BrasaLin.Ensemble.Worker.Import;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import com.SoldeBex.Seismic.Segy.Segy_Dictionary;

/// \brief SEG-Y files the import and export worker tests write byte by byte, and the default dictionary they read them with
public class SegyTestFiles
{
    /// Sample formats: IBM float, IEEE float
    public static final int IBM = 1;
    public static final int IEEE = 5;

    /// \brief Save a dictionary of the default (rev 1) entries to path
    public static String defaultDictionary(Path path) throws Exception
    {
        Segy_Dictionary dictionary = new Segy_Dictionary();
        dictionary.addDefaultEntries();
        // The caller hands the returned path to setFileNameParameter.
        dictionary.setFileName(path.toString());
        return path.toString();
    }

    /// \return the record number (bytes 9-12) of trace t
    public static int record(int t)
    {
        // The record number changes every 100 traces: traces 0–99 give 10, trace 1000 gives 20.
        return 10 + t / 100;
    }

    /// \return the receiver x (bytes 81-84, scaled by 1/100) of trace t: hundredths in every trace
    public static double receiverX(int t)
    {
        // Written as round(100 × x): trace 2 stores 102025, which the -100 scalar turns back into
        // 1020.25.
        return 1000.25 + 10.0 * t;
    }

    /// \return the receiver elevation (bytes 41-44, scaled by 1/10) of trace t: tenths in every trace
    public static double receiverElevation(int t)
    {
        return 120.5 + t;
    }

    /// \return sample i of trace t of an IEEE file
    public static float sample(int t, int i)
    {
        // Values are quarters minus a whole number and so exact in float, e.g. sample(2, 3) =
        // -1.25.
        return 0.25f * i - t;
    }

    /// \brief A big-endian file of traces of sampleCount samples, 4 ms apart, of format IEEE (samples by sample(t, i))
    /// or IBM (samples 0.5, 1, -1, 100 over again); its trace headers hold sequence numbers, record, channel, CDP,
    /// offset, source and receiver positions and elevations, with their scalars, and the trace's sample count and interval
    public static String write(Path path, int traceCount, int sampleCount, int format) throws Exception
    {
        // Four fixed IBM-float words, cycled by i % 4; the import test expects them to read as the
        // four values named above.
        int[] ibm = { 0x40800000, 0x41100000, 0xC1100000, 0x42640000 };
        // Each trace is a 240-byte header plus four bytes per sample; both formats use 4-byte
        // samples.
        int bytesPerTrace = 240 + 4 * sampleCount;
        // 3600 bytes of file headers come before the first trace. All later writes use absolute
        // offsets, so the position the text put leaves behind does not matter.
        ByteBuffer buffer = ByteBuffer.allocate(3600 + traceCount * bytesPerTrace).order(ByteOrder.BIG_ENDIAN);
        // The text header is padded with spaces to 3200 characters and encoded in EBCDIC (IBM037),
        // one byte per character.
        buffer.put(String.format("%-3200s", "C 1 WORKER TEST").getBytes(Charset.forName("IBM037")));
        // Binary header at the standard SEG-Y offsets: a 4000 microsecond interval, the samples
        // per trace, the format code, revision 0x0100 (1.0) and the fixed-length flag.
        buffer.putShort(3216, (short) 4000);
        buffer.putShort(3220, (short) sampleCount);
        buffer.putShort(3224, (short) format);
        buffer.putShort(3500, (short) 0x0100);
        buffer.putShort(3502, (short) 1);
        for (int t = 0; t < traceCount; t++)
        {
            int at = 3600 + t * bytesPerTrace;
            // Trace header offsets are 0-based, so at + 8 holds bytes 9–12.
            buffer.putInt(at, t + 1);
            buffer.putInt(at + 4, t + 1);
            buffer.putInt(at + 8, record(t));
            buffer.putInt(at + 12, t % 100 + 1);
            buffer.putInt(at + 20, 500 + t / 2);
            buffer.putInt(at + 36, 50 * (t % 100 + 1));
            buffer.putInt(at + 40, (int) Math.round(10 * receiverElevation(t)));
            buffer.putInt(at + 44, 1300);
            // Scalars -10 and -100 tell the reader to divide elevations and coordinates by 10 and
            // 100, matching the rounding to tenths and hundredths.
            buffer.putShort(at + 68, (short) -10);
            buffer.putShort(at + 70, (short) -100);
            buffer.putInt(at + 72, 100000 + 100 * t);
            buffer.putInt(at + 76, 200000);
            buffer.putInt(at + 80, (int) Math.round(100 * receiverX(t)));
            buffer.putInt(at + 84, 200050);
            // The per-trace sample count and interval repeat the binary header's.
            buffer.putShort(at + 114, (short) sampleCount);
            buffer.putShort(at + 116, (short) 4000);
            for (int i = 0; i < sampleCount; i++)
            {
                if (format == IBM)
                    buffer.putInt(at + 240 + 4 * i, ibm[i % 4]);
                else
                    buffer.putFloat(at + 240 + 4 * i, sample(t, i));
            }
        }
        Files.write(path, buffer.array());
        return path.toString();
    }
}
