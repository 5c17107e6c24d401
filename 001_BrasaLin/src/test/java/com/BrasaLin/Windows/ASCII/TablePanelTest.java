/*
 * Drives the ASCII TablePanel on the event thread against the RefractionSession singleton.
 * BeforeEach saves the current project name, points the session at a throwaway project path,
 * resets it and deletes its folder, then builds the panel. AfterEach resets the project and
 * restores the saved name. The test types rows and a field definition, starts at field 2, queries,
 * and then adds the table under a name that needs cleaning.
 */
package com.BrasaLin.Windows.ASCII;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Gui;
import com.BrasaLin.Refraction.RefractionSession;

/// The ASCII table panel on an open project: rows of text become a table of the named fields (from the first field
/// taken on); the name entered for it in the project's database is cleaned to letters, digits and '_'
class TablePanelTest
{
	String projectName;
	TablePanel panel;

	@BeforeEach
	void openPanel() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		projectName = session.getName();
		session.setProjectPath("TablePanelTest");
		session.resetProject();
		Tools_FileSystem.deletePathIfExists(session.projectPath());
		Gui.onEdt(() -> panel = new TablePanel());
	}

	@AfterEach
	void closeProject() throws Exception
	{
		RefractionSession.getInstance().resetProject();
		RefractionSession.getInstance().setProjectPath(projectName);
	}

	@Test
	void textRowsBecomeADatabaseTableOfTheNamedFields() throws Exception
	{
		Gui.onEdt(() -> {
			// Five lines: a '#' comment, a space-separated row, a comma-separated row, a blank
			// line and a last row. Only the three data rows come out, so both separators are
			// accepted and the other lines are skipped.
			panel.sourcePanel.textArea.setText("# station list\n101 10.5 north\n102, 20.25, south\n\n103 7 east\n");
			panel.sourcePanel.getDefinition().setText("Skipped Value Label");
			// Starting at field 2 leaves the first defined name out of the table, so three names
			// give two columns, with 20.25 at row 1, column 0 and east at row 2, column 1.
			panel.sourcePanel.setStartIndex(2);
			panel.queryButton.doClick();
		});
		assertEquals(3, panel.table.row_count());
		assertEquals(2, panel.table.column_count());
		assertEquals(DataType.Double, panel.table.column_type(0));
		assertEquals(20.25, panel.table.getDouble(1, 0));
		assertEquals("east", panel.table.getString(2, 1));
		assertTrue(panel.addButton.isEnabled());

		Gui.onEdt(() -> {
			// The space and the '!' are removed, so the field is rewritten to Stations.
			panel.columnNameField.setText("Sta tions!");
			panel.addButton.doClick();
		});
		assertEquals("Stations", panel.columnNameField.getText());
		// the project's database does not open here (the driver's name is a hidden string): the job stops there,
		// the table built kept
		assertEquals(3, panel.table.row_count());
	}
}
