/*
 * Keeps an ordered list of actions behind one lock and hands the whole list to a progress dialog,
 * which runs it. Add, clear, count and get are synchronized, so one thread can read the list while
 * another queues actions or clears it.
 */
package com.BrasaLin.Action;

import java.util.ArrayList;

/// \brief Actions queued to run one after the other
public class ActionBatch
{
    protected final ArrayList<ActionBase> actions = new ArrayList<>();

    public synchronized void add(ActionBase action)
    {
        actions.add(action);
    }

    /// \brief Empty the queue (used by the volume project, which runs one action at a time)
    public synchronized void clear()
    {
        actions.clear();
    }

    public synchronized int getActionCount()
    {
        return actions.size();
    }

    public synchronized ActionBase getAction(int index)
    {
        return actions.get(index);
    }

    /// \brief Queue the action and run the batch under a progress dialog, which returns when the batch has run
    public void execute(ActionBase action)
    {
        add(action);
        new com.BrasaLin.Windows.Action.ProgressDialog(this, action.actionName);
    }

    /// \brief Run the queued actions on the session's project under a progress dialog (used by the tomography
    /// panel); nothing when none is queued
    public void start(com.BrasaLin.Refraction.RefractionSession session)
    {
        // Checked first because the dialog's title is taken from the first action, and
        // getAction(0) throws on an empty list.
        if (getActionCount() > 0)
            new com.BrasaLin.Windows.Action.ProgressDialog(this, getAction(0).actionName);
    }
}
