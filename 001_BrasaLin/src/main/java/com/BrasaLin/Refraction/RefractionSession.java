package com.BrasaLin.Refraction;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Action.ActionBatch;

/// \brief The refraction-statics project that the program has open, and the actions queued for it
/// The static counter and status are the code's own switches: they hold what is set and start at 0.
public class RefractionSession
{
    protected static RefractionSession instance;
    protected static int counter = 0;
    protected static int status = 0;

    protected String name = "";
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

    /// \brief Open the project of this name in the statics projects folder
    public void setProjectPath(String projectName)
    {
        name = projectName;
    }

    /// \return the folder that holds the statics projects
    public String getRootPath()
    {
        return SharedApplicationData.staticsProjectPath();
    }

    /// \return the project's folder, ending with the separator
    public String projectPath() throws Exception
    {
        return com.SoldeBex.Tools.Tools_FileSystem.confirmSubDirectoryExists(getRootPath(), name);
    }

    /// \brief Bring the session up to date before a view uses it; it caches nothing of its project yet, so nothing is reloaded
    public void refresh()
    {
    }

    /// \brief Make sure the session is there before its project's data is read (static callers: update, prepare)
    public static void ensureLoaded()
    {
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
        return name != null && name.length() > 0;
    }

    /// \return the project's subfolder of that name, made when missing
    public String path(String subfolder) throws Exception
    {
        return com.SoldeBex.Tools.Tools_FileSystem.confirmSubDirectoryExists(projectPath(), subfolder);
    }

    /// The project's delay-time model (layers), GLI inversion of station delays, and the hybrid statics built on it
    protected com.BrasaLin.Refraction.DelayTime.DelayTimeModel delayTimeModel = new com.BrasaLin.Refraction.DelayTime.DelayTimeModel();
    protected com.BrasaLin.Refraction.GLI.GliModel gliModel = new com.BrasaLin.Refraction.GLI.GliModel();
    protected com.BrasaLin.Refraction.HybridGLI.HybridModel hybridModel = new com.BrasaLin.Refraction.HybridGLI.HybridModel(gliModel, delayTimeModel);

    /// \return the session's delay-time model
    public static com.BrasaLin.Refraction.DelayTime.DelayTimeModel getDelayTimeModel()
    {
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

    public boolean isInlineMode()
    {
        return inlineMode;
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

    public EnsembleEvaluator getEvaluator()
    {
        return evaluator;
    }
}
