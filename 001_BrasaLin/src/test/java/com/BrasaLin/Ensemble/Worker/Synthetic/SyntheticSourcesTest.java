package com.BrasaLin.Ensemble.Worker.Synthetic;

import static com.BrasaLin.Ensemble.Worker.WorkerTestEnsembles.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Synthetic.SyntheticCreator;
import com.SoldeBex.Ensemble.Ensemble;

/// The synthetic source workers run as a sequence runs its source: prepareSource, then hasMoreEnsembles and
/// nextEnsemble until there are none. Their parameter keys are hidden strings, null at run time: each worker keeps
/// every int, every double, under one key, and the values tested are the ones its code then reads.
class SyntheticSourcesTest
{
    /// \return the shot a SyntheticCreator of those parameters makes, as the worker asks it
    static Ensemble creatorShot(ParameterTree parameters, int shotId, boolean withData)
    {
        SyntheticCreator creator = new SyntheticCreator();
        creator.createGeometry(parameters);
        creator.setVelocityModel(parameters);
        Ensemble ensemble = new Ensemble();
        creator.createEnsemble(ensemble, shotId, withData);
        return ensemble;
    }

    static void assertSameEnsemble(Ensemble expected, Ensemble actual)
    {
        assertEquals(expected.traceCount(), actual.traceCount());
        assertEquals(expected.dictionary().entryCount(), actual.dictionary().entryCount());
        for (int t = 0; t < expected.traceCount(); t++)
        {
            for (int e = 0; e < expected.dictionary().entryCount(); e++)
                assertEquals(expected.trace(t).header().getDouble(e), actual.trace(t).header().getDouble(e), "trace " + t + " entry " + e);
            assertArrayEquals(samples(expected, t), samples(actual, t), "trace " + t);
            assertEquals(expected.trace(t).data().getSampleInterval(), actual.trace(t).data().getSampleInterval());
        }
    }

    @Test
    void syntheticEnsembleWorkerDeliversTheCreatorsShotsOneAfterAnother() throws Exception
    {
        SyntheticEnsembleWorker worker = created(SyntheticEnsembleWorker.class);
        assertTrue(worker.isEnsembleSource());
        assertFalse(worker.acceptsInput);
        // shots, receivers and receivers per shot: 4; the doubles are the creator's defaults
        worker.parameters.int_put(null, 4);
        ParameterTree parameters = new ParameterTree();
        parameters.int_put(null, 4);

        assertTrue(worker.prepareSource());
        int shots = 0;
        while (worker.hasMoreEnsembles())
        {
            Ensemble shot = worker.nextEnsemble();
            assertSameEnsemble(creatorShot(parameters, 1000 + shots, false), shot);
            // the creator's table columns are named by hidden strings, so its shot and receiver tables keep one
            // column each, the shot IDs are lost, and its shots come without traces
            assertEquals(0, shot.traceCount());
            shots++;
            assertEquals(100.0 * shots / 4.01, worker.percentDone(), 1e-9);
        }
        assertEquals(4, shots);

        // prepared again, it starts over from the first shot
        assertTrue(worker.prepareSource());
        assertTrue(worker.hasMoreEnsembles());
        assertSameEnsemble(creatorShot(parameters, 1000, false), worker.nextEnsemble());
    }

    /// The wavelet both sweep workers place at each arrival: cos(t / 7 ms) exp(-t / 12 ms), t seconds from it
    static double wavelet(double t)
    {
        return Math.cos(t / 0.007) * Math.exp(-t / 0.012);
    }

    @Test
    void sweepSourceMakesItsEnsemblesWithAndWithoutItsEditor() throws Exception
    {
        SyntheticEnsembleWorker2 worker = created(SyntheticEnsembleWorker2.class);
        assertTrue(worker.isEnsembleSource());

        // without the editor it makes its ensembles too: the first takes the sweep points within the 2000 limit, 0 to 2000
        assertTrue(worker.prepareSource());
        assertTrue(worker.hasMoreEnsembles());
        assertEquals(41, worker.nextEnsemble().traceCount());

        worker.editorWidget();
        assertTrue(worker.prepareSource());
        // the doubles read under the one key: the editor leaves the depth (3000); prepareSource raises the last of
        // them, the ratio, to 3000 + 200, which offset and time limits then read too
        assertEquals(3200.0, worker.parameters.double_get(null, 0.0));
        // each layer's time and velocity read the key of its amplitude field: 2000 + 200 i
        double[] layers = { 2000, 2200, 2400, 2600, 2800 };
        int ensembles = 0;
        while (worker.hasMoreEnsembles())
        {
            Ensemble ensemble = worker.nextEnsemble();
            double position = 25 + 50 * ensembles;
            // every sweep point, 0 to 3000 every 50, lies within the 3200 limit
            assertEquals(61, ensemble.traceCount());
            for (int t = 0; t < ensemble.traceCount(); t++)
            {
                double dx = Math.abs(50 * t - position);
                float[] samples = samples(ensemble, t);
                assertEquals(800, samples.length);
                assertEquals(4f, ensemble.trace(t).data().getSampleInterval());
                // all header entries are one entry: the last value put, 1000
                assertEquals(1000.0, ensemble.trace(t).header().getDouble(0));
                for (int i = 0; i < samples.length; i++)
                {
                    double time = 0.004 * i;
                    // the hyperbola: velocity 3000, the head wave (delay + dx / 3200) never earlier
                    double expected = 3 * wavelet(Math.abs(dx / 3000 - time));
                    // the layers, 2 s late for the scaled ratios of the two points (1000 each)
                    for (double layer : layers)
                        expected += 3 * wavelet(Math.abs(Math.sqrt(Math.pow(0.001 * layer, 2) + Math.pow(dx / layer, 2)) + 2.0 - time));
                    // plus up to 0.25 of noise per layer
                    assertEquals(expected, samples[i], 1.25 + 1e-4, "ensemble " + ensembles + " trace " + t + " sample " + i);
                }
            }
            ensembles++;
        }
        // ensemble points every 50 from 25 to 2975
        assertEquals(60, ensembles);
        assertEquals(100.0 * 60 / 60.01, worker.percentDone(), 1e-9);
    }
}
