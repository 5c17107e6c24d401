/*
 * Holds what every queued action shares: a display name, a parameter tree that execute reads, an
 * error flag with its message, and a cancel flag that another thread sets while execute runs. A
 * batch calls initialize and then execute once for each action, passing a progress monitor.
 * Execute reports progress through that monitor, checks cancelled between its steps, and returns
 * false when it fails or is cancelled.
 */
package com.BrasaLin.Action;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

/// \brief Base of the actions that an ActionBatch runs: a task with its parameters, run once by execute
public abstract class ActionBase
{
    /// Title shown for the action
    public String actionName = "";
    /// The action's input, set by whoever queues it
    public ParameterTree parameters = new ParameterTree();
    /// Set with errorMessage when the action failed
    public boolean hasError = false;
    public String errorMessage = "";
    /// Set by the batch that runs the action when the user aborts; the action polls it
    public volatile boolean cancelled = false;
    public int actionFlags = 512;
    /// The action stays in its batch after it ran; it may be left out of a batch
    public boolean persistent = false;
    public boolean optional = false;
    /// Two further switches the actions set in their constructors (what reads them is not in the program)
    public boolean runInBackground = false;
    public boolean modal = false;

    /// \brief Called by the batch before execute
    protected void initialize()
    {
    }

    /// \brief Do the action's work, reporting progress to the monitor
    /// \return false when the action failed (hasError and errorMessage say why) or was cancelled
    public abstract boolean execute(IProgressMonitor monitor);
}
