/*
 * Defines what every ensemble worker provides. Subclasses supply work, the outputs and the editor
 * hooks, and may override the source and iteration hooks, whose defaults here return false, zero
 * or null or do nothing. Callers run a worker through performWork, which turns any exception from
 * work into workSucceeded false and an errorMessage, so a failing worker never throws to its
 * caller. When a sequence adds the worker, it sets the sequence field and registers itself as a
 * listener, so whatever the worker broadcasts reaches that sequence.
 */
package com.SoldeBex.Ensemble.Worker;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import javax.swing.JComponent;

/// \brief Base of the ensemble workers: a step that works on the ensembles passing through a sequence
/// A worker is named, described and grouped for the worker menus, keeps its settings in a parameter tree that its
/// editor widget shows, and hands on the ensemble it processed as its output. A source worker makes the ensembles.
public abstract class EnsembleWorker_Base
{
    /// Name, description and group (the menu it is listed in)
    public String workerName = "";
    public String workerDescription = "";
    public String workerCategory = "";

    public ParameterTree parameters = new ParameterTree();

    /// Outcome of the last work: false with errorMessage set when it failed
    public boolean workSucceeded = true;
    public String errorMessage = "";
    /// What a source worker reports of its progress
    public String statusText = "";

    public boolean enabled = true;
    public boolean active = true;
    public boolean visible = true;
    /// The worker has settings the user edits
    public boolean hasSettings = false;
    /// The worker makes ensembles rather than taking them
    public boolean isSource = false;
    public boolean acceptsInput = true;
    public boolean isSink = false;
    public boolean supportsMultithreading = false;
    /// The worker listens to the program's messages, and tells its listeners when its settings change
    public boolean listensToMessenger = false;
    public boolean refreshOnChange = false;

    /// A picker's output: the pick column its last work wrote, and whether it wrote one
    public boolean outputPickReady = false;
    public String outputPickName = "";
    /// A picker's filter of its input traces
    public InputFilter inputFilter = new InputFilter();
    /// The worker hands its input on unchanged
    public boolean passesInputThrough = false;

    /// The sequence the worker stands in, and the data its workers share
    public EnsembleWorker_Sequence sequence = null;
    public EnsembleWorker_SharedData sharedData = null;

    /**
     * EnsembleWorker_Sequence.add registers the sequence here, so broadcast reaches it.
     */
    protected final GenericObjectListener listeners = new GenericObjectListener();

    /// \return the key under which the worker is saved in a sequence
    public abstract String uniqueID();

    /// \brief Process an ensemble; the result is the worker's output
    protected abstract void work(Ensemble ensemble) throws Exception;

    /// \brief Run work on the ensemble, keeping whether it succeeded and why not
    public void performWork(Ensemble ensemble)
    {
        // Reset before every run so that a success after a failure does not keep the old error.
        workSucceeded = true;
        errorMessage = "";
        try
        {
            work(ensemble);
        }
        catch (Exception e)
        {
            // The exception is recorded and swallowed: the caller learns of the failure only
            // through workSucceeded. errorMessage is null when the exception carries no message.
            ExceptionMonitor.add(e);
            workSucceeded = false;
            errorMessage = e.getMessage();
        }
    }

    public void addListener(GenericObjectListener.Listener listener)
    {
        listeners.addListener(listener);
    }

    /// \brief Tell the listeners of a change
    public void broadcast(Object source, Object message)
    {
        // A sequence hands this on to its own listeners only while this worker is still in its
        // list.
        listeners.broadcast(source, message);
    }

    public ParameterTree parameterTree()
    {
        return parameters;
    }

    // ----------------------------------------------------------------- outputs
    public abstract int outputCount();

    public abstract boolean outputValid(int index) throws Exception;

    public abstract String outputName(int index) throws Exception;

    /// \return the header column the worker writes its result into; blank for a worker that writes none
    public String getColumnName()
    {
        // Blank by default: a worker writes no column unless it overrides this.
        return "";
    }

    /**
     * EnsembleWorker_Sequence.work reads output(0) after every performWork, even one that failed,
     * and passes whatever it returns to the next worker; if this throws, the run ends.
     */
    public abstract Ensemble output(int index) throws Exception;

    // ----------------------------------------------------------------- editor
    public abstract boolean hasEditorWidget();

    public abstract JComponent editorWidget() throws Exception;

    /// \brief Read the parameters from the editor widget
    public abstract void getParametersFromWidget();

    /// \brief Show the parameters in the editor widget
    public abstract void reloadEditorWidgetFromParams();

    // ----------------------------------------------------------------- iteration workers
    /// A worker that runs its sequence itself, several times (SequenceAction hands it the sequence and the session)
    public void setParentSequence(EnsembleWorker_Sequence parent)
    {
        // Only sets the field: unlike EnsembleWorker_Sequence.add, it neither registers the worker
        // as a listener nor puts it in the sequence's list.
        sequence = parent;
    }

    /// \brief Read the worker's settings from the program's session
    public void readParameters(Object session)
    {
    }

    /// \return the times an iteration worker runs its sequence; 0 for other workers
    public int getIterationCount()
    {
        return 0;
    }

    /// \brief Run the sequence in place of SequenceAction's loop
    public void work_OverrideSequence(IProgressMonitor monitor) throws Exception
    {
    }

    // ----------------------------------------------------------------- source workers
    /// \brief A file-import worker takes a file to read; other workers ignore it
    public void addFileName(String fileName)
    {
    }

    /// \brief A file-import worker takes the name of its settings file; other workers ignore it
    public void setFileNameParameter(String fileName)
    {
    }

    public boolean isEnsembleSource()
    {
        // Reads the isSource flag, so a subclass marks itself a source by setting that field
        // rather than overriding this.
        return isSource;
    }

    /// \brief Get ready to make ensembles
    /// \return false when the source cannot make any
    public boolean prepareSource()
    {
        // Default false: a worker that does not override the source hooks makes no ensembles.
        return false;
    }

    public boolean hasMoreEnsembles()
    {
        return false;
    }

    public Ensemble nextEnsemble() throws Exception
    {
        // The default yields no ensemble; a caller must not rely on a non-null result from a
        // worker that is not a source.
        return null;
    }

    /// \return how much of its ensembles the source has made, in percent
    public double percentDone()
    {
        return 0.0;
    }
}
