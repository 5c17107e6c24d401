package com.BrasaLin.JDBC;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;

/// JdbcDatabase is the base of the kinds that JdbcHelper opens: its own members run on their H2 connection
class JdbcDatabaseTest
{
    static Table_Memory table(String name, String... columns) throws Exception
    {
        Table_Memory table = new Table_Memory(name);
        for (String column : columns)
            table.column_append(column, DataType.Int);
        for (int r = 0; r < 3; r++)
        {
            int row = table.row_increment();
            for (int c = 0; c < columns.length; c++)
                table.putInt(row, c, 10 * r + c);
        }
        return table;
    }

    /// The join: a table the test makes, found, matched and changed through JdbcDatabase's members
    @Test
    void jdbcMembersServeTheDatabaseKinds(@TempDir Path dir) throws Exception
    {
        JdbcDatabase database = new DefaultDatabase(dir.resolve("p.mv.db").toString());
        assertTrue(database.isOpen());
        assertNotNull(database.getConnection());

        DatabaseConnection kind = (DatabaseConnection) database;
        kind.saveTable(table("Shots", "Station", "Line", "Elev"), "Shots");
        kind.saveTable(table("Receivers", "Station", "Elev", "Static"), "Receivers");

        assertTrue(database.tableExists("shots"));
        assertFalse(database.tableExists("Traces"));
        assertEquals(Arrays.asList("Elev", "Station"), database.findMatchingColumns("Shots", "Receivers"));

        database.ensureColumn("Shots", "Pick", DataType.Double);
        database.ensureColumn("Shots", "pick", DataType.Double);
        assertEquals(4, database.getColumnNames("Shots").size());

        assertEquals(3, database.executeUpdate("UPDATE \"Shots\" SET \"Pick\" = 2.5"));
        Table_Abstract shots = database.queryTable("Shots", "SELECT \"Station\", \"Pick\" FROM \"Shots\" ORDER BY \"Station\"", 0);
        assertEquals(3, shots.row_count());
        assertEquals(2.5, shots.getDouble(2, shots.column_indexOfColumn("Pick")), 1e-9);
        assertEquals(20, shots.getInt(2, shots.column_indexOfColumn("Station")));

        // the metadata of the tables, read by JdbcDatabase's readTable
        Table_Abstract tables = database.getTables();
        assertTrue(tables.row_count() >= 2);
        // a BIGINT column is read back whole
        Table_Memory counts = new Table_Memory("Counts");
        counts.column_append("Total", DataType.Long);
        counts.putLong(counts.row_increment(), 0, 5_000_000_000L);
        kind.saveTable(counts, "Counts");
        try (ResultSet rows = database.getConnection().createStatement().executeQuery("SELECT * FROM \"Counts\""))
        {
            assertEquals(5_000_000_000L, database.readTable("Counts", rows).getLong(0, 0));
        }

        database.close();
        assertFalse(database.isOpen());
    }

    /// A member whose SQL is hidden text stops where that text is: the failure is collected, the table stays
    @Test
    void hiddenSqlStopsAndLeavesTheTable(@TempDir Path dir) throws Exception
    {
        DatabaseConnection database = new DefaultDatabase(dir.resolve("p.mv.db").toString());
        database.saveTable(table("Shots", "Station"), "Shots");
        ExceptionMonitor.clear();

        database.renameTable("Shots", "Sources");

        assertFalse(ExceptionMonitor.exceptions().isEmpty());
        ArrayList<String> names = database.getTableNames();
        assertTrue(names.contains("Shots"));
        assertFalse(names.contains("Sources"));
        database.close();
    }

    /// A failing column add does not throw: it goes to the ExceptionMonitor, as JdbcDatabase's does
    @Test
    void addColumnToMissingTableIsCollected(@TempDir Path dir) throws Exception
    {
        DatabaseConnection database = new DefaultDatabase(dir.resolve("p.mv.db").toString());
        ExceptionMonitor.clear();
        database.addColumn("NoTable", "Value", DataType.Int);
        assertEquals(1, ExceptionMonitor.exceptions().size());
        database.close();
    }

    /// JdbcDatabase's own queries close the statements they ran on, as its executeUpdate does
    @Test
    void ownQueriesCloseTheirStatements() throws Exception
    {
        ArrayList<Statement> made = new ArrayList<>();
        Connection h2 = DriverManager.getConnection("jdbc:h2:mem:");
        JdbcDatabase database = new JdbcDatabase();
        database.connection = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
                new Class<?>[] { Connection.class }, (proxy, method, args) -> {
                    Object result = method.invoke(h2, args);
                    if (result instanceof Statement)
                        made.add((Statement) result);
                    return result;
                });
        assertEquals(1, database.queryTable("One", "SELECT 1", 0).row_count());
        // the query of the column names is hidden text: it fails, and its statement is closed all the same
        assertThrows(Exception.class, () -> database.getColumnNames("One"));
        assertEquals(2, made.size());
        for (Statement statement : made)
            assertTrue(statement.isClosed());
        h2.close();
    }
}
