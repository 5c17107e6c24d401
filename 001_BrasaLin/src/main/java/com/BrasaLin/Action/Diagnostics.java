/*
 * Runs the actions of one batch in order on a daemon thread and acts as their progress monitor. It
 * keeps a status, source text and target text for each row, which a Swing table model exposes, and
 * it updates a ProgressStatus as each action reports. setActionBatch must be called before launch,
 * because it sizes the row arrays to the batch. After that, run walks the rows while pause and
 * abort flip volatile flags from another thread. Pausing only takes hold inside the monitor
 * callbacks, so an action that never reports progress runs on until it ends.
 */
package com.BrasaLin.Action;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import javax.swing.table.AbstractTableModel;

/// \brief The thread that runs the actions of a batch in order, reporting their progress; it can be paused and aborted
public class Diagnostics extends Thread implements IProgressMonitor
{
    public enum Status
    {
        Waiting, Running, Done, Failed, Aborted
    }

    public final int actionColumn = 0;
    public final int sourceColumn = 1;
    public final int targetColumn = 2;
    public final int statusColumn = 3;

    protected ActionBatch batch = new ActionBatch();
    protected Status[] status = new Status[0];
    protected String[] sources = new String[0];
    protected String[] targets = new String[0];
    protected int current = -1;
    protected final ProgressStatus progress = new ProgressStatus();
    protected volatile boolean paused = false;
    protected volatile boolean aborted = false;
    protected volatile boolean finished = false;

    protected final AbstractTableModel tableModel = new AbstractTableModel()
    {
        protected final String[] names = { "Action", "Source", "Target", "Status" };

        @Override
        public int getRowCount()
        {
            return status.length;
        }

        @Override
        public int getColumnCount()
        {
            return names.length;
        }

        @Override
        public String getColumnName(int column)
        {
            return names[column];
        }

        @Override
        public Object getValueAt(int row, int column)
        {
            switch (column)
            {
                case actionColumn:
                    return batch.getAction(row).actionName;
                case sourceColumn:
                    return sources[row];
                case targetColumn:
                    return targets[row];
                default:
                    return status[row];
            }
        }
    };

    public Diagnostics()
    {
        // Daemon, so a batch that is still running does not keep the JVM alive on exit.
        setDaemon(true);
    }

    public void setActionBatch(ActionBatch batch)
    {
        this.batch = batch;
        int count = batch.getActionCount();
        status = new Status[count];
        sources = new String[count];
        targets = new String[count];
        // Every row starts as Waiting with empty texts, so the table can show the whole queue
        // before anything runs.
        java.util.Arrays.fill(status, Status.Waiting);
        java.util.Arrays.fill(sources, "");
        java.util.Arrays.fill(targets, "");
    }

    public void launch()
    {
        start();
    }

    public boolean isFinished()
    {
        return finished;
    }

    public AbstractTableModel getTableModel()
    {
        return tableModel;
    }

    public ProgressStatus getProgress()
    {
        return progress;
    }

    /// \brief Pause the running action at its next progress report, or let it go on
    public void pause()
    {
        paused = !paused;
        progress.setFieldText(0, paused ? Status.Waiting.name() : Status.Running.name());
    }

    /// \brief Cancel the running action and run no more
    public void abort()
    {
        aborted = true;
        // Clearing paused releases an action held in waitWhilePaused, so that action can see
        // cancelled and stop.
        paused = false;
        if (current >= 0 && current < batch.getActionCount())
            batch.getAction(current).cancelled = true;
    }

    @Override
    public void run()
    {
        try
        {
            for (current = 0; current < batch.getActionCount(); current++)
            {
                ActionBase action = batch.getAction(current);
                // After an abort, the loop keeps going only to mark each remaining row Aborted
                // without running it.
                if (aborted)
                {
                    status[current] = Status.Aborted;
                    continue;
                }
                status[current] = Status.Running;
                progress.restart();
                progress.setFieldText(0, Status.Running.name());
                progress.setFieldText(1, action.actionName);
                progress.setTableChanged(true);
                boolean ok;
                try
                {
                    action.initialize();
                    ok = action.execute(this);
                }
                catch (Exception e)
                {
                    ExceptionMonitor.add(e);
                    ok = false;
                }
                // Abort wins over the result. Otherwise Done needs both a true return and no
                // hasError, so an action that returns true but has set hasError still counts as
                // Failed, and its errorMessage replaces the target text of its row.
                status[current] = aborted ? Status.Aborted : ok && !action.hasError ? Status.Done : Status.Failed;
                if (status[current] == Status.Failed)
                    targets[current] = action.errorMessage;
                progress.setTableChanged(true);
            }
        }
        finally
        {
            // Set in finally, so isFinished turns true even if the loop throws.
            finished = true;
        }
    }

    /**
     * Polls every 100 ms. An interrupt ends the wait at once, and so does an abort.
     */
    protected void waitWhilePaused()
    {
        while (paused && !aborted)
        {
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
                return;
            }
        }
    }

    @Override
    public void setPercentDone(double percent)
    {
        waitWhilePaused();
        progress.setFraction(percent);
    }

    @Override
    public void setMessage_Level1(String message)
    {
        waitWhilePaused();
        // current indexes the running action's row, so these callbacks only mean something while
        // run is inside its loop.
        sources[current] = message;
        progress.setFieldText(2, message);
        progress.setTableChanged(true);
    }

    @Override
    public void setMessage_Level2(String message)
    {
        waitWhilePaused();
        targets[current] = message;
        progress.setFieldText(3, message);
        progress.setTableChanged(true);
    }
}
