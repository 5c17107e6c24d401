package com.SoldeBex.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;

/// \brief What holds a project's trace-header table and opens it for whoever reads the traces
public interface ITraceTable_Wrapper
{
    /// \return the trace-header table, opened as it is now on disk
    ITraceTable traceTable() throws Exception;
}
