/*
 * Writes 2500 traces with three headers through TraceTable_Huge, then reads them by row and column
 * through the ITraceTable view of a TraceTable_Huge_Wrapper. Column indexes follow the order in
 * which the headers were added to the dictionary.
 */
package com.SoldeBex.Data.TraceTable.Huge;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;

/// \brief Values of a trace table read back through the wrapper, by row and column, over several blocks of rows
class TraceTableHugeWrapperReadTest
{
    @Test
    void readsEachRowsValuesAndFindsColumnsByGroupAndName(@TempDir Path dir) throws Exception
    {
        Ensemble ensemble = new Ensemble();
        int sourceX = ensemble.dictionary().addEntry("Source", "X", DataType.Double);
        int receiverX = ensemble.dictionary().addEntry("Receiver", "X", DataType.Double);
        int shot = ensemble.dictionary().addEntry("Source", "Shot", DataType.Int);
        for (int t = 0; t < 2500; t++)
        {
            ensemble.addTrace();
            ensemble.trace(t).header().putDouble(sourceX, 0.5 * t);
            ensemble.trace(t).header().putDouble(receiverX, -t);
            ensemble.trace(t).header().putInt(shot, 7 + t / 1000);
        }
        TraceTable_Huge table = new TraceTable_Huge(dir.toString(), "traces", ensemble, 1);
        table.appendEnsemble(ensemble);
        table.finishedAppending(null);

        ITraceTable read = new TraceTable_Huge_Wrapper(dir.toString());
        assertEquals(2500, read.rowCount());
        // A name alone gives 0 here, the Source X added first; a group and a name must both match,
        // so Receiver Shot is not found.
        assertEquals(0, read.column_indexOfColumn("X"));
        assertEquals(1, read.column_indexOfColumn("Receiver", "X"));
        assertEquals(2, read.column_indexOfColumn("Shot"));
        assertEquals(-1, read.column_indexOfColumn("Y"));
        assertEquals(-1, read.column_indexOfColumn("Receiver", "Shot"));

        // rows in the first, second and last blocks, then back to the first
        for (int row : new int[] { 0, 1023, 1024, 2047, 2499, 3 })
        {
            // Rows 1023/1024 and 2047 sit on either side of 1024 and 2048, and the final row 3
            // returns to the start after later rows have been read.
            assertEquals(0.5 * row, read.getDouble(row, 0));
            assertEquals(-row, read.getDouble(row, 1));
            // Shot is 7 for rows 0 to 999, 8 up to 1999 and 9 from 2000 on, so row 2499 reads 9.
            assertEquals(7 + row / 1000, read.getInt(row, 2));
        }
        // Row 3 holds the double 1.5 in column 0, and read as an int it comes back as 1.
        assertEquals(1, read.getInt(3, 0));

        // Row 2500, row -1 and column 3 lie outside the 2500 rows and 3 columns, and each one
        // throws.
        assertThrows(Exception.class, () -> read.getDouble(2500, 0));
        assertThrows(Exception.class, () -> read.getDouble(-1, 0));
        assertThrows(Exception.class, () -> read.getInt(0, 3));
    }
}
