/*
 * Tests ExtraMenu on the RefractionSession singleton. BeforeEach saves the project name and
 * switches to a fresh project. AfterEach closes the project database and restores the name. choose
 * fires the menu item from a helper thread and then waits for the ParameterDialog to show.
 * ExceptionMonitor is cleared before each step, so its list shows only what that step raised.
 */
package com.BrasaLin.Windows.Extra;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Gui;
import com.BrasaLin.JDBC.Database;
import com.BrasaLin.Refraction.RefractionProject;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.ParameterDialog;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JMenuBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/// The extra menu's delay-grid correction on an empty project
class ExtraMenuTest
{
	String projectName;

	@BeforeEach
	void openProject() throws Exception
	{
		projectName = RefractionSession.getInstance().getName();
		RefractionSession.getInstance().setProjectPath("ExtraMenuTest");
		RefractionSession.getInstance().resetProject();
	}

	@AfterEach
	void closeProject() throws Exception
	{
		// The correction opened this database during the test, so it is closed before the project
		// is reset.
		RefractionProject.getInstance().getDatabase().close();
		RefractionSession.getInstance().resetProject();
		RefractionSession.getInstance().setProjectPath(projectName);
	}

	/// \brief Choose the menu's item and wait until its dialog shows
	ParameterDialog choose(ExtraMenu menu) throws Exception
	{
		Gui.start(() -> {
			// invokeAndWait runs on the helper thread that Gui.start begins, which leaves the test
			// thread free to wait for the dialog and click it while the action runs.
			SwingUtilities.invokeAndWait(() -> menu.actionPerformed(new ActionEvent(menu.menuItem, ActionEvent.ACTION_PERFORMED, "")));
			return null;
		});
		return Gui.waitFor(ParameterDialog.class);
	}

	/// The menu joins the bar; its correction asks for the bin size (500 when none is entered), opens the project's
	/// database, and stops at its hidden query of the station delays, writing no table. Chosen again and its dialog
	/// closed with the close box, it runs nothing.
	@Test
	void correctionReadsTheBinSizeAndStopsAtItsHiddenQuery() throws Exception
	{
		JMenuBar bar = new JMenuBar();
		ExtraMenu[] menu = new ExtraMenu[1];
		Gui.onEdt(() -> menu[0] = new ExtraMenu(bar));
		// Constructing the menu with the bar adds exactly one menu to it.
		assertEquals(1, bar.getMenuCount());

		ParameterDialog dialog = choose(menu[0]);
		ExceptionMonitor.clear();
		Gui.click(dialog, "OK");
		// An empty task on the event thread returns only after the events queued by the click have
		// run.
		Gui.onEdt(() -> { });

		JTextField[] fields = Gui.field(dialog, "fields");
		// The second field holds the bin size, read back after OK as a number.
		assertEquals(500.0, Double.parseDouble(fields[1].getText()));
		Database database = Gui.field(RefractionProject.getInstance(), "database");
		assertNotNull(database);
		assertTrue(database.getTableNames().isEmpty());
		assertFalse(ExceptionMonitor.exceptions().isEmpty());

		choose(menu[0]);
		ExceptionMonitor.clear();
		// A WINDOW_CLOSING event acts as the close box would.
		Gui.onEdt(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
		Gui.onEdt(() -> { });
		assertFalse(dialog.isShowing());
		assertFalse(dialog.accepted);
		// No exception was recorded, so nothing ran after the dialog closed.
		assertTrue(ExceptionMonitor.exceptions().isEmpty());
	}
}
