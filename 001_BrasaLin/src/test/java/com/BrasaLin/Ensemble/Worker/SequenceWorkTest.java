/*
 * Tests EnsembleWorker_Sequence: work passes an ensemble through its workers in order and returns
 * the last worker's output, and the sequence tells its listeners of changes. Registry workers are
 * made as in RegisteredWorkers, but from the Interactive groups. StepWorker is a local worker that
 * logs its name, sends a message while it works and rescales every sample. Because of that, the
 * order of the workers shows both in the log and in the arithmetic. Listener copies each message's
 * source, and the sequence's changed state at that moment, so the order of changes can be checked
 * after a run.
 */
package com.BrasaLin.Ensemble.Worker;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence.SequenceType;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Ensemble.Worker.Amplitude.ExponentWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.EveryNthSelector;

/// The parameter keys of the workers are hidden strings, null at run time: each worker keeps its values of one type
/// under the one key null.
class SequenceWorkTest
{
    /// \return a new worker of the class of the registry's instance, as the worker menu makes one
    static <T extends EnsembleWorker_Base> T created(Class<T> type) throws Exception
    {
        WorkerRegistrar registrar = WorkerRegistrar.getInstance();
        for (String group : registrar.getGroupNames(true, SequenceType.Interactive))
            for (EnsembleWorker_Base worker : registrar.getWorkers(group))
                if (worker.getClass() == type)
                    return type.cast(worker.getClass().getDeclaredConstructor().newInstance());
        // Assertions.fail returns whatever type is asked for and always throws, so it can stand as
        // the return value.
        return fail(type.getSimpleName() + " is not offered");
    }

    /// \return count traces of the samples given, the header ("Trace", "Number") numbering them 0, 1, ...
    static Ensemble traces(int count, float... samples)
    {
        Ensemble ensemble = new Ensemble();
        // The first entry added, so its index is 0, which the sequence test reads with getInt(0).
        int number = ensemble.dictionary().addEntry("Trace", "Number", DataType.Int);
        for (int t = 0; t < count; t++)
        {
            EnsembleTrace trace = ensemble.addTrace();
            trace.data().setSampleInterval(4f);
            trace.data().insertArray(samples, samples.length);
            trace.header().putInt(number, t);
        }
        return ensemble;
    }

    static float[] samples(Ensemble ensemble, int t)
    {
        float[] samples = new float[ensemble.trace(t).data().length()];
        ensemble.trace(t).data().copyToArray(samples);
        return samples;
    }

    /// A worker that notes its name in a log when it works and applies its step to every sample
    static class StepWorker extends EnsembleWorker_Base
    {
        /**
         * One log list is shared by several workers, so it records the order in which they ran.
         * ensemble stays null until work runs, and outputValid reports exactly that.
         */
        final List<String> log;
        final String name;
        final float scale, offset;
        Ensemble ensemble;

        StepWorker(List<String> log, String name, float scale, float offset)
        {
            this.log = log;
            this.name = name;
            this.scale = scale;
            this.offset = offset;
        }

        @Override public String uniqueID() { return name; }
        @Override protected void work(Ensemble ensemble)
        {
            log.add(name);
            // The sequence must not count as finished while one of its workers is still running.
            assertFalse(sequence.state.finished);
            // A message sent during work; the listener test receives it after the run has already
            // cleared the change.
            broadcast(this, name);
            for (int t = 0; t < ensemble.traceCount(); t++)
            {
                // Each sample becomes x * scale + offset and is written back over the trace.
                float[] samples = samples(ensemble, t);
                for (int i = 0; i < samples.length; i++)
                    samples[i] = samples[i] * scale + offset;
                ensemble.trace(t).data().insertArray(samples, samples.length);
            }
            this.ensemble = ensemble;
        }
        @Override public int outputCount() { return 1; }
        @Override public String outputName(int index) { return ""; }
        @Override public boolean outputValid(int index) { return ensemble != null; }
        @Override public Ensemble output(int index) { return ensemble; }
        @Override public boolean hasEditorWidget() { return false; }
        @Override public JComponent editorWidget() { return null; }
        @Override public void getParametersFromWidget() {}
        @Override public void reloadEditorWidgetFromParams() {}
    }

    /// A listener that keeps the state of the sequence at each message
    static class Listener implements GenericObjectListener.Listener
    {
        final List<Object> sources = new ArrayList<>();
        final List<Boolean> changed = new ArrayList<>();

        @Override
        public void handleGenericObjectListener(Object source, Object data)
        {
            sources.add(source);
            // The changed state is copied at each message, because after the run it would show
            // only its last value; the cast needs the source to be the sequence itself.
            changed.add(((EnsembleWorker_Sequence) source).state.changed);
        }
    }

    @Test
    void workPassesTheEnsembleThroughTheRegisteredWorkersInTurn() throws Exception
    {
        ExponentWorker exponent = created(ExponentWorker.class);
        // With 0.5 set here, the exponent worker maps -9, 0, 4 and 16 to -3, 0, 2 and 4, as the
        // check below expects.
        exponent.setMinimumValue(0.5);
        EveryNthSelector everyNth = created(EveryNthSelector.class);
        everyNth.parameters.int_put(null, 2);

        EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(SequenceType.Interactive);
        sequence.add(exponent);
        sequence.add(everyNth);
        // Adding keeps the workers in order and ties each of them to this sequence.
        assertEquals(2, sequence.size());
        assertSame(exponent, sequence.worker(0));
        assertSame(sequence, everyNth.sequence);

        // sign(x) |x|^0.5 on every sample, then every second trace
        Ensemble input = traces(5, -9f, 0f, 4f, 16f);
        Ensemble output = sequence.work(input);
        assertTrue(exponent.workSucceeded && everyNth.workSucceeded);
        assertSame(everyNth.output(0), output);
        // Five traces numbered 0 to 4, with every second one kept: 0, 2 and 4, so trace t of the
        // output carries the number 2 t.
        assertEquals(3, output.traceCount());
        for (int t = 0; t < 3; t++)
        {
            assertEquals(2 * t, output.trace(t).header().getInt(0));
            assertArrayEquals(new float[] { -3f, 0f, 2f, 4f }, samples(output, t), 1e-5f);
        }
    }

    @Test
    void eachWorkerWorksOnTheOutputOfTheOneBefore() throws Exception
    {
        List<String> log = new ArrayList<>();
        EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(SequenceType.Interactive);
        Ensemble input = traces(1, 1f, 2f);

        // no worker: the ensemble comes back as it is
        assertSame(input, sequence.work(input));

        // (x * 2) + 1, then (y * 10)
        sequence.add(new StepWorker(log, "double", 2f, 0f));
        sequence.add(new StepWorker(log, "add", 1f, 1f));
        sequence.add(new StepWorker(log, "ten", 10f, 0f));
        Ensemble output = sequence.work(input);
        assertEquals(List.of("double", "add", "ten"), log);
        // Traced in order: 1 doubles to 2, plus 1 makes 3, times 10 makes 30; likewise 2 gives 4,
        // then 5, then 50. Adding before doubling would give 40 and 60 instead.
        assertArrayEquals(new float[] { 30f, 50f }, samples(output, 0));
        // finished is set once the last worker has run.
        assertTrue(sequence.state.finished);
    }

    @Test
    void theListenersHearOfChangesAndAreNotAskedToRunAgainByWhatWorkersSayWhileTheyWork() throws Exception
    {
        EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(SequenceType.Interactive);
        Listener listener = new Listener();
        sequence.addListener(listener);

        // adding a worker is a change
        ExponentWorker exponent = created(ExponentWorker.class);
        sequence.add(exponent);
        // One message, whose source is the sequence, not the worker.
        assertEquals(List.of(sequence), listener.sources);
        assertEquals(List.of(true), listener.changed);

        // a worker's settings change is handed on as a change of the sequence
        exponent.handleParameterWidgetChanged(null);
        assertEquals(List.of(true, true), listener.changed);

        // what a worker says while the sequence works is handed on, but asks for no new run; the run clears the change
        StepWorker step = new StepWorker(new ArrayList<>(), "step", 1f, 0f);
        sequence.add(step);
        sequence.work(traces(1, 1f));
        // Adding step gives the third true. The false comes from step's message during the run,
        // sent after the run had cleared the change.
        assertEquals(List.of(true, true, true, false), listener.changed);
        assertFalse(sequence.state.changed);
        assertTrue(sequence.state.finished);

        // a worker taken out is no longer heard
        sequence.remove(exponent);
        assertEquals(1, sequence.size());
        // remove unties the worker, so its later changes reach no listener.
        assertNull(exponent.sequence);
        int heard = listener.sources.size();
        exponent.handleParameterWidgetChanged(null);
        assertEquals(heard, listener.sources.size());
    }
}
