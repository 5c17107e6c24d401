/*
 * Writes an ensemble of 30 traces through TraceTable_Huge, using the ensemble itself as the
 * template, closes it with finishedAppending and reopens it with a TraceTable_Huge_Wrapper on the
 * same directory.
 */
package com.SoldeBex.Data.TraceTable.Huge;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;

/// \brief The rows of a trace table whose value in a column lies in a range, read into an ensemble
class TraceTableHugeWrapperEnsembleTest
{
    @Test
    void readsTheRowsInTheRangeWithTheirHeaders(@TempDir Path dir) throws Exception
    {
        Ensemble ensemble = new Ensemble();
        int x = ensemble.dictionary().addEntry("Source", "X", DataType.Double);
        int shot = ensemble.dictionary().addEntry("Source", "Shot", DataType.Int);
        // Trace t gets X = 10t and Shot = t / 10, so shots 0, 1 and 2 hold ten traces each.
        for (int t = 0; t < 30; t++)
        {
            ensemble.addTrace();
            ensemble.trace(t).header().putDouble(x, 10.0 * t);
            ensemble.trace(t).header().putInt(shot, t / 10);
        }
        TraceTable_Huge table = new TraceTable_Huge(dir.toString(), "traces", ensemble, 1);
        table.appendEnsemble(ensemble);
        table.finishedAppending(null);

        TraceTable_Huge_Wrapper read = new TraceTable_Huge_Wrapper(dir.toString());
        Ensemble shotOne = new Ensemble();
        // The range 1 to 1 includes both ends and selects traces 10 to 19 in their stored order,
        // so X runs from 100 to 190.
        read.populateEnsemble(shotOne, "Shot", 1, 1);
        assertEquals(10, shotOne.traceCount());
        int readX = shotOne.dictionary().getEntryIndex("Source", "X");
        assertEquals(100.0, shotOne.trace(0).header().getDouble(readX));
        assertEquals(190.0, shotOne.trace(9).header().getDouble(readX));

        Ensemble none = new Ensemble();
        // A column name the table lacks gives an empty ensemble instead of an exception.
        read.populateEnsemble(none, "Receiver", 0, 5);
        assertEquals(0, none.traceCount());
    }
}
