/*
 * Holds the open refraction project as one lazily made session that the rest of the program
 * reaches through getInstance. It keeps the project's name, folder, settings, database and
 * in-memory shot and receiver tables, plus the models, grids and workers the windows share. Most
 * reads build a fresh trace-table wrapper on projectPath and copy rows into an ensemble, one
 * header entry at a time. Switching projects runs resetProject, then setProjectPath, then refresh,
 * which releases the database and tables, loads the settings file and drops the cached gathers and
 * index maps. Members set to null are rebuilt on next use.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Action.ActionBatch;

/// \brief The refraction-statics project that the program has open, and the actions queued for it
/// The static counter and status are the code's own switches: they hold what is set and start at 0.
public class RefractionSession implements com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper
{
    /**
     * Made by getInstance on first use and never replaced, so every caller shares this one session
     * and its fields.
     */
    protected static RefractionSession instance;
    protected static int counter = 0;
    protected static int status = 0;

    protected String name = "";
    /**
     * Handed out by getActionBatch; execute and runQc use a batch of their own instead.
     */
    protected ActionBatch actionBatch = new ActionBatch();

    public static RefractionSession getInstance()
    {
        if (instance == null)
            instance = new RefractionSession();
        return instance;
    }

    public static int getCounter()
    {
        return counter;
    }

    public static void setCounter(int value)
    {
        counter = value;
    }

    public static int getStatus()
    {
        return status;
    }

    public ActionBatch getActionBatch()
    {
        return actionBatch;
    }

    /// \return the project's name
    public String getName()
    {
        return name;
    }

    /// \brief Open the project of this name in the statics projects folder, with the settings saved in it
    /// (PARAMETERS_FILE). The imports record the project's seismic files under hidden names, so the session holds
    /// none of them until an import adds them.
    public void setProjectPath(String projectName)
    {
        // The name is set first, because projectPath below builds the folder from it. The entries
        // are cleared and the settings replaced by an empty tree before reading, so a failed read
        // leaves none of the previous project's settings. The failure goes to ExceptionMonitor
        // instead of being thrown.
        name = projectName;
        dataEntries.clear();
        parameters = new com.SoldeBex.Data.ParameterTree();
        try
        {
            parameters.read(projectPath() + PARAMETERS_FILE);
        }
        catch (Exception e)
        {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
    }

    /// \return the folder that holds the statics projects
    public String getRootPath()
    {
        return SharedApplicationData.staticsProjectPath();
    }

    /// \return the project's folder, ending with the separator
    public String projectPath() throws Exception
    {
        // Every file path of the session is built on this folder, so each of those calls depends
        // on setProjectPath having set the name.
        return com.SoldeBex.Tools.Tools_FileSystem.confirmSubDirectoryExists(getRootPath(), name);
    }

    /// \brief Bring the session up to date with its project's files before a view uses them: the CMP gathers and the
    /// shot and receiver rows by number are looked up anew when next asked. What it holds only in memory (the shot and
    /// receiver tables, the settings, the seismic files' entries) is kept.
    public void refresh()
    {
        // Setting gatherManager to null makes getGatherManager build a new one on the current
        // project folder, and prepareRebin drops the index maps the same way.
        gatherManager = null;
        prepareRebin();
    }

    /// \brief Make sure the session is there before its project's data is read (static callers: update, prepare)
    public static void ensureLoaded()
    {
        // Only the creation done by getInstance is wanted; the returned instance is not kept.
        getInstance();
    }

    /// The project's moveout trend, its stacks, and the selection polygon drawn on its map
    protected MoveoutTrend moveoutTrend = new MoveoutTrend();
    protected com.BrasaLin.Stack.StackCatalog stackCatalog = new com.BrasaLin.Stack.StackCatalog();
    protected com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable2 polygon = new com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable2();

    public MoveoutTrend getMoveoutTrend()
    {
        return moveoutTrend;
    }

    public com.BrasaLin.Stack.StackCatalog getStackCatalog()
    {
        return stackCatalog;
    }

    /// \return the selection polygon; it has no points until one is drawn
    public com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable2 getPolygon()
    {
        return polygon;
    }

    /// \return where the project's traces come from: the session itself, whose traceTable is the project's trace table
    public RefractionSession getTraceSource()
    {
        return this;
    }

    /// \return the project's trace-header table
    public com.SoldeBex.Data.TraceTable.Huge.ITraceTable traceTable() throws Exception
    {
        // A new wrapper is made on every call, over the project folder as it is at that moment;
        // nothing is cached.
        return new com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper(projectPath());
    }

    /// \return the catalog of the project's database columns: the session itself, through getColumns
    public RefractionSession getColumnCatalog()
    {
        return this;
    }

    /// \return the columns of a table of the project's database
    public java.util.ArrayList<String> getColumns(String table) throws Exception
    {
        return FlowControl.getColumnNames(table);
    }

    /// \return true when a project is open (its name set), so that the workers have its data to work on
    public boolean isReady()
    {
        // An empty name, the starting value, counts as no open project.
        return name != null && name.length() > 0;
    }

    /// \return the project's subfolder of that name, made when missing
    public String path(String subfolder) throws Exception
    {
        // The project folder is confirmed first, then the subfolder inside it, so both exist once
        // this returns.
        return com.SoldeBex.Tools.Tools_FileSystem.confirmSubDirectoryExists(projectPath(), subfolder);
    }

    /// The project's delay-time model (layers), GLI inversion of station delays, and the hybrid statics built on it
    protected com.BrasaLin.Refraction.DelayTime.DelayTimeModel delayTimeModel = new com.BrasaLin.Refraction.DelayTime.DelayTimeModel();
    protected com.BrasaLin.Refraction.GLI.GliModel gliModel = new com.BrasaLin.Refraction.GLI.GliModel();
    /**
     * Fields are initialised in the order they are written, so the GLI and delay-time models exist
     * by this line. The hybrid model gets the same objects the session hands out, so changes made
     * through either getter are seen by it.
     */
    protected com.BrasaLin.Refraction.HybridGLI.HybridModel hybridModel = new com.BrasaLin.Refraction.HybridGLI.HybridModel(gliModel, delayTimeModel);

    /// \return the session's delay-time model
    public static com.BrasaLin.Refraction.DelayTime.DelayTimeModel getDelayTimeModel()
    {
        // Static, so it makes the session through getInstance when none exists yet.
        return getInstance().delayTimeModel;
    }

    /// \return the session's GLI model
    public com.BrasaLin.Refraction.GLI.GliModel gliModel()
    {
        return gliModel;
    }

    /// \return the session's hybrid GLI / delay-time model
    public com.BrasaLin.Refraction.HybridGLI.HybridModel hybridModel()
    {
        return hybridModel;
    }

    /// The map position the session is at: a bin of the project's grid and its centre
    protected com.SoldeBex.Math.Grid3D_Conversion position = new com.SoldeBex.Math.Grid3D_Conversion();

    public com.SoldeBex.Math.Grid3D_Conversion position()
    {
        return position;
    }

    /// Whether the project's traces are taken bin by bin (inline and crossline) rather than trace by trace
    protected boolean inlineMode = false;

    public void setInlineMode(boolean inlineMode)
    {
        this.inlineMode = inlineMode;
    }

    /// Whether the project's distances are in feet; they are in metres unless it says so
    protected boolean unitsFeet = false;

    public boolean units_feet()
    {
        return unitsFeet;
    }

    /// \brief Evaluates an ensemble against the project's refraction model, writing each trace's result into a
    /// header column; the caller's switch is handed on as it is
    public interface EnsembleEvaluator
    {
        void evaluate(com.SoldeBex.Ensemble.Ensemble ensemble, String column, boolean option) throws Exception;
    }

    /// The evaluator of the project's model: none until a model provides one
    protected EnsembleEvaluator evaluator = null;

    /**
     * Returns the field as it stands, which is null until something sets it, so callers must check
     * for null.
     */
    public EnsembleEvaluator getEvaluator()
    {
        return evaluator;
    }

    /// A switch the JDBC actions count on, as the counter above: it holds what is set and starts at 0
    protected static int checkCount = 0;

    public static int getCheckCount()
    {
        return checkCount;
    }

    public static void setCheckCount(int value)
    {
        checkCount = value;
    }

    /// The file of the project's database in its folder, the database open on it, and its shot and receiver tables
    protected static final String DATABASE_FILE = "project.mv.db";
    protected com.BrasaLin.JDBC.DatabaseConnection database = null;
    protected com.SoldeBex.Data.Table_Abstract shotTable = null;
    protected com.SoldeBex.Data.Table_Abstract receiverTable = null;

    /// \return the project's database, opened on first use
    public com.BrasaLin.JDBC.DatabaseConnection getDatabase() throws Exception
    {
        // Opened lazily on the project folder current at the first call. A later change of project
        // name keeps using this connection until resetProject or closeDatabase clears it.
        if (database == null)
            database = com.BrasaLin.JDBC.JdbcHelper.openDefaultDatabase(false, projectPath() + DATABASE_FILE);
        return database;
    }

    /// \return the project's shot table, kept while the project is open (empty until rows are put in)
    public com.SoldeBex.Data.Table_Abstract shotTable()
    {
        // A new, empty memory table is made whenever the field is null, so after resetProject the
        // next call starts with no rows.
        if (shotTable == null)
            shotTable = new com.SoldeBex.Data.Table_Memory();
        return shotTable;
    }

    /// \return the project's receiver table, kept while the project is open (empty until rows are put in)
    public com.SoldeBex.Data.Table_Abstract receiverTable()
    {
        if (receiverTable == null)
            receiverTable = new com.SoldeBex.Data.Table_Memory();
        return receiverTable;
    }

    /// \brief Let go of what the session holds of the project (its database, shot and receiver tables) before its files are replaced
    public void resetProject() throws Exception
    {
        // The database is closed before its reference is dropped so the file is released. The
        // tables are only dropped, and are remade empty on next use.
        if (database != null)
            database.close();
        database = null;
        shotTable = null;
        receiverTable = null;
    }

    /// \brief Take the project up again from its files after they were replaced
    public void reloadProject() throws Exception
    {
        // The tables are dropped before refresh clears the index maps, so the maps rebuilt on next
        // use read the new tables.
        resetProject();
        refresh();
    }

    /// \brief A seismic file of the project, whose traces are the trace table's rows from firstRow on
    public static class DataEntry
    {
        public com.SoldeBex.Seismic.Segy.Segy dataset;
        /**
         * The trace-table row of this file's first trace; trace i of the file is row firstRow + i.
         */
        public long firstRow = 0;

        public DataEntry(com.SoldeBex.Seismic.Segy.Segy dataset, long firstRow)
        {
            this.dataset = dataset;
            this.firstRow = firstRow;
        }
    }

    /// The project's seismic files, in the order of their rows in the trace table (used by the sorts)
    protected java.util.ArrayList<DataEntry> dataEntries = new java.util.ArrayList<>();

    /**
     * The list itself is returned, so callers add entries to it directly. readEnsemble's search
     * needs the entries in increasing firstRow.
     */
    public java.util.ArrayList<DataEntry> dataEntries()
    {
        return dataEntries;
    }

    /// \brief Read rows of the trace table into the ensemble, one trace a row, each column a header entry; with data,
    /// each trace's samples from the seismic file that holds its row (used by the sorts)
    public void readEnsemble(com.SoldeBex.Ensemble.Ensemble ensemble, long firstRow, int count, boolean withData) throws Exception
    {
        com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper table = new com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper(projectPath());
        ensemble.clearTraces(false);
        java.util.ArrayList<String> names = table.columns();
        // Each trace-table column gets a Double header entry. entries[c] holds the dictionary
        // index for column c, which can differ from c when the ensemble already had entries.
        int[] entries = new int[names.size()];
        for (int c = 0; c < names.size(); c++)
            entries[c] = ensemble.dictionary().addEntry(table.columnGroup(c), names.get(c), com.SoldeBex.Data.DataType.Double);
        // The range is clipped to the table's end, so a count past the end reads fewer traces and
        // a firstRow beyond the end reads none.
        long lastRow = Math.min(table.rowCount(), firstRow + count);
        for (long row = firstRow; row < lastRow; row++)
        {
            com.SoldeBex.Ensemble.EnsembleTrace trace = ensemble.addTrace();
            // The header is sized to the whole dictionary, so putDouble at any entry index below
            // fits.
            trace.header().resize(ensemble.dictionary().entryCount());
            for (int c = 0; c < entries.length; c++)
                trace.header().putDouble(entries[c], table.getDouble(row, c));
            if (!withData)
                continue;
            // Entries are scanned from last to first, and the first one starting at or before the
            // row is taken; with entries in order this is the file whose block holds the row.
            // Example: entries starting at rows 0 and 500, row 620 takes the second entry and
            // reads its trace 120.
            for (int e = dataEntries.size() - 1; e >= 0; e--)
            {
                DataEntry entry = dataEntries.get(e);
                if (row < entry.firstRow)
                    continue;
                // If the row lies past that file's last trace, no samples are read. The break
                // below ends the search either way, so an earlier file is not tried.
                if (row - entry.firstRow < entry.dataset.traceCount())
                {
                    com.SoldeBex.Ensemble.Ensemble one = new com.SoldeBex.Ensemble.Ensemble();
                    // One trace is read into a scratch ensemble, and then its samples and sample
                    // interval are copied into the target trace.
                    entry.dataset.populateEnsemble(one, row - entry.firstRow, 1, false, true);
                    float[] samples = new float[one.trace(0).data().length()];
                    one.trace(0).data().copyToArray(samples);
                    trace.data().insertArray(samples, samples.length);
                    trace.data().setSampleInterval(one.trace(0).data().getSampleInterval());
                }
                break;
            }
        }
    }

    /// The gathers that the CMP sort builds, written to the project's folder (used by the sorts)
    protected com.SoldeBex.Data.Seismic.SparseCmpGatherManager gatherManager = null;

    public com.SoldeBex.Data.Seismic.SparseCmpGatherManager getGatherManager() throws Exception
    {
        // Built on the project folder at first use; refresh sets it back to null so the next call
        // builds it again.
        if (gatherManager == null)
            gatherManager = new com.SoldeBex.Data.Seismic.SparseCmpGatherManager(projectPath());
        return gatherManager;
    }

    /// Depth of the updates under way: beginUpdate and endUpdate bracket a change of the project's data (used by the sorts)
    protected int updateDepth = 0;

    public void beginUpdate()
    {
        updateDepth++;
    }

    public void endUpdate()
    {
        // Clamped at zero, so an extra endUpdate cannot push the depth below zero.
        updateDepth = Math.max(0, updateDepth - 1);
    }

    /// \brief Run an action on the project as the program runs its actions: in a batch of its own, under a progress dialog
    public void execute(com.BrasaLin.Action.ActionBase action)
    {
        // Each call makes a new batch, separate from the actionBatch field.
        com.BrasaLin.Action.ActionBatch batch = new com.BrasaLin.Action.ActionBatch();
        batch.execute(action);
    }

    /// \brief Read into the ensemble, cleared first, the rows of the trace table whose value in the column lies from
    /// first to last, one trace a row, headers only (used by the exports)
    public void populateEnsemble(com.SoldeBex.Ensemble.Ensemble ensemble, String column, int first, int last) throws Exception
    {
        // The int bounds are widened to double, and both ends are included.
        readRowsInRange(ensemble, column, first, last, false);
    }

    /// The trace-table column that holds each trace's shot number (used by the exports): the import names it with
    /// its hidden texts, so it is null here and a shot reads no traces
    protected String shotColumn = null;

    /// \brief Read into the ensemble, cleared first, the traces of the shot of that number; with data, their samples
    public void ensemble_Shot(com.SoldeBex.Ensemble.Ensemble ensemble, int shotNumber, boolean withData) throws Exception
    {
        // The shot number is given as both bounds, so only rows whose value equals it exactly are
        // taken.
        readRowsInRange(ensemble, shotColumn, shotNumber, shotNumber, withData);
    }

    /// \brief Read the rows whose value in the column lies from first to last, as readEnsemble reads a row each
    protected void readRowsInRange(com.SoldeBex.Ensemble.Ensemble ensemble, String column, double first, double last, boolean withData) throws Exception
    {
        com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper table = new com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper(projectPath());
        ensemble.clearTraces(false);
        // A column not found in the table leaves the ensemble empty, since it has already been
        // cleared.
        int key = table.column_indexOfColumn(column);
        if (key < 0)
            return;
        com.SoldeBex.Ensemble.Ensemble row = new com.SoldeBex.Ensemble.Ensemble();
        // Every row of the table is tested. Each matching row is read through readEnsemble, which
        // builds its own table wrapper, into a one-trace scratch ensemble.
        for (long r = 0; r < table.rowCount(); r++)
        {
            double value = table.getDouble(r, key);
            if (value < first || value > last)
                continue;
            readEnsemble(row, r, 1, withData);
            com.SoldeBex.Ensemble.EnsembleTrace source = row.trace(0);
            com.SoldeBex.Ensemble.EnsembleTrace trace = ensemble.addTrace();
            trace.header().resize(row.dictionary().entryCount());
            for (int e = 0; e < row.dictionary().entryCount(); e++)
            {
                // The target dictionary may already hold entries from earlier rows in another
                // layout. So each source entry is added by group, name and type, the returned
                // index is used, and the header is resized to reach it.
                int entry = ensemble.dictionary().addEntry(row.dictionary().entryGroup(e), row.dictionary().entryName(e), row.dictionary().entryType(e));
                trace.header().resize(Math.max(trace.header().size(), entry + 1));
                trace.header().putDouble(entry, source.header().getDouble(e));
            }
            // Samples are copied only when the row was read with data.
            if (source.hasData())
            {
                float[] samples = new float[source.data().length()];
                source.data().copyToArray(samples);
                trace.data().insertArray(samples, samples.length);
                trace.data().setSampleInterval(source.data().getSampleInterval());
            }
        }
    }

    /// The project's settings, kept while it is open (used by the exports)
    protected com.SoldeBex.Data.ParameterTree parameters = new com.SoldeBex.Data.ParameterTree();

    public com.SoldeBex.Data.ParameterTree getParameters()
    {
        return parameters;
    }

    /// \brief The open project's record: whether it changed, its history file and its tuning settings (used by the delay-time actions)
    public class Project
    {
        /// The project's history, a text file in its folder
        public static final String HISTORY_FILE = "history.txt";

        /**
         * Only set to true in this class; the session's setModified(boolean) is the one path that
         * can set it back to false.
         */
        public boolean modified = false;
        protected Tuning tuning = new Tuning();

        public void setModified()
        {
            modified = true;
        }

        /// The history that lines are added to until saved, and its file; kept so that lines added in turns reach one save
        protected com.SoldeBex.Data.History history = null;
        protected String historyPath = null;

        public com.SoldeBex.Data.History history() throws Exception
        {
            String path = projectPath() + HISTORY_FILE;
            // The history object is reused while the project path stays the same, so edits added
            // in separate calls build up in one object before a save. A project switch gives a new
            // object on the new file.
            if (history == null || !path.equals(historyPath))
            {
                history = new com.SoldeBex.Data.History(path);
                historyPath = path;
            }
            return history;
        }

        public Tuning tuning()
        {
            return tuning;
        }
    }

    /// \brief The project's tuning settings
    public static class Tuning
    {
        protected com.SoldeBex.Data.ParameterTree parameters = new com.SoldeBex.Data.ParameterTree();

        public com.SoldeBex.Data.ParameterTree parameters()
        {
            return parameters;
        }
    }

    /**
     * Project is an inner class, so this instance reaches the session's projectPath for its
     * history file.
     */
    protected Project project = new Project();

    public Project project()
    {
        return project;
    }

    /// Where the project's seismic data are kept; none until set (used by the SEG-Y import)
    public String dataPath = null;

    /// \brief Mark the project as changed or saved (used by the SEG-Y import)
    public void setModified(boolean modified)
    {
        project.modified = modified;
    }

    /// The project's binning grid, null until one is set, and its parameters: rotation (degrees), bin spacing and origin
    /// (used by the SEG-Y import); the spacing starts at the 25 m bins the imports use
    protected com.BrasaLin.Math.RotatedGrid grid = null;
    /**
     * Read by getCmpGeometry while no grid is set, and written by computeGridParameters. setGrid
     * uses only gridSpacing from these fields and takes the origin from the grid itself.
     */
    public double gridRotation = 0.0;
    public double gridSpacing = com.SoldeBex.Shared.Pecos.DEFAULT_GRID_SIZE;
    public double gridOriginX = 0.0;
    public double gridOriginY = 0.0;

    /// \return true while the project has no binning grid
    public boolean gridRequired()
    {
        return grid == null;
    }

    /// \return the traces' midpoints {x, y}, halfway between source and receiver; none while a coordinate column is missing
    protected double[][] midpoints() throws Exception
    {
        com.SoldeBex.Data.TraceTable.Huge.ITraceTable table = traceTable();
        String source = com.SoldeBex.Ensemble.Tools_Ensemble.GROUP_SOURCE;
        String receiver = com.SoldeBex.Ensemble.Tools_Ensemble.GROUP_RECEIVER;
        String x = com.SoldeBex.Ensemble.Tools_Ensemble.NAME_X;
        String y = com.SoldeBex.Ensemble.Tools_Ensemble.NAME_Y;
        // Source and receiver X and Y are found by group and name. If any one is missing, no
        // points are returned, and callers treat that as no traces.
        int sx = table.column_indexOfColumn(source, x), sy = table.column_indexOfColumn(source, y);
        int rx = table.column_indexOfColumn(receiver, x), ry = table.column_indexOfColumn(receiver, y);
        if (sx < 0 || sy < 0 || rx < 0 || ry < 0)
            return new double[0][];
        // rowCount is cast to int, so the table must hold fewer than 2^31 rows. Point r belongs to
        // row r, which readRowsAtMidpoints relies on. Example: source (100, 200) and receiver
        // (300, 260) give midpoint (200, 230).
        double[][] points = new double[(int) table.rowCount()][];
        for (int r = 0; r < points.length; r++)
            points[r] = new double[] { 0.5 * (table.getDouble(r, sx) + table.getDouble(r, rx)), 0.5 * (table.getDouble(r, sy) + table.getDouble(r, ry)) };
        return points;
    }

    /// \brief Lay the grid over the traces' midpoints: its origin at their lowest x and y, not rotated, the spacing kept
    public void computeGridParameters() throws Exception
    {
        double[][] points = midpoints();
        // With no traces, every grid parameter keeps its old value. Otherwise only the origin and
        // rotation are set, and gridSpacing is left as it is.
        if (points.length < 1)
            return;
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
        for (double[] point : points)
        {
            minX = Math.min(minX, point[0]);
            minY = Math.min(minY, point[1]);
        }
        gridRotation = 0.0;
        gridOriginX = minX;
        gridOriginY = minY;
    }

    /// \brief Take the grid as the project's: the map position's bins follow its origin and spacing
    public void setGrid(com.BrasaLin.Math.RotatedGrid grid)
    {
        // The position takes the grid's origin, but its bin size in both directions comes from
        // gridSpacing.
        this.grid = grid;
        position.originX = grid.getOriginX();
        position.originY = grid.getOriginY();
        position.setBinSize(gridSpacing, gridSpacing);
    }

    /// \return the project's CMP geometry (used by the rebin panel): its binning grid, or, while it has none, a grid
    /// laid out from the grid parameters
    public com.BrasaLin.Math.CmpGeometry getCmpGeometry()
    {
        if (grid != null)
            return grid;
        // A new layout is built from the parameters on every call, with the rotation converted
        // from degrees to radians. Changes made to it are lost unless it is passed back through
        // setCmpGeometry.
        com.BrasaLin.Math.RotatedGrid layout = new com.BrasaLin.Math.RotatedGrid();
        layout.setSpacing(gridSpacing);
        layout.setRotation(Math.toRadians(gridRotation));
        layout.setOrigin(gridOriginX, gridOriginY);
        return layout;
    }

    /// \brief Take the CMP geometry as the project's binning grid
    public void setCmpGeometry(com.BrasaLin.Math.CmpGeometry geometry)
    {
        // Any other CmpGeometry type is ignored, and the grid stays as it was.
        if (geometry instanceof com.BrasaLin.Math.RotatedGrid)
            setGrid((com.BrasaLin.Math.RotatedGrid) geometry);
    }

    /// \return true when the project bins its traces along its CMP geometry
    public boolean usesCmpGeometry()
    {
        return grid != null;
    }

    /// \return true when the project bins its traces on a map of inlines and crosslines: when it has no CMP geometry
    public boolean hasBasemap()
    {
        // Always the opposite of usesCmpGeometry, so exactly one of the two holds.
        return !usesCmpGeometry();
    }

    /// \return the project's bin grid: the grid that the map position is taken on
    public com.SoldeBex.Math.Grid3D_Conversion getGridConversion()
    {
        // Returns the same object as position(), not a copy, so changing it moves the session's
        // position.
        return position;
    }

    /// The bins of the project's grid that its traces fall in, and the rows of its shots and receivers by number
    protected com.BrasaLin.Math.SurveyGrid surveyGrid = null;
    protected com.SoldeBex.Map.HashMap_Integer shotIndexMap = null;
    protected com.SoldeBex.Map.HashMap_Integer receiverIndexMap = null;

    /// \brief Ready the project for binning: the shot and receiver rows are looked up anew
    public void prepareRebin()
    {
        shotIndexMap = null;
        receiverIndexMap = null;
    }

    /// \return the row of each shot of the shot table by its number, the table's first column
    public com.SoldeBex.Map.HashMap_Integer getShotIndexMap() throws Exception
    {
        // Built on first use from the shot table's current rows; prepareRebin sets it back to null
        // so it is built again.
        if (shotIndexMap == null)
            shotIndexMap = indexMap(shotTable());
        return shotIndexMap;
    }

    /// \return the row of each receiver of the receiver table by its number, the table's first column
    public com.SoldeBex.Map.HashMap_Integer getReceiverIndexMap() throws Exception
    {
        if (receiverIndexMap == null)
            receiverIndexMap = indexMap(receiverTable());
        return receiverIndexMap;
    }

    protected static com.SoldeBex.Map.HashMap_Integer indexMap(com.SoldeBex.Data.Table_Abstract table) throws Exception
    {
        com.SoldeBex.Map.HashMap_Integer map = new com.SoldeBex.Map.HashMap_Integer();
        // A table with no columns gives an empty map. Otherwise each row is mapped by the integer
        // in its first column.
        if (table.column_count() > 0)
            for (int row = 0; row < table.row_count(); row++)
                map.put(table.getInt(row, 0), row);
        return map;
    }

    /// \brief Lay the survey grid over the bins of the project's grid that the traces' midpoints fall in
    public void updateSurveyGrid() throws Exception
    {
        double[][] points = midpoints();
        // A clone converts each midpoint, so the session's own position is not moved.
        com.SoldeBex.Math.Grid3D_Conversion bins = position.clone();
        if (points.length < 1)
        {
            surveyGrid = new com.BrasaLin.Math.SurveyGrid(bins);
            return;
        }
        int minP = Integer.MAX_VALUE, maxP = Integer.MIN_VALUE, minQ = Integer.MAX_VALUE, maxQ = Integer.MIN_VALUE;
        for (double[] point : points)
        {
            bins.setWorldLocation(point[0], point[1]);
            minP = Math.min(minP, bins.inline);
            maxP = Math.max(maxP, bins.inline);
            minQ = Math.min(minQ, bins.crossline);
            maxQ = Math.max(maxQ, bins.crossline);
        }
        // The grid covers the range of inline and crossline numbers the midpoints reach. Example:
        // inlines 10 to 14 and crossline 3 only give a start of (10, 3) and a size of 5 by 1.
        surveyGrid = new com.BrasaLin.Math.SurveyGrid(bins, minP, minQ, maxP - minP + 1, maxQ - minQ + 1);
    }

    /// \return the survey grid that updateSurveyGrid laid; one of no bins before
    public com.BrasaLin.Math.SurveyGrid getSurveyGrid()
    {
        // Before any updateSurveyGrid, a grid with only the position's layout is made and kept, so
        // later calls return the same object until updateSurveyGrid replaces it.
        if (surveyGrid == null)
            surveyGrid = new com.BrasaLin.Math.SurveyGrid(position.clone());
        return surveyGrid;
    }

    /// The file in the project's folder that its settings are saved to
    public static final String PARAMETERS_FILE = "project.par";

    /// \brief Save the project's settings (getParameters) to its folder
    public void saveParameters() throws Exception
    {
        // Written to the same file that setProjectPath reads, so saved settings come back when the
        // project is opened again.
        parameters.save(projectPath() + PARAMETERS_FILE);
    }

    /// The travel-time model of the project's VNS tomography (used by the VNS export); it has no nodes until one is made
    protected com.BrasaLin.Refraction.Tomography.VNS.TravelTimeCalculator calculator = new com.BrasaLin.Refraction.Tomography.VNS.TravelTimeCalculator();

    public com.BrasaLin.Refraction.Tomography.VNS.TravelTimeCalculator getCalculator()
    {
        return calculator;
    }

    /// \return true for a 3D survey: a project whose traces are taken bin by bin, on inlines and crosslines
    public boolean isThreeDimensional()
    {
        // Reads the flag set by setInlineMode; it starts false, meaning 2D.
        return inlineMode;
    }

    /// The size of the model line that AddTraceTableAction lays out: its sources, its length and the receivers (offsets) that record each source
    public double modelSources = 0.0, modelLength = 0.0, modelOffsets = 0.0;

    /**
     * Only the three values are stored; nothing else in the session changes.
     */
    public void setModelSize(double sources, double length, double offsets)
    {
        modelSources = sources;
        modelLength = length;
        modelOffsets = offsets;
    }

    /// \brief Drop the picks that the views hold: the session is brought up to date with its files and the views are told
    public void resetPicks() throws Exception
    {
        // refresh runs first, so views reacting to PicksChanged find the gathers and index maps
        // already dropped.
        refresh();
        com.SoldeBex.Shared.Messenger.broadcast(com.SoldeBex.Shared.Messenger.Message.PicksChanged, this, null);
    }

    /// How the delay times are taken, and the range of the delay-time analysis (the dialog's 1 to 11, 4 at first)
    protected com.BrasaLin.Refraction.DelayTime.DelayTimeMethod.Option delayTimeMethod = com.BrasaLin.Refraction.DelayTime.DelayTimeMethod.Option.SoftwareDeterminesBest;
    /**
     * Only stored and returned; the session itself does not check that the range stays within the
     * dialog's limits.
     */
    protected int range = 4;

    public com.BrasaLin.Refraction.DelayTime.DelayTimeMethod.Option getDelayTimeMethod()
    {
        return delayTimeMethod;
    }

    public void setDelayTimeMethod(com.BrasaLin.Refraction.DelayTime.DelayTimeMethod.Option method)
    {
        delayTimeMethod = method;
    }

    public int getRange()
    {
        return range;
    }

    public void setRange(int range)
    {
        this.range = range;
    }

    // Members that the picking dialogs call

    /// \return the project's history, where the tools log what they did
    public com.SoldeBex.Data.History getHistory() throws Exception
    {
        // Goes through the Project object, so it gets the history already held for the current
        // folder, with any lines not yet saved.
        return project().history();
    }

    /// \brief Run the noise QC over the project's traces with the settings of the QC dialog
    public void runQc(com.BrasaLin.Action.QC.QcParameters qcParameters)
    {
        // Runs in a new batch through execute, not through the session's actionBatch.
        execute(new com.BrasaLin.Action.QC.QualityControlAction(qcParameters));
    }

    /// \brief Make room for a further trace-table column: the table is read from its file block by block
    /// (ITraceTable.needToExpandTableMemory), so there is no memory to grow
    public void expandTraceTableMemory()
    {
    }

    // Members that the picking settings widgets call

    // Members that the map view (PickingWidget) calls

    /// \brief The selection polygon was drawn anew or dropped: the project has changed
    public void polygonModified()
    {
        setModified(true);
    }

    /// \brief Ready an ensemble gathered on the map (a sparse CMP gather) for the gather views: with computeOffsets each
    /// trace's offset and azimuth are computed from its source and receiver locations; with removeKilled killed traces go
    public void loadEnsembleTraces(com.SoldeBex.Ensemble.Ensemble ensemble, boolean computeOffsets, boolean removeKilled) throws Exception
    {
        // Offsets and azimuths are computed on every trace before any killed trace is removed.
        if (computeOffsets)
            com.SoldeBex.Ensemble.Tools_Ensemble.computeAzimuthAndOffset(ensemble);
        if (removeKilled)
            ensemble.removeKilledTraces();
    }

    /// \brief Read the picks that the ensemble's pick plot asks for (its required picks, trace-table columns of those
    /// names) into its traces' Trace headers, from the rows of the same source and receiver; a missing column is left out
    public void loadEnsemblePicks(com.SoldeBex.Ensemble.Ensemble ensemble) throws Exception
    {
        com.SoldeBex.Data.TraceTable.Huge.ITraceTable table = traceTable();
        // findRows gives one row per trace, so rows[t] belongs to trace t. A negative row means no
        // match, and that trace gets no pick value written.
        long[] rows = table.findRows(ensemble);
        for (String pick : ensemble.pickPlotData().requiredPicks)
        {
            int column = table.column_indexOfColumn(pick);
            if (column < 0)
                continue;
            // The entry goes in the Trace group under the pick's own name, so the gather views
            // find it by that name.
            int entry = ensemble.dictionary().addEntry(com.SoldeBex.Ensemble.Tools_Ensemble.GROUP_TRACE, pick, com.SoldeBex.Data.DataType.Double);
            for (int t = 0; t < rows.length; t++)
                if (rows[t] >= 0)
                    ensemble.trace(t).header().putDouble(entry, table.getDouble(rows[t], column));
        }
    }

    // Members that the gather view (RefractionPanel) and the static tools call

    /// \brief Read into the ensemble, cleared first, the traces whose midpoints fall in the bins within halfWidth
    /// inlines and crosslines of the bin (inline, crossline) of the project's grid; with data, their samples
    public void ensemble_Bin3D(com.SoldeBex.Ensemble.Ensemble ensemble, int inline, int crossline, int halfWidth, boolean withData) throws Exception
    {
        // A clone of the position converts each midpoint, leaving the session's position alone. A
        // trace is kept when both its inline and crossline lie within halfWidth. Example: bin
        // (100, 50) with halfWidth 1 takes inlines 99 to 101 and crosslines 49 to 51, nine bins.
        com.SoldeBex.Math.Grid3D_Conversion bins = position.clone();
        readRowsAtMidpoints(ensemble, withData, (x, y) -> {
            bins.setWorldLocation(x, y);
            return Math.abs(bins.inline - inline) <= halfWidth && Math.abs(bins.crossline - crossline) <= halfWidth;
        });
    }

    /// \brief Read into the ensemble, cleared first, the traces whose midpoints lie nearest the CMP nodes within
    /// halfWidth nodes of the node of that index on the project's CMP line; with data, their samples
    public void ensemble_Bin2D(com.SoldeBex.Ensemble.Ensemble ensemble, int index, int halfWidth, boolean withData) throws Exception
    {
        com.BrasaLin.Math.CmpGeometry geometry = getCmpGeometry();
        // getCmpGeometry is called once, so with no grid set the same layout built from the
        // parameters tests every midpoint. Example: index 20 with halfWidth 2 takes nodes 18 to
        // 22.
        readRowsAtMidpoints(ensemble, withData, (x, y) -> Math.abs(geometry.nearestIndex(x, y) - index) <= halfWidth);
    }

    protected void readRowsAtMidpoints(com.SoldeBex.Ensemble.Ensemble ensemble, boolean withData, java.util.function.BiPredicate<Double, Double> takes) throws Exception
    {
        ensemble.clearTraces(false);
        // Midpoint r is read as trace-table row r. With no coordinate columns there are no points,
        // and the ensemble stays empty.
        double[][] points = midpoints();
        com.SoldeBex.Ensemble.Ensemble row = new com.SoldeBex.Ensemble.Ensemble();
        for (int r = 0; r < points.length; r++)
        {
            if (!takes.test(points[r][0], points[r][1]))
                continue;
            readEnsemble(row, r, 1, withData);
            com.SoldeBex.Ensemble.EnsembleTrace source = row.trace(0);
            com.SoldeBex.Ensemble.EnsembleTrace trace = ensemble.addTrace();
            for (int e = 0; e < row.dictionary().entryCount(); e++)
            {
                int entry = ensemble.dictionary().addEntry(row.dictionary().entryGroup(e), row.dictionary().entryName(e), row.dictionary().entryType(e));
                trace.header().putDouble(entry, source.header().getDouble(e));
            }
            float[] samples = source.data().cloneData();
            trace.data().insertArray(samples, samples.length);
            trace.data().setSampleInterval(source.data().getSampleInterval());
        }
    }

    /// The project's refraction model, by which the travel-time map times the bins
    protected RefractionModel travelTimeModel = new RefractionModel();

    public RefractionModel getTravelTimeModel()
    {
        return travelTimeModel;
    }

    /// \brief Give the shot table a number column of that name holding the value in every row, and the project
    /// database's table of that name the column too; nothing is changed where the column is there
    public void addShotColumn(String name, double value) throws Exception
    {
        addStationColumn(shotTable(), name, value);
    }

    /// \brief Give the receiver table a number column of that name, as addShotColumn the shot table
    public void addReceiverColumn(String name, double value) throws Exception
    {
        addStationColumn(receiverTable(), name, value);
    }

    protected void addStationColumn(com.SoldeBex.Data.Table_Abstract table, String name, double value) throws Exception
    {
        // A column that already exists keeps its values; a new column is filled with the value in
        // every row.
        if (!table.column_exists(name))
            table.column_setToValue(table.column_append(name, com.SoldeBex.Data.DataType.Double), value);
        // The database's tables are matched by name ignoring case, and getDatabase opens the
        // database if needed. The column is added there whenever the table exists, whether or not
        // the memory table already had it.
        if (table.name() != null && getDatabase().getTableNames().stream().anyMatch(table.name()::equalsIgnoreCase))
            getDatabase().addColumn(table.name(), name, com.SoldeBex.Data.DataType.Double);
    }

    // Members that the delay-time solver and the solution import call

    /// \brief The editing engine of the shot and receiver tables: what a tool writes into them is saved to the project
    /// database, logged in the project's history and told to the views
    public class TableEditor
    {
        /// \brief Log an edit, a line of what was changed, in the project's history
        public void recordEdit(String edit) throws Exception
        {
            // The history is saved right after each line is added, so every edit reaches the file
            // on its own.
            com.SoldeBex.Data.History history = getHistory();
            history.addWithTime(edit);
            history.save();
            setModified(true);
        }

        /// \brief Save a column that was changed in a table to the project database's table of its name
        public void columnModified(com.SoldeBex.Data.Table_Abstract table, String column) throws Exception
        {
            // A table with no name is not saved, but the project is still marked modified.
            if (table.name() != null)
                getDatabase().saveColumn(table, column);
            setModified(true);
        }

        /// \brief Tell the views that show the column of the table of that name to show it anew
        public void refreshColumn(String tableName, String column)
        {
            com.SoldeBex.Shared.Messenger.broadcast(com.SoldeBex.Shared.Messenger.Message.ColumnsModified, tableName, column);
        }
    }

    protected TableEditor editor = new TableEditor();

    public TableEditor getEditor()
    {
        return editor;
    }

    /// \brief Tell the views that the picks' delay-time columns changed (a swap of two refractors' columns)
    public void refreshViews()
    {
        com.SoldeBex.Shared.Messenger.broadcast(com.SoldeBex.Shared.Messenger.Message.PicksChanged, this, null);
    }

    /// \brief Take the shot and receiver tables anew after columns were written into them: their rows are looked up
    /// again by number
    public void refreshTables()
    {
        prepareRebin();
    }

    // Members that the delay-model editor calls

    // Members that the delay-time menu, its windows and the wizard pages call

    /// \return the session's settings that the delay-time value pages show: the session itself, through usesPolygons
    public RefractionSession getSettings()
    {
        return this;
    }

    /// \return whether the project's selection polygon is drawn, so that operations can be limited to it
    public boolean usesPolygons()
    {
        return polygon.hasPolygon();
    }

    /// \return the names of the columns of the database's tables, each once, sorted when asked
    public java.util.ArrayList<String> getColumnNames(com.BrasaLin.JDBC.DatabaseConnection database, boolean sorted) throws Exception
    {
        java.util.ArrayList<String> names = new java.util.ArrayList<>();
        // Columns are collected across all tables in table order, and a name already seen with the
        // same case is skipped.
        for (String table : database.getTableNames())
            for (String column : database.getColumnNames(table))
                if (!names.contains(column))
                    names.add(column);
        if (sorted)
            java.util.Collections.sort(names);
        return names;
    }

    /// The refractor layers that a project's tables hold delay times of
    public static final int DELAY_LAYERS = 5;

    /// \return the delay-time columns (of each refractor layer, as Pecos names them) that the database of the session's
    /// project holds, sorted when asked; none for another session's id
    public java.util.ArrayList<String> listDelayNames(String sessionId, boolean sorted) throws Exception
    {
        java.util.ArrayList<String> names = new java.util.ArrayList<>();
        // A null or different session id returns an empty list without opening the database.
        if (sessionId == null || !sessionId.equals(getName()))
            return names;
        // Each column is compared, ignoring case, with the delay-time name of layers 1 to
        // DELAY_LAYERS. The result keeps the order of getColumnNames, which is sorted when asked.
        for (String column : getColumnNames(getDatabase(), sorted))
            for (int band = 1; band <= DELAY_LAYERS; band++)
                if (column.equalsIgnoreCase(com.SoldeBex.Shared.Pecos.getColNameDT(band)) && !names.contains(column))
                    names.add(column);
        return names;
    }

    // Members that the GLI, hybrid and extra menus and their windows call

    /// The GLI models picked on the map, the configurations saved of them, the count the GLI choice dialog sets, and
    /// the sequence of workers the GLI windows run on their ensembles
    protected com.BrasaLin.Refraction.GLI.RefractionModel gliModels = new com.BrasaLin.Refraction.GLI.RefractionModel();
    protected final java.util.ArrayList<com.BrasaLin.Refraction.GLI.GliConfig> gliConfigs = new java.util.ArrayList<>();
    /**
     * Starts at the count that GliConfig gives as its default; setCount replaces it.
     */
    protected int gliCount = com.BrasaLin.Refraction.GLI.GliConfig.getDefaultCount();
    /**
     * Final and shared: the GLI windows add workers to this one object, and process runs it.
     */
    protected final com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence currentSequence =
        new com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence(com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence.SequenceType.Interactive);

    public com.BrasaLin.Refraction.GLI.RefractionModel getModel()
    {
        return gliModels;
    }

    /// \brief Save the GLI models under the configuration's name in the project folder, and list the configuration
    /// (in the place of one of the same name)
    public void addConfig(com.BrasaLin.Refraction.GLI.GliConfig config) throws Exception
    {
        // The models are saved before the list changes, so a failed save leaves the list as it
        // was. A configuration with the same name, ignoring case, is removed, and the new one goes
        // to the end.
        config.save(projectPath(), gliModels);
        gliConfigs.removeIf(c -> c.getName().equalsIgnoreCase(config.getName()));
        gliConfigs.add(config);
    }

    /// \return the names of the GLI configurations saved, in the order saved
    public java.util.ArrayList<String> getStringList()
    {
        java.util.ArrayList<String> names = new java.util.ArrayList<>();
        for (com.BrasaLin.Refraction.GLI.GliConfig config : gliConfigs)
            names.add(config.getName());
        return names;
    }

    public int getCount()
    {
        return gliCount;
    }

    public void setCount(int count)
    {
        gliCount = count;
    }

    public com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence getCurrentSequence()
    {
        return currentSequence;
    }

    /// \brief Take the mute off every trace of the ensemble
    public void removeMutes(com.SoldeBex.Ensemble.Ensemble ensemble)
    {
        // Only the muted flag is cleared; samples and headers are left untouched.
        for (int t = 0; t < ensemble.traceCount(); t++)
            ensemble.trace(t).muted = false;
    }

    // Members that the tomography windows call

    /// The tomography panel's model: the locations picked and the layered models their picks give
    protected com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveModel interactiveModel = new com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveModel();

    public com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveModel getInteractiveModel()
    {
        return interactiveModel;
    }

    // Members that the FWI panel and the wave-equation inverter call

    /// The FWI project open in the FWI panel: none until one is chosen or made
    protected com.BrasaLin.Refraction.FWI.FwiProject currentFwi = null;

    public com.BrasaLin.Refraction.FWI.FwiProject currentFwi()
    {
        return currentFwi;
    }

    public void setCurrentFwi(com.BrasaLin.Refraction.FWI.FwiProject fwi)
    {
        currentFwi = fwi;
    }

    /// \return the tomography model: the velocity model of the open FWI project; none without one
    public com.BrasaLin.Refraction.Tomography.TomographyModel tomography()
    {
        // With no FWI project open, this returns null.
        return currentFwi == null ? null : currentFwi.model;
    }

    // Members that the uphole panels call

    /// The uphole panel's model: its locations and layer
    protected com.BrasaLin.Refraction.Uphole.RefractionModel upholeModel = new com.BrasaLin.Refraction.Uphole.RefractionModel();

    public com.BrasaLin.Refraction.Uphole.RefractionModel getUpholeModel()
    {
        return upholeModel;
    }

    // Members that the project database dialogs call

    /// \brief Close the project's database, keeping its shot and receiver tables; getDatabase opens it again
    public void closeDatabase() throws Exception
    {
        if (database != null)
            database.close();
        database = null;
    }

    /// \brief Switch to the project of that name in the statics projects folder (a saved version of the project):
    /// what the session holds of the one open is let go first
    public void setSubdirectory(String name) throws Exception
    {
        // resetProject runs while the name still names the old project. setProjectPath then
        // switches the name and loads the new settings, and refresh drops the gathers and index
        // maps built for the old one.
        resetProject();
        setProjectPath(name);
        refresh();
    }

    /// \return true when the project's database opens and holds a table of that name
    public boolean hasDatabase(String tableName) throws Exception
    {
        com.BrasaLin.JDBC.DatabaseConnection connection = getDatabase();
        // getDatabase opens the database when none is open, so this can create a connection.
        return connection != null && connection.hasTable(tableName);
    }

    // Members that the database windows call

    /// \brief Read the shot table again from the project's database after the SQL dialog's first statement changed it
    public void refreshAfterFirstStatement() throws Exception
    {
        // rereadTable gets the current table, which is made empty if none exists, and its result
        // replaces the field. refreshTables then drops the index maps, so shot numbers are looked
        // up in the new rows.
        shotTable = rereadTable(shotTable());
        refreshTables();
        com.SoldeBex.Shared.Messenger.broadcast(com.SoldeBex.Shared.Messenger.Message.ColumnsModified, this, null);
    }

    /// \brief Read the receiver table again from the project's database after the SQL dialog's second statement changed it
    public void refreshAfterSecondStatement() throws Exception
    {
        receiverTable = rereadTable(receiverTable());
        refreshTables();
        com.SoldeBex.Shared.Messenger.broadcast(com.SoldeBex.Shared.Messenger.Message.ColumnsModified, this, null);
    }

    /// \return the rows of the database table of the table's name, or the table itself when the database has none
    protected com.SoldeBex.Data.Table_Abstract rereadTable(com.SoldeBex.Data.Table_Abstract table) throws Exception
    {
        String tableName = table.name();
        // A table with no name, or one the database lacks, is returned unchanged.
        if (tableName == null || tableName.isEmpty() || !getDatabase().hasTable(tableName))
            return table;
        // The name goes inside double quotes with any inner double quote doubled, the SQL way to
        // quote an identifier, so a name with spaces or quotes stays one identifier.
        return getDatabase().queryTable(tableName, "SELECT * FROM \"" + tableName.replace("\"", "\"\"") + "\"", com.SoldeBex.Shared.Pecos.ALL_ROWS);
    }

    // Members that the geometry manager and the SEG-Y tools call

    // Members that the stack windows call

    /// \return the folder of the project's 2D stack lines (the project's folder) and their numbering
    public com.BrasaLin.Stack.StackProject getStackProject() throws Exception
    {
        return new com.BrasaLin.Stack.StackProject(projectPath());
    }

    /// \return the samples per trace of the project's seismic files: the most any of them holds; 0 with none
    public int getSampleCount()
    {
        int count = 0;
        // The largest samples-per-trace across the files is taken, so files of different lengths
        // give the longest.
        for (DataEntry entry : dataEntries)
            count = Math.max(count, entry.dataset.samplesPerTrace());
        return count;
    }

    /// \brief Run the current processing sequence on the ensemble, its output put back into the ensemble;
    /// with refresh the views are redrawn after, with markModified the project is marked modified
    public void process(com.SoldeBex.Ensemble.Ensemble ensemble, boolean refresh, boolean markModified) throws Exception
    {
        // The sequence may return the same ensemble, a new one, or null. Only a different,
        // non-null result is copied back, so the caller always keeps its own object.
        com.SoldeBex.Ensemble.Ensemble output = currentSequence.work(ensemble);
        if (output != null && output != ensemble)
            output.copyToOtherEnsemble(ensemble);
        if (refresh)
            refreshViews();
        if (markModified)
            setModified(true);
    }

    /// Set while a run that must not be interrupted (a 2D stack line's build) reads the project's traces
    protected boolean busy = false;

    public boolean isBusy()
    {
        return busy;
    }

    public void setBusy(boolean busy)
    {
        this.busy = busy;
    }

    /// \return an empty grid of the survey grid's bin layout and range
    public com.BrasaLin.Math.SurveyGrid createGrid()
    {
        // The survey grid is copied and then cleared, giving the same layout and range with no
        // content. getSurveyGrid makes the survey grid first if none exists.
        com.BrasaLin.Math.SurveyGrid grid = getSurveyGrid().copy();
        grid.clear();
        return grid;
    }

    // Members that the volume windows call

    // Members that the LWRS, shear, converted-wave and synthetic windows call

    // Members that the Echos comparison wizard calls

    // Members that the main-window menus and the project class call
    /// The debug menu's session toggle: a switch of the code's own, false until toggled
    public boolean toggleEnabled = false;
}
