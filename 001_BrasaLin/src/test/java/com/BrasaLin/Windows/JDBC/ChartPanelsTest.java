/*
 * Each test opens a fresh database in a temporary folder and saves a three-row Points table into
 * it. That database is written into the RefractionSession singleton's private field by reflection
 * so the panels read from it. Panels are built and clicked on the event thread. The exceptions
 * they collect in ExceptionMonitor are cleared before a click and inspected after it. Each test
 * ends by closing the database and resetting the session.
 */
package com.BrasaLin.Windows.JDBC;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Gui;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.DefaultDatabase;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.ChartCanvas;

/// The chart panels on the session's database with a table the test makes: the variogram panel's table and column
/// lists and where its fit stops (the hidden query), the query chart's pane count and where its drawing stops
class ChartPanelsTest
{
	@TempDir
	Path dir;

	DatabaseConnection database;

	@BeforeEach
	void open() throws Exception
	{
		database = new DefaultDatabase(dir.resolve("project").toString());
		Table_Memory points = new Table_Memory("Points");
		points.column_append("X", DataType.Double);
		points.column_append("Y", DataType.Double);
		points.column_append("Z", DataType.Double);
		for (int i = 0; i < 3; i++)
		{
			int row = points.row_increment();
			points.putDouble(row, 0, 100.0 * i);
			points.putDouble(row, 1, 0.0);
			points.putDouble(row, 2, i);
		}
		database.saveTable(points, "Points");
		// The session keeps its database in a private field, written here by reflection. This must
		// happen before a panel is built, because the combos are already filled when the
		// constructor returns.
		Field field = RefractionSession.class.getDeclaredField("database");
		field.setAccessible(true);
		field.set(RefractionSession.getInstance(), database);
		// Drops anything recorded while the database was set up, so the assertions see only this
		// test's exceptions.
		ExceptionMonitor.clear();
	}

	@AfterEach
	void close() throws Exception
	{
		database.close();
		RefractionSession.getInstance().resetProject();
	}

	/**
	 * Copies a combo's entries in index order; an empty combo gives an empty list.
	 */
	static List<String> items(JComboBox<String> combo)
	{
		List<String> items = new ArrayList<>();
		for (int i = 0; i < combo.getItemCount(); i++)
			items.add(combo.getItemAt(i));
		return items;
	}

	@Test
	void variogramPanelListsTheTablesAndColumnsThenStopsAtTheHiddenQuery() throws Exception
	{
		JdbcGraphPanel[] panel = new JdbcGraphPanel[1];
		Gui.onEdt(() -> panel[0] = new JdbcGraphPanel());
		// The table name may come back in another case, hence the case-insensitive match.
		assertTrue(items(panel[0].tableCombo).stream().anyMatch("Points"::equalsIgnoreCase));
		assertEquals(Arrays.asList("X", "Y", "Z"), items(panel[0].xColumnCombo));
		assertEquals(Arrays.asList("X", "Y", "Z"), items(panel[0].zColumnCombo));

		ExceptionMonitor.clear();
		// The click leaves the model and the x values null, and the monitor holds a
		// NullPointerException.
		Gui.onEdt(() -> panel[0].sphericalButton.doClick());
		assertNull(panel[0].sphericalModel);
		assertNull(panel[0].xValues);
		assertTrue(ExceptionMonitor.exceptions().stream().anyMatch(e -> e instanceof NullPointerException));
	}

	@Test
	void queryChartShowsOnePanePerChosenSeriesAndStopsDrawingAtTheHiddenQuery() throws Exception
	{
		QueryChartPanel[] panel = new QueryChartPanel[1];
		Gui.onEdt(() -> panel[0] = new QueryChartPanel());
		assertEquals(5, panel[0].seriesRows.size());
		ChartCanvas chart = panel[0].chartPane;
		// plotCount is a private field of the canvas, read through Gui.field. It starts at three
		// panes and rises to five once entry 4 of the series combo is chosen.
		int count = Gui.field(chart, "plotCount");
		assertEquals(3, count);
		Gui.onEdt(() -> panel[0].seriesCombo.setSelectedIndex(4));
		count = Gui.field(chart, "plotCount");
		assertEquals(5, count);

		ExceptionMonitor.clear();
		Gui.onEdt(() -> panel[0].drawButton.doClick());
		// After the draw click, the first series row has no red series and at least one exception
		// was collected.
		assertNull(panel[0].seriesRows.get(0).redSeries);
		assertFalse(ExceptionMonitor.exceptions().isEmpty());
	}
}
