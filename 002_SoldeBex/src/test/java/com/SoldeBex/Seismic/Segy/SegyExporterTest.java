/*
 * Writes ensembles to SEG-Y with Segy_Exporter and checks the result, either by reading it back
 * through Segy with a default Segy_Dictionary or by reading raw big-endian bytes. An exporter is
 * set up through its public fields. prepareFile() must run before appendEnsemble(), and each
 * append adds traces at the end and continues the sequence numbers. A second prepareFile() starts
 * an empty file. The tests cover header values and their scalars, traces cut or zero-padded to the
 * exporter's sample count, export without a dictionary, refused settings, and reading a list of
 * trace indices.
 */
package com.SoldeBex.Seismic.Segy;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;

/// \brief Ensembles written by Segy_Exporter and read back through Segy with the same dictionary
class SegyExporterTest
{
    @TempDir
    Path dir;

    /**
     * Short names for the three header groups used throughout.
     */
    static final String SOURCE = Tools_Ensemble.GROUP_SOURCE;
    static final String RECEIVER = Tools_Ensemble.GROUP_RECEIVER;
    static final String TRACE = Tools_Ensemble.GROUP_TRACE;

    /// An ensemble of traces of the given samples, with record, channel, offset, source and receiver positions and
    /// elevations in the default dictionary's entries
    static Ensemble shot(int record, double sourceX, double elevation, float[]... samples)
    {
        Ensemble ensemble = new Ensemble();
        int fieldRecord = ensemble.dictionary().addEntry(TRACE, "FieldRecord", DataType.Int);
        int channel = ensemble.dictionary().addEntry(TRACE, "Channel", DataType.Int);
        int offset = ensemble.dictionary().addEntry(TRACE, Tools_Ensemble.NAME_OFFSET, DataType.Double);
        int sx = ensemble.dictionary().addEntry(SOURCE, Tools_Ensemble.NAME_X, DataType.Double);
        int sy = ensemble.dictionary().addEntry(SOURCE, Tools_Ensemble.NAME_Y, DataType.Double);
        int rx = ensemble.dictionary().addEntry(RECEIVER, Tools_Ensemble.NAME_X, DataType.Double);
        int ry = ensemble.dictionary().addEntry(RECEIVER, Tools_Ensemble.NAME_Y, DataType.Double);
        int re = ensemble.dictionary().addEntry(RECEIVER, "Elevation", DataType.Double);
        // Receiver X is source X plus the offset, so for a sourceX of 1000.25 the first two
        // receivers sit at 1050.25 and 1100.25. The elevation grows by 1 per trace.
        for (int t = 0; t < samples.length; t++)
        {
            EnsembleTrace trace = ensemble.addTrace();
            trace.header().putInt(fieldRecord, record);
            trace.header().putInt(channel, t + 1);
            trace.header().putDouble(offset, 50.0 * (t + 1));
            trace.header().putDouble(sx, sourceX);
            trace.header().putDouble(sy, 2000.0);
            trace.header().putDouble(rx, sourceX + 50.0 * (t + 1));
            trace.header().putDouble(ry, 2000.0);
            trace.header().putDouble(re, elevation + t);
            trace.data().insertArray(samples[t], samples[t].length);
            trace.data().setSampleInterval(2f);
        }
        return ensemble;
    }

    Segy_Exporter exporter(String name, int sampleCount, float interval)
    {
        Segy_Exporter exporter = new Segy_Exporter();
        // The fields are set directly. sampleInterval is in milliseconds and reaches the file in
        // microseconds, so 2f becomes 2000.
        exporter.outputPath = dir.resolve(name).toString();
        exporter.sampleCount = sampleCount;
        exporter.sampleInterval = interval;
        exporter.dictionary = new Segy_Dictionary();
        exporter.dictionary.addDefaultEntries();
        return exporter;
    }

    static Ensemble read(String path) throws Exception
    {
        Segy segy = new Segy();
        segy.setFileName(path);
        assertTrue(segy.isFileOK());
        Segy_Dictionary dictionary = new Segy_Dictionary();
        dictionary.addDefaultEntries();
        segy.setSegyDictionary(dictionary);
        Ensemble ensemble = new Ensemble();
        // Reads every trace from index 0, with a fresh default dictionary holding the same entries
        // the exporter wrote with.
        segy.populateEnsemble(ensemble, 0, (int) segy.traceCount(), true, true);
        return ensemble;
    }

    static double header(Ensemble ensemble, int t, String group, String name) throws Exception
    {
        // Looks the entry up by group and name and reads it as a double, so Int entries such as
        // FieldRecord compare as doubles.
        return ensemble.trace(t).header().getDouble(ensemble.dictionary().getEntryIndex(group, name));
    }

    static float[] samples(Ensemble ensemble, int t)
    {
        float[] values = new float[ensemble.trace(t).data().length()];
        ensemble.trace(t).data().copyToArray(values);
        return values;
    }

    @Test
    void writesEnsemblesThatSegyReadsBack() throws Exception
    {
        Segy_Exporter exporter = exporter("out.sgy", 4, 2f);
        // prepareFile writes the file headers, and the two appends then add 2 traces and 1 trace.
        exporter.prepareFile();
        exporter.appendEnsemble(shot(7, 1000.25, 120.5, new float[] { 1f, -2f, 3.5f, 0f }, new float[] { 0.125f, 4f, -8f, 16f }));
        exporter.appendEnsemble(shot(8, 1100.0, 130.0, new float[] { 9f, 8f, 7f, 6f }));

        Segy segy = new Segy();
        segy.setFileName(exporter.outputPath);
        assertTrue(segy.isFileOK());
        assertEquals(3, segy.traceCount());
        assertEquals(ByteOrder.BIG_ENDIAN, segy.binaryHeader().byteOrder);
        assertEquals(Segy_FileHeader.FORMAT_IEEE_FLOAT, segy.binaryHeader().formatCode);
        assertEquals(2000, segy.binaryHeader().sampleInterval);
        assertEquals(4, segy.binaryHeader().samplesPerTrace);
        // On failure, the message shows the first 10 characters of the text header.
        assertTrue(segy.textHeader().startsWith("C 1"), segy.textHeader().substring(0, 10));

        Ensemble read = read(exporter.outputPath);
        assertEquals(3, read.traceCount());
        double[] records = { 7, 7, 8 };
        double[] channels = { 1, 2, 1 };
        double[] sourceX = { 1000.25, 1000.25, 1100.0 };
        double[] elevations = { 120.5, 121.5, 130.0 };
        for (int t = 0; t < 3; t++)
        {
            // Scaled values come back exact: 1000.25 and the elevation 121.5 survive the trip
            // through whole-number header fields.
            assertEquals(records[t], header(read, t, TRACE, "FieldRecord"));
            assertEquals(channels[t], header(read, t, TRACE, "Channel"));
            assertEquals(50.0 * channels[t], header(read, t, TRACE, Tools_Ensemble.NAME_OFFSET));
            assertEquals(sourceX[t], header(read, t, SOURCE, Tools_Ensemble.NAME_X), 1e-9);
            assertEquals(2000.0, header(read, t, SOURCE, Tools_Ensemble.NAME_Y), 1e-9);
            assertEquals(sourceX[t] + 50.0 * channels[t], header(read, t, RECEIVER, Tools_Ensemble.NAME_X), 1e-9);
            assertEquals(elevations[t], header(read, t, RECEIVER, "Elevation"), 1e-9);
            assertEquals(4, header(read, t, TRACE, "SampleCount"));
            assertEquals(2000, header(read, t, TRACE, "SampleInterval"));
            assertEquals(2f, read.trace(t).data().getSampleInterval());
        }
        // IEEE samples come back bit for bit.
        assertArrayEquals(new float[] { 1f, -2f, 3.5f, 0f }, samples(read, 0));
        assertArrayEquals(new float[] { 0.125f, 4f, -8f, 16f }, samples(read, 1));
        assertArrayEquals(new float[] { 9f, 8f, 7f, 6f }, samples(read, 2));
    }

    @Test
    void choosesTheSmallestScalarThatKeepsEachTracesValuesWhole() throws Exception
    {
        Segy_Exporter exporter = exporter("scalars.sgy", 1, 4f);
        exporter.prepareFile();
        exporter.appendEnsemble(shot(1, 1000.25, 120.5, new float[] { 1f }, new float[] { 2f }));
        exporter.appendEnsemble(shot(2, 1100.0, 130.0, new float[] { 3f }));

        ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(Path.of(exporter.outputPath))).order(ByteOrder.BIG_ENDIAN);
        // 244 bytes per trace: a 240-byte header and one 4-byte sample.
        int trace = 240 + 4;
        // sequence numbers run on over the appends
        for (int t = 0; t < 3; t++)
        {
            // Bytes 0 and 4 of each trace header both count 1, 2, 3, the third trace coming from
            // the second append.
            assertEquals(t + 1, bytes.getInt(3600 + t * trace));
            assertEquals(t + 1, bytes.getInt(3600 + t * trace + 4));
        }
        // 1000.25 needs hundredths; 1100 none. Elevations 120.5 and 121.5 need tenths, 130 none
        assertEquals(-100, bytes.getShort(3600 + 70));
        // Trace 0's source X of 1000.25, at scalar -100, is stored as 100025.
        assertEquals(100025, bytes.getInt(3600 + 72));
        // Trace 0's elevation of 120.5 needs scalar -10, and trace 1's 121.5 is stored as 1215.
        assertEquals(-10, bytes.getShort(3600 + 68));
        assertEquals(1215, bytes.getInt(3600 + trace + 40));
        // The second ensemble's whole values get scalar 1, not 0, and are stored as they are.
        assertEquals(1, bytes.getShort(3600 + 2 * trace + 70));
        assertEquals(1100, bytes.getInt(3600 + 2 * trace + 72));
        assertEquals(1, bytes.getShort(3600 + 2 * trace + 68));
        assertEquals(130, bytes.getInt(3600 + 2 * trace + 40));
    }

    @Test
    void cutsLongTracesPadsShortOnesAndLeavesEntriesTheEnsembleLacks() throws Exception
    {
        Segy_Exporter exporter = exporter("sizes.sgy", 3, 4f);
        exporter.prepareFile();
        Ensemble ensemble = new Ensemble();
        int record = ensemble.dictionary().addEntry(TRACE, "FieldRecord", DataType.Int);
        EnsembleTrace longTrace = ensemble.addTrace();
        longTrace.header().putInt(record, 3);
        longTrace.data().insertArray(new float[] { 1f, 2f, 3f, 4f, 5f }, 5);
        EnsembleTrace shortTrace = ensemble.addTrace();
        shortTrace.header().putInt(record, 4);
        shortTrace.data().insertArray(new float[] { 6f }, 1);
        exporter.appendEnsemble(ensemble);

        Ensemble read = read(exporter.outputPath);
        // Five samples are cut to the exporter's three, and the single sample is padded with
        // zeros.
        assertArrayEquals(new float[] { 1f, 2f, 3f }, samples(read, 0));
        assertArrayEquals(new float[] { 6f, 0f, 0f }, samples(read, 1));
        assertEquals(4, header(read, 1, TRACE, "FieldRecord"));
        // no coordinates in the ensemble: positions and scalars stay 0, the sampling is the exporter's
        assertEquals(0.0, header(read, 0, SOURCE, Tools_Ensemble.NAME_X));
        assertEquals(3, header(read, 0, TRACE, "SampleCount"));
        // These traces set no interval, so the 4 ms comes from the exporter and is stored as 4000
        // µs.
        assertEquals(4000, header(read, 0, TRACE, "SampleInterval"));
        ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(Path.of(exporter.outputPath)));
        // With no coordinates to scale, the raw coordinate scalar stays 0, unlike the 1 written
        // for whole coordinates.
        assertEquals(0, bytes.getShort(3600 + 70));
    }

    @Test
    void withoutDictionaryWritesOnlySequenceAndSampling() throws Exception
    {
        Segy_Exporter exporter = exporter("plain.sgy", 2, 1f);
        // Without a dictionary, no ensemble header values are copied into the trace headers.
        exporter.dictionary = null;
        exporter.prepareFile();
        exporter.appendEnsemble(shot(5, 10.0, 1.0, new float[] { 1f, 2f }));
        ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(Path.of(exporter.outputPath)));
        assertEquals(1, bytes.getInt(3600));
        // Field record 5 is not written, so byte 8 stays 0.
        assertEquals(0, bytes.getInt(3600 + 8));
        assertEquals(2, bytes.getShort(3600 + 114));
        // 1 ms is stored as 1000 µs, next to the sample count of 2.
        assertEquals(1000, bytes.getShort(3600 + 116));
        // A single trace: 3600 + 240 + 2 × 4 bytes.
        assertEquals(3600 + 240 + 8, bytes.capacity());
    }

    @Test
    void prepareFileStartsTheFileAgain() throws Exception
    {
        Segy_Exporter exporter = exporter("again.sgy", 1, 4f);
        exporter.prepareFile();
        exporter.appendEnsemble(shot(1, 0.0, 0.0, new float[] { 1f }, new float[] { 2f }));
        // The second prepareFile discards the two traces already written, so only shot 2 remains.
        exporter.prepareFile();
        exporter.appendEnsemble(shot(2, 0.0, 0.0, new float[] { 3f }));
        Ensemble read = read(exporter.outputPath);
        assertEquals(1, read.traceCount());
        assertEquals(2, header(read, 0, TRACE, "FieldRecord"));
    }

    @Test
    void refusesToWriteWithoutAFileOrWithSamplingTheHeaderCannotHold() throws Exception
    {
        Segy_Exporter exporter = exporter("never.sgy", 10, 4f);
        // appendEnsemble before any prepareFile throws.
        assertThrows(Exception.class, () -> exporter.appendEnsemble(shot(1, 0.0, 0.0, new float[] { 1f })));

        // Each setting below makes prepareFile throw: 0 samples, 70000 samples and 100 ms (100000
        // µs), the last two beyond a 16-bit header field, and an empty path.
        exporter.sampleCount = 0;
        assertThrows(Exception.class, exporter::prepareFile);
        exporter.sampleCount = 70000;
        assertThrows(Exception.class, exporter::prepareFile);
        exporter.sampleCount = 10;
        exporter.sampleInterval = 100f;
        assertThrows(Exception.class, exporter::prepareFile);
        exporter.sampleInterval = 4f;
        exporter.outputPath = "";
        assertThrows(Exception.class, exporter::prepareFile);
        // None of the refused calls created the output file.
        assertFalse(Files.exists(dir.resolve("never.sgy")));
    }

    @Test
    void readsTheListedTracesPassingOverThoseOutsideTheFile() throws Exception
    {
        Segy_Exporter exporter = exporter("list.sgy", 1, 4f);
        exporter.prepareFile();
        // Three one-sample traces holding 10, 11 and 12, on channels 1 to 3.
        exporter.appendEnsemble(shot(1, 0.0, 0.0, new float[] { 10f }, new float[] { 11f }, new float[] { 12f }));
        Segy segy = new Segy();
        segy.setFileName(exporter.outputPath);
        Segy_Dictionary dictionary = new Segy_Dictionary();
        dictionary.addDefaultEntries();
        segy.setSegyDictionary(dictionary);

        Ensemble ensemble = new Ensemble();
        // Only the first 6 indices are used. -1, 3 and 4 lie outside the three-trace file and are
        // passed over, and the final 1 is never reached, which leaves file traces 2, 0 and 1 in
        // that order.
        segy.populateEnsemble(ensemble, new long[] { 2, -1, 0, 1, 3, 4, 1 }, 6, true, true);
        assertEquals(3, ensemble.traceCount());
        assertArrayEquals(new float[] { 12f }, samples(ensemble, 0));
        assertArrayEquals(new float[] { 10f }, samples(ensemble, 1));
        assertArrayEquals(new float[] { 11f }, samples(ensemble, 2));
        // The first trace read is file trace 2, on channel 3.
        assertEquals(3, header(ensemble, 0, TRACE, "Channel"));
    }
}
