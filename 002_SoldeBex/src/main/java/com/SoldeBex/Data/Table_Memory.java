/*
 * Stores a table as lists kept in step by column index (names, types, Column_Abstract storage and
 * trace header indices), with one row count shared by all columns. Text columns hold strings, and
 * every other type is written through putDouble. The typed put and get methods all funnel into
 * putDouble, getDouble, putString and getString, which check the row and convert by the column's
 * type. Changes set modified, and saveBinary and readBinary clear it. Most methods are
 * synchronized on the table, so only one thread at a time runs them.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.Range_Double;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.util.ArrayList;
import java.util.Objects;

import com.SoldeBex.Tools.Tools_FileSystem;

/// \brief Table held in memory: named, typed columns of equal row count
/// The first column holds the row ID (see createMapID).
public class Table_Memory extends Table_Abstract
{
    protected String tableName = "";
    protected int rowCount = 0;
    protected ArrayList<String> columnNames = new ArrayList<>();
    protected ArrayList<DataType> columnTypes = new ArrayList<>();
    protected ArrayList<Column_Abstract> columns = new ArrayList<>();
    /**
     * One entry per column, -1 when the column has no trace header index; readBinary and
     * column_append always add -1, since the binary file does not store it.
     */
    protected ArrayList<Integer> headerIndices = new ArrayList<>();
    /**
     * Filled by moveColumnsToUnusedStorage and emptied by deleteColumnsInUnusedStorage; nothing in
     * this class reads from it.
     */
    protected ArrayList<Column_Abstract> unusedColumns = new ArrayList<>();

    public Table_Memory()
    {
    }

    public Table_Memory(String name)
    {
        tableName = name;
    }

    /**
     * Bounds check shared by the column accessors; column_name, column_type and the trace header
     * methods call it just for its exception.
     */
    protected Column_Abstract column(int index) throws Exception
    {
        if (index < 0 || index >= columns.size())
            throw new Exception("No column " + index + " in table " + tableName);
        return columns.get(index);
    }

    protected void checkRow(int row) throws Exception
    {
        if (row < 0 || row >= rowCount)
            throw new Exception("No row " + row + " in table " + tableName);
    }

    @Override
    public String name()
    {
        return tableName;
    }

    @Override
    public void setName(String name)
    {
        tableName = name;
        modified = true;
    }

    // ------------------------------------------------------------------ binary storage
    @Override
    public synchronized void saveBinary(String baseTableName) throws Exception
    {
        // Layout: name, row count and column count, then for each column its name, its type
        // description and rowCount values. Values go through writeUTF for Text and writeDouble for
        // every other type. writeUTF fails on a string over 65535 encoded bytes.
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(baseTableName))))
        {
            // String.valueOf turns a null name into the text null, since writeUTF takes no null.
            out.writeUTF(String.valueOf(tableName));
            out.writeInt(rowCount);
            out.writeInt(columns.size());
            for (int c = 0; c < columns.size(); c++)
            {
                out.writeUTF(String.valueOf(columnNames.get(c)));
                out.writeUTF(columnTypes.get(c).Description);
                for (int r = 0; r < rowCount; r++)
                {
                    // getString gives an empty string for a null Text cell, so that cell is
                    // written and read back as empty.
                    if (columnTypes.get(c) == DataType.Text)
                        out.writeUTF(getString(r, c));
                    else
                        out.writeDouble(getDouble(r, c));
                }
            }
        }
        modified = false;
    }

    @Override
    public synchronized void readBinary(String baseTableName) throws Exception
    {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(baseTableName))))
        {
            // Columns and rows are dropped only after the file has opened, so a missing file
            // leaves the table unchanged.
            column_removeAll();
            row_clear(true);
            tableName = in.readUTF();
            int rows = in.readInt();
            int count = in.readInt();
            // Rows are set while there are no columns, so each column added below is made at this
            // size.
            row_countset(rows);
            for (int c = 0; c < count; c++)
            {
                String columnName = in.readUTF();
                DataType type = DataType.typeFromDescription(in.readUTF());
                // The lists are extended before the values are put, because putString and
                // putDouble look up the column's type and storage by index c.
                columnNames.add(columnName);
                columnTypes.add(type);
                columns.add(new Column_Abstract(rows));
                headerIndices.add(-1);
                for (int r = 0; r < rows; r++)
                {
                    if (type == DataType.Text)
                        putString(r, c, in.readUTF());
                    else
                        putDouble(r, c, in.readDouble());
                }
            }
        }
        modified = false;
    }

    // ------------------------------------------------------------------ maps
    @Override
    public synchronized HashMap_Integer createMapID() throws Exception
    {
        HashMap_Integer map = new HashMap_Integer();
        // Column 0 is read through getInt, so an ID stored as 12.9 is mapped as 12.
        for (int r = 0; r < rowCount; r++)
            map.put(getInt(r, 0), r);
        return map;
    }

    @Override
    public synchronized HashMap_Integer createMapTwoColumn(String column1, String column2) throws Exception
    {
        // An unknown column name gives -1, which makes getInt throw on the first row; a table with
        // no rows returns an empty map.
        int first = column_indexOfColumn(column1);
        int second = column_indexOfColumn(column2);
        HashMap_Integer map = new HashMap_Integer();
        for (int r = 0; r < rowCount; r++)
            map.put(getInt(r, first), getInt(r, second));
        return map;
    }

    @Override
    public synchronized void moveColumnsToUnusedStorage()
    {
        // rowCount is left as it is while the table has no columns.
        unusedColumns.addAll(columns);
        columns.clear();
        columnNames.clear();
        columnTypes.clear();
        headerIndices.clear();
    }

    @Override
    public synchronized void deleteColumnsInUnusedStorage()
    {
        unusedColumns.clear();
    }

    @Override
    public synchronized int traceHeader_getIndex(int column) throws Exception
    {
        column(column);
        return headerIndices.get(column);
    }

    @Override
    public synchronized void traceHeader_setIndex(int column, int value) throws Exception
    {
        column(column);
        headerIndices.set(column, value);
    }

    // ------------------------------------------------------------------ values
    @Override
    public synchronized void putBool(int i, int j, boolean b) throws Exception
    {
        // Booleans are stored as 1 or 0 and read back as true for any nonzero value.
        putDouble(i, j, b ? 1 : 0);
    }

    @Override
    public synchronized boolean getBool(int i, int j) throws Exception
    {
        return getDouble(i, j) != 0.0;
    }

    @Override
    public synchronized void putInt(int i, int j, int b) throws Exception
    {
        putDouble(i, j, b);
    }

    @Override
    public synchronized int getInt(int i, int j) throws Exception
    {
        // The cast truncates toward zero, so 2.7 gives 2 and -2.7 gives -2; values beyond the int
        // range saturate at its limits.
        return (int) getDouble(i, j);
    }

    @Override
    public synchronized void putLong(int thisItem, int thisCol, long value) throws Exception
    {
        putDouble(thisItem, thisCol, value);
    }

    @Override
    public synchronized long getLong(int thisItem, int thisColumn) throws Exception
    {
        return (long) getDouble(thisItem, thisColumn);
    }

    @Override
    public synchronized void putFloat(int thisItem, int thisCol, float value) throws Exception
    {
        putDouble(thisItem, thisCol, value);
    }

    @Override
    public synchronized float getFloat(int thisItem, int thisColumn) throws Exception
    {
        return (float) getDouble(thisItem, thisColumn);
    }

    @Override
    public synchronized void putDouble(int thisItem, int thisCol, double value) throws Exception
    {
        checkRow(thisItem);
        DataType type = column_type(thisCol);
        // Integer types drop the fraction (3.9 becomes 3.0), Float rounds to float precision, Bool
        // becomes 1 or 0, and Text stores the decimal text (3.0 becomes "3.0"). Other types keep
        // the value as given.
        if (type == DataType.Int || type == DataType.Short || type == DataType.Long)
            value = (long) value;
        else if (type == DataType.Float)
            value = (float) value;
        else if (type == DataType.Bool)
            value = value != 0.0 ? 1 : 0;
        else if (type == DataType.Text)
        {
            column(thisCol).putString(thisItem, Double.toString(value));
            modified = true;
            return;
        }
        column(thisCol).putDouble(thisItem, value);
        modified = true;
    }

    @Override
    public synchronized double getDouble(int thisItem, int thisColumn) throws Exception
    {
        checkRow(thisItem);
        if (column_type(thisColumn) == DataType.Text)
        {
            String text = getString(thisItem, thisColumn);
            // An empty Text cell reads as 0.0; other text is trimmed and parsed, and text that is
            // not a number throws NumberFormatException.
            return text.isEmpty() ? 0.0 : Double.parseDouble(text.trim());
        }
        return column(thisColumn).getDouble(thisItem);
    }

    @Override
    public synchronized void putString(int thisItem, int thisCol, String value) throws Exception
    {
        checkRow(thisItem);
        DataType type = column_type(thisCol);
        // Text stores the string as given. Bool takes true in any case, or 1, as true and anything
        // else as false. Other types parse the trimmed text, so a non-number throws
        // NumberFormatException.
        if (type == DataType.Text)
        {
            column(thisCol).putString(thisItem, value);
            modified = true;
        }
        else if (type == DataType.Bool)
            putBool(thisItem, thisCol, Boolean.parseBoolean(value.trim()) || value.trim().equals("1"));
        else
            putDouble(thisItem, thisCol, Double.parseDouble(value.trim()));
    }

    @Override
    public synchronized String getString(int thisItem, int thisColumn) throws Exception
    {
        checkRow(thisItem);
        DataType type = column_type(thisColumn);
        Column_Abstract column = column(thisColumn);
        switch (type)
        {
            case Text:
                // A missing text array, an array too short for the row, or a null cell all read as
                // an empty string.
                return Objects.toString(column.texts == null ? null : column.texts.length > thisItem ? column.texts[thisItem] : null, "");
            case Bool:
                return Boolean.toString(column.getBool(thisItem));
            case Int:
            case Short:
            case Long:
                return Long.toString(column.getLong(thisItem));
            case Float:
                return Float.toString(column.getFloat(thisItem));
            default:
                return Double.toString(column.getDouble(thisItem));
        }
    }

    @Override
    public synchronized String getString(int thisItem, int thisColumn, int limit) throws Exception
    {
        String text = getString(thisItem, thisColumn);
        // Keeps at most limit characters, so limit 3 turns abcdef into abc.
        return text.length() > limit ? text.substring(0, limit) : text;
    }

    // ------------------------------------------------------------------ columns
    @Override
    public synchronized void column_copy_double(String source, String destination) throws Exception
    {
        int from = column_indexOfColumn(source);
        // column_append returns the existing column when destination already exists. That column
        // is then overwritten but keeps its own type, which putDouble applies to each value.
        int to = column_append(destination, DataType.Double);
        for (int r = 0; r < rowCount; r++)
            putDouble(r, to, getDouble(r, from));
    }

    @Override
    public synchronized int column_count()
    {
        return columns.size();
    }

    @Override
    public synchronized boolean column_exists(String name)
    {
        return column_indexOfColumn(name) >= 0;
    }

    /// \brief Add a column, or return the index of the column that already has this name
    @Override
    public synchronized int column_append(String newName, DataType newType)
    {
        // A duplicate name adds nothing and does not set modified.
        int index = column_indexOfColumn(newName);
        if (index >= 0)
            return index;
        columnNames.add(newName);
        columnTypes.add(newType);
        columns.add(new Column_Abstract(rowCount));
        headerIndices.add(-1);
        modified = true;
        return columns.size() - 1;
    }

    @Override
    public synchronized ArrayList<String> column_listOfNames()
    {
        return new ArrayList<>(columnNames);
    }

    @Override
    public synchronized String column_name(int index) throws Exception
    {
        column(index);
        return columnNames.get(index);
    }

    @Override
    public synchronized DataType column_type(int index) throws Exception
    {
        column(index);
        return columnTypes.get(index);
    }

    /// \return the index of the named column, -1 when there is none
    @Override
    public synchronized int column_indexOfColumn(String name)
    {
        // Objects.equals lets a null name find a column named null, and the first match wins.
        for (int c = 0; c < columnNames.size(); c++)
            if (Objects.equals(columnNames.get(c), name))
                return c;
        return -1;
    }

    @Override
    public synchronized void column_setToValue(int column, double value__) throws Exception
    {
        for (int r = 0; r < rowCount; r++)
            putDouble(r, column, value__);
    }

    @Override
    public synchronized void column_removeAll()
    {
        columns.clear();
        columnNames.clear();
        columnTypes.clear();
        headerIndices.clear();
        modified = true;
    }

    @Override
    public synchronized void column_range(String columnName, Range_Double r) throws Exception
    {
        int c = column_indexOfColumn(columnName);
        // Starts from the extremes, so with no rows the range stays at min Double.MAX_VALUE and
        // max -Double.MAX_VALUE, with min above max.
        r.rangeMin = Double.MAX_VALUE;
        r.rangeMax = -Double.MAX_VALUE;
        for (int row = 0; row < rowCount; row++)
        {
            double value = getDouble(row, c);
            r.rangeMin = Math.min(r.rangeMin, value);
            r.rangeMax = Math.max(r.rangeMax, value);
        }
    }

    // ------------------------------------------------------------------ rows
    @Override
    public synchronized void row_countset(int count)
    {
        rowCount = count;
        // Resizing every column keeps all of them at rowCount entries.
        for (Column_Abstract column : columns)
            column.resize(count);
        modified = true;
    }

    @Override
    public synchronized int row_count()
    {
        return rowCount;
    }

    @Override
    public synchronized void row_delete(int selectedRow) throws Exception
    {
        checkRow(selectedRow);
        for (Column_Abstract column : columns)
            column.remove(selectedRow);
        rowCount--;
        modified = true;
    }

    @Override
    public synchronized void row_clearRowValues(int selectedRow) throws Exception
    {
        checkRow(selectedRow);
        for (Column_Abstract column : columns)
        {
            // Clears both the numeric and the text value, so the row reads 0 or an empty string in
            // every column.
            column.putDouble(selectedRow, 0.0);
            if (column.texts != null)
                column.texts[selectedRow] = null;
        }
        modified = true;
    }

    @Override
    public synchronized int row_increment()
    {
        row_countset(rowCount + 1);
        // Returns the new row's index: a table of 5 rows grows to 6 and returns 5.
        return rowCount - 1;
    }

    @Override
    public synchronized void row_clear(boolean clearColumnsToo)
    {
        row_countset(0);
        // row_countset(0) runs first, so the columns are resized to zero even when they are kept.
        if (clearColumnsToo)
            column_removeAll();
    }

    /// \brief Read the table of that name that saveToPath wrote to a folder
    /// \return the table, null when the folder holds no such file
    public static Table_Memory readTable(String directory, String name) throws Exception
    {
        Table_Memory table = new Table_Memory(name);
        String filePath = savedPath(directory, name);
        if (!Tools_FileSystem.exists_file(filePath))
            return null;
        table.importXML(filePath);
        // The name is set again after the import so the table carries the requested name whatever
        // the file held; this also marks the table modified.
        table.setName(name);
        return table;
    }
}
