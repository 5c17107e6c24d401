/*
 * Tests the four synthetic trace workers by handing each an ensemble whose one header entry,
 * (null, null), carries chosen values, then comparing the rewritten samples with wavelet sums
 * computed here. nullHeader builds the input and wavelets builds the expected samples from arrival
 * times. delay gives refraction delay times for the layered model, and assertSamples compares
 * within a tolerance. Each worker is also given an ensemble without the header, which must fail
 * and, where checked, leave the samples unchanged. The range worker first runs with no project
 * open, then succeeds once a project trace table has been written through TraceTable_Huge.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import static com.BrasaLin.Ensemble.Worker.WorkerTestEnsembles.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Refraction.RefractionSession;

/// The synthetic trace workers overwrite the samples of the traces they get with model wavelets. Their header names
/// and parameter keys are hidden strings, null at run time: every header they read is the entry (null, null), and
/// with nothing set under the null keys they read their defaults.
class SyntheticTraceWorkersTest
{
    /**
     * JUnit makes a new temporary directory for each test; the range test sets it as the
     * application home.
     */
    @TempDir
    Path home;

    /// An ensemble of traces of 2 samples whose one header entry (null, null) holds the values given
    static Ensemble nullHeader(double... values)
    {
        // Traces start as two zero samples every 4 ms from 0; the output lengths checked later
        // (750, 400, 250) come from the workers, not from this input.
        Ensemble ensemble = ensemble(4f, 0f, new float[values.length][2]);
        // The entry is added after the traces exist and is then set on each trace through the
        // index it returns.
        int index = ensemble.dictionary().addEntry(null, null, DataType.Double);
        for (int t = 0; t < values.length; t++)
            ensemble.trace(t).header().putDouble(index, values[t]);
        return ensemble;
    }

    /// amplitude cos(t / 7 ms) exp(-t / 12 ms), t in seconds from the arrival, at samples every 4 ms from 0
    static double[] wavelets(int count, double amplitude, double... arrivals)
    {
        double[] samples = new double[count];
        for (double arrival : arrivals)
            for (int i = 0; i < count; i++)
            {
                // Arrivals are summed, so overlapping wavelets add, and t is the absolute time
                // from the arrival, so each wavelet is symmetric about it. For an arrival at 0.5
                // s, sample 125 gets the full amplitude, since cos 0 times exp 0 is 1.
                double t = Math.abs(arrival - 0.004 * i);
                samples[i] += amplitude * Math.cos(t / 0.007) * Math.exp(-t / 0.012);
            }
        return samples;
    }

    static void assertSamples(double[] expected, float[] actual, double tolerance)
    {
        assertEquals(expected.length, actual.length);
        for (int i = 0; i < expected.length; i++)
            assertEquals(expected[i], actual[i], tolerance, "sample " + i);
    }

    /// Delay (ms) of a refraction along the layer of velocity v below layers of velocities above[i], thicknesses h[i]
    static double delay(double v, double[] above, double[] thicknesses)
    {
        double delay = 0;
        for (int i = 0; i < above.length; i++)
            delay += 1000.0 * thicknesses[i] * Math.sqrt(v * v - above[i] * above[i]) / (v * above[i]);
        return delay;
    }

    @Test
    void layeredTraceWorkerPlacesTheFourRefractionsOfItsDefaultModel() throws Exception
    {
        SyntheticTraceWorker worker = created(SyntheticTraceWorker.class);
        assertFalse(worker.acceptsInput);
        // Both traces are checked against the same expected samples, so for this model the header
        // values 250 and 7 change nothing.
        Ensemble ensemble = nullHeader(250.0, 7.0);
        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        // The worker hands on the same ensemble object, its samples rewritten in place.
        assertSame(ensemble, worker.output(0));

        // source and receiver are one point (all coordinates read one entry), so the offset is 0 and each arrival is
        // the delay of the source and of the receiver: layers of 3000, 5000, 7000 and 10000 m/s, 100, 500, 500 thick
        double v1 = 3000, v2 = 5000, v3 = 7000, v4 = 10000;
        // The direct arrival at zero offset is 0 s; the second is 2 * 26.67 ms, about 53 ms.
        double[] arrivals = {
                0,
                2 * delay(v2, new double[] { v1 }, new double[] { 100 }),
                2 * delay(v3, new double[] { v1, v2 }, new double[] { 100, 500 }),
                2 * delay(v4, new double[] { v1, v2, v3 }, new double[] { 100, 500, 500 }) };
        for (int i = 0; i < arrivals.length; i++)
            arrivals[i] /= 1000.0;
        // 750 samples of 4 ms make 3 s, at amplitude 100.
        double[] expected = wavelets(750, 100, arrivals);
        for (int t = 0; t < 2; t++)
        {
            assertSamples(expected, samples(ensemble, t), 2e-3);
            assertEquals(4f, ensemble.trace(t).data().getSampleInterval());
            // the two "midpoint" headers written last: 5000 + the first thickness
            assertEquals(5100.0, ensemble.trace(t).header().getDouble(0));
        }
    }

    @Test
    void layeredTraceWorkerFailsOnAnEnsembleWithoutItsHeaderAndLeavesTheSamples() throws Exception
    {
        SyntheticTraceWorker worker = created(SyntheticTraceWorker.class);
        // A single trace with no header entries at all.
        Ensemble ensemble = ensemble(4f, 0f, new float[] { 1f, 2f });
        worker.performWork(ensemble);
        assertFalse(worker.workSucceeded);
        // The failure leaves the samples as they were.
        assertArrayEquals(new float[] { 1f, 2f }, samples(ensemble, 0));
    }

    @Test
    void dispersionWorkerAddsAHyperbolaPerEntryOverNoise() throws Exception
    {
        SyntheticTraceWorker2 worker = created(SyntheticTraceWorker2.class);
        // the offset and the azimuth read the one entry: offsets 0 and 1500
        Ensemble ensemble = nullHeader(0.0, 1500.0);
        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        double[] offsets = { 0.0, 1500.0 };
        for (int t = 0; t < 2; t++)
        {
            // entries of velocity 5000 + 500 i and no anisotropy: arrivals at sqrt(1 s^2 + (offset / velocity)^2)
            double[] arrivals = new double[5];
            for (int i = 0; i < 5; i++)
                arrivals[i] = Math.sqrt(1.0 + Math.pow(offsets[t] / (5000.0 + 500.0 * i), 2));
            // 3000 ms of samples, with noise up to 0.2
            assertSamples(wavelets(750, 5, arrivals), samples(ensemble, t), 0.2 + 1e-4);
        }

        // an empty ensemble is handed on as it is; one without the header fails
        Ensemble empty = new Ensemble();
        // An ensemble with no traces succeeds without needing the header.
        worker.performWork(empty);
        assertTrue(worker.workSucceeded);
        assertSame(empty, worker.output(0));
        // A trace with no header entry makes the worker fail.
        worker.performWork(ensemble(4f, 0f, new float[] { 1f }));
        assertFalse(worker.workSucceeded);
    }

    @Test
    void dataWorkerPlacesTheReflectionAtTheHeaderTimeOverTheNearOffset() throws Exception
    {
        SyntheticDataWorker worker = created(SyntheticDataWorker.class);
        // offset, midpoint and time read the one entry; the near offset is 2400: arrivals at 0.5 s and 1 s
        Ensemble ensemble = nullHeader(1200.0, 2400.0);
        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        // 400 samples span 1.6 s at amplitude 3; a tolerance of 1e-5 leaves no allowance for
        // noise.
        assertSamples(wavelets(400, 3, 0.5), samples(ensemble, 0), 1e-5);
        assertSamples(wavelets(400, 3, 1.0), samples(ensemble, 1), 1e-5);

        Ensemble missing = ensemble(4f, 0f, new float[] { 1f });
        worker.performWork(missing);
        assertFalse(worker.workSucceeded);
        // The failed run leaves the single sample as it was.
        assertArrayEquals(new float[] { 1f }, samples(missing, 0));
    }

    @Test
    void rangeWorkerNeedsTheProjectsTraceTableThenPlacesItsArrivalFromThePositions() throws Exception
    {
        Ensemble ensemble = nullHeader(0.0, 0.0);
        // A second entry holds the positions, 100 for trace 0 and 250 for trace 1.
        int position = ensemble.dictionary().addEntry(null, "", DataType.Double);
        ensemble.trace(0).header().putDouble(position, 100.0);
        ensemble.trace(1).header().putDouble(position, 250.0);

        // RefractionSession is one shared instance, so the finally block resets its project path
        // for the tests that follow.
        RefractionSession session = RefractionSession.getInstance();
        try
        {
            // no project open: the range of the positions cannot be read
            SharedApplicationData.singleton().setHomePath(home.toString());
            session.setProjectPath("");
            SyntheticTraceWorker3 worker = created(SyntheticTraceWorker3.class);
            assertTrue(worker.isEnsembleSource());
            worker.performWork(ensemble);
            assertFalse(worker.workSucceeded);

            // a project whose trace table has the sources' column of the range's (null) name
            session.setProjectPath("Synthetic3");
            // The template both defines the table's column and supplies its two rows, with sources
            // at 10 and 90.
            Ensemble template = new Ensemble();
            int column = template.dictionary().addEntry(Tools_Ensemble.GROUP_SOURCE, null, DataType.Double);
            template.addTrace().header().putDouble(column, 10.0);
            template.addTrace().header().putDouble(column, 90.0);
            TraceTable_Huge table = new TraceTable_Huge(session.projectPath(), "traces", template, 1);
            table.appendEnsemble(template);
            // The table is written in full before the new worker is created and run.
            table.finishedAppending(null);

            worker = created(SyntheticTraceWorker3.class);
            worker.performWork(ensemble);
            // If the worker fails, its error message becomes the assertion message.
            assertTrue(worker.workSucceeded, worker.errorMessage);
            // constant speed 500 plus both positions (the blank-named entry): arrivals at 0.7 s and 1 s, in 1000 ms
            // of samples; the noise scales with the (null, null) entry, 0 here
            assertSamples(wavelets(250, 100, 0.7), samples(ensemble, 0), 1e-3);
            // The two arrivals differ by 0.3 s, which is (250 - 100) / 500.
            assertSamples(wavelets(250, 100, 1.0), samples(ensemble, 1), 1e-3);
        }
        finally
        {
            session.setProjectPath("");
        }
    }
}
