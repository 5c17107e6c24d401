/*
 * Tests ProgressDialog running an ActionBatch of Recorder actions that log their names and may
 * fail through hasError and a false return. The first test builds the dialog on the calling
 * thread, and it returns only after every action has run in order. A failed action is marked
 * Failed, and the action after it still runs and is marked Done. The second test starts the dialog
 * on a helper thread, waits until an endless action has begun, and clicks Abort. The running
 * action then sees cancelled, the next action never runs, and its row reads Aborted.
 */
package com.BrasaLin.Windows.Action;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Gui;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.ActionBatch;
import com.BrasaLin.Action.Diagnostics;

class ProgressDialogTest
{
    static class Recorder extends ActionBase
    {
        final List<String> log;
        final boolean fail;

        Recorder(String name, List<String> log, boolean fail)
        {
            actionName = name;
            this.log = log;
            this.fail = fail;
        }

        @Override
        public boolean execute(IProgressMonitor monitor)
        {
            // Reports progress through the monitor that the dialog passes in, before logging the
            // name.
            monitor.setPercentDone(50);
            log.add(actionName);
            // The failure is reported both through hasError and through the false return value.
            hasError = fail;
            return !fail;
        }
    }

    @Test
    void batchRunsInOrderToItsEndThroughAFailure() throws Exception
    {
        List<String> log = new ArrayList<>();
        ActionBatch batch = new ActionBatch();
        batch.add(new Recorder("a", log, false));
        batch.add(new Recorder("b", log, true));
        batch.add(new Recorder("c", log, false));
        // The constructor runs the whole batch before it returns, so the log is read right after
        // it with no waiting.
        ProgressDialog dialog = new ProgressDialog(batch, "test");
        assertEquals(List.of("a", "b", "c"), log);
        assertFalse(dialog.isShowing());
        assertEquals(Diagnostics.Status.Failed, dialog.worker.getTableModel().getValueAt(1, dialog.worker.statusColumn));
        assertEquals(Diagnostics.Status.Done, dialog.worker.getTableModel().getValueAt(2, dialog.worker.statusColumn));
    }

    @Test
    void abortCancelsTheRunningActionAndSkipsTheRest() throws Exception
    {
        List<String> log = new ArrayList<>();
        CountDownLatch started = new CountDownLatch(1);
        ActionBase endless = new ActionBase()
        {
            @Override
            public boolean execute(IProgressMonitor monitor)
            {
                started.countDown();
                // Loops only until the abort sets cancelled, then returns false.
                while (!cancelled)
                    monitor.setPercentDone(1);
                return false;
            }
        };
        ActionBatch batch = new ActionBatch();
        batch.add(endless);
        batch.add(new Recorder("after", log, false));
        // Built on a helper thread because the constructor does not return until the batch ends;
        // run.get waits for that end.
        FutureTask<ProgressDialog> run = Gui.start(() -> new ProgressDialog(batch, "test"));
        ProgressDialog dialog = Gui.waitFor(ProgressDialog.class);
        // Waiting on the latch makes sure the abort arrives while the endless action is running,
        // not before it starts.
        assertTrue(started.await(20, TimeUnit.SECONDS));
        Gui.onEdt(() -> dialog.panel.abortButton.doClick());
        run.get(20, TimeUnit.SECONDS);
        assertTrue(endless.cancelled);
        assertTrue(log.isEmpty());
        // Row 1 is the second action, which never ran.
        assertEquals(Diagnostics.Status.Aborted, dialog.worker.getTableModel().getValueAt(1, dialog.worker.statusColumn));
    }
}
