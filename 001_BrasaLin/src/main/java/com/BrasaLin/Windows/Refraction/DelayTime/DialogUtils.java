/*
 * Shared frame for the statics-correction tools: one row with a percentage field and Shots and
 * Receivers buttons. A button click reads that side's table from the session into the shared
 * ensemble with readStations, then calls the matching abstract correct method. Subclasses
 * therefore find the ensemble filled, and percentWidget, limit and delayTimeColumn available, when
 * they run. Failures in either step go to ExceptionMonitor.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTextField;

/// \brief Base of the frames that correct the shot or receiver statics of the project by a percentage
/// A button per side reads that side's station table into the ensemble, one trace a station (its number the
/// trace's id, its columns header entries in the table's name), and hands it to the subclass's correction.
public abstract class DialogUtils extends LinearLayoutWidget implements ActionListener
{
	/// The code's own switch (MenuBarController reads it): holds what is set, starts as null
	private static String[] strings = null;

	public static String[] getStrings()
	{
		return strings;
	}

	public static void setStrings(String[] values)
	{
		strings = values;
	}

	/// The largest absolute value, in ms, of the statics that the frame corrects
	protected final int limit;
	/// The stations of the side being corrected
	protected Ensemble ensemble = new Ensemble();
	/// The refractor layer whose delay-time column the frame corrects (the first at first)
	protected int delayTimeColumn = 1;
	/// The percentage of the correction applied
	protected JTextField percentWidget = new JTextField("50");
	protected JButton shotButton;
	protected JButton receiverButton;

	public DialogUtils(int limit)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		this.limit = limit;
		try
		{
			// The percentage field and both buttons share one horizontal row, and the stretch
			// added below keeps them at the top.
			LinearLayoutWidget row = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
			row.createLabel("%", 0, 0);
			row.addComponent(percentWidget, 1);
			shotButton = row.createButton("Shots", this, 0);
			receiverButton = row.createButton("Receivers", this, 0);
			addStretch(10);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/// \brief Correct the shot statics from the ensemble of shot stations
	public abstract void correctShotStatics();

	/// \brief Correct the receiver statics from the ensemble of receiver stations
	public abstract void correctReceiverStatics();

	/// \return the project's database, where corrections are written
	protected DatabaseConnection getDatabase() throws Exception
	{
		return RefractionSession.getInstance().getDatabase();
	}

	/// \brief Read the table into the ensemble, cleared first: a trace a row, its id the row's number in the first column
	protected void readStations(Table_Abstract table) throws Exception
	{
		// Cleared first, so a second click or a switch of side does not add to the stations of the
		// previous read.
		ensemble.clearTraces(true);
		table.fillEnsemble(ensemble);
		// Ids are copied by row index, which relies on fillEnsemble making trace i from row i; a
		// table without columns keeps whatever ids fillEnsemble gave.
		if (table.column_count() > 0)
			for (int i = 0; i < ensemble.traceCount(); i++)
				ensemble.trace(i).id = table.getInt(i, 0);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			if (e.getSource() == shotButton)
			{
				// The stations are read before the correction runs, because the correction works
				// on the ensemble.
				readStations(session.shotTable());
				correctShotStatics();
			}
			else if (e.getSource() == receiverButton)
			{
				readStations(session.receiverTable());
				correctReceiverStatics();
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
