/*
 * Runs the new-geometry dialog and a geometry's row groups against one temporary home folder,
 * which the shared application data points to before any test. Each dialog test builds the dialog
 * inside Gui.onEdt, types a name and three key texts, calls updateStatus, then sends the OK
 * action. The results are read back by opening a GeometryIndex of the same name. Each test uses
 * its own geometry name, so tests that share the folder do not meet.
 */
package com.BrasaLin.Windows.Geometry;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComboBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Gui;
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Geometry.ExecutionGuard;

/// Creating a geometry with the new-geometry dialog, and the row groups of a geometry's tables: the rows read from the
/// table's text file (those that begin with its key text, or all), made ready and stored in the geometry's folder
class NewGeometryDialogTest
{
	/**
	 * Static, so that the static BeforeAll method can use it: one folder serves every test in the
	 * class.
	 */
	@TempDir
	static Path home;

	@BeforeAll
	static void homeFolder()
	{
		// Geometries are made by name under this path, as the folder built later under
		// home.resolve("Late") relies on.
		SharedApplicationData.singleton().setHomePath(home.toString());
	}

	@Test
	void okCreatesTheGeometryWithItsKeyTextsAndStoresItsTables() throws Exception
	{
		// Carries the dialog out of the lambda, which cannot assign a local variable, so the
		// checks after Gui.onEdt can read it.
		AtomicReference<NewGeometryDialog> made = new AtomicReference<>();
		Gui.onEdt(() -> {
			NewGeometryDialog dialog = new NewGeometryDialog(null);
			// The name field holds a combo box, and the name is typed into that box's editor.
			Gui.find(dialog.nameField, JComboBox.class, null).getEditor().setItem("Survey9");
			// The key texts S, R and X go to the primary, secondary and row tables, as the
			// parameter checks below confirm.
			dialog.firstInputRow.field.setText("S");
			dialog.secondInputRow.field.setText("R");
			dialog.thirdInputRow.field.setText("X");
			dialog.optionGroup.setSelectedIndex(0);
			// Recomputes whether OK may be pressed from the fields just set; the next line depends
			// on it.
			dialog.updateStatus();
			assertTrue(dialog.okButton.isEnabled());
			// Calls the handler directly with the OK button as the event source rather than
			// clicking the button.
			dialog.actionPerformed(new ActionEvent(dialog.okButton, ActionEvent.ACTION_PERFORMED, null));
			made.set(dialog);
		});
		assertTrue(made.get().confirmed);
		assertEquals("Survey9", made.get().geometryName);

		// A fresh index of the same name, so the checks read what the dialog stored rather than
		// the dialog's own objects.
		GeometryIndex reopened = new GeometryIndex("Survey9");
		assertEquals("S", reopened.getParameters().string_get(GeometryIndex.primaryTableName, ""));
		assertEquals("R", reopened.getParameters().string_get(GeometryIndex.secondaryTableName, ""));
		assertEquals("X", reopened.getParameters().string_get(GeometryIndex.rowTableName, ""));
		for (String table : new String[] { GeometryIndex.primaryTableName, GeometryIndex.secondaryTableName, GeometryIndex.rowTableName })
			assertTrue(new File(reopened.getRowGroup(table).getTablePath()).isFile(), table);
	}

	/// The geometry's rows cannot be stored (a folder stands where its table file goes): OK confirms nothing
	@Test
	void okOfAGeometryThatCannotBeStoredIsNotConfirmed() throws Exception
	{
		AtomicReference<NewGeometryDialog> made = new AtomicReference<>();
		Gui.onEdt(() -> {
			NewGeometryDialog dialog = new NewGeometryDialog(null);
			Gui.find(dialog.nameField, JComboBox.class, null).getEditor().setItem("Late");
			dialog.firstInputRow.field.setText("S");
			dialog.secondInputRow.field.setText("R");
			dialog.thirdInputRow.field.setText("X");
			dialog.updateStatus();
			try { Files.createDirectories(home.resolve("Late").resolve(GeometryIndex.rowTableName + ".table")); } catch (Exception e) { throw new RuntimeException(e); }
			dialog.actionPerformed(new ActionEvent(dialog.okButton, ActionEvent.ACTION_PERFORMED, null));
			made.set(dialog);
		});
		assertFalse(made.get().confirmed);
	}

	@Test
	void aNameTakenByAGeometryLeavesOkDisabled() throws Exception
	{
		// Makes a geometry of this name first, so the dialog finds the name already taken.
		new GeometryIndex("Taken");
		Gui.onEdt(() -> {
			NewGeometryDialog dialog = new NewGeometryDialog(null);
			Gui.find(dialog.nameField, JComboBox.class, null).getEditor().setItem("Taken");
			dialog.firstInputRow.field.setText("S");
			dialog.secondInputRow.field.setText("R");
			dialog.thirdInputRow.field.setText("X");
			dialog.updateStatus();
			assertFalse(dialog.okButton.isEnabled());
			// Nothing is confirmed here, so the dialog is disposed by hand.
			dialog.dispose();
		});
	}

	@Test
	void aRowGroupReadsTheLinesOfItsKeyTextOrAllAndStoresThem() throws Exception
	{
		GeometryIndex geometry = new GeometryIndex("Rows");
		geometry.setKeyValue(ExecutionGuard.primaryTableName, "S");
		geometry.getFormat(ExecutionGuard.primaryTableName).addColumn("Kind", DataType.Text, 1);
		geometry.getFormat(ExecutionGuard.primaryTableName).addColumn("Point", DataType.Int, 17);
		geometry.getFormat(ExecutionGuard.primaryTableName).addColumn("Easting", DataType.Float, 73);
		ExecutionGuard.RowGroupTable rows = geometry.getRowGroup(ExecutionGuard.primaryTableName);
		// No text file exists yet, so loading reports false.
		assertFalse(rows.load());
		// Two of the three lines begin with the key text S, and the line beginning with R is the
		// one left out.
		Files.write(Path.of(rows.getTextPath()), List.of("S 10 1000.5", "R 5 7", "S 11 1010.5"));

		assertTrue(rows.load());
		Table_Memory table = (Table_Memory) geometry.tables.get(ExecutionGuard.primaryTableName);
		assertEquals(2, table.row_count());
		// Row 1 is the second S line, "S 11 1010.5", because the R line was skipped.
		assertEquals(11, table.getInt(1, table.column_indexOfColumn("Point")));
		assertEquals(1010.5, table.getDouble(1, table.column_indexOfColumn("Easting")));
		assertSame(table, rows.prepareRows());
		// Stored now, while the table holds only the two key rows, so the binary file read below
		// has 2 rows and not the 3 that loadAll reads next.
		rows.commitRows();

		assertTrue(rows.loadAll());
		assertEquals(3, geometry.tables.get(ExecutionGuard.primaryTableName).row_count());

		Table_Memory stored = new Table_Memory();
		stored.readBinary(rows.getTablePath());
		assertEquals(2, stored.row_count());
		assertEquals(10, stored.getInt(0, stored.column_indexOfColumn("Point")));
	}
}
