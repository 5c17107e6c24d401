package com.BrasaLin.Windows.JDBC;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Gui;
import com.BrasaLin.JDBC.Database;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.DefaultDatabase;
import com.BrasaLin.Refraction.ProjectData;
import com.BrasaLin.Refraction.RefractionSession;

/// The table windows on a database the test makes: the text-file import's checks and where the import stops, the
/// duplicate-key browser's columns, grouping order and flag column, and the key-copy and nearest-key dialogs
class TableWindowsTest
{
	@TempDir
	Path dir;

	DatabaseConnection database;

	@BeforeEach
	void open() throws Exception
	{
		database = new DefaultDatabase(dir.resolve("project").toString());
		Table_Memory shots = new Table_Memory("Shots");
		shots.column_append("Station", DataType.Int);
		shots.column_append("Line", DataType.Int);
		shots.column_append("Elev", DataType.Double);
		int[][] rows = { { 101, 1 }, { 102, 1 }, { 101, 1 } };
		for (int[] values : rows)
		{
			int row = shots.row_increment();
			shots.putInt(row, 0, values[0]);
			shots.putInt(row, 1, values[1]);
			shots.putDouble(row, 2, 10.5);
		}
		database.saveTable(shots, "Shots");
		ExceptionMonitor.clear();
	}

	@AfterEach
	void close() throws Exception
	{
		// Cleared before closing, so a later test never finds a closed database in the session.
		sessionDatabase().set(RefractionSession.getInstance(), null);
		database.close();
	}

	/**
	 * Opens RefractionSession's private database field for writing; setup helpers and teardown
	 * both use it.
	 */
	static Field sessionDatabase() throws Exception
	{
		Field field = RefractionSession.class.getDeclaredField("database");
		field.setAccessible(true);
		return field;
	}

	/// The session's database is the test's
	void useAsSessionDatabase() throws Exception
	{
		sessionDatabase().set(RefractionSession.getInstance(), database);
	}

	/**
	 * True when any collected exception is of the type or a subclass of it; the order of
	 * collection does not matter.
	 */
	boolean stoppedAt(Class<? extends Throwable> type)
	{
		for (Throwable e : ExceptionMonitor.exceptions())
			if (type.isInstance(e))
				return true;
		return false;
	}

	@Test
	void importChecksTheTableNameAndFileThenStopsAtTheHiddenColumnMessage() throws Exception
	{
		Path file = dir.resolve("lines.csv");
		// A header and two data lines; the second data line has an empty Y value.
		Files.writeString(file, "X,Y,Z\n1,2,3\n4,,6\n");
		Database host = new Database(dir.resolve("import").toString());
		// The host already has Shots, so the name "shots" is refused even in lower case.
		host.saveTable(new Table_Memory("Shots"), "Shots");
		try
		{
			FutureTask<TableImportDialog> task = Gui.start(() -> new TableImportDialog(null, "import", host, false));
			TableImportDialog dialog = Gui.waitFor(TableImportDialog.class);
			boolean[] enabled = new boolean[7];
			// Each state is read right after a change. OK stays off for an existing name, a
			// leading digit, a hyphen, or a missing file, and turns on only with "Lines" and an
			// existing file.
			Gui.onEdt(() -> {
				enabled[0] = dialog.okButton.isEnabled();
				dialog.nameField.setText("shots");
				enabled[1] = dialog.okButton.isEnabled();
				dialog.nameField.setText("1lines");
				enabled[2] = dialog.okButton.isEnabled();
				dialog.nameField.setText("li-nes");
				enabled[3] = dialog.okButton.isEnabled();
				dialog.nameField.setText("Lines");
				enabled[4] = dialog.okButton.isEnabled();
				dialog.fileChooser.setPath(dir.resolve("none.csv").toString());
				enabled[5] = dialog.okButton.isEnabled();
				dialog.fileChooser.setPath(file.toString());
				enabled[6] = dialog.okButton.isEnabled();
			});
			assertArrayEquals(new boolean[] { false, false, false, false, false, false, true }, enabled);

			// The delimiter choices are hidden texts, so neither delimiter is chosen: the import stops without a column
			// list and the dialog stays open
			Gui.onEdt(dialog.okButton::doClick);
			// OK leaves a NullPointerException in the monitor, keeps the dialog showing, and
			// creates no table and no Lines in the host.
			assertTrue(stoppedAt(NullPointerException.class));
			assertTrue(dialog.isShowing());
			assertNull(dialog.getTable());
			assertFalse(host.hasTable("Lines"));
			Gui.onEdt(dialog::dispose);
			// Disposing the dialog lets the task finish.
			task.get();
		}
		finally
		{
			host.close();
		}
	}

	@Test
	void groupBrowserListsTheColumnsAndStopsAtTheHiddenQuery() throws Exception
	{
		useAsSessionDatabase();
		GroupBrowserPanel[] panel = new GroupBrowserPanel[1];
		Gui.onEdt(() -> panel[0] = new GroupBrowserPanel(database, "Shots", ProjectData.Geometry));
		List<String> keys = new ArrayList<>();
		for (int i = 0; i < panel[0].keyCombo.getItemCount(); i++)
			keys.add(panel[0].keyCombo.getItemAt(i));
		// The key combo lists the columns in table order, and the second combo holds three
		// entries.
		assertEquals(Arrays.asList("Station", "Line", "Elev"), keys);
		assertEquals(3, panel[0].secondCombo.getItemCount());

		Gui.onEdt(panel[0].loadButton::doClick);
		assertTrue(stoppedAt(SQLException.class));
		// The load click leaves an SQLException in the monitor, an empty summary table and no
		// table.
		assertEquals(0, panel[0].summaryTable.getTable().getRowCount());
		assertNull(panel[0].table);
	}

	@Test
	void groupsAreOrderedByTheirKeysInTurn() throws Exception
	{
		GroupBrowserPanel[] panel = new GroupBrowserPanel[1];
		Gui.onEdt(() -> panel[0] = new GroupBrowserPanel(database, "Shots", ProjectData.Geometry));
		// Groups sort by their first argument, then the second, then the third. a has 2 and sorts
		// last. b, c and d tie at 1, and b's 5 puts it after c and d. c and d tie at 2, and d's 3
		// puts it before c's 9.
		GroupBrowserPanel.Group a = panel[0].new Group(2, 1, 1, 0);
		GroupBrowserPanel.Group b = panel[0].new Group(1, 5, 0, 1);
		GroupBrowserPanel.Group c = panel[0].new Group(1, 2, 9, 2);
		GroupBrowserPanel.Group d = panel[0].new Group(1, 2, 3, 3);
		List<GroupBrowserPanel.Group> groups = new ArrayList<>(Arrays.asList(a, b, c, d));
		Collections.sort(groups, new GroupBrowserPanel.GroupComparator());
		assertEquals(Arrays.asList(d, c, b, a), groups);
	}

	@Test
	void theFlagColumnIsAddedOnceWithItsValue() throws Exception
	{
		// The first setInt gives Shots a Duplicate column holding 0 in all three rows.
		database.setInt("Shots", "Duplicate", 0);
		Table_Abstract table = database.queryTable("Shots", "SELECT \"Duplicate\" FROM \"Shots\"", 0);
		assertEquals(3, table.row_count());
		for (int row = 0; row < 3; row++)
			assertEquals(0, table.getInt(row, 0));

		// Once the column exists, setInt leaves its values alone. The 1 saved for station 101 is
		// therefore still first when the rows are ordered by Station.
		database.saveColumn(withDuplicate(1), "Duplicate");
		database.setInt("Shots", "Duplicate", 0);
		table = database.queryTable("Shots", "SELECT \"Duplicate\" FROM \"Shots\" ORDER BY \"Station\"", 0);
		assertEquals(1, table.getInt(0, 0));
	}

	/**
	 * A one-row table for station 101 carrying the flag value; saveColumn takes the Duplicate
	 * column from it.
	 */
	Table_Memory withDuplicate(int value) throws Exception
	{
		Table_Memory table = new Table_Memory("Shots");
		table.column_append("Station", DataType.Int);
		table.column_append("Duplicate", DataType.Int);
		int row = table.row_increment();
		table.putInt(row, 0, 101);
		table.putInt(row, 1, value);
		return table;
	}

	@Test
	void keyCopyOfAnImportedTableStopsAtTheHiddenQuery() throws Exception
	{
		useAsSessionDatabase();
		ColumnMappingDialog[] dialog = new ColumnMappingDialog[1];
		// The constructor runs the key copy itself. It leaves an SQLException, keeps no table,
		// never shows, and leaves the columns of Shots unchanged.
		Gui.onEdt(() -> dialog[0] = new ColumnMappingDialog(ProjectData.Import, "Shots"));
		assertTrue(stoppedAt(SQLException.class));
		assertNull(dialog[0].table);
		assertFalse(dialog[0].isShowing());
		assertEquals(Arrays.asList("Station", "Line", "Elev"), database.getColumnNames("Shots"));
		Gui.onEdt(dialog[0]::dispose);
	}

	@Test
	void nearestKeyFillStopsAtTheHiddenTableKind() throws Exception
	{
		useAsSessionDatabase();
		ValueMatchDialog[] dialog = new ValueMatchDialog[1];
		// Building the dialog leaves it with no table and a NullPointerException in the monitor.
		Gui.onEdt(() -> dialog[0] = new ValueMatchDialog("Shot"));
		assertNull(dialog[0].table);
		assertTrue(stoppedAt(NullPointerException.class));
		Gui.onEdt(dialog[0]::dispose);
	}
}
