/*
 * Exercises the 2D stack line files on data the tests write to a temporary folder. EnsembleStore
 * saves and loads an ensemble with its gain and plot mode, and Resampler reads a binary trace file
 * and interpolates it onto a new time axis. StackProject numbers line folders, AxisRange reads a
 * time-axis file, and ProcessSettings loads velocity control points and moves the nearest one.
 * JUnit injects a new folder for each test, so no files carry over between tests.
 */
package com.BrasaLin.Stack;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

/// The files of the 2D stack lines, on data the test writes
class StackFilesTest
{
	@TempDir
	Path folder;

	/// An ensemble saved and loaded again keeps its samples, sampling and display settings
	@Test
	void anEnsembleSavedIsLoadedBack() throws Exception
	{
		Ensemble ensemble = new Ensemble();
		for (int k = 0; k < 2; k++)
		{
			EnsembleTrace trace = ensemble.addTrace();
			trace.data().insertArray(new float[] { k, k + 0.5f, -k }, 3);
			trace.data().setSampleInterval(2f);
			trace.data().setFirstSampleCoord(10.0);
		}
		String path = folder.resolve("line.ens").toString();
		// The last two arguments come back as the store's gain and plotMode; 0.25f is not checked
		// here.
		new EnsembleStore().save(path, ensemble, 0.25f, 3f, 2);
		EnsembleStore store = new EnsembleStore();
		Ensemble loaded = store.load(path);
		assertEquals(2, loaded.traceCount());
		// Trace 1 was written with k = 1, giving {1, 1.5, -1}.
		assertArrayEquals(new float[] { 1f, 1.5f, -1f }, loaded.trace(1).data().cloneData());
		assertEquals(2f, loaded.trace(1).data().getSampleInterval());
		assertEquals(10f, loaded.trace(0).data().getFirstSampleCoord_WithShifts());
		assertEquals(3f, store.gain);
		assertEquals(2, store.plotMode);
	}

	/// The resampler reads a line's traces and puts them on a new time axis by linear interpolation, 0 outside
	@Test
	void tracesAreResampledOntoANewTimeAxis() throws Exception
	{
		File file = folder.resolve("traces.bin").toFile();
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file)))
		{
			// offset 100, fold 3, samples 0, 10, 20 at 0, 4, 8 ms
			out.writeInt(100); out.writeInt(3); out.writeInt(3); out.writeFloat(0f); out.writeFloat(4f);
			// Each record holds the offset, fold and sample count as ints, the start time and
			// interval as floats, then the samples as floats.
			out.writeFloat(0f); out.writeFloat(10f); out.writeFloat(20f);
			// offset 200, fold 0, one sample
			out.writeInt(200); out.writeInt(0); out.writeInt(1); out.writeFloat(0f); out.writeFloat(4f);
			out.writeFloat(7f);
		}
		// The 2 matches the two records in the file.
		Resampler resampler = new Resampler(file.getPath(), 2, null);
		assertEquals(2, resampler.getTraceCount());
		assertEquals(200, resampler.getTrace(1).offset);
		// A fold of 0 is read as it stands.
		assertEquals(0, resampler.getTrace(1).getFold());
		// Start 2 ms, interval 2 ms, 5 samples. 2 ms lies halfway between 0 and 10, giving 5, and
		// 10 ms lies past the last sample at 8 ms, giving 0.
		resampler.resample(2f, 2f, 5);
		// times 2, 4, 6, 8, 10 ms
		assertArrayEquals(new float[] { 5f, 10f, 15f, 20f, 0f }, resampler.getSamples(0), 1e-6f);
		// A file that does not exist gives an empty resampler rather than an exception.
		assertEquals(0, new Resampler(folder.resolve("none").toString(), 0, null).getSize());
	}

	/// Lines are numbered from the first number that has no folder; finish moves past the lines a run wrote
	@Test
	void theNextLineNumberSkipsTheLinesThere() throws Exception
	{
		Files.createDirectory(folder.resolve("0"));
		// The folder path is given with a trailing separator.
		StackProject project = new StackProject(folder.toString() + File.separator);
		assertEquals("1", project.nextName());
		// A name whose folder already exists is not available.
		assertFalse(project.isNameAvailable("0"));
		Files.createDirectory(folder.resolve("1"));
		Files.createDirectory(folder.resolve("2"));
		project.finish();
		// finish moves to the first number after the existing folders 0, 1 and 2.
		assertEquals(3, project.getIndex());
	}

	/// An axis range file gives the time axis; a missing one is empty
	@Test
	void anAxisRangeIsReadFromItsFile() throws Exception
	{
		Path file = folder.resolve("axis");
		Files.writeString(file, "0 400 101\n");
		// The file holds three numbers; the second is read as the maximum and the third as the
		// size.
		AxisRange range = new AxisRange(file.toString());
		assertEquals(400.0, range.getMax());
		assertEquals(101, range.getSize());
		assertFalse(range.isEmpty());
		assertTrue(new AxisRange(folder.resolve("none").toString()).isEmpty());
	}

	/// Velocities loaded from a file: a bad line is refused; moving the chosen location carries the nearest control
	/// point with it
	@Test
	void stackVelocitiesLoadAndMove() throws Exception
	{
		Path file = folder.resolve("v.txt");
		// Each line is x, y, then time and value pairs. The point at (0, 0) has 1000 at 0 and 2000
		// at 1000; the point at (100, 0) has 3000 at 0.
		Files.writeString(file, "0 0 0 1000 1000 2000\n100 0 0 3000\n");
		ProcessSettings settings = new ProcessSettings();
		settings.load(file.toString());
		assertEquals(2, settings.getCount());
		// Time 500 lies halfway between 0 and 1000, giving 1500.
		assertEquals(1500.0, settings.valueAt(0, 0, 500), 1e-9);
		settings.moveTo(50, 50);
		// With no chosen position, moveTo leaves it null.
		assertNull(settings.position);
		settings.position = new java.awt.geom.Point2D.Double(90, 0);
		// From (90, 0) the nearest point is (100, 0); it moves to (200, 0) and keeps its 3000.
		settings.moveTo(200, 0);
		assertEquals(3000.0, settings.valueAt(200, 0, 0), 1e-9);
		// Read as x from 0 to 200 and y from 0 to 0.
		assertArrayEquals(new double[] { 0, 200, 0, 0 }, settings.extent());
		Files.writeString(file, "1 2 3\n");
		// Three numbers leave x and y with half a pair, and the load throws.
		assertThrows(Exception.class, () -> settings.load(file.toString()));
		// A refused file keeps the points loaded before it.
		assertEquals(2, settings.getCount());
	}
}
