/*
 * Builds a plain-text summary of each delay-time layer from the session's shot and receiver tables
 * and shows it in a read-only area. The constructor and the Refresh button both call refresh,
 * which rereads the session tables and passes them to the static report method. report walks
 * layers 1 to DELAY_LAYERS, and appendLine adds one line for each table that holds that layer's
 * column.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/// \brief Panel that reports the project's delay times: for each refractor layer whose delay-time column the shot or
/// receiver table holds, the count, mean, least and greatest delay time of the shots and of the receivers
public class DelayTimeReport extends LinearLayoutWidget implements ApplicationFrame, ActionListener
{
	protected final JTextArea reportArea = new JTextArea();
	protected JButton refreshButton;

	public DelayTimeReport()
	{
		super(Direction.Vertical, 3, null);
		reportArea.setEditable(false);
		// Monospaced so that the fixed-width fields of each formatted line line up in columns.
		reportArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		addComponent(new JScrollPane(reportArea), 10);
		refreshButton = createButton("Refresh", this, 0);
		refresh();
	}

	@Override public String getTitle()        { return "Delay-time report"; }
	@Override public String getSubtitle()     { return "Delay times of each refractor layer"; }
	@Override public String getIconName()     { return null; }
	@Override public boolean isFrameEnabled() { return true; }

	/// \brief Write the report of the project's tables anew
	public void refresh()
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			reportArea.setText(report(session.shotTable(), session.receiverTable()));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/// \return a line per refractor layer and table holding its delay-time column: the layer, the table, and the count,
	/// mean, least and greatest of its delay times
	public static String report(Table_Abstract shots, Table_Abstract receivers) throws Exception
	{
		StringBuilder text = new StringBuilder();
		for (int band = 1; band <= RefractionSession.DELAY_LAYERS; band++)
		{
			String column = Pecos.getColNameDT(band);
			appendLine(text, band, "Shots", shots, column);
			appendLine(text, band, "Receivers", receivers, column);
		}
		return text.toString();
	}

	protected static void appendLine(StringBuilder text, int band, String label, Table_Abstract table, String column) throws Exception
	{
		int index = table.column_indexOfColumn(column);
		// A table without this layer's column adds no line at all, so absent layers simply drop
		// out of the report.
		if (index < 0)
			return;
		int count = table.row_count();
		double sum = 0.0, min = 0.0, max = 0.0;
		for (int row = 0; row < count; row++)
		{
			double value = table.getDouble(row, index);
			sum += value;
			// The first row seeds min and max; for delay times 2, 5 and -1 the line shows mean
			// 2.000, min -1.000 and max 5.000.
			min = row == 0 ? value : Math.min(min, value);
			max = row == 0 ? value : Math.max(max, value);
		}
		// An empty table still gets a line, with count 0 and mean, min and max all 0.
		double mean = count > 0 ? sum / count : 0.0;
		text.append(String.format("Layer %d %-9s count %6d  mean %10.3f  min %10.3f  max %10.3f%n", band, label, count, mean, min, max));
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == refreshButton)
			refresh();
	}
}
