/*
 * Describes a trace-header table addressed by row (one per trace) and by column index, with
 * columns found by name or by header group and name. The default methods build text, float and
 * bulk-set access on getDouble and putFloat, and link the table to an ensemble: findRows matches
 * each trace to a row by its source and receiver X and Y, and fillEnsembleHeaders copies the
 * matched rows' Source, Receiver and Trace columns into the traces' headers. Values set through
 * putFloat or putInt reach storage only when saveCurrentSection runs, so callers that change
 * values end with it.
 */
package com.SoldeBex.Data.TraceTable.Huge;

import java.util.ArrayList;

/// \brief A trace-header table of a project, opened for reading
public interface ITraceTable
{
    /// \return the names of its columns
    ArrayList<String> columns();

    /// \return the index of the first column of that name, -1 when there is none
    int column_indexOfColumn(String name);

    /// \return the index of the column of that header group and name, -1 when there is none
    int column_indexOfColumn(String group, String name);

    /// \return the number of rows, one per trace
    long rowCount();

    /// \return the value at a row and column
    double getDouble(long row, int column) throws Exception;

    /// \return the value at a row and column, as an int (cut toward 0, as a header's getInt)
    int getInt(long row, int column) throws Exception;

    /// \return the names of the columns of that header group
    ArrayList<String> columns(String group);

    /// \return the number of columns
    default int column_count()
    {
        return columns().size();
    }

    /// \return the name of a column
    default String column_name(int column)
    {
        return columns().get(column);
    }

    /// \return true when a column of that name is there
    default boolean column_exists(String name)
    {
        return column_indexOfColumn(name) >= 0;
    }

    /// \return the value at a row and column, as a float
    default float getFloat(long row, int column) throws Exception
    {
        return (float) getDouble(row, column);
    }

    /// \return the value at a row and column as text: whole numbers without a fraction
    default String getString(long row, int column) throws Exception
    {
        // The 1e15 bound keeps the value well inside the range a long holds exactly, so the cast
        // loses nothing; 12.0 gives "12", while 12.5 and 1e20 go to Double.toString as "12.5" and
        // "1.0E20", and NaN fails the equality and gives "NaN".
        double value = getDouble(row, column);
        if (value == Math.rint(value) && Math.abs(value) < 1e15)
            return Long.toString((long) value);
        return Double.toString(value);
    }

    /// \brief Write back the block of rows held in memory (used by the sorts); a table opened for reading holds no changes
    default void saveCurrentSection() throws Exception
    {
    }

    /// \return the type a column was made with
    com.SoldeBex.Data.DataType column_type(int column) throws Exception;

    /// \brief Set the value at a row and column
    void putFloat(long row, int column, float value) throws Exception;

    void putInt(long row, int column, int value) throws Exception;

    /// \brief Add a column, every row 0
    /// \return its index; that of the column of that name when there is one
    int column_append(String name, com.SoldeBex.Data.DataType type) throws Exception;

    /// \brief Put count rows from row first on into a table, after its rows
    void populateTable(com.SoldeBex.Data.Table_Abstract table, long first, int count) throws Exception;

    /// \brief Set every row of a column to the value, and write the rows back (used by the picking dialogs)
    default void setColumnValue(int column, float value) throws Exception
    {
        // In TraceTable_Huge_Wrapper, moving to a row of another block writes the changed block
        // back, so when the loop ends only the last block is still pending, and saveCurrentSection
        // writes it.
        for (long row = 0; row < rowCount(); row++)
            putFloat(row, column, value);
        saveCurrentSection();
    }

    /// \return true when a column of the type can be appended only after the memory that holds the table is made
    /// larger; a table read from its file block by block holds no more than a block, so it never needs that
    default boolean needToExpandTableMemory(com.SoldeBex.Data.DataType type)
    {
        return false;
    }

    /// \return for each trace of the ensemble the row of the table with the same source and receiver location
    /// (Source and Receiver X, Y); -1 for a trace that has none, all -1 when the table or the ensemble lacks them
    /// (used by the map view)
    default long[] findRows(com.SoldeBex.Ensemble.Ensemble ensemble) throws Exception
    {
        long[] rows = new long[ensemble.traceCount()];
        // Filling with -1 first lets the early return below yield the all -1 result when a key is
        // missing.
        java.util.Arrays.fill(rows, -1);
        String source = com.SoldeBex.Ensemble.Tools_Ensemble.GROUP_SOURCE, receiver = com.SoldeBex.Ensemble.Tools_Ensemble.GROUP_RECEIVER;
        String x = com.SoldeBex.Ensemble.Tools_Ensemble.NAME_X, y = com.SoldeBex.Ensemble.Tools_Ensemble.NAME_Y;
        // The order of the four keys fixes the order of values in every lookup key, the same for
        // table rows and for traces.
        String[][] keys = { { source, x }, { source, y }, { receiver, x }, { receiver, y } };
        int[] columns = new int[keys.length];
        int[] entries = new int[keys.length];
        for (int k = 0; k < keys.length; k++)
        {
            columns[k] = column_indexOfColumn(keys[k][0], keys[k][1]);
            // Each key must be both a table column and a dictionary entry; if one is missing no
            // match is possible, so every trace keeps -1.
            if (columns[k] < 0 || !ensemble.dictionary().containsEntry(keys[k][0], keys[k][1]))
                return rows;
            entries[k] = ensemble.dictionary().getEntryIndex(keys[k][0], keys[k][1]);
        }
        java.util.HashMap<java.util.List<Float>, Long> rowOf = new java.util.HashMap<>();
        // Walking from the last row to the first lets an earlier row overwrite a later one with
        // the same four values, so the lowest such row wins; e.g. when rows 3 and 7 share a
        // location, row 3 is kept.
        for (long row = rowCount() - 1; row >= 0; row--)
        {
            // A List of Float compares element by element with Float.equals, so locations match
            // only when their float values are bit-for-bit equal.
            Float[] key = new Float[keys.length];
            for (int k = 0; k < keys.length; k++)
                key[k] = getFloat(row, columns[k]);
            rowOf.put(java.util.Arrays.asList(key), row);
        }
        for (int t = 0; t < rows.length; t++)
        {
            Float[] key = new Float[keys.length];
            for (int k = 0; k < keys.length; k++)
                key[k] = (float) ensemble.trace(t).header().getDouble(entries[k]);
            rows[t] = rowOf.getOrDefault(java.util.Arrays.asList(key), -1L);
        }
        return rows;
    }

    /// \brief Give each trace of the ensemble the values of the table's Source, Receiver and Trace columns, from the
    /// row findRows finds for it; a trace without a row keeps its headers (used by the map view)
    default void fillEnsembleHeaders(com.SoldeBex.Ensemble.Ensemble ensemble) throws Exception
    {
        long[] rows = findRows(ensemble);
        for (String group : new String[] { com.SoldeBex.Ensemble.Tools_Ensemble.GROUP_SOURCE, com.SoldeBex.Ensemble.Tools_Ensemble.GROUP_RECEIVER, com.SoldeBex.Ensemble.Tools_Ensemble.GROUP_TRACE })
        {
            for (String name : columns(group))
            {
                int column = column_indexOfColumn(group, name);
                // The returned dictionary index is where this column's value goes in each header,
                // and every value is stored as a double, whatever the column's own type.
                int entry = ensemble.dictionary().addEntry(group, name, com.SoldeBex.Data.DataType.Double);
                for (int t = 0; t < rows.length; t++)
                {
                    if (rows[t] < 0)
                        continue;
                    // A header may be shorter than the entry's index, so it is grown before the
                    // write; e.g. a header of 10 values gets entry index 12 only after growing to
                    // 13.
                    ensemble.trace(t).header().resize(Math.max(ensemble.trace(t).header().size(), entry + 1));
                    ensemble.trace(t).header().putDouble(entry, getDouble(rows[t], column));
                }
            }
        }
        // Traces without a row were skipped above, so this pass grows every header to the
        // dictionary's entry count, keeping all headers as long as the dictionary.
        for (int t = 0; t < rows.length; t++)
            ensemble.trace(t).header().resize(Math.max(ensemble.trace(t).header().size(), ensemble.dictionary().entryCount()));
    }
}
