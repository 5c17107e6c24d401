/*
 * Builds the synthetic ensembles the picker tests run on and reads the picks back. arrivals makes
 * one trace per arrival through arrival and add, and offsets and header write per-trace values
 * that the workers read and picks reads back by group and name.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;

/// \brief Synthetic traces with a known first arrival for the picker tests, and the picks read back
/// Each trace is sampled every 2 ms from 0 ms and is 0 until its arrival; from there it holds
/// amplitude sin(2 pi 25 Hz tau) exp(-tau / 20 ms), tau the time since the arrival. So its first sample above 0 is
/// 2 ms after the arrival, the top of its first (positive) lobe 8 ms after it and the bottom of its first negative
/// lobe 28 ms after it; the largest sample is that top, the largest negative one that bottom.
class PickTraces
{
    /**
     * 100 samples at 2 ms span 0 to 198 ms, room for the latest arrival the tests use (90 ms) plus
     * the trough 28 ms after it.
     */
    static final float INTERVAL = 2f;
    static final int SAMPLES = 100;

    /// Times after the arrival: the first sample above 0, the top of the first lobe, the bottom of the second
    static final float ONSET = 2f;
    static final float PEAK = 8f;
    static final float TROUGH = 28f;

    static float[] arrival(float arrival, float amplitude)
    {
        float[] samples = new float[SAMPLES];
        for (int i = 0; i < SAMPLES; i++)
        {
            // Arrivals in the tests are even, so each arrival falls on a sample, which tau > 0
            // leaves at 0; the first non-zero sample comes 2 ms later at 0.2796 of the amplitude.
            double tau = i * INTERVAL - arrival;
            if (tau > 0)
                samples[i] = (float) (amplitude * Math.sin(2.0 * Math.PI * 25.0 * tau / 1000.0) * Math.exp(-tau / 20.0));
        }
        return samples;
    }

    /// \return an ensemble of a trace per arrival (ms), all of that amplitude
    static Ensemble arrivals(float amplitude, float... arrivals)
    {
        Ensemble ensemble = new Ensemble();
        for (float arrival : arrivals)
            add(ensemble, arrival(arrival, amplitude));
        return ensemble;
    }

    static EnsembleTrace add(Ensemble ensemble, float[] samples)
    {
        EnsembleTrace trace = ensemble.addTrace();
        // Every trace has the same 2 ms interval from 0 ms, so sample i lies at 2 i ms.
        trace.data().setSampleInterval(INTERVAL);
        trace.data().setFirstSampleCoord(0.0);
        trace.data().insertArray(samples, samples.length);
        return trace;
    }

    /// \return the arrivals plus the time after them
    static double[] after(float time, float... arrivals)
    {
        double[] times = new double[arrivals.length];
        for (int t = 0; t < arrivals.length; t++)
            times[t] = arrivals[t] + time;
        return times;
    }

    /// \brief Give the traces their offsets (Trace / Offset)
    static void offsets(Ensemble ensemble, double... offsets)
    {
        header(ensemble, Tools_Ensemble.GROUP_TRACE, Tools_Ensemble.NAME_OFFSET, offsets);
    }

    static void header(Ensemble ensemble, String group, String name, double... values)
    {
        // The entry is added as Float whatever the caller passes, so a value reads back at float
        // precision; the returned index is used for every trace.
        int index = ensemble.dictionary().addEntry(group, name, DataType.Float);
        for (int t = 0; t < values.length; t++)
            ensemble.trace(t).header().putDouble(index, values[t]);
    }

    /// \return the picks of the column name (group Trace) of the traces, in their order
    static double[] picks(Ensemble ensemble, String name) throws Exception
    {
        // Reads the Trace group under the given name; each float is widened to a double, so a
        // NO_PICK value compares equal to NO in the tests.
        int index = ensemble.dictionary().getEntryIndex(Tools_Ensemble.GROUP_TRACE, name);
        double[] picks = new double[ensemble.traceCount()];
        for (int t = 0; t < picks.length; t++)
            picks[t] = ensemble.trace(t).header().getFloat(index);
        return picks;
    }
}
