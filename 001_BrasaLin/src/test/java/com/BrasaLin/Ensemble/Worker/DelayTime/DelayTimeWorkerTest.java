/*
 * Runs DelayTimeWorker against the singleton RefractionSession, whose delay-time model is swapped
 * for a two-layer file before each test. The original project name and layer file are put back
 * after each test, because the session is shared by the whole run. Each trace carries only an
 * offset header. The worker's result is read back as the first-sample coordinate with shifts,
 * which goes negative by the first-arrival time the model gives for that offset.
 */
package com.BrasaLin.Ensemble.Worker.DelayTime;

import static com.BrasaLin.Ensemble.Worker.WorkerTestEnsembles.created;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.DelayTime.DelayTimeFile;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;

/// The worker applies the session's delay-time model. Its five switches sit under hidden keys (null at run time), so
/// all five read the one value under the key null: true unless it is set.
class DelayTimeWorkerTest
{
    /**
     * The session's project name, saved before the test changes it and restored afterwards.
     */
    String projectName;
    /**
     * The session's own layer file, kept so the test's replacement can be undone.
     */
    DelayTimeFile layers;

    /// A project is open and the session's model is 10 m of 500 m/s over 2000 m/s (delay 19.3649 ms, crossover 25.8 m)
    @BeforeEach
    void openProject()
    {
        projectName = RefractionSession.getInstance().getName();
        // Any non-empty path counts as an open project. The last test shows that an empty path
        // makes the worker do nothing.
        RefractionSession.getInstance().setProjectPath("DelayTimeWorkerTest");
        DelayTimeModel model = RefractionSession.getDelayTimeModel();
        layers = model.getDelayTimeFile();
        DelayTimeFile file = new DelayTimeFile();
        // The delay comes from 10 * sqrt(1 - (500/2000)^2) / 500 s = 19.3649 ms.
        file.addLayer(500.0, 10.0);
        file.addLayer(2000.0, 0.0);
        model.setFile(file);
    }

    @AfterEach
    void closeProject()
    {
        RefractionSession.getInstance().setProjectPath(projectName);
        // This restores the model that other tests and code in the same run would otherwise find
        // replaced.
        RefractionSession.getDelayTimeModel().setFile(layers);
    }

    static Ensemble withOffsets(double... offsets)
    {
        Ensemble ensemble = new Ensemble();
        // A Double offset entry in the trace group is the only header the worker is given.
        int index = ensemble.dictionary().addEntry(Tools_Ensemble.GROUP_TRACE, Tools_Ensemble.NAME_OFFSET, DataType.Double);
        for (double offset : offsets)
            ensemble.addTrace().header().putDouble(index, offset);
        return ensemble;
    }

    static double[] firstTimes(Ensemble ensemble)
    {
        double[] times = new double[ensemble.traceCount()];
        for (int t = 0; t < times.length; t++)
            times[t] = ensemble.trace(t).data().getFirstSampleCoord_WithShifts();
        return times;
    }

    @Test
    void takesOutTheModelsFirstArrivalTime() throws Exception
    {
        DelayTimeWorker worker = created(DelayTimeWorker.class);
        Ensemble ensemble = withOffsets(20.0, 100.0, -60.0);
        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        assertSame(ensemble, worker.output(0));
        // 20 m: direct wave 40 ms; 100 m and 60 m: head wave 2 * 19.3649 + 50 and + 30 ms
        assertArrayEquals(new double[] { -40.0, -88.7298, -68.7298 }, firstTimes(ensemble), 1e-3);
    }

    @Test
    void switchesOffLeaveNoTerm() throws Exception
    {
        DelayTimeWorker worker = created(DelayTimeWorker.class);
        // The five switches share this one null key, so this single put turns every term off.
        worker.parameters.bool_put(null, false);
        Ensemble ensemble = withOffsets(20.0, 100.0);
        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        // With every term off the work still succeeds, and the first coordinates stay at exactly
        // 0.
        assertArrayEquals(new double[] { 0.0, 0.0 }, firstTimes(ensemble));
    }

    @Test
    void modelWithoutLayersFailsAndNoProjectDoesNothing() throws Exception
    {
        DelayTimeWorker worker = created(DelayTimeWorker.class);
        // A file with no layers makes the work fail and leaves the trace unshifted.
        RefractionSession.getDelayTimeModel().setFile(new DelayTimeFile());
        Ensemble ensemble = withOffsets(20.0);
        worker.performWork(ensemble);
        assertFalse(worker.workSucceeded);
        assertArrayEquals(new double[] { 0.0 }, firstTimes(ensemble));

        // the model's errors come back as the worker's: here the ensemble has no offsets
        RefractionSession.getDelayTimeModel().getDelayTimeFile().addLayer(500.0, 10.0);
        worker.performWork(new Ensemble());
        assertFalse(worker.workSucceeded);

        // An empty project path makes the worker succeed without touching the trace.
        RefractionSession.getInstance().setProjectPath("");
        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        assertArrayEquals(new double[] { 0.0 }, firstTimes(ensemble));
    }
}
