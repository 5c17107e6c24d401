/*
 * Runs GliTimeShiftWorker and HybridTimeShiftWorker against models held by the RefractionSession
 * singleton. Before each test the session's GLI model is fed synthetic first-break pairs, and its
 * delay-time model is given a two-layer file. After each test the project name and the old file
 * are put back, because the singleton outlives the test. Results are read as each trace's
 * first-sample time with shifts applied; this is 0 for an unshifted new trace, so a shift appears
 * directly as a negative time in ms.
 */
package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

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
import com.BrasaLin.Refraction.GLI.GliModel;
import com.BrasaLin.Refraction.HybridGLI.HybridModel;

/// The GLI and hybrid workers on the session's GLI, given first-break times of stations 0..3 with delays of 10, 20, 15
/// and 5 ms under a 2000 m/s refractor, 100 m apart. The hybrid takes its weathering velocity, 500 m/s, from the
/// session's delay-time model.
class GliHybridTimeShiftWorkersTest
{
    /**
     * Station delays in seconds; the GLI and hybrid expectations below are sums of these.
     */
    static final double[] DELAYS = { 0.010, 0.020, 0.015, 0.005 };

    String projectName;
    DelayTimeFile layers;

    @BeforeEach
    void openProject()
    {
        projectName = RefractionSession.getInstance().getName();
        RefractionSession.getInstance().setProjectPath("GliHybridTimeShiftWorkersTest");
        GliModel gli = RefractionSession.getInstance().gliModel();
        // Each ordered pair of distinct stations gets time = delay(s) + delay(r) + |offset| /
        // 2000. For s = 0, r = 3 that is 0.010 + 0.005 + 300 / 2000 = 0.165 s. A station is never
        // paired with itself.
        for (int s = 0; s < DELAYS.length; s++)
            for (int r = 0; r < DELAYS.length; r++)
                if (r != s)
                    gli.addObservation(s, r, 100.0 * (r - s), DELAYS[s] + DELAYS[r] + Math.abs(100.0 * (r - s)) / 2000.0);
        // The session's existing delay-time file is kept in layers so closeProject can restore it.
        layers = RefractionSession.getDelayTimeModel().getDelayTimeFile();
        DelayTimeFile file = new DelayTimeFile();
        // The first layer gives the 500 m/s weathering velocity the hybrid reads; the second gives
        // the 2000 m/s refractor.
        file.addLayer(500.0, 10.0);
        file.addLayer(2000.0, 0.0);
        RefractionSession.getDelayTimeModel().setFile(file);
    }

    @AfterEach
    void closeProject()
    {
        RefractionSession.getInstance().setProjectPath(projectName);
        RefractionSession.getDelayTimeModel().setFile(layers);
    }

    static double[] firstTimes(Ensemble ensemble)
    {
        double[] times = new double[ensemble.traceCount()];
        for (int t = 0; t < times.length; t++)
            times[t] = ensemble.trace(t).data().getFirstSampleCoord_WithShifts();
        return times;
    }

    /// The GLI worker's station numbers and bad-pair flags are all hidden header names, so one header (null, null)
    /// gives both: a trace of station 0 is a good pair of station 0 with itself, any other station flags a bad pair.
    @Test
    void gliWorkerShiftsGoodPairsByTheirDelaySum() throws Exception
    {
        GliTimeShiftWorker worker = created(GliTimeShiftWorker.class);
        Ensemble ensemble = new Ensemble();
        // The one (null, null) Int entry is read as both the station number and the bad-pair flag:
        // value 0 gives station 0 on a good pair, and value 3 flags a bad pair.
        int station = ensemble.dictionary().addEntry(null, null, DataType.Int);
        for (int value : new int[] { 0, 3, 0 })
            ensemble.addTrace().header().putInt(station, value);

        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        assertSame(ensemble, worker.output(0));
        GliModel gli = RefractionSession.getInstance().gliModel();
        assertTrue(gli.isInitialized());
        // gli.delay(0, 0) is a pair delay in seconds, turned into a negative shift in ms; for
        // station 0 with itself it should be near 10 + 10 = 20 ms.
        double shift = -1000.0 * gli.delay(0, 0);
        // The flagged trace (value 3) keeps time 0, and both station-0 traces get the same shift.
        assertArrayEquals(new double[] { shift, 0.0, shift }, firstTimes(ensemble), 1e-4);
        // the inversion's delay of station 0 is near the 10 ms the times were made with
        assertEquals(-20.0, shift, 0.05);
    }

    @Test
    void gliWorkerNeedsAnOpenProjectAndItsHeader() throws Exception
    {
        GliTimeShiftWorker worker = created(GliTimeShiftWorker.class);
        Ensemble ensemble = new Ensemble();
        ensemble.addTrace();
        // A trace without the header fails while a project is open.
        worker.performWork(ensemble);
        assertFalse(worker.workSucceeded);

        // With the project path emptied, the worker succeeds and leaves the trace unshifted.
        RefractionSession.getInstance().setProjectPath("");
        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        assertArrayEquals(new double[] { 0.0 }, firstTimes(ensemble));
    }

    /// The hybrid worker's four switches read the one hidden key, true: both statics and the offset term, taken out
    @Test
    void hybridWorkerTakesOutStaticsAndRefractorMoveout() throws Exception
    {
        HybridTimeShiftWorker worker = created(HybridTimeShiftWorker.class);
        Ensemble ensemble = new Ensemble();
        // Shot station 1 and receiver station 3 select delays of 20 ms and 5 ms.
        int shot = ensemble.dictionary().addEntry(Tools_Ensemble.GROUP_SOURCE, HybridModel.NAME_STATION, DataType.Int);
        int receiver = ensemble.dictionary().addEntry(Tools_Ensemble.GROUP_RECEIVER, HybridModel.NAME_STATION, DataType.Int);
        int offset = ensemble.dictionary().addEntry(Tools_Ensemble.GROUP_TRACE, Tools_Ensemble.NAME_OFFSET, DataType.Double);
        ensemble.addTrace();
        ensemble.trace(0).header().putInt(shot, 1);
        ensemble.trace(0).header().putInt(receiver, 3);
        ensemble.trace(0).header().putDouble(offset, 200.0);

        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        assertSame(ensemble, worker.output(0));
        // statics sqrt((2000 - 500) / (2000 + 500)) (20 + 5) ms, and 200 m at 2000 m/s
        assertEquals(-(0.7745967 * 25.0 + 100.0), firstTimes(ensemble)[0], 0.1);

        // switched off, no term is applied
        worker.parameters.bool_put(null, false);
        Ensemble second = new Ensemble();
        // The second ensemble gets the same entries in the same order, so the first ensemble's
        // indices shot, receiver and offset are valid in it. All three are Double here, and only
        // the offset is set.
        for (int index : new int[] { shot, receiver, offset })
            second.dictionary().addEntry(ensemble.dictionary().entryGroup(index), ensemble.dictionary().entryName(index), DataType.Double);
        second.addTrace().header().putDouble(offset, 200.0);
        worker.performWork(second);
        assertTrue(worker.workSucceeded);
        assertArrayEquals(new double[] { 0.0 }, firstTimes(second));
    }

    @Test
    void hybridWorkerReportsMissingStations() throws Exception
    {
        HybridTimeShiftWorker worker = created(HybridTimeShiftWorker.class);
        Ensemble ensemble = new Ensemble();
        ensemble.addTrace();
        // An ensemble without station entries makes the worker fail.
        worker.performWork(ensemble);
        assertFalse(worker.workSucceeded);
    }
}
