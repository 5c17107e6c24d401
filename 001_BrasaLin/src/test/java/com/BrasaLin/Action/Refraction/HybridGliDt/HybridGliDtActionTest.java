/*
 * Tests the action that creates a hybrid GLI / delay-time project, run against a scratch folder of
 * the shared session singleton. Before each test the session's current name is recorded, the
 * session is pointed at a throwaway folder, and that folder is deleted. After each test the name
 * is put back, so every test starts from an empty folder and leaves the session as it found it.
 */
package com.BrasaLin.Action.Refraction.HybridGliDt;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Refraction.HybridGliDt.HybridGliWindow;

import java.util.List;

/// Creating hybrid GLI / delay-time projects in a project folder
class HybridGliDtActionTest
{
	/**
	 * Name of the project open before the test, restored afterwards so the singleton session does
	 * not stay pointed at the scratch folder.
	 */
	String projectName;

	@BeforeEach
	void openProject() throws Exception
	{
		projectName = RefractionSession.getInstance().getName();
		RefractionSession.getInstance().setProjectPath("HybridGliDtActionTest");
		// Deleting the folder first means a project left behind by an earlier run cannot trip the
		// duplicate check or the empty listing below.
		Tools_FileSystem.deletePathIfExists(RefractionSession.getInstance().projectPath());
	}

	@AfterEach
	void closeProject()
	{
		RefractionSession.getInstance().setProjectPath(projectName);
	}

	/// The action makes the project's folder with its parameters, and the window lists it; a second one of the same
	/// name fails and leaves the first
	@Test
	void hybridProjectCreated() throws Exception
	{
		// Project paths below are built by plain concatenation on this base, so it is used as a
		// prefix that already ends in a separator.
		String base = RefractionSession.getInstance().projectPath();
		HybridGliDtAction action = new HybridGliDtAction();
		action.parameters.string_put(HybridGliDtAction.KEY_NAME, "hybrid1");
		assertTrue(action.execute(null));
		assertTrue(Tools_FileSystem.exists_file(base + "hybrid1/" + HybridGliDtAction.PARAMETERS_FILE));
		assertEquals(List.of("hybrid1"), HybridGliWindow.listProjects(base));

		HybridGliDtAction again = new HybridGliDtAction();
		again.parameters.string_put(HybridGliDtAction.KEY_NAME, "hybrid1");
		// Same name as the project just made: execute must return false and set hasError rather
		// than overwrite it.
		assertFalse(again.execute(null));
		assertTrue(again.hasError);
	}

	/// Without a name nothing is made
	@Test
	void noNameFails() throws Exception
	{
		HybridGliDtAction action = new HybridGliDtAction();
		assertFalse(action.execute(null));
		assertTrue(action.hasError);
		// A failed run must leave the project folder with no project listed at all.
		assertEquals(List.of(), HybridGliWindow.listProjects(RefractionSession.getInstance().projectPath()));
	}
}
