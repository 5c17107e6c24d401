/*
 * Shows one delay-time layer at a time, with a layer combo above shot and receiver views side by
 * side. Selecting a layer calls refresh, which builds two small tables with delayTimes from the
 * session's tables and wraps them in TableModelAdapter. delayTimes copies each row's first column
 * as an int and, when present, the layer's delay-time column as a double.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/// \brief Panel that views the delay times of one refractor layer: each shot's and each receiver's number and delay time
public class DelayTimeView extends LinearLayoutWidget implements ApplicationFrame, ItemListener
{
	protected JComboBox<String> layerCombo;
	protected final JTable shotView = new JTable();
	protected final JTable receiverView = new JTable();

	public DelayTimeView()
	{
		super(Direction.Vertical, 3, null);
		layerCombo = createSubComboBox("Layer", null);
		for (int band = 1; band <= RefractionSession.DELAY_LAYERS; band++)
			layerCombo.addItem(Integer.toString(band));
		// Registered after the items are added, so filling the combo triggers no refresh; the
		// constructor calls refresh itself.
		layerCombo.addItemListener(this);
		addHorzPair(new JScrollPane(shotView), 10, new JScrollPane(receiverView), 10);
		refresh();
	}

	@Override public String getTitle()        { return "Delay-time view"; }
	@Override public String getSubtitle()     { return "Delay times of a refractor layer"; }
	@Override public String getIconName()     { return null; }
	@Override public boolean isFrameEnabled() { return true; }

	/// \brief Show the delay times of the layer chosen
	public void refresh()
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			// Combo index 0 is layer 1, matching the 1-based layer numbers that Pecos.getColNameDT
			// takes.
			int band = 1 + layerCombo.getSelectedIndex();
			shotView.setModel(new TableModelAdapter(delayTimes(session.shotTable(), band)));
			receiverView.setModel(new TableModelAdapter(delayTimes(session.receiverTable(), band)));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/// \return a table of the stations of the table (its first column) and their delay times of the layer; without
	/// that layer's column, the stations alone
	public static Table_Abstract delayTimes(Table_Abstract table, int band) throws Exception
	{
		Table_Memory view = new Table_Memory(table.name());
		if (table.column_count() < 1)
			return view;
		int column = table.column_indexOfColumn(Pecos.getColNameDT(band));
		view.column_append(table.column_name(0), DataType.Int);
		if (column >= 0)
			view.column_append(table.column_name(column), DataType.Double);
		// Rows are sized before the puts, which write by row index.
		view.row_countset(table.row_count());
		for (int row = 0; row < table.row_count(); row++)
		{
			view.putInt(row, 0, table.getInt(row, 0));
			if (column >= 0)
				view.putDouble(row, 1, table.getDouble(row, column));
		}
		return view;
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		// A selection change fires a DESELECTED event as well; only the SELECTED one refreshes, so
		// each change rebuilds once.
		if (e.getStateChange() == ItemEvent.SELECTED)
			refresh();
	}
}
