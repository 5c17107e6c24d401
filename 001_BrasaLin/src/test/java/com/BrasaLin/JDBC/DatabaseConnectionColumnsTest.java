/*
 * Tests how the project database saves one new column into an existing table and lists one
 * column's distinct values across all tables, using an H2 file in a temporary folder.
 */
package com.BrasaLin.JDBC;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;

/// The members the picking dialogs add to the project database: one column saved by key, a column's values listed
class DatabaseConnectionColumnsTest
{
    @Test
    void columnIsSavedByKeyAndItsValuesListedOnce(@TempDir Path dir) throws Exception
    {
        DatabaseConnection database = new DefaultDatabase(new File(dir.toFile(), "p.mv.db").getPath());
        Table_Memory shots = new Table_Memory("Shots");
        shots.column_append("Shot", DataType.Int);
        shots.column_append("Line", DataType.Int);
        for (int r = 0; r < 3; r++)
        {
            int row = shots.row_increment();
            shots.putInt(row, 0, 10 + r);
            // The Line values are 5, 5 and 7, so one value repeats.
            shots.putInt(row, 1, r == 2 ? 7 : 5);
        }
        database.saveTable(shots, "Shots");

        // a new column, written into the rows of the same shot numbers
        int residual = shots.column_append("Residual", DataType.Double);
        for (int r = 0; r < 3; r++)
            shots.putDouble(r, residual, 0.5 * shots.getInt(r, 0));
        database.saveColumn(shots, "Residual");
        Table_Abstract back = database.queryTable("Q", "SELECT \"Shot\", \"Residual\" FROM \"Shots\" ORDER BY \"Shot\"", 0);
        assertEquals(3, back.row_count());
        // Ordered by Shot, row 2 is shot 12, whose residual is 0.5 * 12 = 6.0.
        assertEquals(6.0, back.getDouble(2, 1), 1e-9);

        Table_Memory receivers = new Table_Memory("Receivers");
        receivers.column_append("Line", DataType.Int);
        receivers.putInt(receivers.row_increment(), 0, 9);
        database.saveTable(receivers, "Receivers");
        // Line is gathered from Shots and Receivers: 5, 5, 7 and 9 become 5, 7 and 9, each once
        // and as strings.
        assertEquals(Arrays.asList("5", "7", "9"), database.getUniqueValues("Line"));
        database.close();
    }
}
