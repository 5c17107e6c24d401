/*
 * Read-only table model that asks the Table_Abstract for counts, names and cell text on every
 * call, keeping no copy of its own.
 */
package com.BrasaLin.Data;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.table.AbstractTableModel;

/// \brief Shows a Table_Abstract in a JTable: its columns and rows, each cell as text
public class TableModelAdapter extends AbstractTableModel
{
    protected Table_Abstract table;

    public TableModelAdapter(Table_Abstract table)
    {
        this.table = table;
    }

    @Override
    public int getRowCount()
    {
        return table.row_count();
    }

    @Override
    public int getColumnCount()
    {
        return table.column_count();
    }

    @Override
    public String getColumnName(int column)
    {
        // A failing lookup is reported to ExceptionMonitor and shown as empty text, so one bad
        // name does not stop the table from painting.
        try
        {
            return table.column_name(column);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return "";
        }
    }

    @Override
    public Object getValueAt(int row, int column)
    {
        // Cells fail the same way: the error is reported and the cell shows empty text.
        try
        {
            return table.getString(row, column);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return "";
        }
    }
}
