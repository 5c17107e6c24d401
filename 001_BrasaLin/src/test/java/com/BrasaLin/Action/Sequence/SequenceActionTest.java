/*
 * Drives SequenceAction over a Processing sequence built from test workers: a source that makes a
 * fixed number of two-trace ensembles, and scaling workers that record what passes through them.
 * The helper action() puts the workers into a new EnsembleWorker_Sequence in call order, so the
 * source must come first. execute then pulls every ensemble from the source and hands it through
 * the remaining workers in order, reporting the source's percentDone and statusText to the
 * monitor. The tests check the chain, the progress reports, the shared data given to the workers,
 * and the cases where the run stops before any ensemble is made.
 */
package com.BrasaLin.Action.Sequence;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence.SequenceType;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Ensemble.Worker.WorkerRegistrar;
import com.BrasaLin.Ensemble.Worker.Amplitude.ExponentWorker;
import com.BrasaLin.Ensemble.Worker.Import.ImportWorker;

/// The action's messages are hidden strings, null at run time; so are the names of the program's workers, which the
/// action compares (to find an iteration worker) before it runs the source.
class SequenceActionTest
{
    /**
     * Records every progress value and level-2 message the action reports; level-1 messages are
     * dropped because no test checks them.
     */
    static class Monitor implements IProgressMonitor
    {
        final List<Double> percents = new ArrayList<>();
        final List<String> messages = new ArrayList<>();
        public void setPercentDone(double percent) { percents.add(percent); }
        public void setMessage_Level1(String message) {}
        public void setMessage_Level2(String message) { messages.add(message); }
    }

    /// A source of count ensembles of two traces, numbered by the header ("Shot", "Number"), samples 1, 2, 3
    static class ShotSource extends EnsembleWorker_Base
    {
        final int count;
        /**
         * Ensembles handed out so far. prepareSource resets it to 0, so it also counts the
         * ensembles actually run, and percentDone is derived from it.
         */
        int made = 0;
        /**
         * Last ensemble made, returned by output(); it is null until the first nextEnsemble, which
         * keeps outputValid false before then.
         */
        Ensemble ensemble;

        ShotSource(int count)
        {
            this.count = count;
            // Marks the worker as a source that takes no input, the kind the action requires at
            // the head of the sequence.
            isSource = true;
            acceptsInput = false;
        }

        @Override public boolean prepareSource() { made = 0; return true; }
        @Override public boolean hasMoreEnsembles() { return made < count; }
        @Override public Ensemble nextEnsemble()
        {
            // Incremented before the traces are stamped, so shots are numbered from 1: with count
            // 3 they are 1, 2 and 3.
            made++;
            ensemble = new Ensemble();
            int number = ensemble.dictionary().addEntry("Shot", "Number", DataType.Int);
            for (int t = 0; t < 2; t++)
            {
                EnsembleTrace trace = ensemble.addTrace();
                trace.data().insertArray(new float[] { 1f, 2f, 3f }, 3);
                // Both traces carry the same shot number in the dictionary's only entry, index 0,
                // which is where ScaleWorker reads it with getInt(0).
                trace.header().putInt(number, made);
            }
            // This status text becomes the monitor's level-2 message after each ensemble.
            statusText = "shot " + made;
            return ensemble;
        }
        /**
         * Progress after each ensemble: with count 3 it is 33.3, 66.7, then exactly 100.
         */
        @Override public double percentDone() { return 100.0 * made / count; }

        @Override public String uniqueID() { return "source"; }
        @Override protected void work(Ensemble ensemble) {}
        @Override public int outputCount() { return 1; }
        @Override public String outputName(int index) { return ""; }
        @Override public boolean outputValid(int index) { return ensemble != null; }
        @Override public Ensemble output(int index) { return ensemble; }
        @Override public boolean hasEditorWidget() { return false; }
        @Override public JComponent editorWidget() { return null; }
        @Override public void getParametersFromWidget() {}
        @Override public void reloadEditorWidgetFromParams() {}
    }

    /// A worker that scales the samples and keeps, for each ensemble, its shot number and samples as it hands them on
    static class ScaleWorker extends EnsembleWorker_Base
    {
        final float scale;
        /**
         * One entry per ensemble, "shot:s0,s1,s2" of trace 0 after scaling, so a test sees both
         * the order of the shots and what earlier workers did to the samples.
         */
        final List<String> seen = new ArrayList<>();
        Ensemble ensemble;

        ScaleWorker(float scale)
        {
            this.scale = scale;
        }

        @Override protected void work(Ensemble ensemble)
        {
            // Each trace's samples are copied out, multiplied and written back, so the next worker
            // gets the scaled ensemble: 1, 2, 3 times 2 gives 2, 4, 6.
            for (int t = 0; t < ensemble.traceCount(); t++)
            {
                float[] samples = new float[ensemble.trace(t).data().length()];
                ensemble.trace(t).data().copyToArray(samples);
                for (int i = 0; i < samples.length; i++)
                    samples[i] *= scale;
                ensemble.trace(t).data().insertArray(samples, samples.length);
            }
            // Only three samples are recorded, since the source always makes traces of three
            // samples.
            float[] first = new float[3];
            ensemble.trace(0).data().copyToArray(first);
            seen.add(ensemble.trace(0).header().getInt(0) + ":" + first[0] + "," + first[1] + "," + first[2]);
            // Kept as this worker's output, the ensemble the next worker in the sequence is
            // expected to receive.
            this.ensemble = ensemble;
        }

        @Override public String uniqueID() { return "scale"; }
        @Override public int outputCount() { return 1; }
        @Override public String outputName(int index) { return ""; }
        @Override public boolean outputValid(int index) { return ensemble != null; }
        @Override public Ensemble output(int index) { return ensemble; }
        @Override public boolean hasEditorWidget() { return false; }
        @Override public JComponent editorWidget() { return null; }
        @Override public void getParametersFromWidget() {}
        @Override public void reloadEditorWidgetFromParams() {}
    }

    /**
     * Builds an action over a fresh Processing sequence holding the workers in call order; a call
     * with no workers gives an empty sequence.
     */
    static SequenceAction action(EnsembleWorker_Base... workers)
    {
        SequenceAction action = new SequenceAction();
        action.sequence = new EnsembleWorker_Sequence(SequenceType.Processing);
        for (EnsembleWorker_Base worker : workers)
            action.sequence.add(worker);
        return action;
    }

    @AfterEach
    void clearTheActionsMessage()
    {
        // The current message is static on SequenceAction; clearing it keeps one test's message
        // from carrying into the next.
        SequenceAction.setCurrentMessage(null);
    }

    @Test
    void theActionRunsEveryEnsembleOfTheSourceThroughTheWorkers() throws Exception
    {
        ShotSource source = new ShotSource(3);
        ScaleWorker first = new ScaleWorker(2f);
        ScaleWorker second = new ScaleWorker(10f);
        SequenceAction action = action(source, first, second);
        assertEquals(512, action.actionFlags);

        Monitor monitor = new Monitor();
        assertTrue(action.execute(monitor));
        assertFalse(action.hasError);

        // each shot went through the first worker, then the second, which got the first one's output
        assertEquals(List.of("1:2.0,4.0,6.0", "2:2.0,4.0,6.0", "3:2.0,4.0,6.0"), first.seen);
        // The second worker saw the first one's output scaled again, 2, 4, 6 times 10 giving 20,
        // 40, 60, so the stages ran in sequence order on the same ensemble.
        assertEquals(List.of("1:20.0,40.0,60.0", "2:20.0,40.0,60.0", "3:20.0,40.0,60.0"), second.seen);
        assertEquals(3, source.made);

        // the source's progress and status after each ensemble
        assertEquals(3, monitor.percents.size());
        // One report per ensemble; the last comes after the third shot, when made equals count.
        assertEquals(100.0, monitor.percents.get(2), 1e-9);
        assertEquals(List.of("shot 1", "shot 2", "shot 3"), monitor.messages);

        // the workers were handed the data they share, made ready
        assertTrue(action.sharedData.ready);
        // assertSame checks that the action and both workers hold one and the same instance.
        assertSame(action.sharedData, first.sharedData);
        assertSame(action.sharedData, second.sharedData);
    }

    @Test
    void theActionStopsWhenTheSequenceCannotStartFromASource() throws Exception
    {
        // no worker
        SequenceAction action = action();
        assertFalse(action.execute(new Monitor()));
        assertTrue(action.hasError);

        // the first worker is no source: nothing is run
        ScaleWorker worker = new ScaleWorker(2f);
        // A source placed second does not help: the first worker decides, and the scaling worker
        // never receives an ensemble.
        action = action(worker, new ShotSource(2));
        assertFalse(action.execute(new Monitor()));
        assertTrue(action.hasError);
        assertTrue(worker.seen.isEmpty());

        // the import worker with no project open has no trace table to read: it cannot be prepared
        worker = new ScaleWorker(2f);
        // Preparing this source fails before the shared data is made ready, so ready stays false
        // and no ensemble reaches the next worker.
        action = action(new ImportWorker(), worker);
        assertFalse(action.execute(new Monitor()));
        assertTrue(action.hasError);
        assertTrue(worker.seen.isEmpty());
        assertFalse(action.sharedData.ready);
    }

    /// The program's workers have a null name at run time: the action's search for an iteration worker fails on it
    @Test
    void aWorkerOfTheProgramStopsTheActionOnItsNullName() throws Exception
    {
        ExponentWorker exponent = null;
        // Looks for the registered ExponentWorker among the Processing groups and builds a fresh
        // instance through its no-argument constructor.
        for (String group : WorkerRegistrar.getInstance().getGroupNames(true, SequenceType.Processing))
            for (EnsembleWorker_Base worker : WorkerRegistrar.getInstance().getWorkers(group))
                if (worker instanceof ExponentWorker)
                    exponent = (ExponentWorker) worker.getClass().getDeclaredConstructor().newInstance();
        assertNull(exponent.workerName);

        ShotSource source = new ShotSource(2);
        SequenceAction action = action(source, exponent);
        assertFalse(action.execute(new Monitor()));
        assertTrue(action.hasError);
        // The source's count is still 0, so no ensemble was ever taken from it.
        assertEquals(0, source.made);
    }
}
