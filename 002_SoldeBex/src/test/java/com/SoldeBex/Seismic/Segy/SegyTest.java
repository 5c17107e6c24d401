/*
 * Builds small SEG-Y files byte by byte, in a chosen byte order, sample format and text-header
 * charset. It then checks what Segy reports on opening them and the samples it returns. write()
 * lays out the 3600-byte file header and the traces, and samples() reads one trace back through
 * populateEnsemble, so each test only picks a format and a writer for the sample values. An
 * unknown format, a short file or a missing file must leave isFileOK false.
 */
package com.SoldeBex.Seismic.Segy;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// \brief Small SEG-Y files of each sample format and byte order, read back through Segy
class SegyTest
{
    @TempDir
    Path dir;

    /// The samples of one trace, read through populateEnsemble
    static float[] samples(Segy segy, long trace) throws Exception
    {
        com.SoldeBex.Ensemble.Ensemble ensemble = new com.SoldeBex.Ensemble.Ensemble();
        // Reads the single trace at index trace; past the last whole trace this throws, which a
        // test relies on.
        segy.populateEnsemble(ensemble, trace, 1, false, true);
        float[] values = new float[ensemble.trace(0).data().length()];
        ensemble.trace(0).data().copyToArray(values);
        return values;
    }

    /// A file of traceCount traces of 3 samples, each sample written by the format's writer, plus extraBytes of a cut trace
    String write(String name, ByteOrder order, int format, int sampleBytes, Charset textCharset, int traceCount, int extraBytes,
            java.util.function.BiConsumer<ByteBuffer, Integer> sampleWriter) throws Exception
    {
        int bytesPerTrace = 240 + 3 * sampleBytes;
        ByteBuffer buffer = ByteBuffer.allocate(3600 + traceCount * bytesPerTrace + extraBytes).order(order);
        // The first 3200 bytes hold the line padded with spaces to 3200 characters in the given
        // charset, so IBM037 gives one EBCDIC byte per character.
        byte[] text = String.format("%-3200s", "C 1 CLIENT TEST LINE").getBytes(textCharset);
        buffer.put(text);
        // Binary header: an interval of 2000 µs at 3216, 3 samples at 3220 and the format code at
        // 3224.
        buffer.putShort(3216, (short) 2000);
        buffer.putShort(3220, (short) 3);
        buffer.putShort(3224, (short) format);
        for (int t = 0; t < traceCount; t++)
        {
            int start = 3600 + t * bytesPerTrace;
            // Field record number 100 + t goes at byte 8 of each trace header.
            buffer.putInt(start + 8, 100 + t);
            for (int s = 0; s < 3; s++)
            {
                // Positioning the buffer lets the writer use relative puts in the buffer's byte
                // order; the sample number t × 3 + s runs on across traces.
                buffer.position(start + 240 + s * sampleBytes);
                sampleWriter.accept(buffer, t * 3 + s);
            }
        }
        File file = dir.resolve(name).toFile();
        Files.write(file.toPath(), buffer.array());
        return file.getPath();
    }

    @Test
    void readsIbmBigEndianFile() throws Exception
    {
        // IBM floats of 0.5, 1, -1, 100, 0
        int[] ibm = { 0x40800000, 0x41100000, 0xC1100000, 0x42640000, 0 };
        float[] values = { 0.5f, 1f, -1f, 100f, 0f };
        // Format 1 is IBM float, and sample i takes ibm[i % 5], so trace 1 holds 100, 0 and 0.5.
        String path = write("ibm.sgy", ByteOrder.BIG_ENDIAN, 1, 4, Charset.forName("IBM037"), 2, 0,
                (b, i) -> b.putInt(ibm[i % 5]));
        Segy segy = new Segy();
        segy.setFileName(path);
        assertTrue(segy.isFileOK());
        assertEquals(ByteOrder.BIG_ENDIAN, segy.binaryHeader().byteOrder);
        assertEquals(2000, segy.binaryHeader().sampleInterval);
        // 240 header bytes + 3 × 4 sample bytes.
        assertEquals(252, segy.bytesPerTrace());
        assertEquals(2, segy.traceCount());
        // The EBCDIC text header comes back as readable characters.
        assertTrue(segy.textHeader.startsWith("C 1 CLIENT TEST LINE"));
        assertArrayEquals(new float[] { values[0], values[1], values[2] }, samples(segy, 0));
        assertArrayEquals(new float[] { values[3], values[4], values[0] }, samples(segy, 1));
    }

    @Test
    void readsIeeeLittleEndianFileAndCountsOnlyWholeTraces() throws Exception
    {
        // Three whole traces plus 100 stray bytes.
        String path = write("ieee.sgy", ByteOrder.LITTLE_ENDIAN, 5, 4, StandardCharsets.US_ASCII, 3, 100,
                (b, i) -> b.putFloat(i * 0.25f));
        Segy segy = new Segy();
        segy.setFileName(path);
        assertTrue(segy.isFileOK());
        assertEquals(ByteOrder.LITTLE_ENDIAN, segy.binaryHeader().byteOrder);
        // The 100 extra bytes are fewer than one 252-byte trace, so they do not count as a trace.
        assertEquals(3, segy.traceCount());
        assertTrue(segy.textHeader.startsWith("C 1 CLIENT TEST LINE"));
        // Trace 2 holds samples 6 to 8 of i × 0.25.
        assertArrayEquals(new float[] { 1.5f, 1.75f, 2.0f }, samples(segy, 2));
        // Trace 3 exists only as the cut tail, so reading it throws.
        assertThrows(Exception.class, () -> samples(segy, 3));
    }

    @Test
    void readsIntegerFormats() throws Exception
    {
        Segy segy = new Segy();
        // Format 3 holds 16-bit integers: 240 + 3 × 2 = 246 bytes per trace.
        segy.setFileName(write("i16.sgy", ByteOrder.BIG_ENDIAN, 3, 2, StandardCharsets.US_ASCII, 1, 0, (b, i) -> b.putShort((short) (-i - 1))));
        assertEquals(246, segy.bytesPerTrace());
        assertArrayEquals(new float[] { -1, -2, -3 }, samples(segy, 0));
        // setFileName on the same Segy replaces the earlier file. Format 2 holds 32-bit integers,
        // here little-endian, with values beyond the 16-bit range.
        segy.setFileName(write("i32.sgy", ByteOrder.LITTLE_ENDIAN, 2, 4, StandardCharsets.US_ASCII, 1, 0, (b, i) -> b.putInt(70000 * i)));
        assertArrayEquals(new float[] { 0, 70000, 140000 }, samples(segy, 0));
        // Format 8 holds signed bytes.
        segy.setFileName(write("i8.sgy", ByteOrder.BIG_ENDIAN, 8, 1, StandardCharsets.US_ASCII, 1, 0, (b, i) -> b.put((byte) (i - 1))));
        assertArrayEquals(new float[] { -1, 0, 1 }, samples(segy, 0));
    }

    @Test
    void rejectsUnknownFormatShortAndMissingFiles() throws Exception
    {
        Segy segy = new Segy();
        // Format code 4 is not accepted.
        segy.setFileName(write("bad.sgy", ByteOrder.BIG_ENDIAN, 4, 4, StandardCharsets.US_ASCII, 1, 0, (b, i) -> b.putInt(i)));
        assertFalse(segy.isFileOK());
        Path shortFile = dir.resolve("short.sgy");
        // 1000 bytes cannot hold the 3600-byte file header.
        Files.write(shortFile, new byte[1000]);
        segy.setFileName(shortFile.toString());
        assertFalse(segy.isFileOK());
        segy.setFileName(dir.resolve("none.sgy").toString());
        assertFalse(segy.isFileOK());
        // After a failed open the trace count is 0.
        assertEquals(0, segy.traceCount());
    }
}
