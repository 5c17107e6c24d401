/*
 * Exercises SegyImportWorker on SEG-Y files that SegyTestFiles writes into a JUnit temporary
 * folder. Files are listed under the null string-list key and the header dictionary is set with
 * setFileNameParameter. The worker is then either driven by hand (prepareSource, hasMoreEnsembles,
 * nextEnsemble) or placed at the head of a batch that RefractionSession executes. The tests cover
 * the split into ensembles, header scaling, both sample formats, progress and the refusals for
 * missing or unreadable input.
 */
package com.BrasaLin.Ensemble.Worker.Import;

import static com.BrasaLin.Ensemble.Worker.WorkerTestEnsembles.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.BrasaLin.Action.Sequence.SequenceAction;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Ensemble.Tools_Ensemble;

/// SegyImportWorker as a sequence's source: prepareSource, then hasMoreEnsembles and nextEnsemble until there are none.
/// Its parameter keys are hidden strings, null at run time: the file list is the string list under the null key and
/// the dictionary file the string under it (which setFileNameParameter puts there).
class SegyImportWorkerTest
{
    @TempDir
    Path dir;

    /**
     * Every header is read as a double whatever its stored type, so integer fields such as
     * FieldRecord compare with plain ints.
     */
    static double header(Ensemble ensemble, int t, String group, String name) throws Exception
    {
        return ensemble.trace(t).header().getDouble(ensemble.dictionary().getEntryIndex(group, name));
    }

    @Test
    void readsTheListedFilesInBatchesOfAThousandTraces() throws Exception
    {
        // 1003 IEEE traces of 6 samples plus 2 IBM traces of 4 samples make 1005 traces, enough to
        // pass one thousand within the first file.
        String first = SegyTestFiles.write(dir.resolve("a.sgy"), 1003, 6, SegyTestFiles.IEEE);
        String second = SegyTestFiles.write(dir.resolve("b.sgy"), 2, 4, SegyTestFiles.IBM);
        SegyImportWorker worker = created(SegyImportWorker.class);
        assertTrue(worker.supportsMultithreading);
        worker.parameters.stringList_put(null, new ArrayList<>(List.of(first, second)));
        worker.setFileNameParameter(SegyTestFiles.defaultDictionary(dir.resolve("d.sgydict")));

        assertTrue(worker.prepareSource());
        // An ensemble never spans two files: the first file gives 1000 then 3 traces and the
        // second its own 2, rather than 1000 and 5.
        int[] sizes = { 1000, 3, 2 };
        String[] files = { first, first, second };
        int read = 0;
        for (int e = 0; e < sizes.length; e++)
        {
            assertTrue(worker.hasMoreEnsembles(), "ensemble " + e);
            Ensemble ensemble = worker.nextEnsemble();
            assertEquals(sizes[e], ensemble.traceCount());
            // The source info's null entry names the file the current ensemble came from.
            assertEquals(files[e], worker.sourceInfo.entries.get(null));
            for (int t = 0; t < ensemble.traceCount(); t++)
            {
                // Indices restart per file: the second ensemble's trace t is trace 1000 + t of the
                // first file, and the third ensemble's trace t is trace t of the second.
                int inFile = e == 1 ? 1000 + t : t;
                assertEquals(SegyTestFiles.record(inFile), header(ensemble, t, Tools_Ensemble.GROUP_TRACE, "FieldRecord"));
                // Receiver X is stored in hundredths with scalar -100 and elevation in tenths with
                // scalar -10, and both must come back unscaled: trace 3 gives 1030.25 and 123.5.
                assertEquals(SegyTestFiles.receiverX(inFile), header(ensemble, t, Tools_Ensemble.GROUP_RECEIVER, Tools_Ensemble.NAME_X), 1e-9);
                assertEquals(SegyTestFiles.receiverElevation(inFile), header(ensemble, t, Tools_Ensemble.GROUP_RECEIVER, "Elevation"), 1e-9);
                // The 4000 microsecond interval in the file must arrive as 4 ms.
                assertEquals(4f, ensemble.trace(t).data().getSampleInterval());
                float[] samples = samples(ensemble, t);
                if (e < 2)
                {
                    assertEquals(6, samples.length);
                    for (int i = 0; i < 6; i++)
                        assertEquals(SegyTestFiles.sample(inFile, i), samples[i]);
                }
                else
                    assertArrayEquals(new float[] { 0.5f, 1f, -1f, 100f }, samples);
            }
            read += sizes[e];
            // Progress counts traces over all listed files: after the first ensemble it is 100 ×
            // 1000 / 1005 ≈ 99.50, after the second ≈ 99.80.
            assertEquals(100.0 * read / 1005, worker.percentDone(), 1e-9);
        }
        assertFalse(worker.hasMoreEnsembles());
        assertEquals(100.0, worker.percentDone(), 1e-9);
    }

    /// A batch headed by the worker, run as the program runs its actions: RefractionSession.execute, under the progress dialog
    @Test
    void aBatchHeadedByTheWorkerReadsEveryTraceOfItsFiles() throws Exception
    {
        SegyImportWorker worker = created(SegyImportWorker.class);
        worker.parameters.stringList_put(null, new ArrayList<>(List.of(SegyTestFiles.write(dir.resolve("a.sgy"), 7, 50, SegyTestFiles.IEEE),
                SegyTestFiles.write(dir.resolve("b.sgy"), 3, 50, SegyTestFiles.IEEE))));
        // No dictionary file is set in this batch; the count must still reach 7 + 3 = 10 traces.
        SequenceAction action = batch(worker);
        assertFalse(action.hasError, action.errorMessage);
        assertEquals(10, worker.tracesRead);
        assertEquals(100.0, worker.percentDone(), 1e-9);

        // a file that is not there: the worker has nothing to read, and the batch is refused
        worker = created(SegyImportWorker.class);
        worker.parameters.stringList_put(null, new ArrayList<>(List.of(dir.resolve("missing.sgy").toString())));
        // A listed file that does not exist leaves the source unprepared, so the session reports
        // an error and no trace is read.
        action = batch(worker);
        assertTrue(action.hasError);
        assertEquals(0, worker.tracesRead);
    }

    /**
     * The worker is the sequence's only member, so the batch does nothing but import. Callers read
     * hasError, errorMessage and the worker's counters once execute returns.
     */
    static SequenceAction batch(EnsembleWorker_Base source)
    {
        SequenceAction action = new SequenceAction();
        action.sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
        action.sequence.add(source);
        RefractionSession.getInstance().execute(action);
        return action;
    }

    @Test
    void withoutADictionaryFileItReadsTheSamplesAndNoHeaders() throws Exception
    {
        String file = SegyTestFiles.write(dir.resolve("a.sgy"), 3, 4, SegyTestFiles.IEEE);
        SegyImportWorker worker = created(SegyImportWorker.class);
        worker.parameters.stringList_put(null, new ArrayList<>(List.of(file)));
        // A dictionary path that does not exist is not a failure: the headers are skipped, but the
        // samples are still read.
        worker.setFileNameParameter(dir.resolve("missing.sgydict").toString());
        assertTrue(worker.prepareSource());
        assertTrue(worker.hasMoreEnsembles());
        Ensemble ensemble = worker.nextEnsemble();
        assertEquals(3, ensemble.traceCount());
        assertEquals(0, ensemble.dictionary().entryCount());
        // sample(2, 3) is 0.25 × 3 − 2 = −1.25, checked on the last trace's last sample.
        assertEquals(SegyTestFiles.sample(2, 3), samples(ensemble, 2)[3]);
        assertFalse(worker.hasMoreEnsembles());
    }

    @Test
    void cannotBePreparedWithoutAFileItCanRead() throws Exception
    {
        // no file list at all
        SegyImportWorker worker = created(SegyImportWorker.class);
        // With nothing listed there is nothing to prepare, and hasMoreEnsembles stays false.
        assertFalse(worker.prepareSource());
        assertFalse(worker.hasMoreEnsembles());

        // files that are missing, or too short for a SEG-Y header, or hold no whole trace
        Path text = dir.resolve("notes.txt");
        Files.writeString(text, "not seismic");
        // A file of zero traces has its 3600 header bytes but no whole trace; notes.txt has 11
        // bytes, short of those headers.
        String empty = SegyTestFiles.write(dir.resolve("empty.sgy"), 0, 4, SegyTestFiles.IEEE);
        worker = created(SegyImportWorker.class);
        worker.parameters.stringList_put(null, new ArrayList<>(List.of(dir.resolve("missing.sgy").toString(), text.toString(), empty)));
        assertFalse(worker.prepareSource());
        assertFalse(worker.hasMoreEnsembles());
        // Progress stays exactly 0 when no file could be read.
        assertEquals(0.0, worker.percentDone());
    }
}
