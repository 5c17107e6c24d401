/*
 * Static helpers that views and workers call to reach the open project through RefractionSession's
 * single instance. They cover table and column names read from the project's databases, value
 * ranges of trace-table header columns, grid files and the bin grid in the project folder, and
 * named map layers from LayerCatalog. They also hold small checks and clamps on value arrays and
 * names. Nothing is cached: each call reads the session afresh. Paths are built by appending a
 * file name to projectPath(), so they land inside the folder only when that path ends with a
 * separator.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.Table_Abstract;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/// \brief Project-wide services of the refraction session that views and workers call without holding the project:
/// here, the column names of the project's tables.
public class FlowControl
{
    /// H2 ends the names of its database files with this
    protected static final String DATABASE_FILE_END = ".mv.db";

    /// \return the names of the columns of the open project's table of that name, as its databases hold it, sorted;
    /// none when no project is open or none of its databases holds the table
    public static ArrayList<String> getColumnNames(String tableName) throws Exception
    {
        ArrayList<String> names = new ArrayList<>();
        RefractionSession session = RefractionSession.getInstance();
        // With no table name or no open project (session name null or empty) the empty list comes
        // back before any file is touched.
        if (tableName == null || session.getName() == null || session.getName().isEmpty())
            return names;
        // Every H2 file at any depth under the project folder is opened in turn, and the columns
        // of matching tables in all of them are merged into one list.
        for (File file : databaseFiles(new File(session.projectPath()), new ArrayList<>()))
        {
            DatabaseConnection database = JdbcHelper.openDefaultDatabase(false, file.getPath());
            // A file that cannot be opened is skipped, so one unreadable database does not stop
            // the listing.
            if (database == null)
                continue;
            try
            {
                for (String table : database.getTableNames())
                {
                    // Names match with case ignored, so asking for "shots" also finds a table
                    // "SHOTS".
                    if (!table.equalsIgnoreCase(tableName))
                        continue;
                    // Double quotes in the table name are doubled inside the quoted identifier, so
                    // a name holding a quote stays one identifier; the query is used here only for
                    // the column names of its result.
                    Table_Abstract columns = database.queryTable(table, "SELECT * FROM \"" + table.replace("\"", "\"\"") + "\"", 1);
                    // A column already found in an earlier database is not added again; contains
                    // scans the list, so the cost grows with the square of the column count.
                    for (int c = 0; c < columns.column_count(); c++)
                        if (!names.contains(columns.column_name(c)))
                            names.add(columns.column_name(c));
                }
            }
            finally
            {
                // The finally closes each database even when reading it throws; the exception
                // still reaches the caller.
                database.close();
            }
        }
        // Natural String order puts capitals first, so "Z" sorts before "a".
        Collections.sort(names);
        return names;
    }

    /// \brief Check that every value lies within min..max
    /// \throws IllegalArgumentException naming the first value outside
    public static void checkRange(double[] values, double min, double max)
    {
        // The test is negated so that NaN, which fails every comparison, also throws; positions
        // count from 1, e.g. {0, 5} against 0..4 reports "value 2 (5.0) outside 0.0 .. 4.0". An
        // empty array passes.
        for (int i = 0; i < values.length; i++)
            if (!(values[i] >= min && values[i] <= max))
                throw new IllegalArgumentException("value " + (i + 1) + " (" + values[i] + ") outside " + min + " .. " + max);
    }

    /// \return the database files in the folder and its subfolders, added to files
    protected static ArrayList<File> databaseFiles(File folder, ArrayList<File> files)
    {
        File[] entries = folder.listFiles();
        // listFiles gives null for a folder that is missing, is not a directory or cannot be read;
        // then the list comes back unchanged.
        if (entries == null)
            return files;
        for (File entry : entries)
        {
            // Subfolders add to the same list that is passed down, so one list collects the whole
            // tree; the order follows listFiles, which is not sorted.
            if (entry.isDirectory())
                databaseFiles(entry, files);
            else if (entry.getName().endsWith(DATABASE_FILE_END))
                files.add(entry);
        }
        return files;
    }

    /// \return the names of the columns of the open project's trace table, sorted, each once
    public static ArrayList<String> allColumnNames() throws Exception
    {
        ArrayList<String> names = new ArrayList<>();
        // Null names are dropped, and a name that appears more than once is kept once.
        for (String name : RefractionSession.getInstance().traceTable().columns())
            if (name != null && !names.contains(name))
                names.add(name);
        Collections.sort(names);
        return names;
    }

    /// \return the range of the values of a header column over the project's traces: the sources' column of that
    /// name when sources is set, the receivers' when receivers is
    /// \throws Exception when the trace table has none of the columns asked for
    public static com.SoldeBex.Shared.Range_Double rangeFor(String name, boolean sources, boolean receivers) throws Exception
    {
        com.SoldeBex.Data.TraceTable.Huge.ITraceTable table = RefractionSession.getInstance().traceTable();
        ArrayList<Integer> columns = new ArrayList<>();
        // A negative index means that group has no such column; a side that lacks it is skipped
        // silently as long as the other side has it.
        if (sources && table.column_indexOfColumn(com.SoldeBex.Ensemble.Tools_Ensemble.GROUP_SOURCE, name) >= 0)
            columns.add(table.column_indexOfColumn(com.SoldeBex.Ensemble.Tools_Ensemble.GROUP_SOURCE, name));
        if (receivers && table.column_indexOfColumn(com.SoldeBex.Ensemble.Tools_Ensemble.GROUP_RECEIVER, name) >= 0)
            columns.add(table.column_indexOfColumn(com.SoldeBex.Ensemble.Tools_Ensemble.GROUP_RECEIVER, name));
        // This also throws when neither sources nor receivers is set.
        if (columns.isEmpty())
            throw new Exception("The trace table has no column " + name);
        com.SoldeBex.Shared.Range_Double range = new com.SoldeBex.Shared.Range_Double();
        // The start values are inverted so that the first value read replaces both bounds.
        range.rangeMin = Double.MAX_VALUE;
        range.rangeMax = -Double.MAX_VALUE;
        for (long row = 0; row < table.rowCount(); row++)
        {
            // Source and receiver values are pooled into one range, e.g. sources 10..20 and
            // receivers 5..15 give 5..20.
            for (int column : columns)
            {
                double value = table.getDouble(row, column);
                range.rangeMin = Math.min(range.rangeMin, value);
                range.rangeMax = Math.max(range.rangeMax, value);
            }
        }
        // With no rows the inverted start values would remain, so both bounds are set to 0.
        if (table.rowCount() == 0)
        {
            range.rangeMin = 0.0;
            range.rangeMax = 0.0;
        }
        return range;
    }

    /// \brief Ready a table read from a query to be written as a database table of its own (used by the geometry
    /// export): the columns it set aside in unused storage are let go, so that only its own columns are written
    public static void prepareTable(Table_Abstract table)
    {
        table.deleteColumnsInUnusedStorage();
    }

    /// The project's grids are files of this ending in its folder, named as the grid (used by the delay-time actions)
    public static final String GRID_FILE_END = ".grid";

    /// \return the file that holds the open project's grid of that name
    public static String gridPath(String name) throws Exception
    {
        // For example, project path "/p/" and name "east" give "/p/east.grid".
        return RefractionSession.getInstance().projectPath() + name + GRID_FILE_END;
    }

    /// \return the open project's grid of that name (used by the delay-time actions); when the project has none:
    /// with create, an empty grid of those bin sizes, else an exception
    public static com.BrasaLin.Math.SurveyGrid loadGrid(double crosslineSpacing, double inlineSpacing, String name, boolean create) throws Exception
    {
        String path = gridPath(name);
        // An existing file is always loaded, whatever create says; errors from load reach the
        // caller.
        if (new File(path).isFile())
            return com.BrasaLin.Math.SurveyGrid.load(path);
        if (!create)
            throw new Exception("The project has no grid " + name);
        com.SoldeBex.Math.Grid3D_Conversion conversion = new com.SoldeBex.Math.Grid3D_Conversion();
        // setBinSize takes the inline size first, the reverse of this method's parameter order.
        conversion.setBinSize(inlineSpacing, crosslineSpacing);
        // The new grid is only built here, not written to disk.
        return new com.BrasaLin.Math.SurveyGrid(conversion);
    }

    /// The file in the project's folder that its bin grid is saved to (used by the rebin panel)
    public static final String GRID_CONVERSION_FILE = "grid.par";

    /// \return the open project's bin grid
    public static com.SoldeBex.Math.Grid3D_Conversion currentGridConversion()
    {
        return RefractionSession.getInstance().getGridConversion();
    }

    /// \brief Save the grid as the open project's bin grid
    public static void updateGrid(com.SoldeBex.Math.Grid3D_Conversion grid) throws Exception
    {
        // The grid is written to the project folder's grid.par, the file the rebin panel reads as
        // the bin grid.
        grid.save(RefractionSession.getInstance().projectPath() + GRID_CONVERSION_FILE);
    }

    /// \brief The named map layer of the program (used by the gather view): the layer catalog's of that name
    public static com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable loadLayer(String name)
    {
        // A name not yet in the catalog gets a new empty layer, and every caller using the same
        // name shares that one instance.
        return LayerCatalog.find(name);
    }

    /// \brief The named map layer of the program, its points coloured by their value in the key column (used by the
    /// tomography panel)
    public static com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable createLayer(String name, String keyColumn)
    {
        // Because layers are shared, the key column and key colouring set here apply to every view
        // that shows this layer.
        com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable layer = loadLayer(name);
        layer.setKeyColumn(keyColumn);
        layer.colorByKey = true;
        return layer;
    }

    /// \return the names of the tables of the open project's database, sorted (used by the delay-time pages)
    public static ArrayList<String> getNames() throws Exception
    {
        // The names are copied into a new list so that sorting here leaves the database's own list
        // untouched.
        ArrayList<String> names = new ArrayList<>(RefractionSession.getInstance().getDatabase().getTableNames());
        Collections.sort(names);
        return names;
    }

    /// \return the names of the tables that values can come from: the open project's database tables and the two
    /// tables given (by their names, when they have one the database lacks), sorted (used by the delay-model pages)
    public static ArrayList<String> getTableNames(Table_Abstract tableA, Table_Abstract tableB) throws Exception
    {
        ArrayList<String> names = getNames();
        for (Table_Abstract table : new Table_Abstract[] { tableA, tableB })
            if (table != null && table.name() != null && !table.name().isEmpty()
                    && names.stream().noneMatch(table.name()::equalsIgnoreCase))
                names.add(table.name());
        Collections.sort(names);
        return names;
    }

    /// \return the names of the columns of the open project's table of that name, sorted
    public static ArrayList<String> getNames(String tableName) throws Exception
    {
        return getColumnNames(tableName);
    }

    /// \return whether the open project's database holds that name, case ignored: as a table's name (with tables)
    /// or as a column's name of one of its tables (with columns)
    public static boolean nameExists(String name, boolean tables, boolean columns) throws Exception
    {
        com.BrasaLin.JDBC.DatabaseConnection database = RefractionSession.getInstance().getDatabase();
        // Tables are checked in the database's order and the first hit returns. Column names are
        // fetched per table only when columns is set; with both flags false the answer is always
        // false.
        for (String table : database.getTableNames())
        {
            if (tables && table.equalsIgnoreCase(name))
                return true;
            if (columns)
                for (String column : database.getColumnNames(table))
                    if (column.equalsIgnoreCase(name))
                        return true;
        }
        return false;
    }

    /// \brief Hold each value within min..max
    public static void limitValues(double[] values, double min, double max)
    {
        // Values are clamped in place, e.g. with 0..10 the values -3, 4, 12 become 0, 4, 10; if
        // min exceeds max every value becomes min.
        for (int i = 0; i < values.length; i++)
            values[i] = Math.max(min, Math.min(max, values[i]));
    }

    /// \brief Export a column of the open project's shot and receiver tables (used by the FWI panel): each table as a
    /// CSV file in the project's folder, named by the column and the table
    public static void export(String column) throws Exception
    {
        RefractionSession session = RefractionSession.getInstance();
        String folder = session.projectPath();
        // Files are named by the column, e.g. "Elev" gives Elev_shots.csv and Elev_receivers.csv;
        // the widest double range is passed as both bounds. The shot file is written first, so a
        // failure there leaves no receiver file.
        session.shotTable().exportCSV(folder + column + "_shots.csv", column, -Double.MAX_VALUE, Double.MAX_VALUE);
        session.receiverTable().exportCSV(folder + column + "_receivers.csv", column, -Double.MAX_VALUE, Double.MAX_VALUE);
    }

    /// \return a name that a database table or column can take: trimmed, its spaces turned into '_' when asked, and
    /// only letters, digits, '_' (and '.' where allowed) kept (used by the add-column dialog)
    public static String sanitize(String name, boolean spacesToUnderscores, boolean allowPeriod)
    {
        // Trimming comes first, so outer spaces are removed rather than turned into underscores.
        String text = name.trim();
        if (spacesToUnderscores)
            text = text.replace(' ', '_');
        // Only ASCII letters survive, e.g. " my col-1.x " with spaces turned and no period gives
        // "my_col1x".
        return text.replaceAll(allowPeriod ? "[^A-Za-z0-9_.]" : "[^A-Za-z0-9_]", "");
    }

    /// The code's own switches that the geometry tools (GeometryTableLoader, TraceGeometryCalculator) steer by; they
    /// start at the values of the normal path
    protected static int activeFlag = 1;
    protected static int debuggable = 0;

    public static int activeFlag()
    {
        return activeFlag;
    }

    public static int isDebuggable()
    {
        return debuggable;
    }
}
