/*
 * Table model that lets chosen columns of a Table_Abstract be edited: reads come from
 * TableModelAdapter, and edits are written back as text and announced to the view. The nested
 * editor and renderer let a cell pick from a fixed list of texts. No column is editable until
 * setEditable marks it.
 */
package com.BrasaLin.Data;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/// \brief An editable table model over an in-memory table: the columns set editable take edits, which are written back
/// into the table as text; cells can be chosen from a list (ComboCellEditor)
public class MemoryTableModel extends TableModelAdapter
{
	/// \brief Edits a cell by choosing one of a list of texts
	public static class ComboCellEditor extends DefaultCellEditor
	{
		public ComboCellEditor(ArrayList<String> options)
		{
			// The options are copied into an array, so later changes to the list do not reach the
			// combo box.
			super(new JComboBox<String>(options.toArray(new String[0])));
		}
	}

	/// \brief Shows a cell's text, blank when it has none
	public static class ComboCellRenderer extends DefaultTableCellRenderer
	{
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			// A null value is shown as a single space.
			return super.getTableCellRendererComponent(table, value == null ? " " : value, isSelected, hasFocus, row, column);
		}
	}

	protected final HashSet<Integer> editableColumns = new HashSet<Integer>();

	public MemoryTableModel(Table_Abstract table)
	{
		super(table);
	}

	public Table_Abstract getSourceTable()
	{
		return table;
	}

	public void setEditable(int column, boolean editable)
	{
		if (editable)
			editableColumns.add(column);
		else
			editableColumns.remove(column);
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		// Editability depends on the column alone; the row is ignored.
		return editableColumns.contains(column);
	}

	@Override
	public void setValueAt(Object value, int row, int column)
	{
		try
		{
			// A null value is stored as null and anything else by its toString text; if the write
			// throws, the error goes to ExceptionMonitor and no update event is fired.
			table.putString(row, column, value == null ? null : value.toString());
			fireTableCellUpdated(row, column);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public ComboCellEditor createEditor(ArrayList<String> options)
	{
		return new ComboCellEditor(options);
	}

	public ComboCellRenderer createRenderer()
	{
		return new ComboCellRenderer();
	}
}
