/*
 * Presents a DelayModel's rows to a Swing table, reading and writing the ModelRow fields directly
 * by column index. The table registers itself as the model's list listener, so added, removed or
 * changed rows make it ask the table to reload everything. Column order is fixed by columnNames
 * and columnClasses, and getValueAt and setValueAt must match them case by case.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

/// \brief The table of a delay model's layers that the new-model dialog and the parameter page edit: one row per
/// layer (ModelRow) with its name, kind, velocity, thickness, top elevation, fixed flag and comment
public class ModelTableModel extends AbstractTableModel implements ListDataListener
{
	/// The name of the column of the fixed flags (shown as check boxes)
	public static final String checkColumn = "Fixed";
	protected static final String[] columnNames = { "Layer", "Type", "Velocity", "Thickness", "Elevation", checkColumn, "Comment" };
	/**
	 * Boolean makes a JTable draw the Fixed column as check boxes, and the Double columns get its
	 * number renderers and editors.
	 */
	protected static final Class<?>[] columnClasses = { String.class, ColumnType.class, Double.class, Double.class, Double.class, Boolean.class, String.class };

	protected DelayModel model;

	public ModelTableModel(DelayModel model)
	{
		this.model = model;
		model.addListDataListener(this);
	}

	@Override
	public int getRowCount()
	{
		return model.getRowCount();
	}

	@Override
	public int getColumnCount()
	{
		return columnNames.length;
	}

	@Override
	public String getColumnName(int column)
	{
		return columnNames[column];
	}

	@Override
	public Class<?> getColumnClass(int column)
	{
		return columnClasses[column];
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		return true;
	}

	@Override
	public Object getValueAt(int r, int column)
	{
		ModelRow row = model.getRow(r);
		switch (column)
		{
			case 0: return row.name;
			case 1: return row.type;
			case 2: return row.velocity;
			case 3: return row.thickness;
			case 4: return row.elevation;
			case 5: return row.fixed;
			default: return row.comment;
		}
	}

	@Override
	public void setValueAt(Object value, int r, int column)
	{
		ModelRow row = model.getRow(r);
		switch (column)
		{
			case 0: row.name = value == null ? "" : value.toString(); break;
			// A string is looked up with ColumnType.valueOf, which throws on a name that is no
			// constant.
			case 1: row.type = value instanceof ColumnType ? (ColumnType) value : ColumnType.valueOf(value.toString()); break;
			case 2: row.velocity = toDouble(value); break;
			case 3: row.thickness = toDouble(value); break;
			case 4: row.elevation = toDouble(value); break;
			// The flag is true only for Boolean.TRUE or the text "true" in any case; "yes", null
			// and anything else clear it.
			case 5: row.fixed = Boolean.TRUE.equals(value) || "true".equalsIgnoreCase(String.valueOf(value)); break;
			default: row.comment = value == null ? "" : value.toString(); break;
		}
		// Only table listeners are told; the change is made straight on the row's fields.
		fireTableCellUpdated(r, column);
	}

	/// \return the number the cell holds, NaN when it holds none
	protected static double toDouble(Object value)
	{
		if (value instanceof Number)
			return ((Number) value).doubleValue();
		try
		{
			// Text such as " 12.5" gives 12.5. Null becomes "null" and, like "abc", falls to NaN,
			// which ModelRow.isValid rejects for velocity and thickness.
			return Double.parseDouble(String.valueOf(value).trim());
		}
		catch (NumberFormatException ex)
		{
			return Double.NaN;
		}
	}

	@Override
	public void intervalAdded(ListDataEvent e)
	{
		fireTableDataChanged();
	}

	@Override
	public void intervalRemoved(ListDataEvent e)
	{
		fireTableDataChanged();
	}

	@Override
	public void contentsChanged(ListDataEvent e)
	{
		fireTableDataChanged();
	}
}
