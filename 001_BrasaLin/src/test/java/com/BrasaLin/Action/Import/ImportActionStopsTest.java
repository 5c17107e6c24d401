package com.BrasaLin.Action.Import;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.BrasaLin.Action.ActionBatch;

/// The other imports of the area, run as their callers run them (ActionBatch.execute: a batch under the progress
/// dialog), each on files the test makes. Their parameter keys are hidden texts, null at run time, so one value stands
/// for all of an import's parameters: the tests show where each import stops on that.
class ImportActionStopsTest
{
	@TempDir
	Path dir;

	static List<Path> files(Path folder) throws Exception
	{
		try (Stream<Path> paths = Files.walk(folder))
		{
			return paths.filter(Files::isRegularFile).toList();
		}
	}

	Path dictionary() throws Exception
	{
		Segy_Dictionary dictionary = new Segy_Dictionary();
		dictionary.addDefaultEntries();
		Path file = dir.resolve("standard" + Segy_Dictionary.FILE_EXTENSION);
		dictionary.setFileName(file.toString());
		return file;
	}

	/// StaticsImportDialog puts the project folder, the grid, the target, the flags and the input path under their
	/// keys, all null: the input path, put last, stands for all. The import reads it as its grid size (not a known one:
	/// the default grid), its mode, its input and its run name, and as the base folder of the run, which is no folder:
	/// the import fails there, having written nothing.
	@Test
	void traceImportAsTheStaticsDialogRunsItStopsAtTheBaseFolder() throws Exception
	{
		Path input = dir.resolve("line1.txt");
		Files.writeString(input, "P 7 100.0 200.0 1.0 2.0 3.0\nN 1001 110.0 210.0 5.0 12.5\n");
		TraceImport traceImport = new TraceImport();
		for (String value : List.of(dir.toString(), "25", "Statics", "both", input.toString()))
			traceImport.parameters.string_put(null, value);

		new ActionBatch().execute(traceImport);

		assertTrue(traceImport.hasError);
		assertEquals(List.of(input), files(dir));
	}

	/// The project-making SEG-Y import checks its dictionary for an entry of hidden group and name: a standard
	/// dictionary has none, so the import fails there and makes no project
	@Test
	void segyImport2StopsAtTheDictionarysRequiredEntry() throws Exception
	{
		Path dictionary = dictionary();
		SegyImport2 importer = new SegyImport2();
		importer.parameters.string_put(null, dictionary.toString());
		importer.parameters.stringList_put(null, new ArrayList<>());

		new ActionBatch().execute(importer);

		assertTrue(importer.hasError);
		assertEquals(List.of(dictionary), files(dir));
	}

	/// The volume SEG-Y import takes its stack mode from its one value, then looks for its dictionary under a key
	/// made of a hidden text and a blank (the text "null"), which it was not given: it fails there, making no volume
	@Test
	void segyImportAction3StopsAtItsDictionaryKey() throws Exception
	{
		Path dictionary = dictionary();
		SegyImportAction3 importer = new SegyImportAction3();
		importer.parameters.string_put(null, dictionary.toString());

		new ActionBatch().execute(importer);

		assertTrue(importer.hasError);
		assertFalse(importer.postStack);
		assertEquals(List.of(dictionary), files(dir));
	}

	/// A SEG-Y file that the volume import cannot read through (its stream is opened in a blank mode) fails processSegy,
	/// which hands the failure to execute instead of returning as if the traces were written
	@Test
	void segyImportAction3PassesOnAFailureToReadTheTraces() throws Exception
	{
		Path file = dir.resolve("volume.sgy");
		com.BrasaLin.Ensemble.Worker.Import.SegyTestFiles.write(file, 4, 8, com.BrasaLin.Ensemble.Worker.Import.SegyTestFiles.IEEE);
		SegyImportAction3 importer = new SegyImportAction3();
		importer.segyFile.setFileName(file.toString());
		assertTrue(importer.segyFile.isFileOK());

		assertThrows(IllegalArgumentException.class, () -> importer.processSegy(importer.segyFile, null));
		assertEquals(0, importer.recordCount);
	}

	/// A SEG-Y file cut short after the project-making import counted its traces: reading them fails, and the import
	/// hands the failure to execute instead of going on without the file's traces
	@Test
	void segyImport2PassesOnAFailureToReadAFilesTraces() throws Exception
	{
		Path file = dir.resolve("line.sgy");
		com.BrasaLin.Ensemble.Worker.Import.SegyTestFiles.write(file, 4, 8, com.BrasaLin.Ensemble.Worker.Import.SegyTestFiles.IEEE);
		SegyImport2 importer = new SegyImport2();
		importer.fileIdColumn = importer.filesTable.column_append("Id", DataType.Int);
		importer.fileNameColumn = importer.filesTable.column_append("Name", DataType.Text);
		importer.filePathColumn = importer.filesTable.column_append("Path", DataType.Text);
		Segy segy = new Segy();
		segy.setFileName(file.toString());
		assertEquals(4, segy.traceCount());
		Files.write(file, java.util.Arrays.copyOf(Files.readAllBytes(file), 3700));

		assertThrows(java.io.EOFException.class, () -> importer.importSegyFile(segy, null));
		assertEquals(0, importer.appendedTraceCount);
	}

	/// The first-break statistics that the project-making import writes per offset bin: the header names are hidden, so
	/// one header holds the sample index, the offset and the valid flag; 1 there is a valid break at sample 1, offset 1
	@Test
	void segyImport2AveragesTheBreakTimesOfEachOffsetBin() throws Exception
	{
		Ensemble ensemble = new Ensemble();
		int header = ensemble.dictionary().addEntry(null, null, DataType.Int);
		EnsembleTrace trace = ensemble.addTrace();
		trace.header().putInt(header, 1);
		trace.data().insertArray(new float[] { 0f, 0f }, 2);
		trace.data().setSampleInterval(4f);
		SegyImport2 importer = new SegyImport2();
		importer.accumulateBins(ensemble);
		assertEquals(4.0, importer.timeBins.get(0).sum / importer.timeBins.get(0).count, 1e-9);
		assertEquals(4.0, importer.offsetBins.get(0).sum / importer.offsetBins.get(0).count, 1e-9);
	}
}
