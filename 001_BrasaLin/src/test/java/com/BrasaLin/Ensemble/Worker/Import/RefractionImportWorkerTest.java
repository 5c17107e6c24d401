/*
 * Writes a project trace table of three trace numbers, registers a stack version, and runs
 * RefractionImportWorker as the source of a batch through the session. The trace numbers sit under
 * the (null, null) header because the worker looks its column up under a null name. After the test
 * the session's project is put back and the stack catalog's private map is emptied, so the added
 * version does not reach later tests.
 */
package com.BrasaLin.Ensemble.Worker.Import;

import static com.BrasaLin.Ensemble.Worker.WorkerTestEnsembles.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Gui;
import com.BrasaLin.Action.Sequence.SequenceAction;
import com.BrasaLin.Refraction.RefractionSession;

/// RefractionImportWorker at the head of a batch: its trace numbers are read from the trace-table column of its hidden
/// name (null at run time), which the test's table holds
class RefractionImportWorkerTest
{
    String projectName = RefractionSession.getInstance().getName();

    @AfterEach
    void closeProject() throws Exception
    {
        RefractionSession.getInstance().setProjectPath(projectName);
        // Gui.field reaches the catalog's private stacks map, the only means used here to drop the
        // version the test added.
        java.util.Map<?, ?> stacks = Gui.field(RefractionSession.getInstance().getStackCatalog(), "stacks");
        stacks.clear();
    }

    @Test
    void aBatchHeadedByTheWorkerRunsOverTheProjectsTraceNumbers() throws Exception
    {
        RefractionSession session = RefractionSession.getInstance();
        session.setProjectPath("RefractionImportWorkerTest");
        Tools_FileSystem.deletePathIfExists(session.projectPath());
        Ensemble traces = new Ensemble();
        // A single Int column holds the numbers 4, 6 and 5, stored out of order.
        int number = traces.dictionary().addEntry(null, null, DataType.Int);
        for (int n : new int[] { 4, 6, 5 })
            traces.addTrace().header().putInt(number, n);
        TraceTable_Huge table = new TraceTable_Huge(session.projectPath(), "traces", traces, 1);
        table.appendEnsemble(traces);
        table.finishedAppending(null);
        session.getStackCatalog().addVersion("stack");

        RefractionImportWorker worker = created(RefractionImportWorker.class);
        SequenceAction action = SegyImportWorkerTest.batch(worker);
        assertFalse(action.hasError, action.errorMessage);
        // Three trace numbers give three ensembles in total.
        assertEquals(3, worker.getTotalEnsembles());
        assertEquals(2, worker.getEnsemblesDone());
    }
}
