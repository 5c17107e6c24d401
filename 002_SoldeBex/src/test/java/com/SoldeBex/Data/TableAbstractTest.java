/*
 * Exercises the shared table behaviour through Table_Memory: text and CSV export, XML import,
 * appending another table, copying through an Ensemble, value checks, and the binary file with its
 * id maps. The helper builds a table whose Int columns take the indexes 0, 1 and so on in the
 * order they are named, and the tests use those indexes as column numbers. Rows are added with
 * row_increment, and the index it returns is then filled with the put methods.
 */
package com.SoldeBex.Data;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Ensemble.Ensemble;

class TableAbstractTest
{
    /**
     * JUnit fills this field with a fresh directory before each test, so the files of one test
     * never reach another.
     */
    @TempDir
    Path dir;

    static Table_Memory table(String name, String... columns) throws Exception
    {
        Table_Memory table = new Table_Memory(name);
        for (String column : columns)
            table.column_append(column, DataType.Int);
        return table;
    }

    @Test
    void exportColumnWritesFixedWidthRows() throws Exception
    {
        Table_Memory table = table("T", "id");
        int x = table.column_append("x", DataType.Double);
        for (int i = 0; i < 2; i++)
        {
            int row = table.row_increment();
            table.putInt(row, 0, 10 + i);
            table.putDouble(row, x, 1.5 * i);
        }
        String file = dir.resolve("t.txt").toString();
        table.exportColumn(file);
        List<String> lines = Files.readAllLines(Path.of(file));
        // Each value is padded to 13 characters before the next column, so id is followed by
        // eleven spaces and then x; trailing spaces are stripped before comparing, so padding
        // after the last column is not checked.
        assertEquals(List.of("id           x", "10           0.0", "11           1.5"), lines.stream().map(String::stripTrailing).toList());
    }

    @Test
    void exportCsvKeepsOnlyRowsInRange() throws Exception
    {
        Table_Memory table = table("T", "v");
        for (int v : new int[] { 1, 5, 9 })
            table.putInt(table.row_increment(), 0, v);
        String file = dir.resolve("t.csv").toString();
        // The range 2 to 9 includes its top value: 1 is dropped, while 5 and 9 are written under
        // the header v.
        table.exportCSV(file, "v", 2, 9);
        assertEquals(List.of("v", "5", "9"), Files.readAllLines(Path.of(file)));
    }

    @Test
    void importOfMissingFileLeavesTableEmpty() throws Exception
    {
        Table_Memory table = table("T", "v");
        table.row_increment();
        // Unlike ParameterTree.read, reading a missing file here clears the table and leaves no
        // rows and no columns.
        table.importXML(dir.resolve("none.xml").toString());
        assertEquals(0, table.row_count());
        assertEquals(0, table.column_count());
    }

    @Test
    void appendMatchesColumnsByNameAndReturnsStartRow() throws Exception
    {
        Table_Memory one = table("A", "id", "x");
        one.putInt(one.row_increment(), 0, 1);
        Table_Memory two = table("B", "x", "id");
        int row = two.row_increment();
        two.putInt(row, 0, 7);
        two.putInt(row, 1, 2);
        // Columns are matched by name, not by position: B's x of 7 and id of 2 go into A's x and
        // id columns of the new row 1, which is the index returned, and no column is added.
        assertEquals(1, one.append(two));
        assertEquals(2, one.column_count());
        assertEquals(2, one.getInt(1, 0));
        assertEquals(7, one.getInt(1, 1));
    }

    @Test
    void ensembleRoundTripCopiesEveryColumn() throws Exception
    {
        Table_Memory table = table("T", "a");
        table.column_append("b", DataType.Bool);
        for (int i = 0; i < 3; i++)
        {
            int row = table.row_increment();
            table.putInt(row, 0, i * 2);
            table.putBool(row, 1, i == 1);
        }
        Ensemble ensemble = new Ensemble();
        table.fillEnsemble(ensemble);
        assertEquals(3, ensemble.traceCount());

        Table_Memory copy = table("T", "a");
        copy.column_append("b", DataType.Bool);
        // The copy declares the same columns first; the values come back row by row, with row 2
        // holding a = 4 and only row 1 holding b true.
        copy.populateFromEnsemble(ensemble);
        assertEquals(3, copy.row_count());
        assertEquals(4, copy.getInt(2, 0));
        assertTrue(copy.getBool(1, 1));
        assertFalse(copy.getBool(2, 1));
    }

    @Test
    void singleValueAndConversionChecks() throws Exception
    {
        Table_Memory table = table("T", "v");
        table.column_append("s", DataType.Text);
        for (int i = 0; i < 2; i++)
            table.putInt(table.row_increment(), 0, 3);
        table.putString(0, 1, "2.5");
        table.putString(1, 1, "abc");
        assertTrue(table.columnHasSingleValue("v"));
        table.putInt(1, 0, 4);
        assertFalse(table.columnHasSingleValue("v"));
        // The text 2.5 parses as a double and abc does not; column -1 gives false instead of
        // throwing.
        assertTrue(table.canConvertToDouble(0, 1));
        assertFalse(table.canConvertToDouble(1, 1));
        assertFalse(table.canConvertToDouble(0, -1));
    }

    @Test
    void binaryTableReadsBackAndMapsIds() throws Exception
    {
        Table_Memory table = table("T", "id", "other");
        table.column_append("name", DataType.Text);
        for (int i = 0; i < 3; i++)
        {
            int row = table.row_increment();
            table.putInt(row, 0, 100 + i);
            table.putInt(row, 1, 7 * i);
            table.putString(row, 2, "n" + i);
        }
        String file = dir.resolve("t.bin").toString();
        table.saveBinary(file);
        Table_Memory read = new Table_Memory();
        read.readBinary(file);
        assertEquals("T", read.name());
        assertEquals("n2", read.getString(2, 2));
        // createMapID is keyed by the id values and maps each one to its row, so 102 gives row 2;
        // createMapTwoColumn maps id to other, so 102 gives 7·2 = 14.
        assertEquals(2, (int) read.createMapID().get(102));
        assertEquals(14, (int) read.createMapTwoColumn("id", "other").get(102));
        // Deleting row 0 shifts the remaining rows up, so 101 comes first and row 2 no longer
        // exists.
        read.row_delete(0);
        assertEquals(101, read.getInt(0, 0));
        assertThrows(Exception.class, () -> read.getInt(2, 0));
    }
}
