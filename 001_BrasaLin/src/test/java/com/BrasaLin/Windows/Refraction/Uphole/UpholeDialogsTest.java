/*
 * Checks two uphole dialogs built on the event thread. The first is the table page built from an
 * UpholeData with two entries; the second is the column dialog, whose combos list the columns of
 * the session's shot table.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.BrasaLin.Gui;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Uphole.UpholeData;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

public class UpholeDialogsTest
{
	/**
	 * Static so that the lambdas passed to Gui.onEdt can assign them.
	 */
	static UpholeTableWidget page;
	static ColumnSelectDialog dialog;

	@Test
	void tablePageNumbersTenRowsAndKeepsUnmatchedEntries() throws Exception
	{
		UpholeData data = new UpholeData();
		data.entries.addAll(Arrays.asList("A", "B"));
		Gui.onEdt(() -> page = new UpholeTableWidget(data));
		// The page shows ten rows even though the data holds two entries.
		assertEquals(10, page.tableModel.getRowCount());
		// The number column reads "7" at row 7, so rows are numbered from 0, and that column
		// cannot be edited.
		assertEquals("7", page.tableModel.getValueAt(7, page.numberColumn));
		assertFalse(page.tableModel.isCellEditable(7, page.numberColumn));
		// Saving with no edits leaves both entries as they were.
		Gui.onEdt(() -> page.saveSettings());
		assertEquals(Arrays.asList("A", "B"), data.entries);
	}

	@Test
	void columnDialogListsTheDataSetColumnsAndConfirms() throws Exception
	{
		RefractionSession.getInstance().resetProject();
		Table_Abstract shots = RefractionSession.getInstance().shotTable();
		shots.column_append("time", DataType.Double);
		shots.column_append("depth", DataType.Double);
		Gui.onEdt(() -> dialog = new ColumnSelectDialog());
		ColumnSelectDialog.ColumnRow first = dialog.rows.get(0);
		// Three items for the two appended columns, with depth at index 1.
		assertEquals(3, first.firstCombo.getItemCount());
		assertEquals("depth", first.firstCombo.getItemAt(1));
		Gui.onEdt(() -> dialog.addRowButton.doClick());
		// Clicking the add button adds a second row.
		assertEquals(2, dialog.rows.size());
		Gui.onEdt(() -> {
			for (ColumnSelectDialog.ColumnRow row : dialog.rows)
			{
				row.firstCombo.setSelectedIndex(1);
				row.secondCombo.setSelectedIndex(2);
			}
			dialog.okButton.doClick();
		});
		assertTrue(dialog.confirmed);
		assertFalse(dialog.applyToAll);
	}
}
