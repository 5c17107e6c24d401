/*
 * Drives the echo comparison wizards against stub data. Tables is an in-memory DataSource whose
 * three setting lists grow together, so one index picks a setting's name, shot table and receiver
 * table. compareIntoSettingA builds a ComparisonWizard, drops its survey-path page, plants an
 * opened survey, runs it on a helper thread and clicks through its WizardDialog. It fills each
 * step's text field by reflection. The tests check the matches written into the setting, the same
 * matches read back from an embedded database through ProjectDataSource after its static caches
 * are cleared, and that EchoWizard without an opened survey stays on its first step.
 */
package com.BrasaLin.Windows.Echos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Gui;
import com.BrasaLin.Echos.EchoComparer;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.DefaultDatabase;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Echos.XtLineInfo;
import com.BrasaLin.Echos.XtParadigmFileRec;
import com.BrasaLin.Echos.XtParadigmFileRecList;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Windows.Wizard.WizardDialog;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;

import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EchoComparisonWizardsTest
{
	/// Project tables, and settings kept in memory
	static class Tables implements DataSource
	{
		final Table_Memory shots = stations("Shots", 101, 102, 103);
		final Table_Memory recs = stations("Receivers", 102, 999);
		final List<String> names = new ArrayList<>();
		final List<Table_Memory> settingShots = new ArrayList<>();
		final List<Table_Memory> settingRecs = new ArrayList<>();
		final List<List<String>> savedIds = new ArrayList<>();

		static Table_Memory stations(String name, int... values)
		{
			Table_Memory table = new Table_Memory(name);
			table.column_append("Station", DataType.Int);
			for (int value : values)
			{
				int row = table.row_increment();
				// putInt throws a checked exception, which is wrapped so the helper can be used in
				// field initialisers.
				try { table.putInt(row, 0, value); } catch (Exception e) { throw new RuntimeException(e); }
			}
			return table;
		}

		public Table_Abstract getShotTable() { return shots; }
		public Table_Abstract getRecTable() { return recs; }
		/**
		 * Returns -1 for a name not yet created, as List.indexOf does.
		 */
		public int findSettingIndex(String name) { return names.indexOf(name); }
		public int createSettingIndex(String name)
		{
			names.add(name);
			settingShots.add(new Table_Memory(name));
			settingRecs.add(new Table_Memory(name));
			// Index of the name just appended; both table lists were appended in the same call, so
			// the same index reaches them.
			return names.size() - 1;
		}
		public Table_Abstract getSettingShotTable(int index) { return settingShots.get(index); }
		public Table_Abstract getSettingRecTable(int index) { return settingRecs.get(index); }
		/**
		 * Stores a copy of the ids, so later changes the caller makes do not alter what the test
		 * checks; the table and name arguments are ignored.
		 */
		public void saveIds(Table_Abstract table, String name, List<String> ids) { savedIds.add(new ArrayList<>(ids)); }
	}

	static XtParadigmFileRec rec(long key, int line)
	{
		// An anonymous subclass sets the trace key and puts the record's line into sequence.
		return new XtParadigmFileRec() {{ traceKey = key; sequence = line; }};
	}

	static XtLineInfo line(String lineName, long number)
	{
		return new XtLineInfo() {{ name = lineName; lineNumber = number; value = lineName; }};
	}

	/// A survey that the host has opened: lines 7 and 8, four records on line 7 and one on line 8
	static XtParadigmSurvey openedSurvey()
	{
		// Overrides isOpen, the line count, line access and the record list, so the wizard gets
		// these fixed values for the survey.
		return new XtParadigmSurvey("study/survey", 0)
		{
			final XtLineInfo[] lines = { line("L7", 7), line("L8", 8) };
			final XtParadigmFileRecList recs = new XtParadigmFileRecList() {{
				records.add(rec(101, 7)); records.add(rec(102, 7)); records.add(rec(999, 7)); records.add(rec(555, 7));
				records.add(rec(103, 8)); }};
			public boolean isOpen() { return true; }
			public int getLineCount() { return lines.length; }
			public XtLineInfo getLine(int index) { return lines[index]; }
			public XtParadigmFileRecList getFileRecList() { return recs; }
		};
	}

	static void setText(WizardDialog dialog, String text) throws Exception
	{
		ArrayList<WizardDialog.WizardStep> steps = Gui.field(dialog, "steps");
		// Reads the private steps list and current index by reflection, and fills the first text
		// field of whichever step is showing.
		Gui.onEdt(() -> Gui.find(steps.get(currentOf(dialog)).component, JTextField.class, null).setText(text));
	}

	static int currentOf(WizardDialog dialog)
	{
		try { return Gui.field(dialog, "current"); } catch (Exception e) { throw new RuntimeException(e); }
	}

	static JDialog waitForMessage() throws Exception
	{
		// Polls 400 times at 50 ms, about 20 seconds, for a showing JDialog other than the wizard,
		// which is the message the run ends with.
		for (int i = 0; i < 400; i++)
		{
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && !(window instanceof WizardDialog) && window.isShowing())
					return (JDialog) window;
			Thread.sleep(50);
		}
		throw new AssertionError("no message shown");
	}

	/// Run the comparison wizard on line L7 of the opened survey into "Setting A", matching on the Station column
	static void compareIntoSettingA(DataSource tables) throws Exception
	{
		ComparisonWizard[] made = new ComparisonWizard[1];
		// Built on the event thread because it creates Swing components; the one-element array
		// carries it out of the lambda.
		Gui.onEdt(() -> made[0] = new ComparisonWizard("L7", "", "", 7, tables));
		ComparisonWizard wizard = made[0];
		// the host has opened the survey: its path step is done
		wizard.pages.remove(1);
		wizard.settings.survey = openedSurvey();

		// Runs on a helper thread because run blocks while its dialog is up; the clicks come from
		// the test thread.
		FutureTask<Boolean> run = Gui.start(wizard::run);
		WizardDialog dialog = Gui.waitFor(WizardDialog.class);
		setText(dialog, "Setting A");
		Gui.click(dialog, "Next >");
		// The line choice lists the survey's two lines, L7 and L8.
		Gui.onEdt(() -> assertEquals(2, Gui.find(dialog, JComboBox.class, null).getItemCount()));
		Gui.click(dialog, "Next >");
		setText(dialog, "Station");
		Gui.click(dialog, "Next >");
		setText(dialog, "Station");
		Gui.click(dialog, "Finish");
		JDialog message = waitForMessage();
		// The closing message is disposed before the result is awaited for up to 20 seconds.
		Gui.onEdt(message::dispose);
		assertTrue(run.get(20, TimeUnit.SECONDS));
	}

	@Test
	void lineOfOpenedSurveyIsMatchedAgainstProjectTables() throws Exception
	{
		Tables tables = new Tables();
		compareIntoSettingA(tables);

		assertEquals(List.of("Setting A"), tables.names);
		Table_Memory shots = tables.settingShots.get(0);
		assertEquals(2, shots.row_count());
		assertEquals("101", shots.getString(0, 0));
		assertEquals("102", shots.getString(1, 0));
		// Row 1 of the shot matches holds 1 in its second column, the row of station 102 in the
		// shot table; the second test reads the same value as ROW_COLUMN.
		assertEquals(1, shots.getInt(1, 1));
		Table_Memory recs = tables.settingRecs.get(0);
		assertEquals(2, recs.row_count());
		assertEquals("102", recs.getString(0, 0));
		assertEquals("999", recs.getString(1, 0));
		assertEquals(List.of(List.of("101", "102", "999", "555", "103"), List.of("101", "102", "999", "555", "103")),
				tables.savedIds);
	}

	@Test
	void projectDatabaseKeepsTheSettingsMatches(@TempDir Path dir) throws Exception
	{
		DatabaseConnection db = new DefaultDatabase(dir.resolve("project").toString());
		RefractionSession session = new RefractionSession()
		{
			{ shotTable = Tables.stations("Shots", 101, 102, 103); receiverTable = Tables.stations("Receivers", 102, 999); }
			public DatabaseConnection getDatabase() { return db; }
			public String projectPath() { return dir.toString(); }
		};
		compareIntoSettingA(new ProjectDataSource(session));

		// read back from the database, not from what this run holds in memory
		ProjectDataSource.names.clear();
		ProjectDataSource.tables.clear();
		ProjectDataSource source = new ProjectDataSource(session);
		assertEquals(-1, source.findSettingIndex("Setting B"));
		int index = source.findSettingIndex("Setting A");
		assertEquals(0, index);
		Table_Abstract shots = source.getSettingShotTable(index);
		assertEquals(2, shots.row_count());
		assertEquals("101", shots.getString(0, shots.column_indexOfColumn(EchoComparer.ID_COLUMN)));
		assertEquals(1, shots.getInt(1, shots.column_indexOfColumn(EchoComparer.ROW_COLUMN)));
		Table_Abstract recs = source.getSettingRecTable(index);
		assertEquals(2, recs.row_count());
		assertEquals("999", recs.getString(1, recs.column_indexOfColumn(EchoComparer.ID_COLUMN)));
		// The id table saved for the first setting holds the five trace keys.
		assertEquals(5, db.queryTable("ids", "SELECT * FROM \"EchosShots0Ids\"", 0).row_count());
		// With Setting A at index 0, the next setting created gets index 1.
		assertEquals(1, source.createSettingIndex("Setting B"));
		db.close();
	}

	@Test
	void withoutHostTheSurveyStepDoesNotGoOn() throws Exception
	{
		Tables tables = new Tables();
		EchoWizard[] made = new EchoWizard[1];
		Gui.onEdt(() -> made[0] = new EchoWizard("L7", "Setting A", "survey", "study", 7, tables));
		FutureTask<Boolean> run = Gui.start(made[0]::run);
		WizardDialog dialog = Gui.waitFor(WizardDialog.class);
		// With no host survey, Next is refused: the step index stays 0 and no survey is set.
		Gui.click(dialog, "Next >");
		assertEquals(0, currentOf(dialog));
		assertNull(made[0].settings.survey);
		Gui.click(dialog, "Cancel");
		// Cancel makes run return false, and no setting is created.
		assertFalse(run.get(20, TimeUnit.SECONDS));
		assertTrue(tables.names.isEmpty());
	}
}
