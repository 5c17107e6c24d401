package com.BrasaLin.Windows.Refraction.Database;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Gui;
import com.BrasaLin.Math.SurveyGrid;
import com.BrasaLin.Refraction.RefractionSession;

/// The project database dialogs on a small project the test makes: a project version chosen in the subdirectory
/// chooser, the trace-table export of the columns dialog, and the grid that the interpolation dialog fills from
/// the samples in range
class DatabaseDialogsTest
{
	String projectName;

	@BeforeEach
	void openProject() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		projectName = session.getName();
		session.setProjectPath("DatabaseDialogsTestA");
		session.resetProject();
		Tools_FileSystem.deletePathIfExists(session.projectPath());
	}

	@AfterEach
	void closeProject() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		session.resetProject();
		for (String name : new String[] { "DatabaseDialogsTestA", "DatabaseDialogsTestB" })
			Tools_FileSystem.deletePathIfExists(Tools_FileSystem.confirmSubDirectoryExists(session.getRootPath(), name));
		session.setProjectPath(projectName);
	}

	@Test
	void choosingAnotherVersionSwitchesTheSessionToIt() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		Tools_FileSystem.confirmSubDirectoryExists(session.getRootPath(), "DatabaseDialogsTestB");
		// shot 7 in this version's shot table, its row looked up
		session.shotTable().column_append("Shot", DataType.Int);
		session.shotTable().putInt(session.shotTable().row_increment(), 0, 7);
		assertEquals(0, session.getShotIndexMap().get(7));
		FutureTask<SubdirectoryChooserDialog> task = Gui.start(SubdirectoryChooserDialog::new);
		SubdirectoryChooserDialog dialog = Gui.waitFor(SubdirectoryChooserDialog.class);
		Gui.onEdt(() -> {
			dialog.directoryList.setSelectedIndex(dialog.subdirectoryNames.indexOf("DatabaseDialogsTestB"));
			dialog.selectButton.doClick();
		});
		task.get();

		assertEquals("DatabaseDialogsTestB", session.getName());
		assertNull(session.getShotIndexMap().get(7));
		assertFalse(dialog.isShowing());
	}

	@Test
	void choosingTheOpenVersionKeepsTheDialogOpen() throws Exception
	{
		RefractionSession.getInstance().projectPath();
		FutureTask<SubdirectoryChooserDialog> task = Gui.start(SubdirectoryChooserDialog::new);
		SubdirectoryChooserDialog dialog = Gui.waitFor(SubdirectoryChooserDialog.class);
		Gui.onEdt(() -> {
			dialog.directoryList.setSelectedIndex(dialog.subdirectoryNames.indexOf("DatabaseDialogsTestA"));
			dialog.selectButton.doClick();
		});
		assertTrue(dialog.isShowing());
		Gui.onEdt(dialog::dispose);
		task.get();
		assertEquals("DatabaseDialogsTestA", RefractionSession.getInstance().getName());
	}

	@Test
	void exportWritesTheDefinedColumnsOfEveryTrace(@TempDir Path dir) throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		Ensemble traces = new Ensemble();
		int ffid = traces.dictionary().addEntry("Trace", "FFID", DataType.Float);
		int x = traces.dictionary().addEntry("Trace", "X", DataType.Float);
		double[][] rows = { { 1, 0.25 }, { 2, 98.5 } };
		for (double[] values : rows)
		{
			EnsembleTrace trace = traces.addTrace();
			trace.header().putDouble(ffid, values[0]);
			trace.header().putDouble(x, values[1]);
		}
		TraceTable_Huge table = new TraceTable_Huge(session.projectPath(), "traces", traces, 1);
		table.appendEnsemble(traces);
		table.finishedAppending(null);

		TraceTableColumnsDialog[] dialog = new TraceTableColumnsDialog[1];
		Gui.onEdt(() -> dialog[0] = new TraceTableColumnsDialog());
		dialog[0].definitions.clear();
		dialog[0].definitions.add(definition("FFID", DataType.Int, 0));
		dialog[0].definitions.add(definition("X", DataType.Float, 1));
		Gui.onEdt(() -> dialog[0].pathField.setPath(dir.toString()));
		dialog[0].exportTraceTable();
		Gui.onEdt(dialog[0]::dispose);
		// the dialog keeps its column definitions in a settings file of the user's; the test leaves none behind
		Files.deleteIfExists(Path.of(dialog[0].filePathField.getText()));

		List<String> lines = Files.readAllLines(dir.resolve(com.BrasaLin.Data.TraceTable.TraceTableExporter.FILE_NAME));
		assertEquals(List.of("FFID,X", "1,0.3", "2,98.5"), lines);
	}

	/// A settings file with fewer definitions than its header counts fails to load: the file is kept as it was
	@Test
	void aSettingsFileThatFailsToLoadIsKept(@TempDir Path dir) throws Exception
	{
		Path file = dir.resolve("columns.txt");
		Files.writeString(file, "2,4\nShots,Shot,0,Int\n");
		TraceTableColumnsDialog[] dialog = new TraceTableColumnsDialog[1];
		Gui.onEdt(() -> dialog[0] = new TraceTableColumnsDialog());
		Files.deleteIfExists(Path.of(dialog[0].filePathField.getText()));
		Gui.onEdt(() -> {
			dialog[0].filePathField.setText(file.toString());
			dialog[0].loadFromFile();
			dialog[0].dispose();
		});
		assertEquals("2,4\nShots,Shot,0,Int\n", Files.readString(file));
	}

	static TraceTableColumnsDialog.ColumnDefinition definition(String column, DataType type, int precision)
	{
		TraceTableColumnsDialog.ColumnDefinition definition = new TraceTableColumnsDialog.ColumnDefinition();
		definition.column = column;
		definition.dataType = type;
		definition.precision = precision;
		return definition;
	}

	/// Five 10 m bins along x: the samples in range sit in the first and last; the bins between are filled by
	/// inverse distance, and a place past the grid takes its edge bin
	@Test
	void interpolationGridFillsTheBinsBetweenTheSamples()
	{
		Grid3D_Conversion bins = new Grid3D_Conversion();
		bins.setBinSize(10.0, 10.0);
		SurveyGrid grid = new SurveyGrid(bins, 0, 0, 5, 1);
		grid.initialize();
		grid.clear();
		grid.addPoint(5.0, 5.0, 10.0f, 1.0f);
		grid.addPoint(45.0, 5.0, 50.0f, 1.0f);
		grid.addPoint(500.0, 5.0, 1000.0f, 1.0f);
		grid.interpolate(5);

		assertEquals(10.0f, grid.valueAt(5.0, 5.0), 1e-5);
		assertEquals(30.0f, grid.valueAt(25.0, 5.0), 1e-5);
		assertEquals(20.0f, grid.valueAt(15.0, 5.0), 1e-5);
		assertEquals(50.0f, grid.valueAt(90.0, 5.0), 1e-5);
	}
}
