/*
 * Wraps a single JTable in a scroll pane that fills the panel; callers reach the table through
 * getTable to set its model and call setColumnWidth to size its columns.
 */
package com.BrasaLin.Windows.Shared;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/// \brief A table in a scrolling panel
public class TableWidget extends JPanel
{
    protected final JTable table = new JTable();

    public TableWidget()
    {
        super(new BorderLayout());
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    public JTable getTable()
    {
        return table;
    }

    /// \brief Set the preferred width (pixels) of a column of the table (used by the uphole table page)
    public void setColumnWidth(int column, int width)
    {
        // The column index counts in the column model's order, and an index past the last column
        // throws.
        table.getColumnModel().getColumn(column).setPreferredWidth(width);
    }
}
