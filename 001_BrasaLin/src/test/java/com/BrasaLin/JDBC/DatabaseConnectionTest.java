/*
 * Runs the DatabaseConnection kinds against H2 database files in JUnit temporary folders. The
 * first test opens each kind on its own path and takes one seven-column table through create,
 * insert, query, add column and drop, checking each type and value read back. The others check
 * that insertRows begins at a given row and writes only the columns the database table already
 * has, that a table or column without a name is refused, and that two ConnectionDatabase objects
 * on one file, named with and without the .mv.db ending, see the same data. Each test closes its
 * connections as its last step.
 */
package com.BrasaLin.JDBC;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;

class DatabaseConnectionTest
{
    /**
     * Builds one kind of database from a file path, so the round-trip loop can run the same steps
     * on each constructor and flag value.
     */
    interface Opener
    {
        DatabaseConnection open(String path) throws Exception;
    }

    static Table_Memory stations() throws Exception
    {
        Table_Memory table = new Table_Memory("Stations");
        table.column_append("Id", DataType.Int);
        table.column_append("Line", DataType.Short);
        table.column_append("Serial", DataType.Long);
        table.column_append("Elevation", DataType.Double);
        table.column_append("Pick", DataType.Float);
        table.column_append("Dead", DataType.Bool);
        table.column_append("Name", DataType.Text);
        for (int r = 0; r < 3; r++)
        {
            int row = table.row_increment();
            table.putInt(row, 0, 1000 + r);
            table.putInt(row, 1, 7);
            table.putLong(row, 2, 5000000000L + r);
            table.putDouble(row, 3, 101.25 + r);
            table.putFloat(row, 4, 12.5f * r);
            // Only the middle row is true, so the reads check both Boolean values.
            table.putBool(row, 5, r == 1);
            table.putString(row, 6, "it's " + r);
        }
        return table;
    }

    /// Every kind that JdbcHelper opens: a table goes in, comes back by a query, gets a column and is dropped
    @Test
    void tableRoundTripThroughEachKind(@TempDir Path dir) throws Exception
    {
        // Six kinds, two of them the same class with each flag value; k indexes both this array
        // and the file name.
        Opener[] kinds = {
            path -> new TableSourceDatabase(false, path),
            path -> new TableSourceDatabase(true, path),
            path -> new TableTargetDatabase(false, path),
            path -> new AlternateDatabase(true, path),
            path -> new ConnectionDatabase(path),
            path -> new DefaultDatabase(path),
        };

        for (int k = 0; k < kinds.length; k++)
        {
            // A separate file per kind, project0 to project5, so no kind opens a table another
            // kind left.
            String path = dir.resolve("project" + k).toString();
            DatabaseConnection database = kinds[k].open(path);
            Table_Memory table = stations();

            database.createTable(table);
            database.insertRows(table, 0);
            // getTableNames keeps the name's case as it was created.
            assertEquals(new ArrayList<>(java.util.List.of("Stations")), database.getTableNames());

            // The result takes the first argument as its name, not the table's. The last argument
            // caps the rows read and 0 reads them all, as the 3 here and the 2 below show.
            Table_Abstract read = database.queryTable("Copy", "SELECT * FROM Stations ORDER BY Id", 0);
            assertEquals("Copy", read.name());
            assertEquals(3, read.row_count());
            assertEquals(7, read.column_count());
            assertEquals(DataType.Int, read.column_type(read.column_indexOfColumn("Id")));
            assertEquals(DataType.Short, read.column_type(read.column_indexOfColumn("Line")));
            // BIGINT comes back as Long, as JdbcHelper.fromSqlType maps it
            assertEquals(DataType.Long, read.column_type(read.column_indexOfColumn("Serial")));
            assertEquals(DataType.Double, read.column_type(read.column_indexOfColumn("Elevation")));
            assertEquals(DataType.Float, read.column_type(read.column_indexOfColumn("Pick")));
            assertEquals(DataType.Bool, read.column_type(read.column_indexOfColumn("Dead")));
            assertEquals(DataType.Text, read.column_type(read.column_indexOfColumn("Name")));
            for (int r = 0; r < 3; r++)
            {
                assertEquals(1000 + r, read.getInt(r, read.column_indexOfColumn("Id")));
                assertEquals(5000000000L + r, read.getLong(r, read.column_indexOfColumn("Serial")));
                // Exact equality holds: 101.25 + r and 12.5 × r are exactly representable in
                // binary, so no tolerance is needed.
                assertEquals(101.25 + r, read.getDouble(r, read.column_indexOfColumn("Elevation")));
                assertEquals(12.5f * r, read.getFloat(r, read.column_indexOfColumn("Pick")));
                assertEquals(r == 1, read.getBool(r, read.column_indexOfColumn("Dead")));
                assertEquals("it's " + r, read.getString(r, read.column_indexOfColumn("Name")));
            }
            assertEquals(2, database.queryTable("Two", "SELECT Id FROM Stations", 2).row_count());

            // The table name matches in lower case, and the column is not there yet.
            assertFalse(database.columnExists("stations", "Static"));
            database.addColumn("Stations", "Static", DataType.Double);
            // The same name in other case adds nothing: the count below is 8, the seven columns
            // plus one.
            database.addColumn("Stations", "static", DataType.Double);
            // Both names in upper case still find the column.
            assertTrue(database.columnExists("STATIONS", "STATIC"));
            assertEquals(8, database.queryTable("Stations", "SELECT * FROM Stations", 0).column_count());

            database.dropTable("Stations");
            // A second drop of a table already gone must not throw, or the test would end here.
            database.dropTable("Stations");
            assertTrue(database.getTableNames().isEmpty());
            database.close();

            // Checked after close; the message names the kind by its index k when the file is
            // missing.
            assertTrue(new File(path + DatabaseConnection.H2_FILE_EXTENSION).isFile(), "kind " + k);
        }
    }

    /**
     * The in-memory table gains a column after the database table exists. createTable is called
     * again, and insertRows from row 2 of 4 writes Ids 2 and 3 into the one Id column.
     */
    @Test
    void insertRowsStartsAtTheRowAndWritesTheColumnsTheDatabaseTableHas(@TempDir Path dir) throws Exception
    {
        DatabaseConnection database = new DefaultDatabase(dir.resolve("db").toString());
        Table_Memory table = new Table_Memory("Points");
        table.column_append("Id", DataType.Int);
        database.createTable(table);

        // Extra is in memory only; the database table keeps its single Id column.
        table.column_append("Extra", DataType.Double);
        for (int r = 0; r < 4; r++)
        {
            int row = table.row_increment();
            table.putInt(row, 0, r);
            table.putDouble(row, 1, r);
        }
        // the table exists: creating it again keeps it as it is
        database.createTable(table);
        // Start row 2: rows 2 and 3 go in, and rows 0 and 1 are skipped.
        database.insertRows(table, 2);

        Table_Abstract read = database.queryTable("Points", "SELECT * FROM Points ORDER BY Id", 0);
        assertEquals(1, read.column_count());
        assertEquals(2, read.row_count());
        assertEquals(2, read.getInt(0, 0));
        assertEquals(3, read.getInt(1, 0));

        // a table the database lacks takes no rows
        Table_Memory other = new Table_Memory("Missing");
        other.column_append("Id", DataType.Int);
        other.row_increment();
        database.insertRows(other, 0);
        // insertRows makes no table of its own, so only Points is listed.
        assertEquals(java.util.List.of("Points"), database.getTableNames());
        database.close();
    }

    /**
     * A null table name and a null column name each make createTable throw, and neither leaves a
     * table behind, as the empty name list checks.
     */
    @Test
    void aTableOrColumnWithoutANameIsRefused(@TempDir Path dir) throws Exception
    {
        DatabaseConnection database = new DefaultDatabase(dir.resolve("db").toString());
        Table_Memory table = new Table_Memory(null);
        table.column_append("Id", DataType.Int);
        assertThrows(Exception.class, () -> database.createTable(table));

        Table_Memory unnamedColumn = new Table_Memory("T");
        unnamedColumn.column_append(null, DataType.Int);
        assertThrows(Exception.class, () -> database.createTable(unnamedColumn));
        assertTrue(database.getTableNames().isEmpty());
        database.close();
    }

    /**
     * Two ConnectionDatabase objects point at one file: one path has the .mv.db ending and one has
     * none, and the second reads what the first wrote.
     */
    @Test
    void pooledConnectionsShareTheFileAndAScriptRunsEachStatement(@TempDir Path dir) throws Exception
    {
        String path = dir.resolve("shared.mv.db").toString();
        DatabaseConnection first = new ConnectionDatabase(path);
        DatabaseConnection second = new ConnectionDatabase(dir.resolve("shared").toString());

        // Three statements split by semicolons in one call; the sum 4 + 5 = 9 read below shows
        // each of them ran.
        first.executeScript("CREATE TABLE Counts (N INTEGER); INSERT INTO Counts VALUES (4); INSERT INTO Counts VALUES (5)");
        // The first is closed before the second reads the rows it wrote.
        first.close();

        Table_Abstract read = second.queryTable("Counts", "SELECT SUM(N) AS Total FROM Counts", 0);
        assertEquals(9, read.getInt(0, read.column_indexOfColumn("Total")));
        // A script on a missing table throws to the caller.
        assertThrows(Exception.class, () -> second.executeScript("SELECT * FROM Nothing"));
        second.close();
    }
}
