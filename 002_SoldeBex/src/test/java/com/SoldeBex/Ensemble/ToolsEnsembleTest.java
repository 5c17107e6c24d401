/*
 * Builds shot ensembles with the source fixed at (100, 100). It checks offset and azimuth, inline
 * and crossline from the midpoint, numbering a header across traces, and dropping a trace by its
 * noise level.
 */
package com.SoldeBex.Ensemble;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Math.Grid3D_Conversion;

class ToolsEnsembleTest
{
    static Ensemble shot(double... receiverXY) throws Exception
    {
        Ensemble ensemble = new Ensemble();
        EnsembleHeaderDictionary d = ensemble.dictionary();
        int sx = d.addEntry(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_X, DataType.Double);
        int sy = d.addEntry(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_Y, DataType.Double);
        int rx = d.addEntry(Tools_Ensemble.GROUP_RECEIVER, Tools_Ensemble.NAME_X, DataType.Double);
        int ry = d.addEntry(Tools_Ensemble.GROUP_RECEIVER, Tools_Ensemble.NAME_Y, DataType.Double);
        // Receiver coordinates come as X, Y pairs, one trace for each pair.
        for (int i = 0; i < receiverXY.length; i += 2)
        {
            EnsembleTrace trace = ensemble.addTrace();
            trace.header().putDouble(sx, 100);
            trace.header().putDouble(sy, 100);
            trace.header().putDouble(rx, receiverXY[i]);
            trace.header().putDouble(ry, receiverXY[i + 1]);
        }
        return ensemble;
    }

    @Test
    void offsetAndAzimuthFromSourceAndReceiver() throws Exception
    {
        // Receiver (100,200) lies 100 along +Y; receiver (130,60) lies at dx 30, dy -40, giving an
        // offset of 50; receiver (100,0) lies 100 along -Y.
        Ensemble ensemble = shot(100, 200, 130, 60, 100, 0);
        assertTrue(Tools_Ensemble.computeAzimuthAndOffset(ensemble));
        int offset = ensemble.dictionary().getEntryIndex(Tools_Ensemble.GROUP_TRACE, Tools_Ensemble.NAME_OFFSET);
        int azimuth = ensemble.dictionary().getEntryIndex(Tools_Ensemble.GROUP_TRACE, Tools_Ensemble.NAME_AZIMUTH);
        assertEquals(100.0, ensemble.trace(0).header().getDouble(offset), 1e-9);
        assertEquals(50.0, ensemble.trace(1).header().getDouble(offset), 1e-9);
        // Azimuth is 0 along +Y and 180 along -Y, in degrees.
        assertEquals(0.0, ensemble.trace(0).header().getDouble(azimuth), 1e-4);
        assertEquals(180.0, ensemble.trace(2).header().getDouble(azimuth), 1e-4);
        // An ensemble without traces or coordinates returns false.
        assertFalse(Tools_Ensemble.computeAzimuthAndOffset(new Ensemble()));
    }

    @Test
    void inlineCrosslineOfMidpoint() throws Exception
    {
        Ensemble ensemble = shot(160, 140);
        Grid3D_Conversion grid = new Grid3D_Conversion();
        // The midpoint of (100,100) and (160,140) is (130,120); over bins of 25 and 10 that is 5.2
        // and 12, which the test expects as inline 5 and crossline 12.
        grid.setBinSize(25, 10);
        Tools_Ensemble.computeInlineCrossline(ensemble, grid);
        EnsembleHeaderDictionary d = ensemble.dictionary();
        assertEquals(5, ensemble.trace(0).header().getInt(d.getEntryIndex(Tools_Ensemble.GROUP_TRACE, Tools_Ensemble.NAME_INLINE)));
        assertEquals(12, ensemble.trace(0).header().getInt(d.getEntryIndex(Tools_Ensemble.GROUP_TRACE, Tools_Ensemble.NAME_CROSSLINE)));
    }

    @Test
    void headerSequenceAndNoisyTraceRemoval() throws Exception
    {
        Ensemble ensemble = shot(0, 0, 0, 0, 0, 0);
        // The call creates the T n entry; trace 0 is left at 0 and trace 2 holds 52.
        Tools_Ensemble.setHeaderLong(ensemble, "T", "n", 1, 50, 2);
        int n = ensemble.dictionary().getEntryIndex("T", "n");
        assertEquals(0, ensemble.trace(0).header().getLong(n));
        assertEquals(52, ensemble.trace(2).header().getLong(n));
        // Trace 1 is 300 times louder than trace 0, and trace 2 has no samples.
        ensemble.trace(1).data().insertArray(new float[] { 300, -300, 0, 0 }, 4);
        ensemble.trace(0).data().insertArray(new float[] { 1, -1, 0, 0 }, 4);
        new Tools_Ensemble().computeNoiseLevel(ensemble, false, true, 100, 50, true);
        // One of the first two traces is dropped, and the former trace 2, numbered 52, moves up to
        // index 1.
        assertEquals(2, ensemble.traceCount());
        assertEquals(52, ensemble.trace(1).header().getLong(n));
    }
}
