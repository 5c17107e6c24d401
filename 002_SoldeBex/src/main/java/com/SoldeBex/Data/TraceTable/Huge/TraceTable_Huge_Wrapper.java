package com.SoldeBex.Data.TraceTable.Huge;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

/// \brief Opens the trace-header table that TraceTable_Huge wrote to a directory
public class TraceTable_Huge_Wrapper
{
    protected final String tableName;
    protected final long rowCount;
    protected final int columnCount;

    /// \throws Exception when the definition is missing or the data file does not hold its rows
    public TraceTable_Huge_Wrapper(String directory) throws Exception
    {
        try (DataInputStream in = new DataInputStream(new FileInputStream(new File(directory, TraceTable_Huge.DEFINITION_FILE))))
        {
            tableName = TraceTable_Huge.readText(in);
            rowCount = in.readLong();
            columnCount = in.readInt();
        }
        long expected = rowCount * columnCount * 8L;
        long size = new File(directory, TraceTable_Huge.DATA_FILE).length();
        if (size != expected)
            throw new Exception("Trace table " + tableName + " holds " + size + " bytes, not " + expected);
    }
}
