package com.BrasaLin.Action.Export;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.NumPy.NumPyExporter;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Gui;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.ActionBatch;
import com.BrasaLin.Action.Diagnostics;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Action.ProgressDialog;

/// The exporters of the picking menu and the project's default actions, each run as the program runs an action: in a
/// batch under the progress dialog. The project is made by the test: a trace table of six traces (shot, receiver,
/// offset, pick) and shot and receiver tables of two and three rows. The column names the exporters look up are hidden
/// texts, null at run time, and so is the check text (ShotExporter.getText) that the text exporters read before they
/// write: the tests show where each export stops on them.
class ExportActionsTest
{
	static final int[][] TRACES = { { 1, 11, 100, 5 }, { 1, 12, 200, 6 }, { 1, 13, 300, 7 }, { 2, 11, 150, 8 }, { 2, 12, 250, 9 }, { 2, 13, 350, 10 } };

	String projectName;
	String projectPath;
	/// The session's counter, which the statics export's constructor steps without the check text: put back after
	int counter;

	@TempDir
	Path out;

	@BeforeEach
	void openProject() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		projectName = session.getName();
		counter = RefractionSession.getCounter();
		session.setProjectPath("ExportActionsTest");
		session.resetProject();
		Tools_FileSystem.deletePathIfExists(session.projectPath());
		projectPath = session.projectPath();
		Ensemble traces = new Ensemble();
		int shot = traces.dictionary().addEntry("Source", "Shot", DataType.Int);
		int receiver = traces.dictionary().addEntry("Receiver", "Station", DataType.Int);
		int offset = traces.dictionary().addEntry("Trace", "Offset", DataType.Float);
		int pick = traces.dictionary().addEntry("Trace", "Pick", DataType.Int);
		for (int[] values : TRACES)
		{
			EnsembleTrace trace = traces.addTrace();
			trace.header().putInt(shot, values[0]);
			trace.header().putInt(receiver, values[1]);
			trace.header().putFloat(offset, values[2]);
			trace.header().putInt(pick, values[3]);
		}
		TraceTable_Huge table = new TraceTable_Huge(projectPath, "traces", traces, 1);
		table.appendEnsemble(traces);
		table.finishedAppending(null);

		Table_Abstract shots = session.shotTable();
		int id = shots.column_append("Shot", DataType.Int);
		int x = shots.column_append("X", DataType.Double);
		for (int s = 0; s < 2; s++)
		{
			int row = shots.row_increment();
			shots.putInt(row, id, s + 1);
			shots.putDouble(row, x, 1000.0 * s);
		}
		Table_Abstract receivers = session.receiverTable();
		id = receivers.column_append("Station", DataType.Int);
		for (int r = 0; r < 3; r++)
			receivers.putInt(receivers.row_increment(), id, 11 + r);
	}

	@AfterEach
	void closeProject() throws Exception
	{
		RefractionSession.getInstance().resetProject();
		RefractionSession.getInstance().setProjectPath(projectName);
		RefractionSession.setCounter(counter);
	}

	/// Run the action as the program runs one: queued in a batch that the progress dialog runs, returning when done
	static Diagnostics.Status runAsTheProgramDoes(ActionBase action) throws Exception
	{
		ActionBatch batch = new ActionBatch();
		batch.add(action);
		ProgressDialog dialog = new ProgressDialog(batch, action.actionName);
		Diagnostics worker = Gui.field(dialog, "worker");
		assertTrue(worker.isFinished());
		return (Diagnostics.Status) worker.getTableModel().getValueAt(0, worker.statusColumn);
	}

	/// \return the files under the folder
	static List<File> files(Path folder) throws Exception
	{
		List<File> files = new ArrayList<>();
		try (Stream<Path> paths = Files.walk(folder))
		{
			paths.filter(Files::isRegularFile).forEach(p -> files.add(p.toFile()));
		}
		return files;
	}

	/// The check text is null, so the trace-table export stops its header at its check, before the first column, and
	/// stops again at the first row: it fails without an error, and the file it opened is left empty
	@Test
	void textTableExportStopsAtTheFirstRowWithoutTheCheckText() throws Exception
	{
		TextTableExporter exporter = new TextTableExporter();
		assertNull(ShotExporter.getText());
		List<File> before = files(Path.of(projectPath));
		assertEquals(Diagnostics.Status.Failed, runAsTheProgramDoes(exporter));
		assertFalse(exporter.hasError);
		List<File> written = files(Path.of(projectPath));
		written.removeAll(before);
		assertEquals(1, written.size());
		assertEquals(0, written.get(0).length());
	}

	/// The trace listing, run as the picking menu runs it (session.execute), first checks that the trace table holds
	/// its key column, whose name is hidden: it fails there and writes no file
	@Test
	void traceExportFailsOnTheMissingKeyColumn() throws Exception
	{
		TraceExportAction exporter = new TraceExportAction();
		exporter.columnName = "Pick";
		exporter.outputPath = out.resolve("picks.txt").toString();
		RefractionSession.getInstance().execute(exporter);
		assertTrue(exporter.hasError);
		assertFalse(new File(exporter.outputPath).exists());
	}

	/// The shot listing reads each shot's coordinates from the shot table's columns of hidden names: it opens its
	/// file, fails on the first shot, and reports why
	@Test
	void shotExportFailsOnTheFirstShotsHiddenColumn() throws Exception
	{
		ShotExporter exporter = new ShotExporter();
		exporter.outputPath = out.resolve("shots.txt").toString();
		assertEquals(Diagnostics.Status.Failed, runAsTheProgramDoes(exporter));
		assertTrue(exporter.hasError);
		assertTrue(exporter.errorMessage.contains("-1"), exporter.errorMessage);
		assertEquals(0, new File(exporter.outputPath).length());
	}

	/// With no shots the listing has nothing to read: it is done, and its file is empty
	@Test
	void shotExportOfAProjectWithoutShotsIsDoneAndEmpty() throws Exception
	{
		RefractionSession.getInstance().shotTable().row_clear(false);
		ShotExporter exporter = new ShotExporter();
		exporter.outputPath = out.resolve("shots.txt").toString();
		assertEquals(Diagnostics.Status.Done, runAsTheProgramDoes(exporter));
		assertTrue(new File(exporter.outputPath).exists());
		assertEquals(0, new File(exporter.outputPath).length());
	}

	/// The NumPy shot export makes its folder, then looks up each shot's exclusion flag in a column of hidden name:
	/// it fails at the first shot and writes no array
	@Test
	void numPyShotExportMakesItsFolderAndStopsAtTheFirstShot() throws Exception
	{
		ShotExporter2 exporter = new ShotExporter2();
		exporter.outputPath = out.resolve("npy").toString();
		assertEquals(Diagnostics.Status.Failed, runAsTheProgramDoes(exporter));
		File folder = new File(exporter.outputPath);
		assertTrue(folder.isDirectory());
		assertEquals(0, folder.listFiles().length);
	}

	/// The statics geometry export steps the session's counter when made without the check text; it writes the shot
	/// rows, the receiver rows, then the traces: no table row is written (each table's id column has a hidden name, and
	/// the check text is null), and the trace loop fails on the trace table's column of hidden name
	@Test
	void refractionStaticsExportWritesNoRowWithoutTheCheckText() throws Exception
	{
		RefractionStaticsExporter exporter = new RefractionStaticsExporter();
		assertEquals(counter + 1, RefractionSession.getCounter());
		exporter.outputPath = out.resolve("statics.txt").toString();
		assertEquals(Diagnostics.Status.Failed, runAsTheProgramDoes(exporter));
		assertTrue(exporter.hasError);
		assertTrue(exporter.errorMessage.contains("-1"), exporter.errorMessage);
		assertEquals(0, new File(exporter.outputPath).length());
	}

	/// With no traces the statics geometry export has only the table rows to write: the shot rows fail on the id
	/// column of hidden name, and so does the export, though the trace loop has nothing left to fail on
	@Test
	void refractionStaticsExportFailsWhenTheShotRowsFail() throws Exception
	{
		Ensemble none = new Ensemble();
		none.dictionary().addEntry("Source", "Shot", DataType.Int);
		new TraceTable_Huge(projectPath, "traces", none, 1).finishedAppending(null);
		RefractionStaticsExporter exporter = new RefractionStaticsExporter();
		exporter.outputPath = out.resolve("statics.txt").toString();
		assertEquals(Diagnostics.Status.Failed, runAsTheProgramDoes(exporter));
		assertTrue(exporter.hasError);
	}

	/// The synthetic geometry export builds the geometry from its parameters (defaults where unset) and makes its
	/// folder; it then writes the shot table record by record, reading each from columns of hidden names: it fails at
	/// the first record, leaving the shot file empty, and writes neither the receivers nor the picks
	@Test
	void syntheticGeometryExportStopsAtTheFirstShotRecord() throws Exception
	{
		SyntheticGeometryExporter exporter = new SyntheticGeometryExporter();
		exporter.parameters = new ParameterTree();
		exporter.outputPath = out.resolve("synthetic").toString();
		assertEquals(Diagnostics.Status.Failed, runAsTheProgramDoes(exporter));
		assertTrue(new File(exporter.outputPath).isDirectory());
		List<File> written = files(out);
		assertEquals(1, written.size());
		assertEquals(0, written.get(0).length());
	}

	/// The NumPy exporter as the shot export calls it: one array per ensemble of a shot, each row the trace number,
	/// sample interval, offset and samples (cut or padded to the ensemble's length), read back from the .npy file
	@Test
	void numPyExporterWritesOneFloatArrayPerEnsemble() throws Exception
	{
		NumPyExporter exporter = new NumPyExporter(out.resolve("npy").toString());
		exporter.prep(7, 2, 3);
		exporter.add(1, 0.5f, 100f, new float[] { 1f, -2f, 3f, 4f });
		exporter.add(2, 0.5f, 200f, new float[] { 5f });
		exporter.finish();

		byte[] bytes = Files.readAllBytes(exporter.file(7, 2).toPath());
		assertEquals((byte) 0x93, bytes[0]);
		assertEquals("NUMPY", new String(bytes, 1, 5, StandardCharsets.US_ASCII));
		ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		int headerLength = buffer.getShort(8);
		assertEquals(0, (10 + headerLength) % 16);
		String header = new String(bytes, 10, headerLength, StandardCharsets.US_ASCII);
		assertTrue(header.contains("'<f4'") && header.contains("(2, 6)"), header);
		assertEquals(10 + headerLength + 4 * 12, bytes.length);
		float[] values = new float[12];
		buffer.position(10 + headerLength);
		buffer.asFloatBuffer().get(values);
		assertArrayEquals(new float[] { 1f, 0.5f, 100f, 1f, -2f, 3f, 2f, 0.5f, 200f, 5f, 0f, 0f }, values);
	}

	/// The delay-time model the statics exports fill: a layer's delay is h sqrt(1/v^2 - 1/V^2), in ms, summed over the
	/// layers above the refractor; no head wave (NaN) under a layer as fast as the refractor
	@Test
	void delayTimeModelSumsTheLayersAboveTheRefractor()
	{
		DelayTimeModel2 model = new DelayTimeModel2();
		model.layerCount = 2;
		model.velocities[0] = 1000.0;
		model.velocities[1] = 2000.0;
		model.velocities[2] = 4000.0;
		model.thicknesses[0] = 10.0;
		model.thicknesses[1] = 40.0;
		double first = 1000.0 * 10.0 * Math.sqrt(1.0 / 1000.0 / 1000.0 - 1.0 / 2000.0 / 2000.0);
		assertEquals(first, model.delayTime(1), 1e-9);
		double second = 1000.0 * (10.0 * Math.sqrt(1e-6 - 1.0 / 16e6) + 40.0 * Math.sqrt(1.0 / 4e6 - 1.0 / 16e6));
		assertEquals(second, model.delayTime(2), 1e-9);
		model.velocities[1] = 5000.0;
		assertTrue(Double.isNaN(model.delayTime(2)));
		assertThrows(IllegalArgumentException.class, () -> model.delayTime(3));
	}

	/// The session reads the traces of a key range (the trace listing reads an ensemble so); a shot reads none, as the
	/// trace table's shot column is named by the import's hidden texts
	@Test
	void sessionReadsTheTracesOfAKeyRange() throws Exception
	{
		Ensemble ensemble = new Ensemble();
		RefractionSession.getInstance().populateEnsemble(ensemble, "Station", 12, 13);
		assertEquals(4, ensemble.traceCount());
		int offset = ensemble.dictionary().getEntryIndex("Trace", "Offset");
		float[] offsets = new float[4];
		for (int t = 0; t < 4; t++)
			offsets[t] = ensemble.trace(t).header().getFloat(offset);
		assertArrayEquals(new float[] { 200f, 300f, 250f, 350f }, offsets);
		RefractionSession.getInstance().ensemble_Shot(ensemble, 1, false);
		assertEquals(0, ensemble.traceCount());
	}
}
