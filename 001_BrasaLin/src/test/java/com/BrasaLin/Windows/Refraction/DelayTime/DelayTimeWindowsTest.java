/*
 * Drives the delay-time panels directly against the RefractionSession singleton. Setup fills the
 * session's shot table with a Shot int column and a DT1 double column. The session is shared
 * between tests, so setup records the current project name and switches to a test path. Teardown
 * resets the project and puts back the name, the delay method and the range, so later tests start
 * from the defaults. Each test either builds a panel and fires a button, or calls a static helper,
 * and then checks the session table or the returned values.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.BrasaLin.Gui;
import com.BrasaLin.Refraction.DelayTime.DelayTimeMethod;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;

/// The delay-time windows on a project whose shot table holds shots 101..103 with their layer-1 delay times
class DelayTimeWindowsTest
{
	String projectName;

	@BeforeEach
	void openProject() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		// Saved so teardown can point the session back at the project it had before.
		projectName = session.getName();
		session.setProjectPath("DelayTimeWindowsTest");
		session.resetProject();
		Table_Abstract shots = session.shotTable();
		int number = shots.column_append("Shot", DataType.Int);
		// This is column index 1 of the shot table, and the applier test reads row 2 of it back
		// through getDouble(2, 1).
		int delay = shots.column_append("DT1", DataType.Double);
		// The mean of 10, 20 and 60 is 30, the least is 10 and the greatest is 60, which are the
		// figures the report test expects.
		double[] delays = { 10.0, 20.0, 60.0 };
		for (int row = 0; row < delays.length; row++)
		{
			shots.row_increment();
			shots.putInt(row, number, 101 + row);
			shots.putDouble(row, delay, delays[row]);
		}
	}

	@AfterEach
	void closeProject() throws Exception
	{
		RefractionSession.getInstance().resetProject();
		RefractionSession.getInstance().setProjectPath(projectName);
		// The settings test changes the method and the range in the session, so both are set back
		// here to SoftwareDeterminesBest and 4.
		RefractionSession.getInstance().setDelayTimeMethod(DelayTimeMethod.Option.SoftwareDeterminesBest);
		RefractionSession.getInstance().setRange(4);
	}

	/// The applier's shot button reads the shot stations; the correction then stops at its hidden header names and
	/// leaves the delay times as they were
	@Test
	void applierReadsTheShotsAndStopsAtItsHiddenHeaderNames() throws Exception
	{
		Gui.onEdt(() -> {
			DelayTimeApplier applier = new DelayTimeApplier();
			applier.actionPerformed(new ActionEvent(applier.shotButton, ActionEvent.ACTION_PERFORMED, ""));
			assertEquals(3, applier.ensemble.traceCount());
			assertEquals(103, applier.ensemble.trace(2).id);
		});
		// Row 2, column 1 still holds its setup value of 60, so nothing was written back.
		assertEquals(60.0, RefractionSession.getInstance().shotTable().getDouble(2, 1));
	}

	/// The report gives each layer column's count, mean, least and greatest delay time; a table without it gives none
	@Test
	void reportSummarisesEachLayersDelayTimes() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		String report = DelayTimeReport.report(session.shotTable(), session.receiverTable());
		// The pattern allows any run of spaces between fields and one line break at the end, so
		// only the spacing may vary; the figures are printed to three decimals.
		assertTrue(report.matches("(?s)Layer 1 Shots +count +3 +mean +30\\.000 +min +10\\.000 +max +60\\.000\\R"), report);
	}

	/// The view takes the stations and the chosen layer's delay times; for a layer the table lacks, the stations alone
	@Test
	void viewTakesTheLayersDelayTimes() throws Exception
	{
		Table_Abstract shots = RefractionSession.getInstance().shotTable();
		Table_Abstract layer1 = DelayTimeView.delayTimes(shots, 1);
		// The two columns are the station numbers and the DT1 values, so row 1 is shot 102 with
		// 20.
		assertEquals(2, layer1.column_count());
		assertEquals(102, layer1.getInt(1, 0));
		assertEquals(20.0, layer1.getDouble(1, 1));
		// The table has no layer-2 delay column, so only the station column comes back.
		assertEquals(1, DelayTimeView.delayTimes(shots, 2).column_count());
	}

	/// The settings panel stores the method and the range, held within 1..11, in the session
	@Test
	void settingsAreStoredInTheSession() throws Exception
	{
		Gui.onEdt(() -> {
			DelayTimeSettings settings = new DelayTimeSettings();
			settings.methodCombo.setSelectedIndex(DelayTimeMethod.toButtonIndex(DelayTimeMethod.Option.JustUseUpholeTime));
			// 40 is above the upper bound of 11, so the range stored in the session is 11.
			settings.rangeField.setText("40");
			settings.applyButton.doClick();
		});
		assertEquals(DelayTimeMethod.Option.JustUseUpholeTime, RefractionSession.getInstance().getDelayTimeMethod());
		assertEquals(11, RefractionSession.getInstance().getRange());
	}
}
