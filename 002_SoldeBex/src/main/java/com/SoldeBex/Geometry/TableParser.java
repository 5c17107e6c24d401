/*
 * Collects one row per distinct record ID from the trace headers of each ensemble passed to
 * handleEnsemble while parsing is on. It writes the values into the shared records table and
 * remembers each ID's row in rowOfId, so rows persist across ensembles. Later traces with a known
 * ID are only compared with the stored row. Each mismatch becomes a text line in conflicts, which
 * totalConflicts counts and saveConflicts writes out.
 */
package com.SoldeBex.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Map.HashMap_Integer;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Objects;

/// \brief Builds a table of station records (shots or receivers) from the trace headers of the ensembles it is handed
/// The header group read is the table's name; each header entry of that group is a column, the first one the record ID.
/// A trace whose ID is known but whose other values differ from the record is a conflict.
public class TableParser
{
    /// Parsing on: handleEnsemble does nothing while this is false
    public boolean parsing = false;
    /// Marine geometry: receiver positions follow the shots
    public boolean marine = false;
    /// Shot spacing of a marine geometry
    public double shotSpacing = 0.0;

    protected final Table_Abstract records;
    /**
     * Record ID to its row of records; only handleEnsemble fills it, so an ID keeps the row it
     * first got across all ensembles.
     */
    protected final HashMap_Integer rowOfId = new HashMap_Integer();
    protected final ArrayList<String> conflicts = new ArrayList<>();

    public TableParser(Table_Abstract records)
    {
        this.records = records;
    }

    public void handleEnsemble(Ensemble ensemble) throws Exception
    {
        if (!parsing)
            return;
        EnsembleHeaderDictionary dictionary = ensemble.dictionary();
        ArrayList<Integer> entries = new ArrayList<>();
        ArrayList<Integer> columns = new ArrayList<>();
        for (int e = 0; e < dictionary.entryCount(); e++)
        {
            // Objects.equals lets a null group match only a null table name, with no exception.
            if (!Objects.equals(dictionary.entryGroup(e), records.name()))
                continue;
            entries.add(e);
            // columns.get(i) is the table column of entries.get(i); the two lists stay parallel
            // and index 0 is the ID entry.
            columns.add(records.column_append(dictionary.entryName(e), dictionary.entryType(e)));
        }
        if (entries.isEmpty())
            return;
        for (int t = 0; t < ensemble.traceCount(); t++)
        {
            // The ID is read as an int from the first matching entry, whatever type that entry
            // holds.
            int id = ensemble.trace(t).header().getInt(entries.get(0));
            Integer row = rowOfId.get(id);
            if (row == null)
            {
                row = records.row_increment();
                rowOfId.put(id, row);
                for (int i = 0; i < entries.size(); i++)
                    records.putDouble(row, columns.get(i), ensemble.trace(t).header().getDouble(entries.get(i)));
                continue;
            }
            for (int i = 1; i < entries.size(); i++)
            {
                double value = ensemble.trace(t).header().getDouble(entries.get(i));
                // The comparison is exact: any difference, however small, is a conflict, and a NaN
                // value always differs.
                if (value != records.getDouble(row, columns.get(i)))
                {
                    // Example: ID 1001, column X stored as 500.0, trace value 505.0 gives the line
                    // "1001 X 500.0 505.0"; the break keeps one line per trace, for its first
                    // differing column.
                    conflicts.add(id + " " + records.column_name(columns.get(i)) + " " + records.getDouble(row, columns.get(i)) + " " + value);
                    break;
                }
            }
        }
    }

    public int totalConflicts()
    {
        return conflicts.size();
    }

    /// \brief Write one line per conflict: ID, column, recorded value, other value
    public void saveConflicts(String path) throws Exception
    {
        // The file is overwritten, and try-with-resources closes it even when a write throws.
        try (PrintWriter out = new PrintWriter(new FileWriter(path)))
        {
            for (String conflict : conflicts)
                out.println(conflict);
        }
    }

    /// \param marine : the geometry is marine: receiver positions follow the shots
    public TableParser(Table_Abstract records, boolean marine)
    {
        this(records);
        this.marine = marine;
    }
}
