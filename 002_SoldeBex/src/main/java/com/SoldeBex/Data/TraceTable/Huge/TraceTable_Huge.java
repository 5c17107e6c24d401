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
    protected final int rowsPerWrite;
    protected DataOutputStream data;
    protected long rowCount = 0;

    /// \brief Start a new table whose columns are the header entries of template
    /// \param thousandsPerWrite : rows buffered before a write, in thousands
    public TraceTable_Huge(String directory, String tableName, Ensemble template, int thousandsPerWrite) throws IOException
    {
        this.directory = directory;
        this.tableName = tableName;
        this.rowsPerWrite = Math.max(1, thousandsPerWrite) * 1000;
        EnsembleHeaderDictionary dictionary = template.dictionary();
        for (int e = 0; e < dictionary.entryCount(); e++)
        {
            groups.add(dictionary.entryGroup(e));
            names.add(dictionary.entryName(e));
            types.add(dictionary.entryType(e));
        }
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
                out.writeUTF(types.get(c).Description);
            }
        }
        if (logger != null)
            logger.log(Level.INFO, "Trace table " + tableName + ": " + rowCount + " rows");
    }

    static void writeText(DataOutputStream out, String text) throws IOException
    {
        out.writeBoolean(text != null);
        if (text != null)
            out.writeUTF(text);
    }

    static String readText(DataInputStream in) throws IOException
    {
        return in.readBoolean() ? in.readUTF() : null;
    }
}
