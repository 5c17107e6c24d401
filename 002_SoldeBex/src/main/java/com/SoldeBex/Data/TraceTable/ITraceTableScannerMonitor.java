package com.SoldeBex.Data.TraceTable;

/// \brief Told how far a pass over the rows of a trace table has got (the dialogs that run such a pass show it)
public interface ITraceTableScannerMonitor
{
    /// \brief The part of the rows done, in percent
    void setPercentDone(double percent);

    /// \brief A line on what the pass is doing
    void setMessage(String message);
}
