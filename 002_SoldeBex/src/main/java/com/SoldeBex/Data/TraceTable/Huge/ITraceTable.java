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
}
