/*
 * Drives the geometry-manager Swing classes on the event thread through Gui.onEdt, with the
 * application home set once to a temporary folder for the whole class. The tests import a file
 * pair with PathPairDialog and check the copies in the geometry folder. They list and reload
 * geometries in GeometryListWidget, and parse a processed geometry's input file in GeometryTabPane
 * with a format the test builds. AsciiFormat is checked on delimited and fixed-character lines.
 * Each test uses its own geometry name, Pair1, Listed or Pair2, under the one shared home.
 */
package com.BrasaLin.Windows.Geometry;

import com.BrasaLin.Geometry.ExecutionGuard;
import com.BrasaLin.Geometry.Geometry;
import com.BrasaLin.Geometry.GeometryFileKind;
import com.BrasaLin.Gui;
import com.BrasaLin.Windows.ASCII.AsciiFormat;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JComboBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/// The geometry manager: a geometry imported as a file pair, and the format its tables are parsed with
class GeometryManagerTest
{
	@TempDir
	static Path home;

	@BeforeAll
	static void homeFolder()
	{
		// Done before any test, so every test sees the same home path.
		SharedApplicationData.singleton().setHomePath(home.toString());
	}

	@Test
	void pathPairDialogImportsAGeometry() throws Exception
	{
		Path input = home.resolve("shots.txt");
		Files.write(input, List.of("S 10 101 5.5", "S 11 102 6.5"));
		Path output = home.resolve("out.txt");
		// An empty output file; the pair still imports, and its copy is checked only for being
		// there.
		Files.write(output, List.of());

		// A one-element array lets the event-thread lambda hand the dialog out to the assertions
		// below.
		PathPairDialog[] dialog = new PathPairDialog[1];
		Gui.onEdt(() -> {
			dialog[0] = new PathPairDialog(null);
			// The name goes into the combo box inside geometryInput; Pair1 becomes the geometry
			// folder's name.
			Gui.find(dialog[0].geometryInput, JComboBox.class, null).setSelectedItem("Pair1");
			dialog[0].inputField.pathField.setText(input.toString());
			dialog[0].outputField.pathField.setText(output.toString());
			// Fires OK as a click would, with the button as the event's source; the assertions
			// after this block rely on it having finished.
			dialog[0].actionPerformed(new ActionEvent(dialog[0].okButton, ActionEvent.ACTION_PERFORMED, ""));
		});

		assertTrue(dialog[0].confirmed);
		assertEquals("Pair1", dialog[0].selectedPath);
		Path folder = Path.of(SharedApplicationData.geometryProjectPath(), "Pair1");
		// The input is copied line for line under the LEFT name, and the output under the RIGHT
		// name.
		assertEquals(List.of("S 10 101 5.5", "S 11 102 6.5"), Files.readAllLines(folder.resolve(ExecutionGuard.LEFT + ".txt")));
		assertTrue(Files.isRegularFile(folder.resolve(ExecutionGuard.RIGHT + ".txt")));

		// The name is taken now: a second import under it is refused
		Gui.onEdt(() -> {
			PathPairDialog again = new PathPairDialog(null);
			Gui.find(again.geometryInput, JComboBox.class, null).setSelectedItem("Pair1");
			again.inputField.pathField.setText(input.toString());
			again.outputField.pathField.setText(output.toString());
			// updateState recomputes the button from the fields without a click; the taken name
			// leaves OK disabled.
			again.updateState();
			assertFalse(again.okButton.isEnabled());
			// This dialog is only checked, never confirmed, so it is disposed here.
			again.dispose();
		});
	}

	/// The geometry list shows each geometry folder that has its parameter file (a hidden name, "null" here) and
	/// announces the one chosen; reloading the list clears the choice without an error. Its columns have hidden
	/// names too, so they are one column, which the last of the folder's texts fills.
	@Test
	void theGeometryListShowsTheGeometriesAndReloadsOverAChosenOne() throws Exception
	{
		Path folder = Files.createDirectories(Path.of(SharedApplicationData.geometryProjectPath(), "Listed"));
		new com.SoldeBex.Data.ParameterTree().save(folder + "null");
		// Counts the announcements; an array, so the listener lambda can change it.
		int[] heard = { 0 };
		GeometryListWidget[] list = new GeometryListWidget[1];
		Gui.onEdt(() -> list[0] = new GeometryListWidget((source, data) -> heard[0]++));
		// The Listed folder gives the one row.
		assertEquals(1, list[0].table.row_count());
		// Errors so far are noted, so the check below counts only those the selection and reload
		// add.
		int errors = ExceptionMonitor.exceptions().size();
		Gui.onEdt(() -> {
			list[0].listWidget.getTable().setRowSelectionInterval(0, 0);
			list[0].reloadGeometries();
		});
		// After both steps there is one announcement in all and no new error.
		assertEquals(1, heard[0]);
		assertEquals(errors, ExceptionMonitor.exceptions().size());
	}

	@Test
	void geometryTabPaneParsesTheInputTable() throws Exception
	{
		Path input = home.resolve("receivers.txt");
		// A # header line, two full records and one without an easting: three rows are parsed, and
		// the header is not one of them.
		Files.write(input, List.of("# line point easting", "R 20 201 100.5", "R 20 202 125.5", "R 21 301"));
		Path output = home.resolve("receivers_out.txt");
		Geometry geometry = new Geometry("Pair2");
		geometry.setFileName(GeometryFileKind.INPUT, input.toString());
		geometry.setFileName(GeometryFileKind.OUTPUT, output.toString());
		// Input and output are prepared and processed, and the parameters saved, before the pane
		// opens Pair2 by name.
		geometry.getFile(GeometryFileKind.INPUT).prepareInput();
		geometry.getFile(GeometryFileKind.OUTPUT).prepareOutput();
		assertTrue(geometry.process());
		geometry.saveParameters();

		GeometryTabPane[] pane = new GeometryTabPane[1];
		Gui.onEdt(() -> {
			pane[0] = new GeometryTabPane("Pair2");
			// Four columns, in the order of the line's fields: Kind, Line, Point, Easting.
			pane[0].leftView.getFormat().addColumn("Kind", DataType.Text, 1);
			pane[0].leftView.getFormat().addColumn("Line", DataType.Int, 5);
			pane[0].leftView.getFormat().addColumn("Point", DataType.Int, 9);
			pane[0].leftView.getFormat().addColumn("Easting", DataType.Float, 13);
			// The refresh button's event parses the input again with this format.
			pane[0].actionPerformed(new ActionEvent(pane[0].leftTable.refreshButton, ActionEvent.ACTION_PERFORMED, ""));
		});

		Table_Abstract parsed = pane[0].source.tables.get(ExecutionGuard.LEFT);
		// The parsed table is kept under LEFT in the pane's source and is the same object its left
		// view shows, with 4 columns in the Swing table.
		assertSame(pane[0].leftTable.table, parsed);
		assertEquals(3, parsed.row_count());
		assertEquals(4, pane[0].leftTable.tableHolder.getTable().getColumnCount());
		assertEquals("R", parsed.getString(0, 0));
		assertEquals(202, parsed.getInt(1, 2));
		assertEquals(125.5, parsed.getDouble(1, 3), 1e-9);
		assertEquals(21, parsed.getInt(2, 1));
		// R 21 301 has no easting, so that cell holds -999999.0.
		assertEquals(-999999.0, parsed.getDouble(2, 3), 1e-9);
		// The output file is empty: no table
		assertEquals(0, pane[0].source.tables.get(ExecutionGuard.RIGHT).row_count());
	}

	@Test
	void asciiFormatParsesFieldsAndFixedColumns() throws Exception
	{
		AsciiFormat format = new AsciiFormat();
		format.addColumn("Line", DataType.Int, 1);
		// Inactive, so prepareTable makes no column for it: 3 in all.
		format.addColumn("Skipped", DataType.Int, 5).active = false;
		format.addColumn("Point", DataType.Short, 9);
		format.addColumn("Easting", DataType.Float, 13);
		Table_Abstract table = new Table_Memory();
		assertTrue(format.prepareTable(table));
		assertEquals(3, table.column_count());

		// Commas or spaces part the fields: 10, 101 and 5.5 go to Line, Point and Easting, and the
		// 7 falls to the inactive column.
		format.parseLine(table, "10, 7, 101, 5.5", -999999);
		// x is no number and the easting is missing; both take the -999999 given, and the row is
		// still added, so there are 2.
		format.parseLine(table, "11 7 x", -999999);
		assertEquals(2, table.row_count());
		// tableColumn is where each format column landed in the table; index 2 is Point.
		int point = format.getColumns().get(2).tableColumn;
		int easting = format.getColumns().get(3).tableColumn;
		assertEquals(10, table.getInt(0, format.getColumns().get(0).tableColumn));
		assertEquals(101, table.getInt(0, point));
		assertEquals(5.5, table.getDouble(0, easting), 1e-9);
		assertEquals(-999999, table.getInt(1, point));
		assertEquals(-999999.0, table.getDouble(1, easting), 1e-9);

		// A column at fixed characters of the line (an SPS record)
		AsciiFormat fixed = new AsciiFormat();
		AsciiFormat.AsciiColumn line = fixed.addColumn("Line", DataType.Int, 1);
		line.firstChar = 2;
		// A character span instead of a field: from S  12101 the span 2 to 5 reads 12.
		line.lastChar = 5;
		Table_Abstract records = new Table_Memory();
		fixed.prepareTable(records);
		fixed.parseLine(records, "S  12101", 0);
		assertEquals(12, records.getInt(0, line.tableColumn));

		// check finds an active column by name in any case; the inactive Skipped is not found.
		assertTrue(format.check("point"));
		assertFalse(format.check("Skipped"));
		Table_Abstract other = new Table_Memory();
		other.column_append("Easting", DataType.Double);
		// setTable binds the columns to another table by name: Easting to its column 0, and Line
		// to -1, as that table has no such column.
		format.setTable(other);
		assertEquals(0, format.getColumns().get(3).tableColumn);
		assertEquals(-1, format.getColumns().get(0).tableColumn);
	}
}
