package com.BrasaLin.Action.Sort;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Gui;
import com.BrasaLin.Action.ActionBatch;
import com.BrasaLin.Action.TraceTable.AddTraceTableAction;
import com.BrasaLin.Application.Launcher;
import com.BrasaLin.Action.Diagnostics;
import com.BrasaLin.Data.Sort.TraceBuffer;
import com.BrasaLin.Refraction.RefractionSession;

/// The CMP sort and the external trace sort on a project of six traces (shot, channel) written by the test: a trace
/// table and the SEG-Y file that holds the traces' samples. Each trace's samples are its row, so a sorted record shows
/// which trace it came from.
class SortActionsTest
{
	static final int[][] KEYS = { { 3, 2 }, { 1, 5 }, { 3, 1 }, { 2, 7 }, { 1, 4 }, { 2, 7 } };

	String projectName;

	@BeforeEach
	void openProject() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		projectName = session.getName();
		session.setProjectPath("SortActionsTest");
		String dir = session.projectPath();
		Ensemble traces = new Ensemble();
		int shot = traces.dictionary().addEntry("Source", "Shot", DataType.Int);
		int channel = traces.dictionary().addEntry("Trace", "Channel", DataType.Int);
		for (int t = 0; t < KEYS.length; t++)
		{
			EnsembleTrace trace = traces.addTrace();
			trace.header().putInt(shot, KEYS[t][0]);
			trace.header().putInt(channel, KEYS[t][1]);
			trace.data().insertArray(new float[] { t, t, t }, 3);
		}
		TraceTable_Huge table = new TraceTable_Huge(dir, "traces", traces, 1);
		table.appendEnsemble(traces);
		table.finishedAppending(null);
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.outputPath = new File(dir, "traces.sgy").getPath();
		exporter.sampleCount = 3;
		exporter.prepareFile();
		exporter.appendEnsemble(traces);
		Segy segy = new Segy();
		segy.setFileName(exporter.outputPath);
		session.dataEntries().clear();
		session.dataEntries().add(new RefractionSession.DataEntry(segy, 0));
	}

	@AfterEach
	void closeProject()
	{
		RefractionSession.getInstance().dataEntries().clear();
		RefractionSession.getInstance().setProjectPath(projectName);
	}

	/// Run the action in a batch on the worker thread that the progress dialog runs batches on
	static Diagnostics.Status runInBatch(com.BrasaLin.Action.ActionBase action) throws Exception
	{
		ActionBatch batch = new ActionBatch();
		batch.add(action);
		Diagnostics worker = new Diagnostics();
		worker.setActionBatch(batch);
		worker.launch();
		worker.join(60000);
		assertTrue(worker.isFinished());
		return (Diagnostics.Status) worker.getTableModel().getValueAt(0, worker.statusColumn);
	}

	/// The session reads the project's rows with their samples, as both sorts read them
	@Test
	void sessionReadsTraceTableRowsWithTheirSamples() throws Exception
	{
		Ensemble ensemble = new Ensemble();
		RefractionSession.getInstance().readEnsemble(ensemble, 2, 3, true);
		assertEquals(3, ensemble.traceCount());
		int shot = ensemble.dictionary().getEntryIndex("Source", "Shot");
		int channel = ensemble.dictionary().getEntryIndex("Trace", "Channel");
		for (int t = 0; t < 3; t++)
		{
			assertEquals(KEYS[t + 2][0], ensemble.trace(t).header().getInt(shot));
			assertEquals(KEYS[t + 2][1], ensemble.trace(t).header().getInt(channel));
			assertEquals(t + 2, ensemble.trace(t).data().getSample(1), 1e-6);
		}
	}

	/// From the main window's Project > Actions, on a model line of 4 sources each recorded by 6 receivers: the CMP sort
	/// takes the trace table's 24 rows, then stops where it formats its progress message from a hidden text, before it
	/// reads the first block; it fails, closes the update it began and writes no gather
	@Test
	void cmpSortFromTheProjectMenuStopsAtItsHiddenProgressText() throws Exception
	{
		JFrame frame = Launcher.openFrame("SortActionsTest", null);
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			session.setModelSize(4, 100.0, 6);
			session.execute(new AddTraceTableAction());
			assertEquals(24, session.traceTable().rowCount());
			ExceptionMonitor.clear();
			JMenuItem item = Gui.menuItem(frame, "Project", "Actions", "SortAction");
			assertEquals(Diagnostics.Status.Failed, Gui.progressStatus(Gui.start(() -> { item.doClick(); return null; })));
			StackTraceElement[] stop = ExceptionMonitor.exceptions().get(0).getStackTrace();
			assertEquals("java.util.Formatter", stop[0].getClassName());
			assertTrue(Arrays.stream(stop).anyMatch(f -> f.getClassName().equals(SortAction.class.getName())));
			assertEquals(0, (int) Gui.field(session, "updateDepth"));
			assertEquals(0, new File(session.projectPath()).listFiles((d, name) -> name.startsWith("gather_")).length);
		}
		finally
		{
			frame.dispose();
		}
	}

	/// Run as the program runs an action, the external sort finds the samples per trace from the project's SEG-Y,
	/// then stops where it looks its keys up under a hidden header group: it fails and writes no sorted file
	@Test
	void externalSortStopsAtTheHiddenHeaderGroup() throws Exception
	{
		ExternalTraceSort sort = new ExternalTraceSort("Shot", "Channel");
		assertEquals(Diagnostics.Status.Failed, runInBatch(sort));
		assertEquals(3, sort.samplesPerTrace);
		assertTrue(sort.runs.isEmpty());
	}

	/// Fill the sort's trace buffers with the test's traces, keys (KEYS[t][0], second key or 0) and row t, and sort them
	/// into a run: the run's records come out in the input buffer; the run file's open mode is a hidden text (blank), so
	/// writing the file then fails, and so does the run
	static ByteBuffer sortedRun(ExternalTraceSort sort, boolean twoKeys, Path runDirectory)
	{
		sort.samplesPerTrace = 3;
		sort.recordSize = 40 + 2 * sort.samplesPerTrace;
		sort.inputBuffer = ByteBuffer.allocate(KEYS.length * sort.recordSize);
		sort.runDirectory = runDirectory.toString() + File.separator;
		for (int t = 0; t < KEYS.length; t++)
		{
			TraceBuffer buffer = new TraceBuffer(sort.samplesPerTrace);
			FloatArrayWrapper data = new FloatArrayWrapper();
			data.insertArray(new float[] { t, -t, 0 }, 3);
			buffer.set(KEYS[t][0], twoKeys ? KEYS[t][1] : 0, t, data);
			sort.traceBuffers.add(buffer);
		}
		assertThrows(IllegalArgumentException.class, () -> sort.new SortedRun("run", 1, KEYS.length));
		return sort.inputBuffer;
	}

	/// A run file that cannot be written fails its run, so that no run is added for the merge to read: none is written
	@Test
	void runWhoseFileCannotBeWrittenFails(@TempDir Path dir) throws Exception
	{
		ExternalTraceSort sort = new ExternalTraceSort("Shot", "Channel");
		sortedRun(sort, true, dir);
		assertEquals(0, dir.toFile().list().length);
	}

	static long[] rowsOf(ExternalTraceSort sort, ByteBuffer records)
	{
		long[] rows = new long[KEYS.length];
		for (int i = 0; i < rows.length; i++)
			rows[i] = records.getLong(i * sort.recordSize + 8);
		return rows;
	}

	/// Two keys: by shot, then channel; the two traces of equal keys (rows 3 and 5) keep their order
	@Test
	void runOrdersTracesByTwoKeys(@TempDir Path dir)
	{
		ExternalTraceSort sort = new ExternalTraceSort("Shot", "Channel");
		assertEquals(2, sort.mode);
		ByteBuffer records = sortedRun(sort, true, dir);
		assertArrayEquals(new long[] { 4, 1, 3, 5, 2, 0 }, rowsOf(sort, records));
		for (int i = 0; i < KEYS.length; i++)
		{
			int row = (int) records.getLong(i * sort.recordSize + 8);
			assertEquals(KEYS[row][0], records.getInt(i * sort.recordSize));
			assertEquals(KEYS[row][1], records.getInt(i * sort.recordSize + 4));
			// the samples travel with their keys: the second sample is -row, at full scale
			short second = records.getShort(i * sort.recordSize + 40 + 2);
			assertEquals(row == 0 ? 0 : -Short.MAX_VALUE, second);
		}
	}

	/// One key: the sort takes no second key, so traces of one shot stay in the order of their rows
	@Test
	void runOrdersTracesByOneKey(@TempDir Path dir)
	{
		ExternalTraceSort sort = new ExternalTraceSort("Shot", null);
		assertEquals(1, sort.mode);
		ByteBuffer records = sortedRun(sort, false, dir);
		assertArrayEquals(new long[] { 1, 4, 3, 5, 0, 2 }, rowsOf(sort, records));
	}
}
