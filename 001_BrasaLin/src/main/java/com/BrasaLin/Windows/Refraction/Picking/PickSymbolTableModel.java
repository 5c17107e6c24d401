/*
 * Adapts the shown ensemble's first-break pick plot entries to a four-column Swing table: name,
 * colour, size and symbol. All tables share the lazily created instance. setEnsemble switches
 * which ensemble's entries are read, and with none the table has no rows. An edit rebuilds the
 * ensemble's entry list with the changed entry in place, notifies the table and sends the new
 * entry to the listeners.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleFirstBreakPickPlotData;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/// \brief The table of how the shown ensemble's pick columns are drawn (PickSymbolTable): one row per pick column,
/// with its name, colour, size and symbol; an edit changes the ensemble's pick drawing and is broadcast
public class PickSymbolTableModel extends AbstractTableModel
{
	protected static PickSymbolTableModel instance = null;

	protected final GenericObjectListener listener = new GenericObjectListener();
	protected Ensemble ensemble = null;

	/// \return the one model that every pick symbol table shows
	public static PickSymbolTableModel getInstance()
	{
		if (instance == null)
			instance = new PickSymbolTableModel();
		return instance;
	}

	/// \return the listeners told (source: this model) when a row was edited
	public GenericObjectListener getListener()
	{
		return listener;
	}

	/// \brief Show the pick columns of that ensemble
	public void setEnsemble(Ensemble ensemble)
	{
		this.ensemble = ensemble;
		fireTableDataChanged();
	}

	protected ArrayList<EnsembleFirstBreakPickPlotData.Entry> entries()
	{
		// The entries are read anew on every call, not cached, so the row count and the values
		// always follow the ensemble's current entries.
		return ensemble == null ? new ArrayList<>() : ensemble.pickPlotData().entries;
	}

	@Override
	public int getRowCount()
	{
		return entries().size();
	}

	@Override
	public int getColumnCount()
	{
		return 4;
	}

	@Override
	public Class<?> getColumnClass(int column)
	{
		// The column classes let the table choose a renderer and an editor per column: colour in
		// 1, size in 2, and the name and the symbol's name as strings.
		switch (column)
		{
			case 1:
				return Color.class;
			case 2:
				return Integer.class;
			default:
				return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		EnsembleFirstBreakPickPlotData.Entry entry = entries().get(row);
		switch (column)
		{
			case 0:
				return entry.name;
			case 1:
				return entry.color;
			case 2:
				return entry.size;
			default:
				return entry.symbol == null ? null : entry.symbol.toString();
		}
	}

	/// \return true for the colour, size and symbol; the name is not edited
	@Override
	public boolean isCellEditable(int row, int column)
	{
		return column > 0;
	}

	@Override
	public void setValueAt(Object value, int row, int column)
	{
		EnsembleFirstBreakPickPlotData.Entry entry = entries().get(row);
		Color color = entry.color;
		int size = entry.size;
		Java2D_PointSymbol symbol = entry.symbol;
		// Only a value of the column's type changes anything; any other value, or an edit of
		// column 0, returns before the entries are touched. A size below 1 is raised to 1, so 0 or
		// -3 becomes 1.
		if (column == 1 && value instanceof Color)
			color = (Color) value;
		else if (column == 2 && value instanceof Integer)
			size = Math.max(1, (Integer) value);
		else if (column == 3 && value != null)
			symbol = Java2D_PointSymbol.valueOf(value.toString());
		else
			return;

		// the pick data replaces an entry by moving it last: put the rows back in their order
		EnsembleFirstBreakPickPlotData data = ensemble.pickPlotData();
		ArrayList<EnsembleFirstBreakPickPlotData.Entry> rows = new ArrayList<>(data.entries);
		data.entries.clear();
		for (int i = 0; i < rows.size(); i++)
		{
			EnsembleFirstBreakPickPlotData.Entry e = rows.get(i);
			if (i == row)
				data.add(e.name, color, size, symbol);
			else
				data.add(e.name, e.color, e.size, e.symbol);
		}
		fireTableRowsUpdated(row, row);
		// The entry sent is the newly added one, read back at the same row; this holds only
		// because the rebuild kept the row order.
		listener.broadcast(this, data.entries.get(row));
	}
}
