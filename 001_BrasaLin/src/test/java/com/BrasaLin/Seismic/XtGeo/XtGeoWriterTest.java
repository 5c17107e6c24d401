/*
 * Writes one two-trace shot with an XtGeoWriter set to 3 samples and reads the file back with
 * DataInputStream, so every value is big-endian. The header comes first, then the shot's three
 * keys, trace count and sample interval. Last come each trace's samples, cut or zero-padded to 3.
 */
package com.BrasaLin.Seismic.XtGeo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

/// The stack menu's XtGeo export of shots: header, then each shot's keys and traces cut or padded to the sample count
class XtGeoWriterTest
{
	@Test
	void shotsAreWrittenWithTheirKeysAndSamples(@TempDir Path dir) throws Exception
	{
		Ensemble shot = new Ensemble();
		EnsembleTrace a = shot.addTrace();
		a.data().insertArray(new float[] { 1f, 2f, 3f, 4f }, 4);
		a.data().setSampleInterval(2f);
		EnsembleTrace b = shot.addTrace();
		// With three samples per trace, a, which holds four, is cut and b, which holds one, is
		// padded.
		b.data().insertArray(new float[] { 5f }, 1);

		String path = dir.resolve("shots.xtg").toString();
		// 3 is the sample count every written trace is fitted to.
		XtGeoWriter writer = new XtGeoWriter(path, 3);
		writer.writeHeader("line", null, 1);
		writer.writeEnsemble(shot, 101, -9999, -9999);
		writer.close();

		try (DataInputStream in = new DataInputStream(new FileInputStream(path)))
		{
			assertEquals(XtGeoWriter.MAGIC, in.readInt());
			assertEquals(4, in.readInt());
			// Four bytes the test skips without checking.
			in.skipBytes(4);
			assertEquals(-1, in.readInt());
			// The sample count from the constructor comes first, then the 1 passed to writeHeader.
			assertEquals(3, in.readInt());
			assertEquals(1, in.readInt());
			// The three keys passed to writeEnsemble follow in order, then the trace count.
			assertEquals(101, in.readInt());
			assertEquals(-9999, in.readInt());
			assertEquals(-9999, in.readInt());
			assertEquals(2, in.readInt());
			// 2 ms is a's sample interval.
			assertEquals(2f, in.readFloat());
			float[] expected = { 1f, 2f, 3f, 5f, 0f, 0f };
			for (float v : expected)
				assertEquals(v, in.readFloat());
			// Nothing follows the last sample.
			assertEquals(-1, in.read());
		}
	}
}
