/*
 * Tests the debug menu and a survey grid's ranges. The first test points the shared application
 * data at a temp root by swapping a private field through reflection. It opens a project there,
 * builds the menu, clicks its project-path item on the event thread, and captures what is printed.
 * The finally block restores standard output, the override and the previous project in that order,
 * so later tests see the state they started with. The second test checks a survey grid's widened
 * inline and crossline ranges and its origin and bin sizes.
 */
package com.BrasaLin.Windows.Menus;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.IAppDataOverride;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Gui;
import com.BrasaLin.Math.SurveyGrid;
import com.BrasaLin.Refraction.RefractionSession;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.io.PrintStream;

import javax.swing.JMenuBar;

/// The debug menu: it joins the menu bar, and its project-path item prints the open project's folder
class RefractionMenuTest
{
	@TempDir
	Path root;

	@Test
	void joinsTheBarAndPrintsTheProjectFolder() throws Exception
	{
		SharedApplicationData data = SharedApplicationData.singleton();
		// The private override field is swapped by reflection so project paths resolve under the
		// temp root; its old value is kept to restore in finally.
		Field overrideField = SharedApplicationData.class.getDeclaredField("overrideData");
		overrideField.setAccessible(true);
		Object savedOverride = overrideField.get(data);
		// The root is returned with a trailing separator so names appended to it form subfolder
		// paths.
		IAppDataOverride override = () -> root.toString() + File.separator;
		overrideField.set(data, override);
		RefractionSession session = RefractionSession.getInstance();
		String previous = session.getName();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try
		{
			session.setProjectPath("RefractionMenuTest");
			JMenuBar bar = new JMenuBar();
			RefractionMenu[] menu = new RefractionMenu[1];
			Gui.onEdt(() -> menu[0] = new RefractionMenu(bar));
			assertSame(menu[0].mainMenu, bar.getMenu(0));
			assertEquals(2, menu[0].mainMenu.getItemCount());
			assertSame(menu[0].rangeItem, menu[0].mainMenu.getItem(0));
			assertSame(menu[0].projectPathItem, menu[0].mainMenu.getItem(1));

			// Standard output is redirected only around the click, and flushes on every write so
			// the captured text is complete.
			System.setOut(new PrintStream(printed, true));
			Gui.onEdt(() -> menu[0].projectPathItem.doClick());
			System.setOut(out);
			String folder = root.resolve("RefractionMenuTest").toString();
			assertTrue(session.projectPath().startsWith(folder));
			// The printed text must start with the session's project path, which lies inside the
			// temp root.
			assertTrue(printed.toString().startsWith(session.projectPath()));
		}
		finally
		{
			System.setOut(out);
			overrideField.set(data, savedOverride);
			session.setProjectPath(previous);
		}
	}

	@Test
	void surveyGridRangesAreItsInlineAndCrosslineNumbersWidenedByTheMargin()
	{
		Grid3D_Conversion conversion = new Grid3D_Conversion();
		conversion.setOrigin(1000.0, 2000.0);
		conversion.setBinSize(12.5, 25.0);
		// First inline 100 and crossline 200, with 10 inlines and 20 crosslines.
		SurveyGrid grid = new SurveyGrid(conversion, 100, 200, 10, 20);
		Range_Double inlines = new Range_Double();
		Range_Double crosslines = new Range_Double();
		// The ranges widen by the margin 2: inlines 100 - 2 = 98 to 100 + 10 - 1 + 2 = 111;
		// crosslines 198 to 200 + 20 - 1 + 2 = 221.
		grid.getRanges(inlines, crosslines, 2);
		assertEquals(98.0, inlines.rangeMin());
		assertEquals(111.0, inlines.rangeMax());
		assertEquals(198.0, crosslines.rangeMin());
		assertEquals(221.0, crosslines.rangeMax());
		assertEquals(1000.0, grid.originX());
		assertEquals(2000.0, grid.originY());
		assertEquals(12.5, grid.inlineBinSize());
		assertEquals(25.0, grid.crosslineBinSize());
	}
}
