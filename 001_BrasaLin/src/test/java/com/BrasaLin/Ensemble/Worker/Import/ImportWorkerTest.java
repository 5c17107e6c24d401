/*
 * Builds a small project model in the refraction session before each test and reads it back
 * through ImportWorker. It is read directly, with prepareSource and then hasMoreEnsembles and
 * nextEnsemble until none remain, and as the head of a batch. The model has three sources at X 0,
 * 50 and 100, each with five receivers at X 0 to 100 in 25 m steps, so each expected string lists
 * one shot's five traces. The session is a singleton shared by all tests, so its project name is
 * saved first and put back afterwards.
 */
package com.BrasaLin.Ensemble.Worker.Import;

import static com.BrasaLin.Ensemble.Worker.WorkerTestEnsembles.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Action.Sequence.SequenceAction;
import com.BrasaLin.Action.TraceTable.AddTraceTableAction;
import com.BrasaLin.Refraction.RefractionSession;

/// ImportWorker as a source over the open project: the picking menu's model line (setModelSize, then
/// AddTraceTableAction), three sources on a 100 m line, each recorded by five receivers
class ImportWorkerTest
{
    String projectName;

    @BeforeEach
    void makeModel() throws Exception
    {
        RefractionSession session = RefractionSession.getInstance();
        projectName = session.getName();
        session.setProjectPath("ImportWorkerTest");
        // The project is reset and its folder deleted before the model is made, so traces left by
        // an earlier run cannot be imported again.
        session.resetProject();
        Tools_FileSystem.deletePathIfExists(session.projectPath());
        session.setModelSize(3, 100.0, 5);
        // The model's size is set before the action that builds the trace table, in the order the
        // picking menu uses.
        session.execute(new AddTraceTableAction());
    }

    @AfterEach
    void closeProject() throws Exception
    {
        RefractionSession.getInstance().resetProject();
        RefractionSession.getInstance().setProjectPath(projectName);
    }

    /// \return for each ensemble the worker delivers: its traces' source X, then receiver X, as "source:receivers"
    static List<String> read(ImportWorker worker) throws Exception
    {
        List<String> ensembles = new ArrayList<>();
        // prepareSource is called at each read, which lets the same worker be read a second time
        // after its mode changes. On full delivery percentDone must reach exactly 100.
        assertTrue(worker.prepareSource());
        while (worker.hasMoreEnsembles())
        {
            Ensemble ensemble = worker.nextEnsemble();
            StringBuilder text = new StringBuilder();
            for (int t = 0; t < ensemble.traceCount(); t++)
                text.append(t > 0 ? " " : "").append(header(ensemble, t, Tools_Ensemble.GROUP_SOURCE)).append(":")
                        .append(header(ensemble, t, Tools_Ensemble.GROUP_RECEIVER));
            ensembles.add(text.toString());
        }
        assertEquals(100.0, worker.percentDone(), 1e-9);
        return ensembles;
    }

    static int header(Ensemble ensemble, int t, String group) throws Exception
    {
        // Headers are read as doubles and cast to int, so the expected strings hold whole metres
        // only.
        return (int) ensemble.trace(t).header().getDouble(ensemble.dictionary().getEntryIndex(group, Tools_Ensemble.NAME_X));
    }

    @Test
    void deliversTheProjectsTracesShotByShotOrInTheirStoredOrder() throws Exception
    {
        List<String> shots = List.of("0:0 0:25 0:50 0:75 0:100", "50:0 50:25 50:50 50:75 50:100", "100:0 100:25 100:50 100:75 100:100");
        ImportWorker worker = created(ImportWorker.class);
        assertEquals(shots, read(worker));

        // in their stored order, in one block of fewer than a thousand traces
        worker.setImportMode(ImportWorker.ImportMode.Sequential);
        // Sequential mode gives one ensemble holding all 15 traces in shot order: the three shot
        // strings joined by spaces.
        assertEquals(List.of(String.join(" ", shots)), read(worker));

        // the picking workflow's batch: the sequential import at the head of a sequence, run by the session
        worker = created(ImportWorker.class);
        worker.setImportMode(ImportWorker.ImportMode.Sequential);
        // The batch goes through RefractionSession.execute; no error and a full 100 percent show
        // that every trace was delivered.
        SequenceAction action = SegyImportWorkerTest.batch(worker);
        assertFalse(action.hasError, action.errorMessage);
        assertEquals(100.0, worker.percentDone(), 1e-9);
    }
}
