/*
 * Gives the tests, by static import, fresh workers, hand-built ensembles and readers of their
 * results. created walks the Processing groups of WorkerRegistrar for an instance of exactly the
 * requested class. It then calls that class's no-argument constructor, so each test works on a new
 * worker at its defaults rather than on the registry's shared one. ramps builds the traces first,
 * and header adds an entry and fills it only for traces that already exist. headers, firstTimes
 * and samples read values back trace by trace, in the ensemble's order.
 */
package com.BrasaLin.Ensemble.Worker;

import static org.junit.jupiter.api.Assertions.fail;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

/// \brief Workers made as the worker menu makes them, from the registry's instance of their class, and the small
/// ensembles the selector, moveout and time-shift tests run them on
class RegisteredWorkers
{
    /// \return a new worker of the class of the registry's instance, as WorkerMenuButton makes one
    static <T extends EnsembleWorker_Base> T created(Class<T> type) throws Exception
    {
        WorkerRegistrar registrar = WorkerRegistrar.getInstance();
        // Only the Processing groups are searched, and the class must match exactly, so a
        // subclass, or a worker offered only elsewhere, ends in fail.
        for (String group : registrar.getGroupNames(true, EnsembleWorker_Sequence.SequenceType.Processing))
            for (EnsembleWorker_Base worker : registrar.getWorkers(group))
                if (worker.getClass() == type)
                    return type.cast(worker.getClass().getDeclaredConstructor().newInstance());
        fail(type.getSimpleName() + " is not in the registry");
        // fail always throws; this return is there only for the compiler.
        return null;
    }

    /// \return an ensemble of count traces of n samples, 4 ms apart from time 0, sample i holding its time 4 i
    static Ensemble ramps(int count, int n)
    {
        Ensemble ensemble = new Ensemble();
        for (int t = 0; t < count; t++)
        {
            EnsembleTrace trace = ensemble.addTrace();
            float[] samples = new float[n];
            for (int i = 0; i < n; i++)
                samples[i] = 4f * i;
            // The interval and first time are set before the samples go in. With n = 10 each trace
            // holds 0, 4, ..., 36, every sample equal to its time.
            trace.data().setSampleInterval(4f);
            trace.data().setFirstSampleCoord(0.0);
            trace.data().insertArray(samples, n);
        }
        return ensemble;
    }

    /// \brief Give trace t the header value values[t] under (group, name)
    static void header(Ensemble ensemble, String group, String name, DataType type, double... values)
    {
        // Every value goes in through putDouble whatever the entry type, so Int and Bool headers
        // are given numbers such as 1 and 0; values may be shorter than the trace count.
        int index = ensemble.dictionary().addEntry(group, name, type);
        for (int t = 0; t < values.length; t++)
            ensemble.trace(t).header().putDouble(index, values[t]);
    }

    /// \return the values of (group, name) of the traces, in their order
    static double[] headers(Ensemble ensemble, String group, String name) throws Exception
    {
        int index = ensemble.dictionary().getEntryIndex(group, name);
        double[] values = new double[ensemble.traceCount()];
        for (int t = 0; t < values.length; t++)
            values[t] = ensemble.trace(t).header().getDouble(index);
        return values;
    }

    /// \return the time of each trace's first sample, with its shifts
    static double[] firstTimes(Ensemble ensemble)
    {
        double[] times = new double[ensemble.traceCount()];
        for (int t = 0; t < times.length; t++)
            times[t] = ensemble.trace(t).data().getFirstSampleCoord_WithShifts();
        return times;
    }

    /// \return the samples of trace t
    static float[] samples(Ensemble ensemble, int t)
    {
        float[] samples = new float[ensemble.trace(t).data().length()];
        ensemble.trace(t).data().copyToArray(samples);
        return samples;
    }
}
