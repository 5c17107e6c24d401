/*
 * Tests the AVO project singleton, SeismicProject.getInstance(), which every test shares and
 * changes. The first test swaps a Manager into the SharedApplicationData singleton, so queued
 * actions show their results in a ComponentAction panel it can count, and puts the old manager
 * back in a finally block. The other tests check a failed open, the polygon save with its
 * ProjectPolygonModified message, and how a time-depth curve fills its invalid samples.
 */
package com.BrasaLin.AVO;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Gui;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Windows.Action.ComponentAction;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.swing.JPanel;

/// The AVO project: its queued actions run through the action panel of the main window, its polygon is saved and
/// announced, and its time-depth curves are read with their invalid ends filled
class SeismicProjectTest
{
	/// A main window that holds the panels it shows
	static class Manager extends JPanel implements IComponentManager
	{
		/**
		 * Adds a new instance of the named class through its no-argument constructor, unless
		 * allowSeveral is false and that class is already shown; the test counts panels this way.
		 */
		public void showComponent(String className, String title, String tooltip, boolean allowSeveral)
		{
			try
			{
				for (java.awt.Component c : getComponents())
					if (!allowSeveral && c.getClass().getName().equals(className))
						return;
				add((java.awt.Component) Class.forName(className).getDeclaredConstructor().newInstance());
			}
			catch (Exception e)
			{
				// Any failure to find or build the class surfaces in the test as an unchecked
				// exception.
				throw new RuntimeException(e);
			}
		}
		/**
		 * The close calls do nothing, since the test only counts what is added.
		 */
		public void closeSelectedComponent() { }
		public void closeLeftSelectedComponent() { }
		public void closeRightSelectedComponent() { }
		public void closeAllLeftComponents() { }
		public void closeAllRightComponents() { }
		public void closeAllComponents() { }
	}

	/// Counts its runs; fails when told to
	static class CountingAction extends ActionBase
	{
		int runs = 0;
		boolean fail = false;

		/**
		 * Counts each call; when fail is set it leaves errorMessage for the panel's result line
		 * and returns false.
		 */
		public boolean execute(IProgressMonitor monitor)
		{
			runs++;
			if (fail)
				errorMessage = "no data";
			return !fail;
		}
	}

	@Test
	void anAddedActionRunsAloneThroughTheActionPanel() throws Exception
	{
		SharedApplicationData data = SharedApplicationData.singleton();
		IComponentManager previous = data.getComponentManager();
		Manager manager = new Manager();
		data.setComponentManager(manager);
		try
		{
			SeismicProject project = SeismicProject.getInstance();
			CountingAction first = new CountingAction();
			CountingAction second = new CountingAction();
			second.fail = true;
			second.actionName = "second";
			// Both adds run on the event thread, and the asserts below expect each action to have
			// run by the time onEdt returns.
			Gui.onEdt(() -> project.addAction(first));
			Gui.onEdt(() -> project.addAction(second));
			// Only the failed action stays queued, while the one that succeeded is gone.
			assertEquals(1, project.getActionQueue().getActionCount());
			assertSame(second, project.getActionQueue().getAction(0));
			assertEquals(1, first.runs);
			assertEquals(1, second.runs);
			// Both runs report to a single panel, not one panel per action.
			assertEquals(1, manager.getComponentCount());
			ComponentAction panel = (ComponentAction) manager.getComponent(0);
			assertEquals(ComponentAction.Target.Refraction, panel.target);
			assertEquals(2, panel.getResultCount());
			// A result line is the action name, a colon and the error message.
			assertEquals("second: no data", panel.getResult(1));
		}
		finally
		{
			// Restores the shared manager so later tests don't add panels to this one.
			data.setComponentManager(previous);
		}
	}

	/// A project whose folder is missing is not opened, so another one can be opened after it
	@Test
	void aMissingProjectIsNotLeftOpen()
	{
		SeismicProject project = SeismicProject.getInstance();
		assertThrows(Exception.class, () -> project.openProject("SeismicProjectTest-missing"));
		assertNull(project.projectName);
	}

	@Test
	void theSavedPolygonIsWrittenAndAnnounced(@TempDir Path dir) throws Exception
	{
		SeismicProject project = SeismicProject.getInstance();
		// Points the save into the temporary folder.
		project.polygonPath = dir.resolve("polygon.txt").toString();
		project.getPolygon().x = new double[] { 0, 100, 100 };
		project.getPolygon().y = new double[] { 0, 0, 50 };
		ArrayList<Object> heard = new ArrayList<>();
		Messenger.Listener listener = (message, source, contents) -> {
			// The message and the source are compared by identity.
			if (message == Messenger.Message.ProjectPolygonModified && source == project)
				heard.add(contents);
		};
		Messenger.singleton().addListener(listener);
		project.savePolygon();
		assertEquals(1, heard.size());
		assertSame(project.getPolygon(), heard.get(0));

		com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable2 read = new com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable2();
		read.load(project.polygonPath);
		assertArrayEquals(new double[] { 0, 100, 100 }, read.x);
		assertArrayEquals(new double[] { 0, 0, 50 }, read.y);
		// A missing file loads as empty arrays instead of failing.
		read.load(dir.resolve("none.txt").toString());
		assertEquals(0, read.x.length);
	}

	@Test
	void aTimeDepthCurveHasItsInvalidEndsFilledFromTheNearestValidSample(@TempDir Path dir) throws Exception
	{
		SeismicProject project = SeismicProject.getInstance();
		project.projectPath = dir.toString() + java.io.File.separator;
		// count, first time; then value and validity (above 0.5: valid)
		Files.writeString(dir.resolve("curve.txt"), "5 2.5\n9 0\n1500 1\n1800 1\n7 0\n3 0\n");
		project.loadTimeDepthCurve("curve.txt", false);
		assertEquals(2.5, project.firstTimeValue);
		// Traced: samples 9, 1500, 1800, 7, 3 with flags 0, 1, 1, 0, 0; the invalid first sample
		// takes 1500 from its nearest valid one, and the last two take 1800.
		assertArrayEquals(new double[] { 1500, 1500, 1800, 1800, 1800 }, project.velocities);
		assertArrayEquals(new double[] { 0, 1, 1, 0, 0 }, project.timeValues);
	}
}
