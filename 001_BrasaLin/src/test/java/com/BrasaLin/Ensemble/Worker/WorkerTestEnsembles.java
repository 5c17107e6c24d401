/*
 * Shared helpers for the worker tests: created makes workers the way the worker menu does, and the
 * others build ensembles with known samples and headers or read samples back. The helpers keep no
 * state of their own; only created reads the shared registry.
 */
package com.BrasaLin.Ensemble.Worker;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

/// \brief Ensembles of a few traces with known signals for the worker tests, and the workers as the program creates them
public class WorkerTestEnsembles
{
    /// \brief A new worker of that class, made as the worker menu makes one: a fresh instance of the class of the
    /// registry's worker of a processing sequence's groups
    public static <T extends EnsembleWorker_Base> T created(Class<T> type) throws Exception
    {
        WorkerRegistrar registrar = WorkerRegistrar.getInstance();
        for (String group : registrar.getGroupNames(true, EnsembleWorker_Sequence.SequenceType.Processing))
            for (EnsembleWorker_Base worker : registrar.getWorkers(group))
                if (worker.getClass() == type)
                    return type.cast(worker.getClass().getDeclaredConstructor().newInstance());
        throw new AssertionError(type.getName() + " is not in the worker registry");
    }

    /// \brief An ensemble of the traces given, all sampled every interval ms from first ms
    public static Ensemble ensemble(float interval, float first, float[]... traces)
    {
        Ensemble ensemble = new Ensemble();
        for (float[] samples : traces)
        {
            EnsembleTrace trace = ensemble.addTrace();
            trace.data().setSampleInterval(interval);
            trace.data().setFirstSampleCoord(first);
            trace.data().insertArray(samples, samples.length);
        }
        return ensemble;
    }

    /// \brief Give every trace an integer header entry: trace t gets values[t]
    public static int putInt(Ensemble ensemble, String group, String name, int... values)
    {
        // The entry is added once to the ensemble's dictionary; its index is returned so callers
        // can read it back.
        int index = ensemble.dictionary().addEntry(group, name, DataType.Int);
        for (int t = 0; t < values.length; t++)
            ensemble.trace(t).header().putInt(index, values[t]);
        return index;
    }

    /// \return amplitude * sin(2 pi hz t) at t = first + i * interval (ms), n samples
    public static float[] sine(int n, float interval, float first, double hz, double amplitude)
    {
        float[] samples = new float[n];
        for (int i = 0; i < n; i++)
            samples[i] = (float) (amplitude * Math.sin(2.0 * Math.PI * hz * (first + i * interval) / 1000.0));
        return samples;
    }

    /// \return a copy of the samples of trace t
    public static float[] samples(Ensemble ensemble, int t)
    {
        // The array is sized from the trace's length before the samples are copied into it.
        float[] samples = new float[ensemble.trace(t).data().length()];
        ensemble.trace(t).data().copyToArray(samples);
        return samples;
    }

    /// \return the RMS of samples from .. to - 1
    public static double rms(float[] samples, int from, int to)
    {
        double sum = 0.0;
        for (int i = from; i < to; i++)
            sum += samples[i] * samples[i];
        // The range is half-open; from equal to to divides zero by zero and returns NaN.
        return Math.sqrt(sum / (to - from));
    }
}
