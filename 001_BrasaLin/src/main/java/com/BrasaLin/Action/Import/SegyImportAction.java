/*
 * Imports a list of SEG-Y files into one new project. All files are opened and checked first, so a
 * bad file fails the run before any project exists, and so their trace counts can be summed for
 * progress. Each file's trace range is then read in blocks of BLOCK_SIZE. The first block creates
 * the ProjectCreator from its sample count and interval, and every block, the first included, is
 * merged into it. The creator field is the shared state: it is null until the first block, and
 * finish() needs it set to end the project. Any exception lands in one catch, which records the
 * message and returns false.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Project.ProjectCreator;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;

import java.util.ArrayList;
import java.util.logging.Logger;

/// \brief Imports SEG-Y files into a new statics project: reads their traces in blocks and merges them into a ProjectCreator
/// Parameters: the projects folder, the project's name, its source, the SEG-Y dictionary file and the list of files.
public class SegyImportAction extends ActionBase
{
    /**
     * Keys of the parameter set that execute and createProject read; SOURCE falls back to an empty
     * string when absent.
     */
    public static final String PROJECTS_PATH = "ProjectsPath";
    public static final String PROJECT_NAME = "ProjectName";
    public static final String SOURCE = "Source";
    public static final String DICTIONARY_FILE = "DictionaryFile";
    public static final String FILES = "Files";

    /// Traces read at a time
    protected static final int BLOCK_SIZE = 1000;

    public boolean autoDetect;
    public int passes = 2;
    public boolean autoPick;
    public float maxOffset = 2000f;
    /// Sample spacing of the project's compressed traces, in milliseconds
    public float spacing = 4f;
    /// Leave out traces whose samples are all zero
    public boolean skipEmpty;
    public float offset;
    /// Length of the traces kept, in milliseconds
    public float maxTime = 50000f;
    /// Collect sparse CMP gathers of minDistance by maxDistance metres
    public boolean showGrid;
    /**
     * Metres; createProject divides both by 1000 before passing them on, so the defaults go in as
     * 5.0 and 0.2.
     */
    public float maxDistance = 5000f;
    public float minDistance = 200f;
    /// Kill traces whose noise is above windowStart in more than tolerance percent of their samples
    public boolean useTimeWindow;
    public float windowStart = 100f;
    public float tolerance = 10f;
    public boolean clipped;
    public float gain = 25f;
    /// Range of traces of each file to import; an end of 0 means the last trace
    public int startIndex;
    /**
     * The same range applies to every file; a negative startIndex is raised to 0.
     */
    public int endIndex;
    /// The dictionary that maps the SEG-Y trace headers; read from the dictionary file when none is set
    public Segy_Dictionary dictionary = null;

    /// Extra trace-header columns: header byte, column kind, offset and source indices
    protected final ArrayList<int[]> columns = new ArrayList<>();
    /**
     * Null until the first block is read, then set once by createProject and used for every later
     * merge and by finish().
     */
    protected ProjectCreator creator;

    public SegyImportAction()
    {
        actionFlags = 1024;
    }

    /**
     * Each call appends one entry in argument order; nothing checks for duplicates.
     */
    public void addColumn(int headerIndex, int receiverIndex, int offsetIndex, int sourceIndex)
    {
        columns.add(new int[] { headerIndex, receiverIndex, offsetIndex, sourceIndex });
    }

    @Override
    public boolean execute(IProgressMonitor monitor)
    {
        try
        {
            // The dictionary is read once here and the same instance is handed to every file
            // below.
            if (dictionary == null)
            {
                dictionary = new Segy_Dictionary();
                dictionary.setOpenFileName(parameters.string_get(DICTIONARY_FILE));
            }
            ArrayList<Segy> files = new ArrayList<>();
            long total = 0;
            // The total adds each file's full trace count, not its clamped range, and skipped
            // empty traces never reach done, so the percent can stop short of 100 when a range is
            // set or traces are skipped.
            for (String name : parameters.stringList_get(FILES))
            {
                Segy segy = new Segy();
                segy.setFileName(name);
                if (!segy.isFileOK())
                    throw new Exception("Not a SEG-Y file: " + name);
                segy.setSegyDictionary(dictionary);
                files.add(segy);
                total += segy.traceCount();
            }
            long done = 0;
            for (Segy segy : files)
            {
                long first = Math.max(0, startIndex);
                // An end past the file is clamped: endIndex 5000 on a 3000-trace file gives last
                // 2999, and endIndex 0 also gives 2999.
                long last = endIndex > 0 ? Math.min(endIndex, segy.traceCount() - 1) : segy.traceCount() - 1;
                monitor.setMessage_Level1(segy.fileName());
                // Cancellation is checked before each block. With first 0 and last 2499, blocks
                // start at 0, 1000 and 2000 and read 1000, 1000 and 500 traces.
                for (long start = first; start <= last && !cancelled; start += BLOCK_SIZE)
                {
                    Ensemble ensemble = readBlock(segy, start, (int) Math.min(BLOCK_SIZE, last - start + 1));
                    // The project is sampled after the first block of the first file, so every
                    // later file is merged into that layout.
                    if (creator == null)
                        createProject(ensemble);
                    creator.mergeEnsemble(ensemble);
                    done += ensemble.traceCount();
                    // Math.max keeps the division defined when every file has zero traces.
                    monitor.setPercentDone(100.0 * done / Math.max(total, 1));
                }
            }
            // When no block was read, for example with an empty file list or a start past every
            // file's last trace, finish throws and the catch reports it.
            return finish();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            hasError = true;
            return false;
        }
    }

    /// \brief End the project: written when the import ran through, dropped when it was cancelled
    protected boolean finish() throws Exception
    {
        // Both the normal end and the cancelled end need a creator; a run that never read a block
        // has nothing to write or drop.
        if (creator == null)
            throw new Exception("No traces to import");
        if (cancelled)
        {
            creator.abort();
            return false;
        }
        creator.done();
        return true;
    }

    /// \brief Start the project, its traces sampled as those of the first block
    protected void createProject(Ensemble first) throws Exception
    {
        // An empty first block, which skipEmpty can cause, falls back to 1 sample at interval 1;
        // the sample count is raised to at least 5 either way.
        int samples = first.traceCount() > 0 ? first.trace(0).data().length() : 1;
        float interval = first.traceCount() > 0 ? first.trace(0).data().getSampleInterval() : 1f;
        creator = new ProjectCreator(Logger.getLogger(getClass().getName()), parameters.string_get(PROJECTS_PATH),
                parameters.string_get(PROJECT_NAME), parameters.string_get(SOURCE, ""), true, maxTime, Math.max(samples, 5), interval,
                first.dictionary(), false, false, false, spacing);
        // Every reason the creator gives is joined, one per line, into the error message.
        if (!creator.valid())
            throw new Exception(String.join("\n", creator.errorReasons()));
        // These options are set before the first mergeEnsemble, because createProject always runs
        // just before it.
        if (useTimeWindow)
            creator.killNoisyTraces(windowStart, tolerance);
        if (showGrid)
            creator.prepareSparseCmpOptions(minDistance / 1000.0, maxDistance / 1000.0);
    }

    /// \brief Read a block of traces, leaving out the empty ones when asked
    protected Ensemble readBlock(Segy segy, long start, int count) throws Exception
    {
        Ensemble ensemble = new Ensemble();
        segy.populateEnsemble(ensemble, start, count, true, true);
        if (skipEmpty)
        {
            for (int t = 0; t < ensemble.traceCount(); t++)
            {
                EnsembleTrace trace = ensemble.trace(t);
                boolean empty = true;
                // The scan stops at the first nonzero sample. A trace with no samples keeps empty
                // true and is removed.
                for (int s = 0; s < trace.data().length() && empty; s++)
                    empty = trace.data().getSample(s) == 0f;
                // The flag is written for every trace, so a trace that has data ends up not
                // killed, whatever it held before.
                trace.killed = empty;
            }
            ensemble.removeKilledTraces();
        }
        return ensemble;
    }
}
