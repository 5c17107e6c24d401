/*
 * Tests the picks menu's reset tool and settings windows on a project whose trace table has Offset
 * 100, 200, 300 and Pick 50, 51, 52. openProject writes the table to disk and closeProject deletes
 * it. Changes are checked by rereading the table through the session or by reading the windows'
 * table models. The value-settings test also changes SharedApplicationData.userData, and it
 * restores the old value in a finally block.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.BrasaLin.Refraction.RefractionSession;

/// The picks menu's windows and reset tool on a project whose trace table (Offset, Pick) the test makes
class PickingWindowsTest
{
	String projectName;

	@BeforeEach
	void openProject() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		projectName = session.getName();
		session.setProjectPath("PickingWindowsTest");
		session.resetProject();
		Tools_FileSystem.deletePathIfExists(session.projectPath());
		Ensemble traces = new Ensemble();
		int offset = traces.dictionary().addEntry("Trace", "Offset", DataType.Float);
		int pick = traces.dictionary().addEntry("Trace", "Pick", DataType.Float);
		for (int t = 0; t < 3; t++)
		{
			EnsembleTrace trace = traces.addTrace();
			trace.header().putDouble(offset, 100.0 * (t + 1));
			// Picks 50, 51 and 52, so the range shown in the table-settings window for Pick ends
			// at 52.
			trace.header().putDouble(pick, 50.0 + t);
		}
		TraceTable_Huge table = new TraceTable_Huge(session.projectPath(), "traces", traces, 1);
		table.appendEnsemble(traces);
		table.finishedAppending(null);
	}

	@AfterEach
	void closeProject() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		session.resetProject();
		Tools_FileSystem.deletePathIfExists(session.projectPath());
		session.setProjectPath(projectName);
	}

	@Test
	void resetterSetsTheChosenPickColumnsToNoPickAndStopsAtAMissingColumn() throws Exception
	{
		ITraceTable traces = RefractionSession.getInstance().getTraceSource().traceTable();
		// Writes the reset; the table is then read again through the session to see what was
		// stored.
		new PickResetter().resetColumns(traces, List.of("Pick"));
		ITraceTable reread = RefractionSession.getInstance().getTraceSource().traceTable();
		int pick = reread.column_indexOfColumn("Pick"), offset = reread.column_indexOfColumn("Offset");
		for (int r = 0; r < 3; r++)
		{
			assertEquals(PickResetter.NO_PICK, reread.getDouble(r, pick));
			// Offset keeps its values: only the named column is reset.
			assertEquals(100.0 * (r + 1), reread.getDouble(r, offset));
		}
		// A column name the table lacks throws instead of being skipped.
		assertThrows(Exception.class, () -> new PickResetter().resetColumns(reread, List.of("Missing")));
	}

	@Test
	void tableSettingsListEachColumnWithItsRange()
	{
		TableSettingsWindow window = new TableSettingsWindow();
		// One row per column; column 2 is a column's smallest value and column 3 its largest, so
		// Offset runs 100-300 and Pick ends at 52.
		assertEquals(2, window.model.getRowCount());
		assertEquals("Offset", window.model.getValueAt(0, 0));
		assertEquals(100.0, window.model.getValueAt(0, 2));
		assertEquals(300.0, window.model.getValueAt(0, 3));
		assertEquals(52.0, window.model.getValueAt(1, 3));
	}

	@Test
	void valueSettingsKeepTheNumberRowsUnderTheKindTheMenuNamed()
	{
		SharedApplicationData data = SharedApplicationData.singleton();
		// userData is shared, so it is restored in finally.
		Object before = data.userData;
		try
		{
			// The kind named here is the ParameterTree the rows are kept under.
			data.userData = "TimeSettings";
			ValueSettingsWindow window = new ValueSettingsWindow();
			window.addButton.doClick();
			window.addButton.doClick();
			window.model.setValueAt("Window", 0, 0);
			window.model.setValueAt("250", 0, 1);
			window.model.setValueAt("Shift", 1, 0);
			window.model.setValueAt("late", 1, 1);
			// Only "250" reads as a number, so one row is kept and Shift with "late" is left out.
			assertEquals(1, window.apply());
			ParameterTree kept = RefractionSession.getInstance().getParameters().ParameterTree_get("TimeSettings");
			assertEquals(250.0, kept.double_get("Window", 0.0));
			assertFalse(kept.double_exists("Shift"));
			// a window opened anew shows what was kept
			assertEquals("Window", new ValueSettingsWindow().model.getValueAt(0, 0));
		}
		finally
		{
			data.userData = before;
		}
	}

	@Test
	void displaySettingsHandAPlaneChangeOnAndTellTheirListeners()
	{
		DisplaySettingsWindow window = new DisplaySettingsWindow();
		int[] heard = { 0 };
		window.getListener().addListener((source, data) -> heard[0]++);
		// Sets the Receiver plane's default fields first, so the plane change below takes them
		// into the sorting widget.
		window.sortingWidget.customWidget.setDefaultFields(PickPlaneEnum.Receiver, "Receiver", "Station");
		// Passing true tells the window's listener once and hands the plane on to the sorting
		// widget.
		window.planeCombo.selectPlane(PickPlaneEnum.Receiver, true);
		assertEquals(1, heard[0]);
		assertEquals("Receiver", window.sortingWidget.getFirstValue());
		assertEquals("Station", window.sortingWidget.getSecondValue());
	}

	@Test
	void shotImagesCanBeExportedOnlyFromUngroupedShotGathers()
	{
		DisplaySettingsWindow window = new DisplaySettingsWindow();
		assertFalse(window.imageExporter.startButton.isEnabled()); // grouped by value at first
		window.groupingWidget.noGroupingButton.doClick();
		// Turning grouping off enables export; moving to the Receiver plane disables it again.
		assertTrue(window.imageExporter.startButton.isEnabled());
		window.planeCombo.selectPlane(PickPlaneEnum.Receiver, true);
		assertFalse(window.imageExporter.startButton.isEnabled());
	}
}
