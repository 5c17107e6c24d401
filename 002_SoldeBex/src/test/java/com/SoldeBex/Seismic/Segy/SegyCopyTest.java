/*
 * Writes a small IEEE SEG-Y file, then checks Segy's two compressed outputs, read back through
 * CompressedSeismicFile and byte by byte. It also checks that changeSampleInterval rewrites the
 * interval in the file itself. Each test starts from write(), so a Segy only ever opens a file the
 * test has just made.
 */
package com.SoldeBex.Seismic.Segy;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Seismic.CompressedSeismicFile;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// \brief Compressed copies of a SEG-Y file and the change of its sample interval
class SegyCopyTest
{
    @TempDir
    Path dir;

    /// A big-endian IEEE file of traceCount traces of 25 samples 2 ms apart; sample i of trace t is (t + 1) * (i - 12)
    String write(int traceCount) throws Exception
    {
        int bytesPerTrace = 240 + 4 * 25;
        ByteBuffer buffer = ByteBuffer.allocate(3600 + traceCount * bytesPerTrace).order(ByteOrder.BIG_ENDIAN);
        // Binary header fields at their SEG-Y offsets: an interval of 2000 µs at 3216, 25 samples
        // per trace at 3220, and format code 5 (IEEE float) at 3224.
        buffer.putShort(3216, (short) 2000);
        buffer.putShort(3220, (short) 25);
        buffer.putShort(3224, (short) 5);
        for (int t = 0; t < traceCount; t++)
        {
            // The trace sequence number goes in the first 4 bytes of each 240-byte trace header.
            buffer.putInt(3600 + t * bytesPerTrace, t + 1);
            for (int i = 0; i < 25; i++)
                buffer.putFloat(3600 + t * bytesPerTrace + 240 + 4 * i, (t + 1) * (i - 12));
        }
        Path path = dir.resolve("in.sgy");
        Files.write(path, buffer.array());
        return path.toString();
    }

    @Test
    void compressedCopyHoldsEveryTraceInWindowsOfBytes() throws Exception
    {
        Segy segy = new Segy();
        segy.setFileName(write(3));
        String out = dir.resolve("out.cmp").toString();
        segy.outputCompressedVersion(out, 10);

        // 25 samples padded to 3 windows of 10; per trace a leading float, then per window a scale and 10 bytes
        CompressedSeismicFile compressed = new CompressedSeismicFile();
        compressed.setFileName(out);
        assertEquals(30, compressed.samplesPerTrace());
        assertEquals(2.0f, compressed.sampleInterval());
        // 8 file bytes, then 4 + 3 × (4 + 10) = 46 bytes per trace, give 146 bytes in all.
        assertEquals(8 + 3 * (4 + 3 * (4 + 10)), Files.size(Path.of(out)));

        try (DataInputStream in = new DataInputStream(new FileInputStream(out)))
        {
            // Skips the 8 file bytes, the first trace's 46 bytes and the second trace's leading
            // float, landing on the scale of its first window.
            in.skipBytes(8 + (4 + 3 * 14) + 4);
            // the second trace's first window: samples 2 * (-12 .. -3), largest magnitude 24, so a scale of 125 / 24
            float scale = in.readFloat();
            assertEquals(125.0f / 24.0f, scale, 1e-6f);
            assertEquals(-125, in.readByte());
            // The second sample is -22, stored as round(-22 × 125 / 24) = round(-114.58) = -115.
            assertEquals(Math.round(-22 * scale), in.readByte());
        }

        String windowed = dir.resolve("out.win").toString();
        segy.outputWindowedCompression(windowed, 10);
        compressed.setFileName(windowed);
        assertEquals(10, compressed.samplesPerTrace());
        // Only the first window of 10 samples is kept: 8 + 3 × (4 + 14) = 62 bytes.
        assertEquals(8 + 3 * (4 + 14), Files.size(Path.of(windowed)));

        // A window of 0 samples is refused with an exception.
        assertThrows(Exception.class, () -> segy.outputCompressedVersion(out, 0));
    }

    @Test
    void sampleIntervalIsWrittenIntoTheBinaryHeader() throws Exception
    {
        Segy segy = new Segy();
        String path = write(2);
        segy.setFileName(path);
        segy.changeSampleInterval(4000);
        assertEquals(4.0, segy.sampleInterval());
        Segy again = new Segy();
        again.setFileName(path);
        // A fresh Segy on the same path sees 4 ms and both traces, so the new interval reached the
        // file's binary header.
        assertEquals(4.0, again.sampleInterval());
        assertEquals(2, again.traceCount());

        Segy missing = new Segy();
        missing.setFileName(dir.resolve("none.sgy").toString());
        // Changing the interval of a file that does not exist throws.
        assertThrows(Exception.class, () -> missing.changeSampleInterval(4000));
    }
}
