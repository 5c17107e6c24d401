/*
 * Checks ModelTimeShiftWorker, which reads an eikonal velocity grid from the folder under the null
 * string key and shifts a shot gather's traces by the model's first-arrival time. Before each test
 * a uniform 2000 m/s grid file is written into a JUnit temporary folder and the session's project
 * path is set; afterwards the session's project name is put back. Ensembles are built by shot, and
 * the applied shifts are read back as first-sample times, which stay 0 for any trace the worker
 * does not move.
 */
package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import static com.BrasaLin.Ensemble.Worker.WorkerTestEnsembles.created;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Eikonal2D.EikonalModel;

/// The worker shifts a shot's traces by the eikonal model's first-arrival times. Its model folder is kept under a hidden
/// key (null) and all of its header names are hidden, so one header (null, null) gives every value it reads of a trace:
/// the shot's line, station, station interval and station count are trace 0's value v0, each trace's offset, station
/// and line its own value. A trace of value v0 is on the shot's line, v0 ahead of the shot; the others are on other lines.
class ModelTimeShiftWorkerTest
{
    @TempDir
    Path folder;

    String projectName;

    @BeforeEach
    void openProject() throws Exception
    {
        projectName = RefractionSession.getInstance().getName();
        RefractionSession.getInstance().setProjectPath("ModelTimeShiftWorkerTest");
        // 2000 m/s everywhere, 41 by 5 nodes 5 m apart
        StringBuilder grid = new StringBuilder("41 5 5 5\n");
        for (int n = 0; n < 41 * 5; n++)
            grid.append("2000 ");
        Files.writeString(folder.resolve(EikonalModel.GRID_FILE), grid.toString());
    }

    @AfterEach
    void closeProject()
    {
        RefractionSession.getInstance().setProjectPath(projectName);
    }

    /// A shot at (0, 0) with traces of the values given under (null, null) and offsets under Trace / Offset
    static Ensemble shot(double[] values, double[] offsets, double sourceX)
    {
        Ensemble ensemble = new Ensemble();
        // Every value the worker reads per trace comes from this one (null, null) entry.
        int value = ensemble.dictionary().addEntry(null, null, DataType.Double);
        int offset = ensemble.dictionary().addEntry(Tools_Ensemble.GROUP_TRACE, Tools_Ensemble.NAME_OFFSET, DataType.Double);
        int x = ensemble.dictionary().addEntry(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_X, DataType.Double);
        // Source Y is added but left unset; only source X varies between traces.
        ensemble.dictionary().addEntry(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_Y, DataType.Double);
        for (int t = 0; t < values.length; t++)
        {
            ensemble.addTrace();
            ensemble.trace(t).header().putDouble(value, values[t]);
            ensemble.trace(t).header().putDouble(offset, offsets[t]);
            // Trace 0 sits at source X 0 and the others at sourceX, so any sourceX other than 0
            // makes two sources and the ensemble is no longer a shot gather.
            ensemble.trace(t).header().putDouble(x, t == 0 ? 0.0 : sourceX);
        }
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
    void shiftsTracesOnTheShotsLineByTheModelsTime() throws Exception
    {
        ModelTimeShiftWorker worker = created(ModelTimeShiftWorker.class);
        worker.parameters.string_put(null, folder.toString());

        // v0 = 10: the shot stands at station 10 of a 10 m interval, 100 m; the traces of value 10 are 10 m ahead of
        // it, 5 ms at 2000 m/s; the trace of value 7 is on line 7
        Ensemble ensemble = shot(new double[] { 10, 10, 7 }, new double[] { 10, 40, 70 }, 0.0);
        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        assertSame(ensemble, worker.output(0));
        assertArrayEquals(new double[] { -5.0, -5.0, 0.0 }, firstTimes(ensemble), 1e-3);

        // the model's own time for that receiver
        EikonalModel model = new EikonalModel(folder.toString());
        assertTrue(model.load());
        model.prepareShot(-9999, 10, 10, 10, 10, 70);
        assertEquals(5.0, model.timeShift(-9999, 10, 10, 10), 1e-3);
    }

    @Test
    void beyondTheModelNothingMoves() throws Exception
    {
        ModelTimeShiftWorker worker = created(ModelTimeShiftWorker.class);
        worker.parameters.string_put(null, folder.toString());
        // v0 = 20: the shot at 400 m, the receiver 20 m ahead, past the grid's 200 m
        Ensemble ensemble = shot(new double[] { 20, 20 }, new double[] { 20, 30 }, 0.0);
        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        assertArrayEquals(new double[] { 0.0, 0.0 }, firstTimes(ensemble));
    }

    @Test
    void needsAShotGatherAndAModel() throws Exception
    {
        ModelTimeShiftWorker worker = created(ModelTimeShiftWorker.class);
        worker.parameters.string_put(null, folder.toString());
        // two sources: not a shot gather
        Ensemble ensemble = shot(new double[] { 10, 10 }, new double[] { 10, 20 }, 50.0);
        worker.performWork(ensemble);
        assertFalse(worker.workSucceeded);
        assertArrayEquals(new double[] { 0.0, 0.0 }, firstTimes(ensemble));

        // a folder without a grid: no model
        worker = created(ModelTimeShiftWorker.class);
        // A folder with no grid file gives no model, so the worker fails.
        worker.parameters.string_put(null, folder.resolve("none").toString());
        worker.performWork(shot(new double[] { 10 }, new double[] { 10 }, 0.0));
        assertFalse(worker.workSucceeded);
    }
}
