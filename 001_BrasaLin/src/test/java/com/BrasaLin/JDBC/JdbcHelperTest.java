package com.BrasaLin.JDBC;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Types;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;

class JdbcHelperTest
{
    /// The driver names and the SELECT text of the copy are hidden strings (null at run time): openDatabase matches
    /// no driver, and the copy reads the source's table names but its query of each table fails, so the target stays empty.
    @Test
    void copyReadsTheSourceTablesAndStopsAtTheHiddenQuery(@TempDir Path dir) throws Exception
    {
        String source = dir.resolve("source").toString();
        String target = dir.resolve("target").toString();

        DatabaseConnection database = new DefaultDatabase(source);
        Table_Memory table = new Table_Memory("Shots");
        table.column_append("Id", DataType.Int);
        table.putInt(table.row_increment(), 0, 1001);
        database.createTable(table);
        database.insertRows(table, 0);
        database.close();

        assertNull(JdbcHelper.openDatabase("any", false, source));
        assertNull(JdbcHelper.openDefaultDatabase(false, source));

        JdbcHelper.copyAllTables(source, target);
        JdbcHelper.exportTables(source, dir.toString() + "/", true);

        DatabaseConnection copy = new TableTargetDatabase(false, target);
        assertTrue(copy.getTableNames().isEmpty());
        copy.close();
        DatabaseConnection original = new TableSourceDatabase(false, source);
        assertEquals(1001, original.queryTable("Shots", "SELECT Id FROM Shots", 0).getInt(0, 0));
        original.close();
        // neither exported table name is known, so nothing but the databases (and H2's error trace) is written
        try (var files = Files.list(dir))
        {
            assertEquals(List.of(), files.map(p -> p.getFileName().toString()).filter(name -> !name.endsWith(".db")).toList());
        }
    }

    @Test
    void dataTypesMapToSqlTypesAndBack() throws Exception
    {
        assertEquals(Types.BOOLEAN, JdbcHelper.toSqlType(DataType.Bool));
        assertEquals(Types.SMALLINT, JdbcHelper.toSqlType(DataType.Short));
        assertEquals(Types.INTEGER, JdbcHelper.toSqlType(DataType.Int));
        assertEquals(Types.BIGINT, JdbcHelper.toSqlType(DataType.Long));
        assertEquals(Types.FLOAT, JdbcHelper.toSqlType(DataType.Float));
        assertEquals(Types.DOUBLE, JdbcHelper.toSqlType(DataType.Double));
        assertEquals(Types.VARCHAR, JdbcHelper.toSqlType(DataType.Text));
        assertThrows(Exception.class, () -> JdbcHelper.toSqlType(null));

        assertEquals(DataType.Long, JdbcHelper.fromSqlType(Types.BIGINT));
        assertEquals(DataType.Float, JdbcHelper.fromSqlType(Types.REAL));
        assertEquals(DataType.Float, JdbcHelper.fromSqlType(Types.FLOAT));
        assertEquals(DataType.Short, JdbcHelper.fromSqlType(Types.SMALLINT));
        assertEquals(DataType.Text, JdbcHelper.fromSqlType(Types.DATE));
    }
}
