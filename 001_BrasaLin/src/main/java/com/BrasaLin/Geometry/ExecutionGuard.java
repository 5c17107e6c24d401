/*
 * Ties a geometry name to a folder under the geometry project path, and keeps for that geometry a
 * parameter tree, column formats and parsed tables. open must run first: it fills name, directory
 * and definitionPath, which every path and save below builds on. Formats are stored in the
 * definition as tab-separated lines under "format:" keys; getFormat parses and caches them on
 * first use, and saveParameters writes every cached format back before saving the tree. The inner
 * RowGroupTable uses the outer folder, definition and caches to parse a table's text file into a
 * memory table, and close writes the held tables to binary files.
 */
package com.BrasaLin.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Windows.ASCII.AsciiFormat;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/// \brief Base of a stored geometry: a named folder of the geometry project path holding its definition (a parameter
/// tree) and the tables parsed for it, with the names of its tables and files
public class ExecutionGuard {

    /// \brief Names of the two files of an imported (input/output) geometry
    public static final String LEFT = "input";
    public static final String RIGHT = "output";

    /// \brief Names of the three tables of a created geometry: source points, receiver points and the relation
    /// (cross-reference) records that tie the receivers of each record to its source
    public static final String primaryTableName = "source";
    public static final String secondaryTableName = "receiver";
    public static final String rowTableName = "relation";

    /// \brief File of the definition in the folder of a geometry that does not name its own
    public static final String DEFINITION_FILE = "geometry.xml";

    /// \brief Prefix of the definition's keys that hold the formats
    protected static final String FORMAT_KEY = "format:";

    /// \brief The code's own switch that the index loops consult: null (the normal path) unless set
    protected static int[] guard = null;

    public String name = "";
    protected String directory = "";
    protected String definitionPath = "";
    protected ParameterTree definition = new ParameterTree();
    /**
     * Set only when open completes; an exception while making the folder or reading the definition
     * leaves it false.
     */
    protected boolean loaded = false;

    /// \brief Tables parsed for the geometry, by table name
    public HashMap<String, Table_Abstract> tables = new HashMap<>();

    /// \brief Formats of the geometry's tables and header writers, by name; kept in the definition
    protected HashMap<String, AsciiFormat> formats = new HashMap<>();

    /// \brief Told (source this) when the geometry changes under the panels that show it
    protected GenericObjectListener dependents = new GenericObjectListener();

    public static int[] guardState() {
        return guard;
    }

    public static void setGuardState(int[] state) {
        guard = state;
    }

    /// \brief Open the geometry of that name: its folder is made when missing, its definition read when there is one
    protected void open(String geometryName) {
        try {
            name = geometryName;
            // Every file path below is built by plain concatenation onto directory, so it relies
            // on the returned folder path ending with a separator.
            directory = Tools_FileSystem.confirmSubDirectoryExists(SharedApplicationData.geometryProjectPath(), name);
            definitionPath = directory + DEFINITION_FILE;
            // A new geometry has no definition file yet; the empty tree is kept and written out by
            // the first saveParameters.
            if (Tools_FileSystem.exists_file(definitionPath))
                definition.read(definitionPath);
            loaded = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public String getName() {
        return name;
    }

    /// \return the geometry's folder, ending with a separator
    public String getDirectory() {
        return directory;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /// \return the definition: settings, file lists and kind of the geometry
    public ParameterTree getParameters() {
        return definition;
    }

    /// \brief Write the definition, with the formats, into the geometry's folder
    public void saveParameters() throws Exception {
        // Only formats fetched through getFormat are in the map, so a format that was never
        // touched keeps its stored lines in the definition unchanged.
        for (Map.Entry<String, AsciiFormat> entry : formats.entrySet()) {
            ArrayList<String> lines = new ArrayList<>();
            // Each column becomes ten tab-separated fields, in the order getFormat reads them
            // back: name, type, position, first char, last char, then five flags. A null name is
            // stored as an empty field.
            for (AsciiFormat.AsciiColumn c : entry.getValue().getColumns())
                lines.add(String.join("\t", c.name == null ? "" : c.name, c.dataType.name(), "" + c.position,
                        "" + c.firstChar, "" + c.lastChar, "" + c.active, "" + c.mute, "" + c.invert,
                        "" + c.sourceScaled, "" + c.receiverScaled));
            // Replaces the whole list under the key, so columns removed from a format also
            // disappear from the stored definition.
            definition.stringList_put(FORMAT_KEY + entry.getKey(), lines);
        }
        definition.save(definitionPath);
    }

    /// \return the format of the table or header writer of that name: the one the definition keeps, else an empty one
    public AsciiFormat getFormat(String formatName) {
        // A cached format is returned as it is, so edits made to the returned object are what
        // saveParameters later writes.
        AsciiFormat format = formats.get(formatName);
        if (format != null)
            return format;
        format = new AsciiFormat();
        // The format is cached before parsing, so a format whose stored lines fail to parse is
        // still kept and reused, holding the columns parsed before the failing line.
        formats.put(formatName, format);
        try {
            if (definition.stringList_exists(FORMAT_KEY + formatName))
                for (String line : definition.stringList_get(FORMAT_KEY + formatName)) {
                    // Limit -1 keeps trailing empty fields as well. A line with fewer than ten
                    // fields throws, which ends parsing of this format.
                    String[] f = line.split("\t", -1);
                    // DataType.valueOf needs the exact enum name that saveParameters wrote with
                    // name().
                    AsciiFormat.AsciiColumn c = format.addColumn(f[0], DataType.valueOf(f[1]), Integer.parseInt(f[2]));
                    c.firstChar = Integer.parseInt(f[3]);
                    c.lastChar = Integer.parseInt(f[4]);
                    c.active = Boolean.parseBoolean(f[5]);
                    c.mute = Boolean.parseBoolean(f[6]);
                    c.invert = Boolean.parseBoolean(f[7]);
                    c.sourceScaled = Boolean.parseBoolean(f[8]);
                    c.receiverScaled = Boolean.parseBoolean(f[9]);
                }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return format;
    }

    /// \brief Store the key text of one table (the text its records are told apart by) in the definition
    public void setKeyValue(String tableName, String value) {
        // The key is the table name itself, the same key RowGroupTable.load reads back as its line
        // prefix.
        definition.string_put(tableName, value);
    }

    /// \brief Forget the parsed tables; they are parsed again when next needed
    public void clearCache() {
        // Formats are dropped together with the tables, so the next getFormat re-reads them from
        // the definition, and format edits not yet saved are lost.
        tables.clear();
        formats.clear();
    }

    /// \brief Text file of a table in the geometry's folder (as the imported geometry keeps its files) and its stored rows
    public static final String TEXT_FILE_END = ".txt";
    public static final String TABLE_FILE_END = ".table";

    /// \brief Row groups of the geometry's tables, by table name
    protected HashMap<String, RowGroupTable> rowGroups = new HashMap<>();

    /// \return the row group of the table of that name: the rows it reads from the table's text file and stores
    public RowGroupTable getRowGroup(String tableName) {
        // Keeps one RowGroupTable per name, created on first request and reused afterwards.
        RowGroupTable group = rowGroups.get(tableName);
        if (group == null) {
            group = new RowGroupTable(tableName);
            rowGroups.put(tableName, group);
        }
        return group;
    }

    /// \brief Store the definition and the rows of every table held, in the geometry's folder
    public void close() throws Exception {
        saveParameters();
        // Loops over a copy of the keys, so any entry that commitRows adds to tables cannot
        // disturb the iteration.
        for (String tableName : new ArrayList<>(tables.keySet()))
            getRowGroup(tableName).commitRows();
    }

    /// \brief The rows of one of the geometry's tables: read by the table's format from the text file of that name in
    /// the geometry's folder (the lines that begin with the table's key text, or all of them), kept in the tables
    public class RowGroupTable {
        public final String tableName;

        public RowGroupTable(String tableName) {
            this.tableName = tableName;
        }

        public String getTextPath() {
            return directory + tableName + TEXT_FILE_END;
        }

        public String getTablePath() {
            return directory + tableName + TABLE_FILE_END;
        }

        /// \brief Read the lines of the table's text file that begin with its key text
        public boolean load() throws Exception {
            // An unset key gives the default prefix, which every line starts with, so load then
            // reads every non-blank line, as loadAll does.
            return read(definition.string_get(tableName, ""));
        }

        /// \brief Read every line of the table's text file
        public boolean loadAll() throws Exception {
            return read("");
        }

        /// \return false when the table has no text file: its rows are then left as they are
        protected boolean read(String prefix) throws Exception {
            File file = new File(getTextPath());
            // Without a text file nothing is parsed, and any table already held is left untouched.
            if (!file.isFile())
                return false;
            // A fresh table replaces the held one, so reading twice does not add the rows twice.
            Table_Abstract table = emptyTable();
            AsciiFormat format = getFormat(tableName);
            // Blank lines are skipped, and each line with the prefix is parsed from offset 0.
            // ISO-8859-1 maps every byte to a character, so reading the file never fails on
            // decoding.
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1))
                if (line.startsWith(prefix) && !line.trim().isEmpty())
                    format.parseLine(table, line, 0);
            // The table is stored only after the whole file has parsed, so an exception from
            // parseLine leaves the previous table in place.
            tables.put(tableName, table);
            return true;
        }

        /// \brief Make the table ready for rows: an empty one with its format's columns when none is held
        public Table_Abstract prepareRows() throws Exception {
            // Returns the held table when there is one, so committing a table loaded earlier
            // writes its parsed rows.
            Table_Abstract table = tables.get(tableName);
            if (table == null) {
                table = emptyTable();
                tables.put(tableName, table);
            }
            return table;
        }

        /// \brief Store the table's rows in the geometry's folder
        public void commitRows() throws Exception {
            // A table that was never read or prepared is written empty, with only its format's
            // columns.
            prepareRows().saveBinary(getTablePath());
        }

        protected Table_Abstract emptyTable() throws Exception {
            Table_Abstract table = new Table_Memory();
            table.setName(tableName);
            // Columns come from the format, so a table's layout follows whatever its format holds
            // at that moment.
            getFormat(tableName).prepareTable(table);
            return table;
        }
    }

    public GenericObjectListener getDependents() {
        return dependents;
    }

    /// \brief Tell the panels that show the geometry that it changed
    public void updateDependents() {
        // Listeners receive this geometry as the source, with no payload.
        dependents.broadcast(this, null);
    }
}
