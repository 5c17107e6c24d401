/*
 * Checks the parameters (projects folder, new project's name, header layout), loads the Echos
 * native library and opens the survey. It then creates the project folder with a TraceTable_Huge
 * and fills it record by record. Each record's traces are read in chunks into fresh ensembles,
 * tagged with their record and trace id, filtered by the limits and appended to the table. The
 * counts gathered on the way go into the header file, which is written last. The created flag
 * marks when the project folder exists, so a failure or cancel after that point deletes it, and
 * one before it leaves nothing behind.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.ImportLimit;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Echos.EchosLibraryLoader;
import com.BrasaLin.Echos.EchosXml;
import com.BrasaLin.Echos.XtParadigmFileRec;
import com.BrasaLin.Echos.XtParadigmFileRecList;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Echos.XtParadigmTraceFile;
import com.BrasaLin.Seismic.Echos.ArrayUtils;
import com.BrasaLin.Seismic.Echos.TraceReadOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/// \brief Creates a statics project from an Echos survey: the trace headers of the chosen echo (of every echo of the
/// survey when none is chosen) go through the header layout into the project's trace table, and the project's
/// header file records the survey, the counts and the import settings, which it shares with the SEG-Y import
public class EchosImportAction extends SegyImportAction
{
	/// Keys of the parameters that the action reads
	public static final String KEY_PROJECTS_PATH = "projectsPath";
	public static final String KEY_TITLE = "title";
	public static final String KEY_X_UNITS = "xUnits";
	public static final String KEY_Y_UNITS = "yUnits";
	public static final String KEY_LAYOUT = "layout";

	/// What the action writes into the project: the trace table's directory and name, the header file,
	/// and the trace-header entries that lead each trace back to its Echos record and trace
	public static final String TRACE_TABLE = "Traces";
	public static final String HEADER_FILE = "project.xml";
	public static final String ENTRY_RECORD = "EchosRecord";
	public static final String ENTRY_TRACE_ID = "EchosTraceId";

	/// Mode the survey is opened in by the import
	protected static final int OPEN_MODE = 0;
	/// Traces read at a time
	protected static final int TRACES_PER_READ = 2000;

	protected String surveyPath;
	protected String surveyName;
	/// Index of the echo's trace-file record; -1 for every record of the survey
	protected int recordIndex;
	/**
	 * applyLimits applies these in list order, and a trace must pass every limit to stay.
	 */
	protected ArrayList<ImportLimit> limits = new ArrayList<ImportLimit>();

	protected String projectPath = "";
	protected String title = "";
	protected String xUnits = "";
	protected String yUnits = "";
	protected TraceReadOptions layout;
	protected TraceTable_Huge traceTable;
	protected long tracesWritten = 0;
	protected int recordsRead = 0;

	public EchosImportAction(String surveyPath, String surveyName, int index)
	{
		actionName = "Echos import";
		actionFlags = 1024;
		this.surveyPath = surveyPath;
		this.surveyName = surveyName;
		this.recordIndex = index;
	}

	/// \brief Keep only the traces whose header (the limit's label) lies between the limit's two bounds
	public void addLimit(ImportLimit limit)
	{
		limits.add(limit);
	}

	/**
	 * Left empty on purpose: the batch calls initialize before execute, and all of this action's
	 * set-up happens in execute.
	 */
	@Override
	protected void initialize()
	{
	}

	/**
	 * Returns false so that callers can end with return fail(...), which leaves the reason in
	 * errorMessage for the batch's status table.
	 */
	protected boolean fail(String message)
	{
		errorMessage = message;
		hasError = true;
		return false;
	}

	/// \brief The projects folder, the new project's name and units; the project must not exist yet
	protected boolean readProject() throws Exception
	{
		if (!parameters.string_exists(KEY_PROJECTS_PATH))
			return fail("No projects folder is given.");
		String projectsPath = parameters.string_get(KEY_PROJECTS_PATH);
		if (!Tools_FileSystem.exists_path(projectsPath))
			return fail("The projects folder does not exist: " + projectsPath);
		if (!parameters.string_exists(KEY_TITLE) || parameters.string_get(KEY_TITLE) == null
				|| parameters.string_get(KEY_TITLE).trim().isEmpty())
			return fail("The new project has no name.");
		title = parameters.string_get(KEY_TITLE).trim();
		// The trimmed title names the folder: a title of " North " in projects folder P gives
		// P/North, which must not exist yet.
		projectPath = new File(projectsPath, title).getPath();
		if (new File(projectPath).exists())
			return fail("A project of this name exists: " + projectPath);
		if (parameters.string_exists(KEY_X_UNITS))
			xUnits = parameters.string_get(KEY_X_UNITS);
		if (parameters.string_exists(KEY_Y_UNITS))
			yUnits = parameters.string_get(KEY_Y_UNITS);
		return true;
	}

	/// \brief The header layout, with the headers of the limits added where it lacks them
	protected boolean readLayout() throws Exception
	{
		if (!parameters.string_exists(KEY_LAYOUT))
			return fail("No header layout is given.");
		String layoutPath = parameters.string_get(KEY_LAYOUT);
		if (!Tools_FileSystem.exists_file(layoutPath))
			return fail("The header layout does not exist: " + layoutPath);
		layout = new TraceReadOptions(layoutPath, false);
		layout.loadLayout();
		// A limit on a header that the layout does not read would have no column to test, so its
		// label is added as a trace-header spec.
		for (ImportLimit limit : limits)
			if (findLimitSpec(limit) == null)
				layout.putSpec(Tools_Ensemble.GROUP_TRACE, limit.label, limit.label, 0.0);
		return true;
	}

	protected ArrayUtils.ColumnSpec findLimitSpec(ImportLimit limit)
	{
		for (int i = 0; i < layout.getSpecCount(); i++)
			if (layout.getSpec(i).name.equals(limit.label))
				return layout.getSpec(i);
		return null;
	}

	/// \brief Take out the traces whose limited headers lie outside their bounds
	protected void applyLimits(Ensemble ensemble)
	{
		for (ImportLimit limit : limits)
		{
			ArrayUtils.ColumnSpec spec = findLimitSpec(limit);
			if (spec == null || spec.column < 0)
				continue;
			// The bounds may come in either order and are inclusive: from 10, to 2 keeps the
			// values 2 through 10.
			double low = Math.min(limit.from, limit.to);
			double high = Math.max(limit.from, limit.to);
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				double value = ensemble.trace(t).header().getDouble(spec.column);
				if (value < low || value > high)
					ensemble.trace(t).killed = true;
			}
		}
		// Killed traces are removed once, after all limits have marked them, so the trace indexes
		// stay fixed while the limits loop over them.
		ensemble.removeKilledTraces();
	}

	/// \brief An ensemble whose header dictionary holds the layout's entries and the entries back to the Echos traces
	protected Ensemble createEnsemble()
	{
		Ensemble ensemble = new Ensemble();
		// Both the table template and every chunk are built here, so each appended ensemble
		// carries the same header entries as the table.
		layout.bindDictionary(ensemble.dictionary());
		Tools_Ensemble.setHeaderValue(ensemble, Tools_Ensemble.GROUP_TRACE, ENTRY_RECORD, 0, 0, 0);
		Tools_Ensemble.setHeaderLong(ensemble, Tools_Ensemble.GROUP_TRACE, ENTRY_TRACE_ID, 0, 0L, 0L);
		return ensemble;
	}

	/// \brief Read the traces of one record from startIndex to endIndex into the trace table; a file without traces there adds none
	protected void importRecord(XtParadigmFileRec record, int index, IProgressMonitor monitor) throws Exception
	{
		XtParadigmTraceFile traceFile = new XtParadigmTraceFile(record);
		if (!traceFile.exists())
			throw new Exception("The Echos trace file does not exist: " + record.getPath());
		if (traceFile.getState() == 0 && !traceFile.open())
			throw new Exception("The Echos trace file does not open: " + traceFile.getFileName());
		long traceCount = traceFile.getTraceCount();
		long first = Math.max(0, startIndex);
		// endIndex is inclusive, and 0 or less means up to the last trace. With 5000 traces,
		// startIndex 0 and endIndex 0, the range is 0..4999; an endIndex of 9000 is clamped to
		// 4999.
		long last = endIndex > 0 ? Math.min(endIndex, traceCount - 1) : traceCount - 1;
		// An empty range, such as a file with no traces, closes the file and returns without
		// counting the record.
		if (last < first)
		{
			traceFile.close();
			return;
		}
		int sampleCount = traceFile.getSampleCount();
		// One sample buffer is reused for every chunk, and it stays null when the layout does not
		// read samples.
		float[] samples = layout.readSamples ? new float[sampleCount] : null;
		for (long start = first; start <= last && !cancelled; start += TRACES_PER_READ)
		{
			// Chunks hold up to 2000 traces: the range 0..4999 is read as 0-1999, 2000-3999 and
			// 4000-4999, the last chunk holding 1000.
			int count = (int) Math.min(TRACES_PER_READ, last - start + 1);
			long[] traceIds = new long[count];
			for (int i = 0; i < count; i++)
				traceIds[i] = start + i;
			Ensemble ensemble = createEnsemble();
			EchosXml.readTraces(traceFile, layout, ensemble, traceIds, count, true, layout.readSamples, samples);
			// These entries are filled in while the ensemble still holds every trace read, in
			// traceIds order, before applyLimits takes any out.
			Tools_Ensemble.setHeaderValue(ensemble, Tools_Ensemble.GROUP_TRACE, ENTRY_RECORD, 0, index, 0);
			Tools_Ensemble.setHeaderLong(ensemble, Tools_Ensemble.GROUP_TRACE, ENTRY_TRACE_ID, 0, start, 1L);
			applyLimits(ensemble);
			tracesWritten += traceTable.appendEnsemble(ensemble);
			monitor.setMessage_Level1(traceFile.getFileName());
			monitor.setMessage_Level2(tracesWritten + " traces");
			// Progress runs from 0 to 100 within each record: after the chunk starting at 2000 of
			// the range 0..4999, it is 100 * 4000 / 5000 = 80.
			monitor.setPercentDone(100.0 * (start + count - first) / (last - first + 1));
		}
		traceFile.close();
		// Also reached when a cancel stops the loop early, so a partly read record still counts in
		// recordCount.
		recordsRead++;
	}

	/// \brief The project's header file: the survey it came from, its counts, units, layout and import settings
	protected void writeHeader() throws Exception
	{
		// Besides the Echos values, stores the import settings inherited from SegyImportAction, so
		// a project from either import records the same keys.
		ParameterTree header = new ParameterTree();
		header.string_put("title", title);
		header.string_put("surveyPath", surveyPath);
		header.string_put("surveyName", surveyName);
		header.int_put("recordIndex", recordIndex);
		header.int_put("recordCount", recordsRead);
		header.long_put("traceCount", tracesWritten);
		header.string_put("xUnits", xUnits);
		header.string_put("yUnits", yUnits);
		header.string_put("layout", layout.getName());
		header.string_put("created", new Date().toString());
		header.bool_put("autoDetect", autoDetect);
		header.int_put("passes", passes);
		header.bool_put("autoPick", autoPick);
		header.double_put("maxOffset", maxOffset);
		header.double_put("spacing", spacing);
		header.bool_put("skipEmpty", skipEmpty);
		header.double_put("offset", offset);
		header.double_put("maxTime", maxTime);
		header.bool_put("showGrid", showGrid);
		header.double_put("maxDistance", maxDistance);
		header.double_put("minDistance", minDistance);
		header.bool_put("useTimeWindow", useTimeWindow);
		header.double_put("windowStart", windowStart);
		header.double_put("tolerance", tolerance);
		header.bool_put("clipped", clipped);
		header.double_put("gain", gain);
		header.int_put("startIndex", startIndex);
		header.int_put("endIndex", endIndex);
		header.save(new File(projectPath, HEADER_FILE).getPath());
	}

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		boolean created = false;
		try
		{
			if (!readProject())
				return false;
			if (!readLayout())
				return false;

			if (!EchosLibraryLoader.loadNativeLibrary())
			{
				Exception loadError = EchosLibraryLoader.getLoadError();
				return fail("The Echos library is not available: " + (loadError == null ? "" : loadError.getMessage()));
			}
			XtParadigmSurvey survey = EchosLibraryLoader.openSurvey(surveyPath, surveyName, OPEN_MODE);
			XtParadigmFileRecList records = survey.getFileRecList();
			// A negative recordIndex passes this check and selects every record in the loop below.
			if (recordIndex >= records.size())
				return fail("The survey has no echo " + recordIndex);

			// Set before the folder is made, so any exception from here on deletes the partly
			// written project.
			created = true;
			String tablePath = Tools_FileSystem.confirmSubDirectoryExists(projectPath, TRACE_TABLE);
			traceTable = new TraceTable_Huge(tablePath, TRACE_TABLE, createEnsemble(), 6);

			for (int i = 0; i < records.size() && !cancelled; i++)
			{
				if (recordIndex < 0 || i == recordIndex)
					importRecord(records.get(i), i, monitor);
			}
			// Appending is ended before the cancel check and before writeHeader, on both the
			// cancel path and the success path.
			traceTable.finishedAppending(null);
			traceTable = null;

			if (cancelled)
			{
				Tools_FileSystem.deletePathIfExists(projectPath);
				return fail("The Echos import was cancelled.");
			}
			// Written last, so the header file exists only once every chosen record has been
			// imported. If writing it throws, the catch deletes the project.
			writeHeader();
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			if (created)
				Tools_FileSystem.deletePathIfExists(projectPath);
			return fail(e.getMessage());
		}
	}
}
