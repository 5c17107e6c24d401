package com.SoldeBex.Data.TraceTable.Huge;

import java.util.ArrayList;

/// \brief A trace-header table of a project, opened for reading
public interface ITraceTable
{
    /// \return the names of its columns
    ArrayList<String> columns();
}
