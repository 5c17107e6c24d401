/*
 * Reads and edits a table that TraceTable_Huge wrote. The constructor loads the definition's names
 * and groups and checks the data file's length against them; values are then read and set through
 * a cache of one block of 1024 rows held as doubles. A change stays in that block until
 * saveCurrentSection writes it back, which readBlock also does before loading another block, and
 * column_append rewrites both files to add a column of zeros. Access to the block is synchronized
 * so one instance can be shared across threads, and the column types are read from the definition
 * only when first asked for.
 */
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
    /**
     * Not final because column_append raises it.
     */
    protected int columnCount;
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
                // The type text is skipped here; column_type reads it when it is first asked for.
                in.readUTF();
            }
        }
        dataFile = new File(directory, TraceTable_Huge.DATA_FILE);
        // Each row is 8 bytes per column; e.g. 1000 rows of 3 columns must come to exactly 24000
        // bytes, so a data file that is shorter or longer than the definition says fails the
        // check.
        long expected = rowCount * columnCount * 8L;
        long size = new File(directory, TraceTable_Huge.DATA_FILE).length();
        if (size != expected)
            throw new Exception("Trace table " + tableName + " holds " + size + " bytes, not " + expected);
    }

    /// \return the names of the columns, the groups left out
    @Override
    public ArrayList<String> columns()
    {
        // A copy is returned, so a caller that changes the list leaves the table's names
        // unchanged.
        return new ArrayList<>(columnNames);
    }

    /// The groups of the columns, in the order of their names; and the file that holds the rows
    protected final ArrayList<String> columnGroups = new ArrayList<>();
    protected File dataFile;

    /// Rows read from the data file at once, and the block of rows last read
    protected static final int ROWS_PER_BLOCK = 1024;
    /**
     * -1 matches no block start, so the first read always loads a block.
     */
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
        // Both group and name must match; Objects.equals lets a null group or name from the
        // definition match a null argument.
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
        // Blocks start at multiples of 1024; e.g. row 2500 lies in the block that starts at 2048,
        // 452 rows in, so its value is at index 452 * columnCount + column.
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
        // A changed block is written back before it is replaced, or its changes would be lost.
        saveCurrentSection();
        // The last block may be short; e.g. with 2500 rows, the block at 2048 holds just 452 rows.
        int rows = (int) Math.min(ROWS_PER_BLOCK, rowCount - start);
        byte[] bytes = new byte[rows * columnCount * 8];
        try (java.io.RandomAccessFile file = new java.io.RandomAccessFile(dataFile, "r"))
        {
            // Rows lie one after another, so the block begins at start times the row size in
            // bytes.
            file.seek(start * columnCount * 8L);
            file.readFully(bytes);
        }
        // ByteBuffer reads big-endian by default, matching the DataOutputStream that wrote the
        // file.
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

    /// \return the header group of a column (used in reading rows into an ensemble)
    public String columnGroup(int column)
    {
        return columnGroups.get(column);
    }

    /// The columns' types, read from the definition when first asked; and whether the block in memory holds values not yet written
    protected ArrayList<com.SoldeBex.Data.DataType> columnTypes = null;
    protected boolean blockDirty = false;

    @Override
    public com.SoldeBex.Data.DataType column_type(int column) throws Exception
    {
        // The definition is read again from the data file's directory; each type follows the name,
        // count, group and name entries that are skipped here just as the constructor read them.
        if (columnTypes == null)
        {
            ArrayList<com.SoldeBex.Data.DataType> types = new ArrayList<>();
            try (DataInputStream in = new DataInputStream(new FileInputStream(new File(dataFile.getParentFile(), TraceTable_Huge.DEFINITION_FILE))))
            {
                TraceTable_Huge.readText(in);
                in.readLong();
                int count = in.readInt();
                for (int c = 0; c < count; c++)
                {
                    TraceTable_Huge.readText(in);
                    TraceTable_Huge.readText(in);
                    types.add(com.SoldeBex.Data.DataType.typeFromDescription(in.readUTF()));
                }
            }
            columnTypes = types;
        }
        return columnTypes.get(column);
    }

    /// \brief Set the value at a row and column; it is written to the file with its block (saveCurrentSection)
    public synchronized void putDouble(long row, int column, double value) throws Exception
    {
        if (row < 0 || row >= rowCount || column < 0 || column >= columnCount)
            throw new Exception("Trace table " + tableName + " has no row " + row + ", column " + column);
        long start = row - row % ROWS_PER_BLOCK;
        if (start != blockStart)
            readBlock(start);
        // Only the block in memory changes; the file gets the value when saveCurrentSection runs,
        // called directly or from readBlock.
        block[(int) (row - start) * columnCount + column] = value;
        blockDirty = true;
    }

    @Override
    public void putFloat(long row, int column, float value) throws Exception
    {
        putDouble(row, column, value);
    }

    @Override
    public void putInt(long row, int column, int value) throws Exception
    {
        putDouble(row, column, value);
    }

    /// \brief Write the block of rows in memory back to the data file when it was changed
    @Override
    public synchronized void saveCurrentSection() throws Exception
    {
        // There is nothing to write when no block has been read or the block is unchanged.
        if (!blockDirty || block == null)
            return;
        java.nio.ByteBuffer bytes = java.nio.ByteBuffer.allocate(block.length * 8);
        bytes.asDoubleBuffer().put(block);
        try (java.io.RandomAccessFile file = new java.io.RandomAccessFile(dataFile, "rw"))
        {
            // The whole block is written back at the offset it was read from, so the unchanged
            // values in it are rewritten as they were.
            file.seek(blockStart * columnCount * 8L);
            file.write(bytes.array());
        }
        blockDirty = false;
    }

    /// \brief Add a column, in the group of the table's name, every row 0; the data file and the definition are rewritten
    /// \return the column's index; that of the column of that name when there is one
    @Override
    public synchronized int column_append(String name, com.SoldeBex.Data.DataType type) throws Exception
    {
        // Matching is by name alone, so a name already used in another group returns that column.
        int existing = column_indexOfColumn(name);
        if (existing >= 0)
            return existing;
        // The types are loaded before the list is appended to below; with no columns the
        // definition holds no types, so an empty list serves.
        if (columnCount > 0)
            column_type(0);
        else
            columnTypes = new ArrayList<>();
        // Pending changes go to the file first, because the copy below reads the file, not the
        // block.
        saveCurrentSection();
        File widened = new File(dataFile.getParentFile(), TraceTable_Huge.DATA_FILE + ".new");
        // Each row is copied into a new file with a 0 after it, so a row of n doubles becomes n +
        // 1; e.g. 3 columns of 24 bytes a row become 32 bytes.
        try (java.io.DataInputStream in = new java.io.DataInputStream(new java.io.BufferedInputStream(new FileInputStream(dataFile)));
             java.io.DataOutputStream out = new java.io.DataOutputStream(new java.io.BufferedOutputStream(new java.io.FileOutputStream(widened))))
        {
            for (long r = 0; r < rowCount; r++)
            {
                for (int c = 0; c < columnCount; c++)
                    out.writeDouble(in.readDouble());
                out.writeDouble(0.0);
            }
        }
        // The widened file replaces the data file only after the copy is complete.
        java.nio.file.Files.move(widened.toPath(), dataFile.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        columnGroups.add(tableName);
        columnNames.add(name);
        columnTypes.add(type);
        columnCount++;
        // The definition is rewritten whole with the new column count, so its sizes agree with the
        // widened data file.
        try (java.io.DataOutputStream out = new java.io.DataOutputStream(new java.io.FileOutputStream(new File(dataFile.getParentFile(), TraceTable_Huge.DEFINITION_FILE))))
        {
            TraceTable_Huge.writeText(out, tableName);
            out.writeLong(rowCount);
            out.writeInt(columnCount);
            for (int c = 0; c < columnCount; c++)
            {
                TraceTable_Huge.writeText(out, columnGroups.get(c));
                TraceTable_Huge.writeText(out, columnNames.get(c));
                out.writeUTF(columnTypes.get(c).Description);
            }
        }
        // The block is dropped because it was laid out with the old row width; the next read loads
        // it anew.
        block = null;
        blockStart = -1;
        return columnCount - 1;
    }

    /// \brief Add to the ensemble a trace for each row whose value in the column lies from first to last, its header the
    /// row's values under the table's groups and names (used by the AVO project); none when there is no such column
    public synchronized void populateEnsemble(com.SoldeBex.Ensemble.Ensemble ensemble, String column, int first, int last) throws Exception
    {
        // Rows are picked by the first column with that name.
        int key = column_indexOfColumn(column);
        if (key < 0)
            return;
        int[] entries = new int[columnCount];
        for (int c = 0; c < columnCount; c++)
            entries[c] = ensemble.dictionary().addEntry(columnGroup(c), columnNames.get(c), column_type(c));
        for (long r = 0; r < rowCount; r++)
        {
            // Every row is read in order, so the scan moves through the file one block at a time.
            double value = getDouble(r, key);
            // The bounds are inclusive: with first 10 and last 20, values 10 through 20 are kept.
            if (value < first || value > last)
                continue;
            com.SoldeBex.Ensemble.EnsembleTrace trace = ensemble.addTrace();
            for (int c = 0; c < columnCount; c++)
                trace.header().putDouble(entries[c], getDouble(r, c));
        }
    }

    /// \brief Put rows first to first + count - 1 (those the table has) into a table, after its rows; the table's
    /// columns are made from the trace table's when it has none
    @Override
    public synchronized void populateTable(com.SoldeBex.Data.Table_Abstract table, long first, int count) throws Exception
    {
        // Only an empty table gets the columns; a table that already has columns keeps them, and
        // trace-table columns it lacks by name are left out.
        if (table.column_count() == 0)
            for (int c = 0; c < columnCount; c++)
                table.column_append(columnNames.get(c), column_type(c));
        int[] targets = new int[columnCount];
        for (int c = 0; c < columnCount; c++)
            targets[c] = table.column_indexOfColumn(columnNames.get(c));
        // Rows are clipped to those present; e.g. first -5 with count 10 gives rows 0 to 4, and
        // first 2490 with count 20 on 2500 rows gives 2490 to 2499. first + count is computed as a
        // long, so it cannot overflow.
        for (long r = Math.max(0, first); r < Math.min(rowCount, first + count); r++)
        {
            // Each copied row's values go at the row index that row_increment returns.
            int row = table.row_increment();
            for (int c = 0; c < columnCount; c++)
                if (targets[c] >= 0)
                    table.putDouble(row, targets[c], getDouble(r, c));
        }
    }
}
