/*
 * Tests a sparse CMP gather manager through a painter of its gathers. twoGathers() prepares a
 * manager in a fresh temp folder and appends two traces whose source–receiver midpoints fall one
 * gather apart. The tests then read the painter's extent, force the gathers to disk with
 * finishAppending, and select the gather nearest a point into an empty ensemble. A manager with
 * nothing appended must give no extent and leave the ensemble empty.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;

/// Sparse CMP gathers every 1 km with a 1 km aperture: two traces with midpoints (0, 0) and (1000, 0) make two gathers
class GatherPainterTest
{
	/**
	 * JUnit gives each test a new empty folder, and the manager writes its gather files there.
	 */
	@TempDir
	Path folder;

	SparseCmpGatherManager twoGathers() throws Exception
	{
		SparseCmpGatherManager manager = new SparseCmpGatherManager(folder.toString());
		manager.prepare(1.0, 1.0);
		Ensemble traces = new Ensemble();
		int sx = traces.dictionary().addEntry(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_X, DataType.Double);
		int sy = traces.dictionary().addEntry(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_Y, DataType.Double);
		int rx = traces.dictionary().addEntry(Tools_Ensemble.GROUP_RECEIVER, Tools_Ensemble.NAME_X, DataType.Double);
		int ry = traces.dictionary().addEntry(Tools_Ensemble.GROUP_RECEIVER, Tools_Ensemble.NAME_Y, DataType.Double);
		// Each row holds source x, source y, receiver x, receiver y. The midpoints are (-10 + 10)
		// / 2 = 0 and (990 + 1010) / 2 = 1000, one gather spacing apart, and each trace's offset
		// is 20.
		for (double[] t : new double[][] { { -10, 0, 10, 0 }, { 990, 0, 1010, 0 } })
		{
			EnsembleTrace trace = traces.addTrace();
			trace.header().putDouble(sx, t[0]);
			trace.header().putDouble(sy, t[1]);
			trace.header().putDouble(rx, t[2]);
			trace.header().putDouble(ry, t[3]);
			trace.data().insertArray(new float[] { 1f, 2f, 3f }, 3);
		}
		manager.append(traces);
		return manager;
	}

	/// The painter covers the gathers' circles: 500 m about each centre
	@Test
	void painterCoversTheGathersCircles() throws Exception
	{
		assertArrayEquals(new double[] { -500, 1500, -500, 500 }, new GatherPainter(twoGathers()).extent(), 1e-9);
	}

	/// Written and dropped from memory, the gathers are read back from their files: a pick at (900, 100) takes the
	/// gather at (1000, 0), its trace with its offset, locations and samples
	@Test
	void nearestGatherIsReadBackFromItsFile() throws Exception
	{
		SparseCmpGatherManager manager = twoGathers();
		// finishAppending writes the gathers to files; gather_1.bin belongs to the second gather.
		// The extent is checked again afterwards to show it still holds once the gathers are on
		// disk.
		manager.finishAppending();
		assertTrue(Files.exists(folder.resolve("gather_1.bin")));
		assertEquals(2, manager.size());
		assertArrayEquals(new double[] { -500, 1500, -500, 500 }, new GatherPainter(manager).extent(), 1e-9);

		Ensemble gather = new Ensemble();
		// From (900, 100), the gather at (1000, 0) is about 141 m away and the one at (0, 0) about
		// 906 m, so the second is chosen.
		manager.selectNearestCMP(900, 100, gather);
		assertEquals(1000.0, manager.selectedX);
		assertEquals(0.0, manager.selectedY);
		assertEquals(1, gather.traceCount());
		EnsembleTrace trace = gather.trace(0);
		// The offset, 20, is the source–receiver distance, and it is held in the trace group
		// although only source and receiver coordinates were written.
		assertEquals(20.0, trace.header().getDouble(gather.dictionary().getEntryIndex(Tools_Ensemble.GROUP_TRACE, Tools_Ensemble.NAME_OFFSET)));
		assertEquals(990.0, trace.header().getDouble(gather.dictionary().getEntryIndex(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_X)));
		assertArrayEquals(new float[] { 1f, 2f, 3f }, trace.data().cloneData());
	}

	/// Without gathers nothing is drawn and nothing is picked
	@Test
	void noGathers() throws Exception
	{
		// No prepare and no append, so the manager holds no gathers.
		SparseCmpGatherManager manager = new SparseCmpGatherManager(folder.toString());
		assertNull(new GatherPainter(manager).extent());
		Ensemble gather = new Ensemble();
		manager.selectNearestCMP(0, 0, gather);
		assertEquals(0, gather.traceCount());
	}
}
