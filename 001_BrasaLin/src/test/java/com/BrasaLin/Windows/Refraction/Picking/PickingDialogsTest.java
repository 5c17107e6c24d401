/*
 * Tests run against a real project on disk. openProject points the shared RefractionSession
 * singleton at a test path, resets it, deletes any folder left there, and writes a trace table of
 * three traces whose one Float column holds FFID 1, 2 and 3. closeProject resets the session,
 * deletes the folder and restores the earlier name. Because the session is a singleton, each test
 * reads the table back through traces(), so it sees the columns the dialog or action under test
 * has added.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Action.QC.QualityControlAction;
import com.BrasaLin.Refraction.RefractionSession;

/// The picking dialogs on a project whose trace table (three traces, one column) the test writes: adding a pick
/// column (NameEntryDialog), the pick symbol table (PickSymbolTable), and the noise QC that the QC dialog runs.
class PickingDialogsTest
{
	/**
	 * The session's name before the test; closeProject hands it back to setProjectPath so the
	 * singleton is left as it was found.
	 */
	String projectName;

	@BeforeEach
	void openProject() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		projectName = session.getName();
		// Resetting and then deleting the folder clears whatever an earlier or aborted run left at
		// this path, so the table below starts from an empty folder.
		session.setProjectPath("PickingDialogsTest");
		session.resetProject();
		Tools_FileSystem.deletePathIfExists(session.projectPath());
		Ensemble traces = new Ensemble();
		// The returned index addresses the FFID entry in each header; the loop puts 1, 2 and 3
		// into it.
		int ffid = traces.dictionary().addEntry("Trace", "FFID", DataType.Float);
		for (int t = 0; t < 3; t++)
			traces.addTrace().header().putDouble(ffid, t + 1);
		// The table named traces takes the ensemble's layout, receives the three rows in one
		// append, and finishedAppending ends the writing.
		TraceTable_Huge table = new TraceTable_Huge(session.projectPath(), "traces", traces, 1);
		table.appendEnsemble(traces);
		table.finishedAppending(null);
	}

	@AfterEach
	void closeProject() throws Exception
	{
		// Same order as openProject: reset, delete the folder, then point the session back at its
		// earlier name.
		RefractionSession session = RefractionSession.getInstance();
		session.resetProject();
		Tools_FileSystem.deletePathIfExists(session.projectPath());
		session.setProjectPath(projectName);
	}

	/**
	 * Reads through the session on every call rather than keeping the table written in setup.
	 */
	static ITraceTable traces() throws Exception
	{
		return RefractionSession.getInstance().getTraceSource().traceTable();
	}

	@Test
	void nameEntryRefusesShortOrNumberedNamesAndAddsAnEmptyPickColumn() throws Exception
	{
		NameEntryDialog dialog = new NameEntryDialog();
		// OK's state is recorded after each text in one event-thread task. "ab" is too short and
		// "1abc" begins with a digit, so only "Picks2" turns OK on, and the same task then clicks
		// it.
		boolean[] enabled = new boolean[3];
		com.BrasaLin.Gui.onEdt(() -> {
			dialog.nameField.setText("ab");
			enabled[0] = dialog.okButton.isEnabled();
			dialog.nameField.setText("1abc");
			enabled[1] = dialog.okButton.isEnabled();
			dialog.nameField.setText("Picks2");
			enabled[2] = dialog.okButton.isEnabled();
			dialog.okButton.doClick();
		});
		assertArrayEquals(new boolean[] { false, false, true }, enabled);
		assertTrue(dialog.accepted);
		ITraceTable table = traces();
		// The new pick column takes the table from one column to two, and every row of column 1
		// holds -9999.0.
		assertEquals(2, table.column_count());
		for (long row = 0; row < table.rowCount(); row++)
			assertEquals(-9999.0, table.getDouble(row, 1));
	}

	@Test
	void symbolTableEditKeepsTheRowOrderAndIsBroadcast() throws Exception
	{
		Ensemble ensemble = new Ensemble();
		ensemble.pickPlotData().add("A", Color.blue, 4, Java2D_PointSymbol.X);
		ensemble.pickPlotData().add("B", Color.green, 5, Java2D_PointSymbol.Plus);
		ensemble.pickPlotData().add("C", Color.black, 6, Java2D_PointSymbol.X);
		PickSymbolTable table = new PickSymbolTable();
		ArrayList<Object> heard = new ArrayList<>();
		// The listener records each notification's source, so the test can count the edits and
		// check who sent them.
		table.getListener().addListener((source, data) -> heard.add(source));
		table.setEnsemble(ensemble);

		// The model is a shared instance that setEnsemble fills from the pick entries, so its rows
		// are A, B and C in order.
		PickSymbolTableModel model = PickSymbolTableModel.getInstance();
		assertEquals(3, model.getRowCount());
		// Column 1 takes the color and column 3 the symbol by its name. Both edits change entry B
		// in place and keep the order A, B, C; each is heard once, so there are two notices, sent
		// by the table.
		model.setValueAt(Color.red, 1, 1);
		model.setValueAt("FilledSquare", 1, 3);
		assertEquals("B", model.getValueAt(1, 0));
		assertEquals(Color.red, ensemble.pickPlotData().entries.get(1).color);
		assertEquals(Java2D_PointSymbol.FilledSquare, ensemble.pickPlotData().entries.get(1).symbol);
		assertEquals("C", ensemble.pickPlotData().entries.get(2).name);
		assertEquals(2, heard.size());
		assertSame(table, heard.get(0));
	}

	@Test
	void workflowDialogLaysItsFieldsOutInThreeRows()
	{
		// The dialog is only built, not shown; the grid layout of the name field's parent gives
		// each field its row, 0 to 2.
		PickingDialog dialog = new PickingDialog();
		java.awt.GridBagLayout grid = (java.awt.GridBagLayout) dialog.nameField.getParent().getLayout();
		assertEquals(0, grid.getConstraints(dialog.nameField).gridy);
		assertEquals(1, grid.getConstraints(dialog.pathField).gridy);
		assertEquals(2, grid.getConstraints(dialog.descriptionField).gridy);
		dialog.dispose();
	}

	/// The workflow dialog shown can be accepted with OK
	@Test
	void workflowDialogIsAcceptedWithOk() throws Exception
	{
		PickingDialog dialog = new PickingDialog();
		// The dialog is shown on a separate task so that the test thread can find it with waitFor
		// and click OK; the future then yields accepted as read after showDialog returns, awaited
		// for at most 20 seconds.
		java.util.concurrent.FutureTask<Boolean> shown = com.BrasaLin.Gui.start(() -> { dialog.showDialog(); return dialog.accepted; });
		com.BrasaLin.Gui.waitFor(PickingDialog.class);
		com.BrasaLin.Gui.onEdt(() -> { dialog.okButton.doClick(); dialog.dispose(); });
		assertTrue(shown.get(20, java.util.concurrent.TimeUnit.SECONDS));
	}

	/// The shot images go to a folder inside the project's: a cleared folder name is refused, and the project's
	/// files stay
	@Test
	void shotImageExportKeepsTheProjectWhenItsFolderNameIsCleared() throws Exception
	{
		java.io.File project = new java.io.File(RefractionSession.getInstance().projectPath());
		// The count is taken before the export. files > 0 shows the folder had the trace table's
		// files to lose, so an unchanged count means nothing was added or removed.
		int files = project.list().length;
		ShotImageExporter exporter = new ShotImageExporter();
		exporter.subdirectoryField.setText("");
		exporter.exportShotImages();
		assertTrue(files > 0);
		assertEquals(files, project.list().length);
	}

	@Test
	void qcMarksEachTraceInItsColumn() throws Exception
	{
		QualityControlAction action = new QualityControlAction();
		// The action runs on the session's trace table and writes its flags into the column named
		// here; a null argument to execute is enough for it to succeed.
		action.flagColumn = "QcFlag";
		assertTrue(action.execute(null));
		// the traces have no samples, so none is noisy or biased
		assertEquals(3, action.checkedCount);
		assertEquals(0, action.flaggedCount);
		ITraceTable table = traces();
		// The action added the named column; all three rows hold 0.0, consistent with a flagged
		// count of 0.
		int flags = table.column_indexOfColumn("QcFlag");
		for (long row = 0; row < table.rowCount(); row++)
			assertEquals(0.0, table.getDouble(row, flags));
	}
}
