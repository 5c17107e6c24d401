/*
 * Checks that a SeismicLine built between two map points stops with a NullPointerException. It
 * also checks that CacheIndex writes processed ensembles to a folder that reads as valid only once
 * finish has run. From what the test reads back, an ensemble file holds a trace count, the trace's
 * raw header bytes, and samples stored as shorts scaled by a float kept in that header.
 * Initializing again with a new timestamp makes the cache invalid.
 */
package com.BrasaLin.Seismic;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

/// A 2D stack line between two map points and the cache of its processed points
class SeismicLineTest
{
	/// The new line names its points' files from a hidden pattern: the build stops there, before any point file
	@Test
	void newLineStopsAtItsPointFileNames(@TempDir Path dir)
	{
		String root = dir.resolve("line") + java.io.File.separator;
		assertThrows(NullPointerException.class, () -> new SeismicLine(root, 0.0, 0.0, 1000.0, 0.0, 100.0, 50.0));
	}

	@Test
	void cacheHoldsTheProcessedPointsOnceFinished(@TempDir Path dir) throws Exception
	{
		String cacheDir = dir.toString();
		CacheIndex cache = new CacheIndex(cacheDir);
		assertFalse(cache.isValid());

		int headerSize = 40, sampleCount = 3;
		// Arguments: timestamp 12.5, header size 40, record size 40 + 2 * 3 = 46 bytes (the header
		// and three 2-byte samples), 4f, and 3 samples.
		cache.initialize(12.5, headerSize, headerSize + 2 * sampleCount, 4f, sampleCount);
		Ensemble ens = new Ensemble();
		EnsembleTrace trace = ens.addTrace();
		trace.data().insertArray(new float[] { 1f, -2f, 0.5f }, 3);
		// The raw bytes form the trace's header; byte 8 holds 77, which the stored file must
		// carry.
		trace.rawBytes = ByteBuffer.allocate(headerSize + 2 * sampleCount);
		trace.rawBytes.putInt(8, 77);
		cache.addEnsemble(ens);
		// An empty ensemble still counts, so the index holds 2.
		cache.addEnsemble(new Ensemble());
		// A new reader sees no valid cache until finish.
		assertFalse(new CacheIndex(cacheDir).isValid());
		cache.finish();

		CacheIndex read = new CacheIndex(cacheDir);
		assertTrue(read.isValid());
		assertEquals(12.5, read.getTimestamp());
		assertEquals(2, read.getEnsembleCount());

		byte[] bytes = java.nio.file.Files.readAllBytes(Path.of(read.ensemblePath(0)));
		ByteBuffer buf = ByteBuffer.wrap(bytes);
		// The file begins with an int the test expects to be 1, for the one trace; the header
		// follows from byte 4, so header byte 8 sits at file byte 12.
		assertEquals(1, buf.getInt(0));
		assertEquals(77, buf.getInt(4 + 8));
		float scale = buf.getFloat(4 + 12);
		// The scale sits at header byte 12; at 15000, sample -2 is stored as -30000, which fits in
		// a short.
		assertEquals(15000f, scale, 1e-3);
		// Sample 1 lies 2 bytes past the header; dividing it by the scale gives -2 back.
		assertEquals(-2f, buf.getShort(4 + headerSize + 2) / scale, 1e-4);

		cache.initialize(13.0, headerSize, headerSize + 2 * sampleCount, 4f, sampleCount);
		assertFalse(new CacheIndex(cacheDir).isValid());
	}
}
