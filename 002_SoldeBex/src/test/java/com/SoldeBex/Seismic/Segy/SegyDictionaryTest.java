/*
 * Saves a Segy_Dictionary to a file and reads it back, then uses one to turn raw 240-byte trace
 * headers into ensemble header values. setFileName saves the entries at a path, and
 * setOpenFileName reads them back. An unreadable file leaves the name null.
 * prepareSeismicHeaderDictionary must put the entries into the ensemble's dictionary before
 * fillTraceHeader can fill a header; without it the call throws.
 */
package com.SoldeBex.Seismic.Segy;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;

/// \brief A SEG-Y dictionary saved and read back, and trace headers filled through it
class SegyDictionaryTest
{
    @TempDir
    Path dir;

    @Test
    void savesAndReadsEntries() throws Exception
    {
        Segy_Dictionary dictionary = new Segy_Dictionary();
        dictionary.addDefaultEntries_SEI2D();
        String path = dir.resolve("d" + Segy_Dictionary.FILE_EXTENSION).toString();
        // Saving here is what lets the second dictionary read the same entries from path.
        dictionary.setFileName(path);

        Segy_Dictionary read = new Segy_Dictionary();
        read.setOpenFileName(path);
        assertTrue(read.isFileNameValid());
        assertEquals(path, read.getFileName());
        assertTrue(read.isValidPreStack());
        assertEquals(dictionary.entries.size(), read.entries.size());
        assertTrue(read.hasEntry(Tools_Ensemble.GROUP_SOURCE, "Station"));

        read.removeAll();
        // removeAll empties the read dictionary, so the SEI2D entries that made it valid pre-stack
        // are gone.
        assertFalse(read.isValidPreStack());
    }

    @Test
    void unreadableFileLeavesNoNameAndNoEntries() throws Exception
    {
        Path bad = dir.resolve("bad" + Segy_Dictionary.FILE_EXTENSION);
        Files.writeString(bad, "not a dictionary");
        Segy_Dictionary dictionary = new Segy_Dictionary();
        dictionary.addDefaultEntries();
        dictionary.setOpenFileName(bad.toString());
        assertFalse(dictionary.isFileNameValid());
        assertNull(dictionary.getFileName());
        // After the failed read the dictionary is not valid pre-stack, even though
        // addDefaultEntries ran before it.
        assertFalse(dictionary.isValidPreStack());
        dictionary.setOpenFileName(dir.resolve("missing").toString());
        // A path with no file is refused the same way.
        assertFalse(dictionary.isFileNameValid());
    }

    @Test
    void fillsTraceHeaderWithScaledCoordinates() throws Exception
    {
        Segy_Dictionary dictionary = new Segy_Dictionary();
        dictionary.addDefaultEntries();
        Ensemble ensemble = new Ensemble();
        dictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());

        // fillTraceHeader must read the fields in the buffer's little-endian order, or none of the
        // values asserted below would come back.
        ByteBuffer buffer = ByteBuffer.allocate(2 * 240).order(ByteOrder.LITTLE_ENDIAN);
        // One coordinate scalar per trace: -100 divides by 100, while the second trace's 0 leaves
        // 123456 as stored, as asserted below.
        int[] coordinateScalars = { -100, 0 };
        for (int t = 0; t < 2; t++)
        {
            int start = t * 240;
            // Offsets used: 8 for the field record number, 68 for the elevation scalar, 40 for the
            // receiver group elevation, 70 for the coordinate scalar, 72 for source X and 114 for
            // the sample count.
            buffer.putInt(start + 8, 7 + t);
            buffer.putShort(start + 68, (short) 10);
            buffer.putInt(start + 40, 25);
            buffer.putShort(start + 70, (short) coordinateScalars[t]);
            buffer.putInt(start + 72, 123456);
            buffer.putShort(start + 114, (short) 500);
        }
        for (int t = 0; t < 2; t++)
            dictionary.fillTraceHeader(buffer, t * 240, ensemble.addTrace().header());

        var d = ensemble.dictionary();
        EnsembleTrace first = ensemble.trace(0);
        EnsembleTrace second = ensemble.trace(1);
        int sourceX = d.getEntryIndex(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_X);
        // 123456 / 100 = 1234.56 under scalar -100.
        assertEquals(1234.56, first.header().getDouble(sourceX), 1e-9);
        assertEquals(123456, second.header().getDouble(sourceX), 1e-9);
        // The elevation scalar of 10 multiplies: 25 × 10 = 250.
        assertEquals(250, first.header().getDouble(d.getEntryIndex(Tools_Ensemble.GROUP_RECEIVER, "Elevation")), 1e-9);
        // 7 + 1 for the second trace.
        assertEquals(8, second.header().getInt(d.getEntryIndex(Tools_Ensemble.GROUP_TRACE, "FieldRecord")));
        assertEquals(500, second.header().getInt(d.getEntryIndex(Tools_Ensemble.GROUP_TRACE, "SampleCount")));
    }

    @Test
    void fillingBeforePreparingFails()
    {
        Segy_Dictionary dictionary = new Segy_Dictionary();
        dictionary.addDefaultEntries();
        // The ensemble's dictionary was never prepared, so filling a header throws.
        assertThrows(Exception.class, () -> dictionary.fillTraceHeader(ByteBuffer.allocate(240), 0, new EnsembleTrace().header()));
    }
}
