package com.BrasaLin.Windows.JDBC;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Gui;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.DefaultDatabase;

/// The SQL dialog, the table picker and the add-column dialog on a database the test makes
class JdbcDialogsTest
{
	@TempDir
	Path dir;

	DatabaseConnection database;

	@BeforeEach
	void open() throws Exception
	{
		database = new DefaultDatabase(dir.resolve("project").toString());
		for (String name : new String[] { "Shots", "Receivers" })
		{
			Table_Memory table = new Table_Memory(name);
			table.column_append("Station", DataType.Int);
			for (int r = 0; r < 2; r++)
				table.putInt(table.row_increment(), 0, 100 + r);
			database.saveTable(table, name);
		}
		ExceptionMonitor.clear();
	}

	@AfterEach
	void close()
	{
		database.close();
	}

	static DataType typeOf(DatabaseConnection database, String table, String column) throws Exception
	{
		Table_Abstract rows = database.queryTable(table, "SELECT \"" + column + "\" FROM \"" + table + "\"", 1);
		return rows.column_type(0);
	}

	/// A table picked from the list ends up in the shared user data, and the picker closes
	@Test
	void tablePicked() throws Exception
	{
		FutureTask<ListPickerDialog> task = Gui.start(() -> new ListPickerDialog(null, "tables", database));
		ListPickerDialog dialog = Gui.waitFor(ListPickerDialog.class);
		ArrayList<String> items = Gui.field(dialog, "items");
		assertEquals(2, items.size());
		JList<?> list = Gui.field(dialog, "itemList");
		Gui.onEdt(() -> list.setSelectedIndex(items.indexOf("Receivers")));
		task.get(20, TimeUnit.SECONDS);
		assertEquals("Receivers", SharedApplicationData.singleton().userData);
		assertFalse(dialog.isShowing());
	}

	/// The picker closed with its window's close control after an earlier pick leaves no table picked
	@Test
	void pickerClosedLeavesNoTablePicked() throws Exception
	{
		SharedApplicationData.singleton().userData = "Receivers";
		FutureTask<ListPickerDialog> task = Gui.start(() -> new ListPickerDialog(null, "tables", database));
		ListPickerDialog dialog = Gui.waitFor(ListPickerDialog.class);
		Gui.onEdt(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
		task.get(20, TimeUnit.SECONDS);
		assertNull(SharedApplicationData.singleton().userData);
	}

	/// A Double column added to the table named, its name made fit for the database. The Int entry of the type list
	/// stops at its hidden label: both entries are null, so the list reports no index and the column is a Double too
	@Test
	void columnsAddedAsDoubleWhileTheTypeLabelsAreHidden() throws Exception
	{
		addColumn("Elev", 1);
		addColumn("Pick time", 0);
		assertEquals(DataType.Double, typeOf(database, "Shots", "Elev"));
		assertEquals(DataType.Double, typeOf(database, "Shots", "Pick_time"));
		assertFalse(database.columnExists("Receivers", "Elev"));
	}

	void addColumn(String name, int typeIndex) throws Exception
	{
		FutureTask<AddColumnDialog> task = Gui.start(() -> new AddColumnDialog("Shots", null, "add", database, null, null));
		AddColumnDialog dialog = Gui.waitFor(AddColumnDialog.class);
		JTextField field = Gui.field(dialog, "columnNameField");
		JComboBox<?> types = Gui.field(dialog, "dataTypeCombo");
		JButton ok = Gui.field(dialog, "okButton");
		Gui.onEdt(() -> { field.setText(name); types.setSelectedIndex(typeIndex); ok.doClick(); });
		task.get(20, TimeUnit.SECONDS);
	}

	/// A name with nothing left after cleaning adds no column and keeps the dialog open
	@Test
	void blankColumnNameRefused() throws Exception
	{
		FutureTask<AddColumnDialog> task = Gui.start(() -> new AddColumnDialog("Shots", null, "add", database, null, null));
		AddColumnDialog dialog = Gui.waitFor(AddColumnDialog.class);
		JTextField field = Gui.field(dialog, "columnNameField");
		Gui.onEdt(() -> { field.setText("%%"); ((JButton) fieldOf(dialog, "okButton")).doClick(); });
		assertTrue(dialog.isShowing());
		assertEquals(1, database.getColumnNames("Shots").size());
		Gui.onEdt(() -> ((JButton) fieldOf(dialog, "cancelButton")).doClick());
		task.get(20, TimeUnit.SECONDS);
	}

	static Object fieldOf(Object object, String name)
	{
		try { return Gui.field(object, name); }
		catch (Exception e) { throw new RuntimeException(e); }
	}

	/// The typed statement is spliced after the role into the statement run; its prefix is hidden text, so the run
	/// stops at the database: the error is collected and shown, and the tables stay as they are
	@Test
	void statementComposedAndRunStopsAtHiddenPrefix() throws Exception
	{
		String sql = "DELETE FROM \"Shots\"";
		FutureTask<SqlQueryDialog> task = Gui.start(() -> new SqlQueryDialog("Shots", null, "sql", database));
		SqlQueryDialog dialog = Gui.waitFor(SqlQueryDialog.class);
		ExceptionMonitor.clear();
		JTextField editor = Gui.field(dialog, "sqlEditor");
		JTextField composed = Gui.field(dialog, "composedStatementField");
		Gui.onEdt(() -> editor.setText(sql));
		assertTrue(composed.getText().endsWith(sql));
		assertTrue(composed.getText().contains("Shots"));

		JButton run = Gui.field(dialog, "composedStatementButton");
		SwingUtilities.invokeLater(run::doClick);
		JDialog error = null;
		for (int i = 0; i < 400 && error == null; i++)
		{
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && !(window instanceof SqlQueryDialog) && window.isShowing())
					error = (JDialog) window;
			Thread.sleep(50);
		}
		assertNotNull(error);
		JDialog shown = error;
		Gui.onEdt(shown::dispose);

		assertEquals(1, ExceptionMonitor.exceptions().size());
		assertTrue(ExceptionMonitor.exceptions().get(0) instanceof java.sql.SQLException);
		assertEquals(2, database.queryTable("Shots", "SELECT * FROM \"Shots\"", 0).row_count());

		JButton closeButton = Gui.field(dialog, "closeButton");
		Gui.onEdt(closeButton::doClick);
		task.get(20, TimeUnit.SECONDS);
		assertFalse(dialog.confirmed);
	}
}
