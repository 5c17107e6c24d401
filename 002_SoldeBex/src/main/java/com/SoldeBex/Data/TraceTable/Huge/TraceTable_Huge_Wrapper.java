package com.SoldeBex.Data.TraceTable.Huge;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/// \brief Opens the trace-header table that TraceTable_Huge wrote to a directory
public class TraceTable_Huge_Wrapper implements ITraceTable
{
    protected final String tableName;
    protected final long rowCount;
    protected final int columnCount;
    protected final ArrayList<String> columnNames = new ArrayList<>();

    /// \throws Exception when the definition is missing or the data file does not hold its rows
    public TraceTable_Huge_Wrapper(String directory) throws Exception
    {
        try (DataInputStream in = new DataInputStream(new FileInputStream(new File(directory, TraceTable_Huge.DEFINITION_FILE))))
        {
            tableName = TraceTable_Huge.readText(in);
            rowCount = in.readLong();
            columnCount = in.readInt();
            for (int c = 0; c < columnCount; c++)
            {
                TraceTable_Huge.readText(in);
                columnNames.add(TraceTable_Huge.readText(in));
                in.readUTF();
            }
        }
        long expected = rowCount * columnCount * 8L;
        long size = new File(directory, TraceTable_Huge.DATA_FILE).length();
        if (size != expected)
            throw new Exception("Trace table " + tableName + " holds " + size + " bytes, not " + expected);
    }

    /// \return the names of the columns, the groups left out
    @Override
    public ArrayList<String> columns()
    {
        return new ArrayList<>(columnNames);
    }
}
