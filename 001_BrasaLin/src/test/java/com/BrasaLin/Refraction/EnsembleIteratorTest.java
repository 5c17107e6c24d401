/*
 * Drives EnsembleIterator over processing sequences of CountingWorker stubs. The first worker, a
 * source, makes a fixed number of ensembles with one more trace each; a worker after it adds one
 * trace. The iterator hands on the processed ensembles, restarts the source on each reset, takes
 * progress and status text from it and gives nothing once halted. A sequence whose head is no
 * source, or that has no worker, throws.
 */
package com.BrasaLin.Refraction;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence.SequenceType;

class EnsembleIteratorTest
{
    /// A source of count ensembles; ensemble k (from 1) holds k traces. A worker that is no source when count < 0.
    static class CountingWorker extends EnsembleWorker_Base
    {
        final int count;
        /**
         * Ensembles made since the last prepareSource; it is also the trace count of the newest
         * one.
         */
        int made = 0;
        /**
         * How many times prepareSource ran, one per reset of the iterator in the first test.
         */
        int prepared = 0;
        /**
         * The last ensemble made or worked on, handed out as the single output.
         */
        Ensemble ensemble;

        CountingWorker(int count)
        {
            this.count = count;
            // A negative count makes a worker that only processes, which the iterator can't start
            // from.
            isSource = count >= 0;
        }

        /**
         * made goes back to 0, so each pass yields the same ensembles again.
         */
        @Override public boolean prepareSource() { made = 0; prepared++; return true; }
        @Override public boolean hasMoreEnsembles() { return made < count; }
        @Override public Ensemble nextEnsemble()
        {
            // Incremented first, so ensemble k gets k traces: 1, 2, 3 for a count of 3.
            made++;
            ensemble = new Ensemble();
            for (int t = 0; t < made; t++)
                ensemble.addTrace();
            statusText = "ensemble " + made;
            return ensemble;
        }
        /**
         * After 3 of 3 this is 100.0 × 3 / 3 = 100.0, the figure the iterator reports at the end.
         */
        @Override public double percentDone() { return 100.0 * made / count; }

        /// As a worker after the source: adds one trace
        @Override protected void work(Ensemble ensemble)
        {
            ensemble.addTrace();
            this.ensemble = ensemble;
        }
        @Override public String uniqueID() { return "counting"; }
        @Override public int outputCount() { return 1; }
        @Override public String outputName(int index) { return ""; }
        @Override public boolean outputValid(int index) { return ensemble != null; }
        @Override public Ensemble output(int index) { return ensemble; }
        @Override public boolean hasEditorWidget() { return false; }
        @Override public JComponent editorWidget() { return null; }
        @Override public void getParametersFromWidget() {}
        @Override public void reloadEditorWidgetFromParams() {}
    }

    static EnsembleWorker_Sequence sequence(EnsembleWorker_Base... workers)
    {
        EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(SequenceType.Processing);
        for (EnsembleWorker_Base worker : workers)
            sequence.add(worker);
        return sequence;
    }

    @Test
    void theIteratorHandsOnEachEnsembleOfTheSourceProcessedAndStartsOverOnReset() throws Exception
    {
        CountingWorker source = new CountingWorker(3);
        // The second worker has count -1: no source, only the trace its work adds.
        EnsembleIterator iterator = new EnsembleIterator(RefractionSession.getInstance(), false, sequence(source, new CountingWorker(-1)), "test");
        // asked before its first reset, it takes its first worker as its source
        assertTrue(iterator.hasNext());

        for (int pass = 1; pass <= 2; pass++)
        {
            iterator.reset();
            // Each reset prepares the source once: 1 after the first pass's reset, 2 after the
            // second.
            assertEquals(pass, source.prepared);
            List<Integer> traces = new ArrayList<>();
            while (iterator.hasNext())
                traces.add(iterator.next().traceCount());
            // ensemble k has k traces, and the worker after the source adds one
            assertEquals(List.of(2, 3, 4), traces);
            assertEquals(100.0, iterator.getPercentDone(), 1e-9);
            // The status of the source's last ensemble comes through as the second message level.
            assertEquals("ensemble 3", iterator.getMessageLevel2());
        }

        // halted, it has no next ensemble
        iterator.reset();
        // Halt set after the reset wins over a source that still has all three ensembles.
        iterator.setHalt(true);
        assertFalse(iterator.hasNext());
    }

    @Test
    void aSequenceThatDoesNotStartWithASourceGivesNoEnsemble() throws Exception
    {
        EnsembleIterator iterator = new EnsembleIterator(RefractionSession.getInstance(), false, sequence(new CountingWorker(-1)), "test");
        // With a non-source at the head, next throws.
        assertThrows(Exception.class, iterator::next);

        EnsembleIterator empty = new EnsembleIterator(RefractionSession.getInstance(), false, sequence(), "test");
        // An empty sequence throws already on reset.
        assertThrows(Exception.class, empty::reset);
    }
}
