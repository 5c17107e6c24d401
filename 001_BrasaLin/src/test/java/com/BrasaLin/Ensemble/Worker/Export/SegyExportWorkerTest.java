/*
 * Drives SegyExportWorker as the only worker in an EnsembleWorker_Sequence. A SegyImportWorker
 * reads SEG-Y files written by SegyTestFiles and acts as the source. run pulls every ensemble
 * through the sequence and counts them. The written file is then compared byte for byte with the
 * input, or read back by a fresh importer, to check the samples, the format code, the sample count
 * and interval, and untouched headers. Two cases show no writing: an interactive sequence writes
 * nothing, and a worker with no output file fails, yet both still pass the ensemble on.
 */
package com.BrasaLin.Ensemble.Worker.Export;

import static com.BrasaLin.Ensemble.Worker.WorkerTestEnsembles.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence.SequenceType;
import com.BrasaLin.Ensemble.Worker.Import.SegyImportWorker;
import com.BrasaLin.Ensemble.Worker.Import.SegyTestFiles;

/// SegyExportWorker in a processing sequence fed by SegyImportWorker, run as SequenceAction runs a source (the action
/// itself stops on the null names of the program's workers). The export worker's keys are hidden strings, null at run
/// time: its dictionary file and its output file are the one string under the null key, so it reads its dictionary
/// from the file that it then writes the SEG-Y over; its sample count and interval are the int and double there.
class SegyExportWorkerTest
{
    /**
     * JUnit gives each test its own directory, so dictionaries and SEG-Y files never clash between
     * tests.
     */
    @TempDir
    Path dir;

    SegyImportWorker importer(String... files) throws Exception
    {
        SegyImportWorker importer = created(SegyImportWorker.class);
        // The input file names go under the null key as a mutable ArrayList copy of the immutable
        // List.of.
        importer.parameters.stringList_put(null, new ArrayList<>(List.of(files)));
        importer.setFileNameParameter(SegyTestFiles.defaultDictionary(dir.resolve("import.sgydict")));
        return importer;
    }

    SegyExportWorker exporter(Path output, int sampleCount, double interval) throws Exception
    {
        SegyExportWorker exporter = created(SegyExportWorker.class);
        // The exporter's dictionary is set up at the output path, which the run then overwrites
        // with the SEG-Y data.
        exporter.parameters.string_put(null, SegyTestFiles.defaultDictionary(output));
        exporter.parameters.int_put(null, sampleCount);
        exporter.parameters.double_put(null, interval);
        return exporter;
    }

    /// \brief Run every ensemble of the source through the sequence
    static int run(SegyImportWorker source, EnsembleWorker_Sequence sequence) throws Exception
    {
        // prepareSource must succeed before hasMoreEnsembles and nextEnsemble are used.
        assertTrue(source.prepareSource());
        int count = 0;
        while (source.hasMoreEnsembles())
        {
            // The ensemble the sequence returns is not needed here; only the file the exporter
            // writes is checked.
            sequence.work(source.nextEnsemble());
            count++;
        }
        return count;
    }

    @Test
    void writesBackTheImportedFileWithTheSameHeadersAndSamples() throws Exception
    {
        Path input = dir.resolve("in.sgy");
        SegyTestFiles.write(input, 1205, 6, SegyTestFiles.IEEE);
        Path output = dir.resolve("out.sgy");
        EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(SequenceType.Processing);
        // 6 samples at 4 ms is the sampling the input was written with, so no trace is cut or
        // resampled and the bytes can match.
        SegyExportWorker exporter = exporter(output, 6, 4.0);
        sequence.add(exporter);

        // The import yields two ensembles from this file, and both go through the exporter into
        // one output.
        assertEquals(2, run(importer(input.toString()), sequence));
        assertTrue(exporter.workSucceeded);

        byte[] written = Files.readAllBytes(output);
        byte[] original = Files.readAllBytes(input);
        assertEquals(original.length, written.length);
        // the binary header and every trace, header and samples, byte for byte
        assertArrayEquals(Arrays.copyOfRange(original, 3200, original.length), Arrays.copyOfRange(written, 3200, written.length));
        // the text header is the exporter's own: numbered EBCDIC lines
        String text = new String(written, 0, 3200, Charset.forName("IBM037"));
        assertTrue(text.startsWith("C 1 ") && text.substring(80).startsWith("C 2 "), text.substring(0, 8));
    }

    @Test
    void writesIbmSamplesBackAsIeeeFloatsOfTheSameValues() throws Exception
    {
        Path input = dir.resolve("ibm.sgy");
        // The input samples are IBM floats; the exporter writes them as IEEE.
        SegyTestFiles.write(input, 3, 4, SegyTestFiles.IBM);
        Path output = dir.resolve("ieee.sgy");
        EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(SequenceType.Processing);
        sequence.add(exporter(output, 4, 4.0));
        run(importer(input.toString()), sequence);

        SegyImportWorker reader = importer(output.toString());
        assertTrue(reader.prepareSource());
        assertTrue(reader.hasMoreEnsembles());
        Ensemble ensemble = reader.nextEnsemble();
        assertEquals(3, ensemble.traceCount());
        for (int t = 0; t < 3; t++)
            assertArrayEquals(new float[] { 0.5f, 1f, -1f, 100f }, samples(ensemble, t));
        // the format code: 5, IEEE float
        assertEquals(5, Files.readAllBytes(output)[3225]);
    }

    @Test
    void writesTheSampleCountAndIntervalItReads() throws Exception
    {
        Path input = dir.resolve("in.sgy");
        SegyTestFiles.write(input, 2, 6, SegyTestFiles.IEEE);
        Path output = dir.resolve("short.sgy");
        EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(SequenceType.Processing);
        // 3 samples at 2 ms, where the input has 6 samples at 4 ms.
        sequence.add(exporter(output, 3, 2.0));
        run(importer(input.toString()), sequence);

        SegyImportWorker reader = importer(output.toString());
        assertTrue(reader.prepareSource());
        assertTrue(reader.hasMoreEnsembles());
        Ensemble ensemble = reader.nextEnsemble();
        assertEquals(2, ensemble.traceCount());
        assertEquals(2f, ensemble.trace(0).data().getSampleInterval());
        // the traces are cut to 3 samples, and their headers tell the sampling written
        assertArrayEquals(new float[] { SegyTestFiles.sample(1, 0), SegyTestFiles.sample(1, 1), SegyTestFiles.sample(1, 2) }, samples(ensemble, 1));
        int count = ensemble.dictionary().getEntryIndex(Tools_Ensemble.GROUP_TRACE, "SampleCount");
        int interval = ensemble.dictionary().getEntryIndex(Tools_Ensemble.GROUP_TRACE, "SampleInterval");
        assertEquals(3, ensemble.trace(1).header().getInt(count));
        // SEG-Y trace headers hold the interval in microseconds, so 2 ms is 2000.
        assertEquals(2000, ensemble.trace(1).header().getInt(interval));
        // the other headers as they were read
        assertEquals(SegyTestFiles.receiverX(1), ensemble.trace(1).header().getDouble(
                ensemble.dictionary().getEntryIndex(Tools_Ensemble.GROUP_RECEIVER, Tools_Ensemble.NAME_X)), 1e-9);
    }

    @Test
    void inAnInteractiveSequenceItHandsTheEnsembleOnAndWritesNothing() throws Exception
    {
        Path output = dir.resolve("never.sgy");
        SegyExportWorker exporter = created(SegyExportWorker.class);
        exporter.parameters.string_put(null, output.toString());
        // In an Interactive sequence the exporter succeeds and passes the ensemble through, but
        // never creates the file.
        EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(SequenceType.Interactive);
        sequence.add(exporter);
        Ensemble ensemble = ensemble(4f, 0f, new float[] { 1f, 2f });
        assertSame(ensemble, sequence.work(ensemble));
        assertTrue(exporter.workSucceeded);
        assertFalse(Files.exists(output));
    }

    @Test
    void failsWithoutAFileToWriteAndStillHandsTheEnsembleOn() throws Exception
    {
        // No file name is put under the null key, so the exporter has nowhere to write.
        SegyExportWorker exporter = created(SegyExportWorker.class);
        EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(SequenceType.Processing);
        sequence.add(exporter);
        Ensemble ensemble = ensemble(4f, 0f, new float[] { 1f, 2f });
        // Even when the worker fails, the sequence returns the ensemble it was given.
        assertSame(ensemble, sequence.work(ensemble));
        assertFalse(exporter.workSucceeded);
    }
}
