/*
 * Holds an ordered list of workers and runs an ensemble through them in that order. Every change
 * to the list, and every message from one of its workers, is broadcast to the sequence's listeners
 * with the sequence as source. Each broadcast also sets state.changed, except during work, so a
 * change made by the workers while they run never requests another run. The State object is final
 * and shared, and listeners read it in place.
 */
package com.SoldeBex.Ensemble.Worker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.GenericObjectListener;

import java.util.ArrayList;

/// \brief A chain of ensemble workers: each worker processes the output of the one before it
/// The sequence tells its listeners (with itself as source) when a worker is added or taken out and when one of its
/// workers reports a change of its settings; its state says whether they should run it again.
public class EnsembleWorker_Sequence implements GenericObjectListener.Listener
{
    /// \brief How a sequence is run
    public enum SequenceType
    {
        /// In batch by an action: the first worker makes the ensembles, the others process each of them
        Processing,
        /// By a window, on the ensemble that it shows
        Interactive
    }

    /// \brief What the listeners of the sequence are told
    public static class State
    {
        /// The workers or their settings changed: the ensemble should be processed again
        public boolean changed = false;
        /// The last run through the workers ended (false while the sequence works)
        public boolean finished = true;
    }

    public SequenceType type;
    public final State state = new State();

    /**
     * List order is run order; nothing checks for duplicates, so adding a worker twice makes it
     * run twice.
     */
    protected final ArrayList<EnsembleWorker_Base> workers = new ArrayList<>();
    protected final GenericObjectListener listeners = new GenericObjectListener();
    /// Set while work runs, so that what the workers report during a run does not ask for another run
    protected boolean working = false;

    public EnsembleWorker_Sequence(SequenceType type)
    {
        this.type = type;
    }

    public SequenceType getType()
    {
        return type;
    }

    /// \brief Append a worker; it stands in this sequence from now on
    public void add(EnsembleWorker_Base worker)
    {
        // The worker is tied to this sequence and registered as a listener before it joins the
        // list; listeners receive the worker itself as the data.
        worker.sequence = this;
        worker.addListener(this);
        workers.add(worker);
        notifyChange(worker);
    }

    /// \brief Take a worker out of the sequence
    public void remove(EnsembleWorker_Base worker)
    {
        // Listeners are told only when the worker was actually in the list. The worker keeps this
        // sequence as a listener, but handleGenericObjectListener ignores it once it is out of the
        // list.
        if (workers.remove(worker))
        {
            worker.sequence = null;
            notifyChange(worker);
        }
    }

    /// \brief Take all workers out
    public void clear()
    {
        for (EnsembleWorker_Base worker : workers)
            worker.sequence = null;
        workers.clear();
        // Listeners receive null as the data here, since no single worker changed.
        notifyChange(null);
    }

    public int size()
    {
        return workers.size();
    }

    public EnsembleWorker_Base worker(int index)
    {
        return workers.get(index);
    }

    public void addListener(GenericObjectListener.Listener listener)
    {
        listeners.addListener(listener);
    }

    /// \brief Pass the ensemble through the workers in turn, each one working on the output of the one before
    /// \return the output of the last worker; the ensemble itself when the sequence has no worker
    public Ensemble work(Ensemble ensemble) throws Exception
    {
        working = true;
        state.finished = false;
        try
        {
            // Iterating over a copy means a worker added or removed during the run, for example by
            // a listener, raises no ConcurrentModificationException and affects only the next run.
            for (EnsembleWorker_Base worker : new ArrayList<>(workers))
            {
                worker.performWork(ensemble);
                // performWork never throws, so even a failed worker's output(0) feeds the next
                // worker. Callers see the failure only through that worker's workSucceeded.
                ensemble = worker.output(0);
            }
            // Cleared only when every worker got through; if output throws, changed keeps its
            // value and the exception reaches the caller.
            state.changed = false;
            return ensemble;
        }
        finally
        {
            // Restored even when a worker's output throws, so later changes again request a run.
            working = false;
            state.finished = true;
        }
    }

    /// \brief Ask for the ensemble to be processed again, as after a change of the workers (used by the GLI count)
    public void reset()
    {
        notifyChange(null);
    }

    /// \brief Have every worker read its parameters from its editor widget
    public void getParametersFromWidgets()
    {
        for (EnsembleWorker_Base worker : workers)
            worker.getParametersFromWidget();
    }

    /// \brief A worker of the sequence reports a change: hand it on to the listeners
    @Override
    public void handleGenericObjectListener(Object source, Object data)
    {
        // Messages from anything other than a current worker, such as a removed one, are dropped.
        if (workers.contains(source))
            notifyChange(data);
    }

    /// \brief Tell the listeners; a change made outside a run asks for the ensemble to be processed again
    protected void notifyChange(Object data)
    {
        // During a run changed becomes false rather than staying as it was, yet the listeners are
        // still told.
        state.changed = !working;
        listeners.broadcast(this, data);
    }
}
