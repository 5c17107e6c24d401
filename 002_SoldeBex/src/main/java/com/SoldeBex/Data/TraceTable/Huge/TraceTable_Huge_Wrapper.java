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
                columnGroups.add(TraceTable_Huge.readText(in));
                columnNames.add(TraceTable_Huge.readText(in));
                in.readUTF();
            }
        }
        dataFile = new File(directory, TraceTable_Huge.DATA_FILE);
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

    /// The groups of the columns, in the order of their names; and the file that holds the rows
    protected final ArrayList<String> columnGroups = new ArrayList<>();
    protected File dataFile;

    /// Rows read from the data file at once, and the block of rows last read
    protected static final int ROWS_PER_BLOCK = 1024;
    protected long blockStart = -1;
    protected double[] block = null;

    @Override
    public int column_indexOfColumn(String name)
    {
        for (int c = 0; c < columnNames.size(); c++)
            if (java.util.Objects.equals(columnNames.get(c), name))
                return c;
        return -1;
    }

    @Override
    public int column_indexOfColumn(String group, String name)
    {
        for (int c = 0; c < columnNames.size(); c++)
            if (java.util.Objects.equals(columnGroups.get(c), group) && java.util.Objects.equals(columnNames.get(c), name))
                return c;
        return -1;
    }

    @Override
    public long rowCount()
    {
        return rowCount;
    }

    /// \throws Exception when the row or column is outside the table
    @Override
    public synchronized double getDouble(long row, int column) throws Exception
    {
        if (row < 0 || row >= rowCount || column < 0 || column >= columnCount)
            throw new Exception("Trace table " + tableName + " has no row " + row + ", column " + column);
        long start = row - row % ROWS_PER_BLOCK;
        if (start != blockStart)
            readBlock(start);
        return block[(int) (row - start) * columnCount + column];
    }

    @Override
    public int getInt(long row, int column) throws Exception
    {
        return (int) getDouble(row, column);
    }

    /// \brief Read the block of rows that starts at row start
    protected void readBlock(long start) throws Exception
    {
        int rows = (int) Math.min(ROWS_PER_BLOCK, rowCount - start);
        byte[] bytes = new byte[rows * columnCount * 8];
        try (java.io.RandomAccessFile file = new java.io.RandomAccessFile(dataFile, "r"))
        {
            file.seek(start * columnCount * 8L);
            file.readFully(bytes);
        }
        java.nio.DoubleBuffer values = java.nio.ByteBuffer.wrap(bytes).asDoubleBuffer();
        block = new double[values.remaining()];
        values.get(block);
        blockStart = start;
    }

    @Override
    public ArrayList<String> columns(String group)
    {
        ArrayList<String> names = new ArrayList<>();
        for (int c = 0; c < columnNames.size(); c++)
            if (java.util.Objects.equals(columnGroups.get(c), group))
                names.add(columnNames.get(c));
        return names;
    }
}
