/*
 * Writes two Table_Memory tables into a TraceTable_Huge built from a template, then reads the raw
 * data file back as doubles. Columns are matched to the template by name, so the file follows the
 * template's order of Shot, Label and Pick, whatever order the appended table uses.
 */
package com.SoldeBex.Data.TraceTable.Huge;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;

class TraceTableHugeTest
{
    @Test
    void appendedTablesAreWrittenAsDoublesByColumnName(@TempDir Path dir) throws Exception
    {
        Table_Memory template = new Table_Memory("Traces");
        template.column_append("Shot", DataType.Int);
        template.column_append("Label", DataType.Text);
        template.column_append("Pick", DataType.Float);

        TraceTable_Huge huge = new TraceTable_Huge(dir.toString(), "Traces", template, 1);

        Table_Memory first = new Table_Memory("Traces");
        first.column_append("Pick", DataType.Float);
        first.column_append("Label", DataType.Text);
        first.column_append("Shot", DataType.Int);
        int row = first.row_increment();
        first.putFloat(row, 0, 12.5f);
        first.putString(row, 1, "7");
        first.putInt(row, 2, 1001);

        // a table without the shot column: that column is written as 0
        Table_Memory second = new Table_Memory("Traces");
        second.column_append("Pick", DataType.Float);
        second.putFloat(second.row_increment(), 0, 3.0f);

        // Each call returns 1, the one row its table holds.
        assertEquals(1, huge.appendTable(first));
        assertEquals(1, huge.appendTable(second));
        huge.finishedAppending(null);

        // Opening the finished directory with the wrapper must succeed before the file is checked.
        new TraceTable_Huge_Wrapper(dir.toString());
        try (DataInputStream in = new DataInputStream(new FileInputStream(dir.resolve(TraceTable_Huge.DATA_FILE).toFile())))
        {
            double[] values = new double[6];
            for (int i = 0; i < values.length; i++)
                values[i] = in.readDouble();
            // Row one gives Shot 1001, Label 0 and Pick 12.5, and row two gives 0, 0 and 3.0; the
            // end of file right after them shows the data file holds only these 48 bytes.
            assertArrayEquals(new double[] { 1001, 0, 12.5, 0, 0, 3.0 }, values);
            assertEquals(-1, in.read());
        }
    }
}
