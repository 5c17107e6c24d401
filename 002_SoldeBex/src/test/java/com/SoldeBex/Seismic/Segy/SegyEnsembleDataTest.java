/*
 * Checks populateEnsembleWithData. It fills the samples of traces that already carry, under
 * Segy.NAME_FILE_TRACE_INDEX, the index of the file trace to read. The traces keep their own order
 * whatever the indices are. An index past the file's end throws.
 */
package com.SoldeBex.Seismic.Segy;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// \brief The samples of traces that hold their headers already, read from the file traces their index entry names
class SegyEnsembleDataTest
{
    @TempDir
    Path dir;

    /// A big-endian IEEE file of 4 traces of 2 samples: trace t holds t*10 and t*10+1
    String write() throws Exception
    {
        int bytesPerTrace = 240 + 2 * 4;
        // ByteBuffer.allocate gives big-endian order. The header sets an interval of 4000 µs, 2
        // samples and format 5, and every trace header is left zero.
        ByteBuffer buffer = ByteBuffer.allocate(3600 + 4 * bytesPerTrace);
        buffer.putShort(3216, (short) 4000);
        buffer.putShort(3220, (short) 2);
        buffer.putShort(3224, (short) 5);
        for (int t = 0; t < 4; t++)
        {
            buffer.putFloat(3600 + t * bytesPerTrace + 240, t * 10f);
            buffer.putFloat(3600 + t * bytesPerTrace + 244, t * 10f + 1f);
        }
        File file = dir.resolve("volume.sgy").toFile();
        Files.write(file.toPath(), buffer.array());
        return file.getPath();
    }

    static Ensemble ensembleOf(long... fileTraces)
    {
        Ensemble ensemble = new Ensemble();
        // A single Long entry holding the file trace index is the only header value the traces
        // get.
        int entry = ensemble.dictionary().addEntry(Tools_Ensemble.GROUP_TRACE, Segy.NAME_FILE_TRACE_INDEX, DataType.Long);
        for (long index : fileTraces)
            ensemble.addTrace().header().putLong(entry, index);
        return ensemble;
    }

    @Test
    void readsEachTraceFromItsFileTrace() throws Exception
    {
        Segy segy = new Segy();
        segy.setFileName(write());
        Ensemble ensemble = ensembleOf(2, 3, 0);

        // Trace 0 reads file trace 2 (20, 21), trace 1 reads file trace 3 (30, 31), and trace 2
        // reads file trace 0 (0, 1).
        segy.populateEnsembleWithData(ensemble, 1);

        float[] values = new float[2];
        long[] expected = { 2, 3, 0 };
        for (int t = 0; t < 3; t++)
        {
            ensemble.trace(t).data().copyToArray(values);
            assertArrayEquals(new float[] { expected[t] * 10f, expected[t] * 10f + 1f }, values);
            // The 4000 µs of the binary header arrives as 4 ms on each trace.
            assertEquals(4f, ensemble.trace(t).data().getSampleInterval());
        }
    }

    @Test
    void refusesATraceTheFileLacks() throws Exception
    {
        Segy segy = new Segy();
        segy.setFileName(write());
        // The file holds traces 0 to 3, so index 4 throws even though index 1 before it is valid.
        assertThrows(Exception.class, () -> segy.populateEnsembleWithData(ensembleOf(1, 4), 1000));
    }
}
