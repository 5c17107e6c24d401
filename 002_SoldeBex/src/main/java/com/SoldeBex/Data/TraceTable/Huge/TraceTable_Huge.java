/*
 * Writes a trace-header table to a directory as two files: a data file of rows, each row one
 * big-endian double per column in column order, and a definition file holding the table name, the
 * row count and each column's group, name and type. A table is started from an ensemble's
 * dictionary or from another table's columns, or it is reopened from its definition and then
 * opened for writing with createAppender. Rows come through appendTable and appendEnsemble.
 * finishedAppending must run last, since it flushes the rows and writes the definition that
 * TraceTable_Huge_Wrapper needs in order to read the table back, as getInt and getFloat here do.
 */
package com.SoldeBex.Data.TraceTable.Huge;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/// \brief The trace-header table of a project, kept on disk: one row of header values per trace
/// A directory holds the definition file (table name, row count, the columns' groups, names and types)
/// and the data file (the rows, each column a double).
public class TraceTable_Huge
{
    public static final String DEFINITION_FILE = "traces.def";
    public static final String DATA_FILE = "traces.bin";

    protected final String directory;
    protected final String tableName;
    protected final ArrayList<String> groups = new ArrayList<>();
    protected final ArrayList<String> names = new ArrayList<>();
    protected final ArrayList<DataType> types = new ArrayList<>();
    /**
     * rowsPerWrite fixes the stream's buffer size: 8 bytes times rowsPerWrite times the column
     * count.
     */
    protected final int rowsPerWrite;
    protected DataOutputStream data;
    /**
     * Counts the rows written, plus those already in the files when the table is reopened;
     * finishedAppending stores it in the definition.
     */
    protected long rowCount = 0;

    /// \brief Start a new table whose columns are the header entries of template
    /// \param thousandsPerWrite : rows buffered before a write, in thousands
    public TraceTable_Huge(String directory, String tableName, Ensemble template, int thousandsPerWrite) throws IOException
    {
        this.directory = directory;
        this.tableName = tableName;
        // Math.max keeps at least 1000 rows; e.g. a thousandsPerWrite of 0 or -3 gives 1000, and 5
        // gives 5000.
        this.rowsPerWrite = Math.max(1, thousandsPerWrite) * 1000;
        EnsembleHeaderDictionary dictionary = template.dictionary();
        for (int e = 0; e < dictionary.entryCount(); e++)
        {
            groups.add(dictionary.entryGroup(e));
            names.add(dictionary.entryName(e));
            types.add(dictionary.entryType(e));
        }
        // The buffer holds rowsPerWrite rows; e.g. 2000 rows of 10 columns take 160000 bytes.
        // Math.max(1, ...) keeps the size above zero for a template with no entries, since
        // BufferedOutputStream rejects a size of zero. The data file is created anew, so any rows
        // it held are dropped.
        data = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(directory, DATA_FILE)), 8 * rowsPerWrite * Math.max(1, groups.size())));
    }

    /// \brief Start a new table whose columns are the columns of template, each in the group of the template's name
    /// \param thousandsPerWrite : rows buffered before a write, in thousands
    public TraceTable_Huge(String directory, String tableName, Table_Abstract template, int thousandsPerWrite) throws Exception
    {
        this.directory = directory;
        this.tableName = tableName;
        this.rowsPerWrite = Math.max(1, thousandsPerWrite) * 1000;
        for (int c = 0; c < template.column_count(); c++)
        {
            // Every column takes the template's name as its group, so a reader finds these columns
            // under that group.
            groups.add(template.name());
            names.add(template.column_name(c));
            types.add(template.column_type(c));
        }
        data = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(directory, DATA_FILE)), 8 * rowsPerWrite * Math.max(1, groups.size())));
    }

    /// \brief Append the rows of a table, its columns found by name; a column the table lacks, or a text column, is written as 0
    /// \return the number of rows appended
    public int appendTable(Table_Abstract table) throws Exception
    {
        int[] indices = new int[names.size()];
        for (int c = 0; c < indices.length; c++)
        {
            // Columns are matched by name alone, so a name that appears in two groups reads the
            // same source column for both.
            indices[c] = table.column_indexOfColumn(names.get(c));
            if (indices[c] >= 0 && table.column_type(indices[c]) == DataType.Text)
                indices[c] = -1;
        }
        for (int r = 0; r < table.row_count(); r++)
        {
            for (int index : indices)
                data.writeDouble(index < 0 ? 0.0 : table.getDouble(r, index));
            rowCount++;
        }
        return table.row_count();
    }

    /// \brief Append one row per trace; a column the ensemble lacks is written as 0
    /// \return the number of rows appended
    public int appendEnsemble(Ensemble ensemble) throws Exception
    {
        EnsembleHeaderDictionary dictionary = ensemble.dictionary();
        // The columns must be fixed before the indices are built, since a table reopened without a
        // definition has none until this point.
        takeColumnsIfNone(dictionary);
        int[] indices = new int[groups.size()];
        for (int c = 0; c < indices.length; c++)
            indices[c] = dictionary.containsEntry(groups.get(c), names.get(c)) ? dictionary.getEntryIndex(groups.get(c), names.get(c)) : -1;
        for (int t = 0; t < ensemble.traceCount(); t++)
        {
            for (int index : indices)
                data.writeDouble(index < 0 ? 0.0 : ensemble.trace(t).header().getDouble(index));
            rowCount++;
        }
        return ensemble.traceCount();
    }

    /// \brief Write the remaining rows and the definition, and close the table
    public void finishedAppending(Logger logger) throws IOException
    {
        // Closing flushes the buffered rows, so the data file holds every counted row before the
        // definition records their count.
        data.close();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(directory, DEFINITION_FILE))))
        {
            writeText(out, tableName);
            out.writeLong(rowCount);
            out.writeInt(groups.size());
            for (int c = 0; c < groups.size(); c++)
            {
                writeText(out, groups.get(c));
                writeText(out, names.get(c));
                // The type is stored as its Description text, which DataType.typeFromDescription
                // turns back into the type when the definition is read.
                out.writeUTF(types.get(c).Description);
            }
        }
        if (logger != null)
            logger.log(Level.INFO, "Trace table " + tableName + ": " + rowCount + " rows");
    }

    static void writeText(DataOutputStream out, String text) throws IOException
    {
        // A flag comes before the text so that a null survives the round trip, with readText
        // giving null when the flag is false; writeUTF takes at most 65535 encoded bytes.
        out.writeBoolean(text != null);
        if (text != null)
            out.writeUTF(text);
    }

    static String readText(DataInputStream in) throws IOException
    {
        return in.readBoolean() ? in.readUTF() : null;
    }

    /// The table as written, opened for reading once finishedAppending wrote its definition (used by the delay-time gridder)
    protected TraceTable_Huge_Wrapper reader = null;

    /**
     * The reader is opened once and kept, so it reflects the files as they were at first use;
     * before finishedAppending there is no definition file and opening it throws.
     */
    protected TraceTable_Huge_Wrapper reader() throws Exception
    {
        if (reader == null)
            reader = new TraceTable_Huge_Wrapper(directory);
        return reader;
    }

    /// \return the number of rows written
    public long rowCount()
    {
        return rowCount;
    }

    /// \return the value at a row and column of the finished table
    public int getInt(long row, int column) throws Exception
    {
        return reader().getInt(row, column);
    }

    public float getFloat(long row, int column) throws Exception
    {
        return (float) reader().getDouble(row, column);
    }

    /// \brief Open the table in a directory to append rows to it: the columns and rows of the definition there, when there
    /// is one; else the columns of the first ensemble appended. createAppender then opens the data file.
    public TraceTable_Huge(String directory, String tableName) throws Exception
    {
        this.directory = directory;
        this.tableName = tableName;
        // A reopened table buffers 1000 rows per write.
        this.rowsPerWrite = 1000;
        File definition = new File(directory, DEFINITION_FILE);
        if (definition.exists())
        {
            try (DataInputStream in = new DataInputStream(new java.io.FileInputStream(definition)))
            {
                // The stored table name is read past, and the name passed in is kept.
                readText(in);
                // rowCount starts from the definition, so new rows are counted after those already
                // written.
                rowCount = in.readLong();
                int count = in.readInt();
                for (int c = 0; c < count; c++)
                {
                    groups.add(readText(in));
                    names.add(readText(in));
                    types.add(DataType.typeFromDescription(in.readUTF()));
                }
            }
        }
    }

    /// \brief Open the data file for writing after the rows it holds
    public void createAppender() throws IOException
    {
        // The true flag opens the file in append mode, so new rows follow those it already holds;
        // the definition is rewritten only by finishedAppending.
        data = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(directory, DATA_FILE), true), 8 * rowsPerWrite * Math.max(1, groups.size())));
    }

    /// \brief Count the rows the data file holds as the rows after which new ones go
    public void seekToEnd()
    {
        File file = new File(directory, DATA_FILE);
        if (!groups.isEmpty())
            rowCount = file.length() / (8L * groups.size());
    }

    /// \brief A table opened with no columns takes those of the first ensemble's header entries
    protected void takeColumnsIfNone(EnsembleHeaderDictionary dictionary)
    {
        // A table that has columns, whether from a definition or from an earlier ensemble, keeps
        // them, and later ensembles are matched to them by group and name.
        if (!groups.isEmpty())
            return;
        for (int e = 0; e < dictionary.entryCount(); e++)
        {
            groups.add(dictionary.entryGroup(e));
            names.add(dictionary.entryName(e));
            types.add(dictionary.entryType(e));
        }
    }
}
