package com.BrasaLin.Windows.Extra;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.BrasaLin.Gui;
import com.BrasaLin.JDBC.Database;
import com.BrasaLin.Refraction.RefractionProject;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.ParameterDialog;

import java.awt.event.ActionEvent;
import java.util.concurrent.FutureTask;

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
		RefractionProject.getInstance().getDatabase().close();
		RefractionSession.getInstance().resetProject();
		RefractionSession.getInstance().setProjectPath(projectName);
	}

	/// The menu joins the bar; its correction asks for the bin size (500 when none is entered), opens the project's
	/// database, and stops at its hidden query of the station delays, writing no table
	@Test
	void correctionReadsTheBinSizeAndStopsAtItsHiddenQuery() throws Exception
	{
		JMenuBar bar = new JMenuBar();
		ExtraMenu[] menu = new ExtraMenu[1];
		Gui.onEdt(() -> menu[0] = new ExtraMenu(bar));
		assertEquals(1, bar.getMenuCount());

		FutureTask<Object> task = Gui.start(() -> {
			SwingUtilities.invokeAndWait(() -> menu[0].actionPerformed(new ActionEvent(menu[0].menuItem, ActionEvent.ACTION_PERFORMED, "")));
			return null;
		});
		ParameterDialog dialog = Gui.waitFor(ParameterDialog.class);
		Gui.click(dialog, "OK");
		task.get();

		JTextField[] fields = Gui.field(dialog, "fields");
		assertEquals(500.0, Double.parseDouble(fields[1].getText()));
		Database database = Gui.field(RefractionProject.getInstance(), "database");
		assertNotNull(database);
		assertTrue(database.getTableNames().isEmpty());
	}
}
