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
        double value = getDouble(row, column);
        if (value == Math.rint(value) && Math.abs(value) < 1e15)
            return Long.toString((long) value);
        return Double.toString(value);
    }

    /// \brief Write back the block of rows held in memory (added for the sorts); a table opened for reading holds no changes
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
}
