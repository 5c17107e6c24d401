/*
 * Exercises the SEG-Y import against a throwaway project folder on the session singleton. Each
 * test points the session at its own project path and wipes it, then builds its inputs in a JUnit
 * temporary folder. It runs the action through a one-action batch under the progress dialog and
 * reads back the status the dialog's worker recorded. One test instead calls processSegy directly,
 * after giving the action a trace table and sizing the session's model, and reads the session's
 * traces back to check their samples. Teardown restores the previous project name, so the
 * singleton is left as it was found.
 */
package com.BrasaLin.Action.Import;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Gui;
import com.BrasaLin.Action.ActionBatch;
import com.BrasaLin.Action.Diagnostics;
import com.BrasaLin.Action.TraceTable.AddTraceTableAction;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Action.ProgressDialog;

/// The SEG-Y import into the open project (SegyImport, which SegyImportDialog runs through the session), run as the
/// program runs it: in a batch under the progress dialog. Its parameter keys are hidden texts, null at run time, so
/// one key stands for the dictionary file and the file list. The tests show where the import stops on its hidden texts.
class SegyImportJobTest
{
	/**
	 * The session's name before the test, kept so closeProject can set it back.
	 */
	String projectName;
	String projectPath;

	@TempDir
	Path dir;

	@BeforeEach
	void openProject() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		projectName = session.getName();
		// The path is set before resetProject and the deletion, so both act on this test's folder
		// and not on the project that was open.
		session.setProjectPath("SegyImportJobTest");
		session.resetProject();
		Tools_FileSystem.deletePathIfExists(session.projectPath());
		// Read after the reset so it names the folder that files() later checks for anything the
		// import wrote.
		projectPath = session.projectPath();
	}

	@AfterEach
	void closeProject() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		// Reset and delete before restoring the name, so the next test starts from an empty
		// folder.
		session.resetProject();
		Tools_FileSystem.deletePathIfExists(session.projectPath());
		session.setProjectPath(projectName);
	}

	/// An IEEE float SEG-Y file of 4-sample traces, one per sample value given
	Path segy(float... traceValues) throws Exception
	{
		// A 3600-byte file header, then per trace 240 header bytes and four 4-byte samples (16
		// bytes); three traces give 3600 + 3 * 256 = 4368 bytes.
		ByteBuffer buffer = ByteBuffer.allocate(3600 + traceValues.length * (240 + 16));
		// Binary-header fields at SEG-Y's standard offsets: sample interval 2000 µs, 4 samples per
		// trace, format code 5 (IEEE float); ByteBuffer's default big-endian order matches SEG-Y.
		buffer.putShort(3216, (short) 2000).putShort(3220, (short) 4).putShort(3224, (short) 5);
		for (int t = 0; t < traceValues.length; t++)
			for (int s = 0; s < 4; s++)
				buffer.putFloat(3600 + t * 256 + 240 + 4 * s, traceValues[t]);
		// The name is fixed, so a second call in one test overwrites the first file.
		Path file = dir.resolve("line.sgy");
		Files.write(file, buffer.array());
		return file;
	}

	/// A dictionary file with the standard pre-stack entries
	Path dictionary() throws Exception
	{
		Segy_Dictionary dictionary = new Segy_Dictionary();
		dictionary.addDefaultEntries();
		Path file = dir.resolve("standard" + Segy_Dictionary.FILE_EXTENSION);
		// The same path is returned so a test can pass it as the import's dictionary parameter.
		dictionary.setFileName(file.toString());
		return file;
	}

	static Diagnostics.Status runAsTheProgramDoes(SegyImport action) throws Exception
	{
		ActionBatch batch = new ActionBatch();
		batch.add(action);
		// Building the dialog runs the batch; the finished check below shows it returns only after
		// the action ends.
		ProgressDialog dialog = new ProgressDialog(batch, action.actionName);
		Diagnostics worker = Gui.field(dialog, "worker");
		assertTrue(worker.isFinished());
		// Row 0 is the batch's only action, so its status cell is that action's outcome.
		return (Diagnostics.Status) worker.getTableModel().getValueAt(0, worker.statusColumn);
	}

	static List<Path> files(String folder) throws Exception
	{
		// Files.walk goes down through subfolders and throws if the folder is missing;
		// try-with-resources closes the stream.
		try (Stream<Path> paths = Files.walk(Path.of(folder)))
		{
			return paths.filter(Files::isRegularFile).toList();
		}
	}

	/// Without a dictionary the import fails at its first check and adds nothing to the project
	@Test
	void withoutADictionaryItFailsAtItsFirstCheck() throws Exception
	{
		SegyImport importer = new SegyImport();
		assertEquals(512, importer.actionFlags);
		assertEquals(Diagnostics.Status.Failed, runAsTheProgramDoes(importer));
		assertTrue(importer.hasError);
		// An empty project folder shows that the failed run wrote nothing.
		assertTrue(files(projectPath).isEmpty());
	}

	/// A dictionary without the source and receiver positions is not one for a pre-stack import
	@Test
	void aDictionaryWithoutPositionsIsRefused() throws Exception
	{
		Segy_Dictionary empty = new Segy_Dictionary();
		Path file = dir.resolve("empty" + Segy_Dictionary.FILE_EXTENSION);
		empty.setFileName(file.toString());
		SegyImport importer = new SegyImport();
		// Stored under the null key, the one slot the action reads its dictionary path from here.
		importer.parameters.string_put(null, file.toString());
		assertEquals(Diagnostics.Status.Failed, runAsTheProgramDoes(importer));
		assertTrue(importer.hasError);
		assertTrue(files(projectPath).isEmpty());
	}

	/// With the dictionary and a SEG-Y file the import passes its dictionary check and reads its file list, but it
	/// cuts each file's name at the last path separator, a hidden text: a blank literal here, found at the name's end,
	/// so the cut runs past it and the import fails before it opens the project's tables. The project gets no trace.
	@Test
	void withADictionaryAndAFileItStopsAtTheFileNameCut() throws Exception
	{
		Path dictionary = dictionary();
		Path file = segy(1.0f, 2.0f, 3.0f);
		SegyImport importer = new SegyImport();
		importer.parameters.string_put(null, dictionary.toString());
		// A mutable ArrayList is passed, not the unmodifiable List.of result.
		importer.parameters.stringList_put(null, new ArrayList<>(List.of(file.toString())));

		assertEquals(Diagnostics.Status.Failed, runAsTheProgramDoes(importer));
		assertTrue(importer.hasError);
		assertEquals(0, importer.totalTraceCount);
		// No registered SEG-Y files and zero traces place the failure before any file was taken.
		assertTrue(importer.segyFiles.isEmpty());
		assertTrue(files(projectPath).isEmpty());
	}

	/// A file that the import takes (processSegy, which execute runs for each file past the cut above) becomes one of the
	/// project's seismic files from the row of the trace table that its traces start at: the project's traces, read with
	/// their data, carry its samples
	@Test
	void aFileTheImportTakesGivesTheProjectsTracesTheirSamples() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		SegyImport importer = new SegyImport();
		// processSegy writes into the action's traceTable, so the test supplies one in the project
		// folder instead of going through execute.
		importer.traceTable = new TraceTable_Huge(projectPath, "traces");
		session.setModelSize(3, 100.0, 1);
		// The model is sized before the trace table is added, and both happen before processSegy
		// runs.
		session.execute(new AddTraceTableAction());
		Segy segy = new Segy();
		segy.setFileName(segy(1.0f, 2.0f, 3.0f).toString());
		importer.processSegy(segy, null);

		Ensemble traces = new Ensemble();
		// Reads rows 0 to 3 with their data; trace t should hold t + 1 in all four samples, e.g.
		// trace 0 holds 1.0 four times.
		session.readEnsemble(traces, 0, 3, true);
		for (int t = 0; t < 3; t++)
			assertArrayEquals(new float[] { t + 1, t + 1, t + 1, t + 1 }, traces.trace(t).data().cloneData());
	}

	/// The file list is read only once the dictionary passed: an empty list fails there
	@Test
	void anEmptyFileListFails() throws Exception
	{
		SegyImport importer = new SegyImport();
		importer.parameters.string_put(null, dictionary().toString());
		importer.parameters.stringList_put(null, new ArrayList<>());
		assertEquals(Diagnostics.Status.Failed, runAsTheProgramDoes(importer));
		assertTrue(importer.hasError);
		// The list is empty because no file name was given to register.
		assertTrue(importer.segyFiles.isEmpty());
	}
}
