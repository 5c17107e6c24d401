/*
 * Opens a JDBC connection to an H2 database file, either a connection of its own or one from a
 * pool kept per file, and moves tables between that database and Table_Abstract. It reads query
 * results into memory tables, creates, drops and replaces tables, inserts rows and updates single
 * columns by key, all on the connection set by the constructor. Table and column names are looked
 * up in the metadata without regard to case and are written quoted. Writes of many rows switch off
 * auto-commit, commit all rows at once, roll back on failure and restore the previous auto-commit
 * setting.
 */
package com.BrasaLin.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.JDBCType;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

import org.h2.jdbcx.JdbcConnectionPool;

/// \brief The connection to a project database, an H2 database file; tables go in and come out as Table_Abstract
/// The kinds that JdbcHelper opens differ only in how they connect: straight to the file, or through a pool
/// of connections that stays open for the file. JdbcDatabase is its base: what is written here takes the place of
/// JdbcDatabase's members of the same name for H2, with values as parameters.
public abstract class DatabaseConnection extends JdbcDatabase
{
	/// H2 appends this to the name of its database file
	protected static final String H2_FILE_EXTENSION = ".mv.db";

	/// One pool per database file, shared by the pooled connections to it
	protected static final HashMap<String, JdbcConnectionPool> pools = new HashMap<>();

	/// The path of the database file as given
	protected final String path;

	/// \param path : the database file; H2 creates it when it does not exist
	/// \param pooled : take the connection from the pool of that file
	protected DatabaseConnection(String path, boolean pooled) throws Exception
	{
		this.path = path;
		// The url, not the path as given, keys the pool and is stored, so "proj" and "proj.mv.db"
		// in the same directory open the same database.
		String url = jdbcUrl(path);

		if (pooled)
		{
			// The lock makes the look-up and the creation of a pool one step, so two threads
			// opening the same file at once cannot create two pools for it; the connection is
			// taken under the same lock.
			synchronized (pools)
			{
				JdbcConnectionPool pool = pools.get(url);
				if (pool == null)
				{
					pool = JdbcConnectionPool.create(url, "", "");
					pools.put(url, pool);
				}
				connection = pool.getConnection();
			}
		}
		else
		{
			// This connection belongs to this object alone and is not shared with the pooled ones.
			connection = DriverManager.getConnection(url);
		}

		// connection, name, url and open are inherited fields, and they are set only after the
		// connection has opened, so a failure above throws out of the constructor before name, url
		// and open are set.
		this.name = path;
		this.url = url;
		this.open = true;
	}

	/// \brief The JDBC url of a database file: its absolute path without H2's extension; names keep their case and match whatever their case
	protected static String jdbcUrl(String path)
	{
		// Example: "data/proj.mv.db" from the working directory /home/x gives
		// jdbc:h2:file:/home/x/data/proj followed by the two settings; a path without the
		// extension is used as it is.
		String file = new File(path).getAbsolutePath();
		if (file.endsWith(H2_FILE_EXTENSION))
			file = file.substring(0, file.length() - H2_FILE_EXTENSION.length());
		return "jdbc:h2:file:" + file + ";DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";
	}

	/// \return the names of the tables that the database holds
	public ArrayList<String> getTableNames() throws Exception
	{
		ArrayList<String> names = new ArrayList<>();
		DatabaseMetaData metaData = connection.getMetaData();
		// With a null catalog, a null name pattern and no type filter, every kind of table is
		// listed, but only from the connection's current schema.
		try (ResultSet tables = metaData.getTables(null, connection.getSchema(), null, null))
		{
			while (tables.next())
				names.add(tables.getString("TABLE_NAME"));
		}
		return names;
	}

	/// \return the names of the table's columns, none when there is no such table
	public ArrayList<String> getColumnNames(String tableName) throws Exception
	{
		ArrayList<String> names = new ArrayList<>();
		DatabaseMetaData metaData = connection.getMetaData();
		// The stored spelling of the name is found first, so the metadata query, which matches the
		// name as given, receives the name in its own case.
		for (String table : getTableNames())
		{
			if (!table.equalsIgnoreCase(tableName))
				continue;
			try (ResultSet columns = metaData.getColumns(null, connection.getSchema(), table, null))
			{
				while (columns.next())
					names.add(columns.getString("COLUMN_NAME"));
			}
		}
		return names;
	}

	/// \return the names of the first table's columns that the second table has too, in the first's order (used by the map view)
	public ArrayList<String> getSharedColumnNames(String firstTable, String secondTable) throws Exception
	{
		ArrayList<String> names = new ArrayList<>();
		// columnExists reads the second table's columns again for each column of the first table.
		for (String name : getColumnNames(firstTable))
			if (columnExists(secondTable, name))
				names.add(name);
		return names;
	}

	public boolean columnExists(String tableName, String columnName) throws Exception
	{
		for (String name : getColumnNames(tableName))
			if (name.equalsIgnoreCase(columnName))
				return true;
		return false;
	}

	/// \brief Run a query and read its rows into a table
	/// \param tableName : name of the table returned
	/// \param maxRows : most rows read; all when 0 or less
	public Table_Memory queryTable(String tableName, String sql, int maxRows) throws Exception
	{
		Table_Memory table = new Table_Memory(tableName);

		try (Statement statement = connection.createStatement())
		{
			if (maxRows > 0)
				statement.setMaxRows(maxRows);

			try (ResultSet rows = statement.executeQuery(sql))
			{
				ResultSetMetaData metaData = rows.getMetaData();
				int count = metaData.getColumnCount();
				int[] columns = new int[count];
				DataType[] types = new DataType[count];

				for (int c = 0; c < count; c++)
				{
					// Column types come from JdbcHelper.fromSqlType, and labels are used rather
					// than names, so an alias given with AS names the column.
					types[c] = JdbcHelper.fromSqlType(metaData.getColumnType(c + 1));
					columns[c] = table.column_append(metaData.getColumnLabel(c + 1), types[c]);
				}

				while (rows.next())
				{
					int row = table.row_increment();
					for (int c = 0; c < count; c++)
					{
						// SQL NULL reaches Text cells as null and Bool cells as false, because
						// getBoolean returns false for NULL.
						if (types[c] == DataType.Text)
						{
							table.putString(row, columns[c], rows.getString(c + 1));
						}
						else if (types[c] == DataType.Bool)
						{
							table.putBool(row, columns[c], rows.getBoolean(c + 1));
						}
						else
						{
							// Every other type is read as a double; after a NULL, getDouble gives
							// 0 and wasNull is true, so the cell is left unwritten rather than set
							// to 0.
							double value = rows.getDouble(c + 1);
							if (!rows.wasNull())
								table.putDouble(row, columns[c], value);
						}
					}
				}
			}
		}

		return table;
	}

	/// \return true when the database holds a table of that name (any case)
	public boolean hasTable(String tableName) throws Exception
	{
		for (String name : getTableNames())
			if (name.equalsIgnoreCase(tableName))
				return true;
		return false;
	}

	/// \brief Create a database table with the table's name and columns; nothing is done when it exists
	public void createTable(Table_Abstract table) throws Exception
	{
		// IF NOT EXISTS keeps an existing table as it is, even when its columns differ from the
		// table's; insertRows then writes only the columns the two share.
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		sql.append(quote(table.name())).append(" (");

		for (int c = 0; c < table.column_count(); c++)
		{
			if (c > 0)
				sql.append(", ");
			// Each column becomes a quoted name followed by the SQL type that typeName gives for
			// its DataType.
			sql.append(quote(table.column_name(c))).append(' ').append(typeName(table.column_type(c)));
		}

		sql.append(')');
		executeScript(sql.toString());
	}

	/// \brief Insert the table's rows from firstRow on into the database table of its name
	/// Only the columns that the database table has are written.
	public void insertRows(Table_Abstract table, int firstRow) throws Exception
	{
		// The database's columns decide what is written: a column of the table with no counterpart
		// there is skipped, and nothing at all is inserted when none match or the table is
		// missing.
		ArrayList<String> existing = getColumnNames(table.name());
		ArrayList<Integer> columns = new ArrayList<>();

		for (int c = 0; c < table.column_count(); c++)
			for (String name : existing)
				if (name.equalsIgnoreCase(table.column_name(c)))
				{
					columns.add(c);
					break;
				}

		if (columns.isEmpty())
			return;

		StringBuilder sql = new StringBuilder("INSERT INTO ");
		sql.append(quote(table.name())).append(" (");
		for (int i = 0; i < columns.size(); i++)
		{
			if (i > 0)
				sql.append(", ");
			sql.append(quote(table.column_name(columns.get(i))));
		}
		sql.append(") VALUES (");
		for (int i = 0; i < columns.size(); i++)
			sql.append(i > 0 ? ", ?" : "?");
		sql.append(')');

		boolean autoCommit = connection.getAutoCommit();
		// All rows go into one transaction, so either all of them are committed or, after a
		// failure, the rollback leaves none of them.
		connection.setAutoCommit(false);

		try (PreparedStatement statement = connection.prepareStatement(sql.toString()))
		{
			// A negative firstRow counts as 0.
			for (int row = Math.max(0, firstRow); row < table.row_count(); row++)
			{
				for (int i = 0; i < columns.size(); i++)
					setValue(statement, i + 1, table, row, columns.get(i));
				statement.addBatch();

				// The batch is sent every 2000 rows counted from the table's start, not from
				// firstRow: with firstRow 500 the first send comes after 1500 rows. The rows left
				// over go with the send after the loop.
				if ((row + 1) % 2000 == 0)
					statement.executeBatch();
			}
			statement.executeBatch();
			connection.commit();
		}
		catch (Exception e)
		{
			connection.rollback();
			throw e;
		}
		finally
		{
			// The previous setting is restored whether the insert succeeded or not.
			connection.setAutoCommit(autoCommit);
		}
	}

	/// \brief Drop the table; nothing is done when there is none of that name
	public void dropTable(String tableName) throws Exception
	{
		executeScript("DROP TABLE IF EXISTS " + quote(tableName));
	}

	/// \brief Add a column to a table; nothing is done when the table has it; a failure goes to the ExceptionMonitor,
	/// as in JdbcDatabase
	public void addColumn(String tableName, String columnName, DataType dataType)
	{
		try
		{
			executeScript("ALTER TABLE " + quote(tableName) + " ADD COLUMN IF NOT EXISTS " + quote(columnName) + " " + typeName(dataType));
		}
		catch (Exception error)
		{
			// No checked exception leaves this method, so callers such as setInt and saveColumn
			// carry on after a failed add.
			com.SoldeBex.Shared.ExceptionMonitor.add(error);
		}
	}

	/// \brief Drop a column of a table; nothing is done when the table or the column is not there (used by the
	/// delay-solution import)
	public void dropColumn(String tableName, String columnName) throws Exception
	{
		// The check comes first because the drop statement has no IF EXISTS.
		if (columnExists(tableName, columnName))
			executeScript("ALTER TABLE " + quote(tableName) + " DROP COLUMN " + quote(columnName));
	}

	/// \brief Run SQL statements, separated by semicolons
	public void executeScript(String sql) throws Exception
	{
		try (Statement statement = connection.createStatement())
		{
			statement.execute(sql);
		}
	}

	/// \brief A table or column name as an SQL identifier
	protected static String quote(String name) throws Exception
	{
		if (name == null || name.isEmpty())
			throw new Exception("A table or column without a name");
		// Embedded double quotes are doubled, so a"b becomes "a""b"; a null or empty name throws
		// rather than giving an empty identifier.
		return '"' + name.replace("\"", "\"\"") + '"';
	}

	/// \brief The SQL type of a column that holds values of the type (float columns as REAL, as JDBC FLOAT is a double)
	protected static String typeName(DataType dataType) throws Exception
	{
		int sqlType = JdbcHelper.toSqlType(dataType);
		// DataType.Float maps to FLOAT, which JDBC treats as double precision, so REAL is written
		// to keep single precision. Other codes are named by JDBCType.valueOf, which throws for a
		// code it does not know.
		if (sqlType == Types.FLOAT)
			return JDBCType.REAL.getName();
		return JDBCType.valueOf(sqlType).getName();
	}

	protected static void setValue(PreparedStatement statement, int index, Table_Abstract table, int row, int column) throws Exception
	{
		DataType type = table.column_type(column);

		// The parameter setter follows the column's DataType: Short is bound as an int, and any
		// type not listed here is bound as a double.
		if (type == DataType.Text)
			statement.setString(index, table.getString(row, column));
		else if (type == DataType.Bool)
			statement.setBoolean(index, table.getBool(row, column));
		else if (type == DataType.Int || type == DataType.Short)
			statement.setInt(index, table.getInt(row, column));
		else if (type == DataType.Long)
			statement.setLong(index, table.getLong(row, column));
		else if (type == DataType.Float)
			statement.setFloat(index, table.getFloat(row, column));
		else
			statement.setDouble(index, table.getDouble(row, column));
	}

	/// \brief Replace the database table of that name with the table's columns and rows (the table's own name is kept)
	public void saveTable(Table_Abstract table, String tableName) throws Exception
	{
		// createTable and insertRows take the name from the table itself, so the table is renamed
		// for them and renamed back in finally, even when a step fails.
		String ownName = table.name();
		table.setName(tableName);
		try
		{
			// Dropping first discards the old rows and columns, so the whole table is written
			// afresh.
			dropTable(tableName);
			createTable(table);
			insertRows(table, 0);
		}
		finally
		{
			table.setName(ownName);
		}
	}

	/// \brief Index a column of a table, so that rows are found by its value; nothing is done when the index exists
	public void createIndex(String tableName, String columnName) throws Exception
	{
		// Example: table Shots and column Time give the index "Shots_Time_index"; the name depends
		// only on the two names, so a second call finds the index already there.
		String indexName = quote(tableName + "_" + columnName + "_index");
		executeScript("CREATE INDEX IF NOT EXISTS " + indexName + " ON " + quote(tableName) + " (" + quote(columnName) + ")");
	}

	/// \brief Make the table of that name the one written next: a table there of that name is dropped, so that it is
	/// created afresh with the rows put in now
	public void selectTable(String tableName) throws Exception
	{
		// This only drops the table; whatever writes it next creates it.
		dropTable(tableName);
	}

	/// \brief Add an Int column to a table with the value in every row; nothing is done when the table has the column
	/// (used by the duplicate-key browser's flag column)
	public void setInt(String tableName, String columnName, int value) throws Exception
	{
		// An existing column keeps its values, and nothing is updated, even when those values
		// differ from value.
		if (columnExists(tableName, columnName))
			return;
		addColumn(tableName, columnName, DataType.Int);
		// There is no WHERE clause, so every row of the table gets the value.
		try (PreparedStatement statement = connection.prepareStatement("UPDATE " + quote(tableName) + " SET " + quote(columnName) + " = ?"))
		{
			statement.setInt(1, value);
			statement.executeUpdate();
		}
	}

	/// \brief Set the value in the column of the table's row whose first column (the shot's or receiver's number) holds id
	public void updateValue(String tableName, String columnName, int id, double value) throws Exception
	{
		// The key column is the first one in metadata order, and every row that holds id there is
		// updated, however many there are.
		ArrayList<String> columns = getColumnNames(tableName);
		if (columns.isEmpty())
			throw new Exception("No table " + tableName);
		String sql = "UPDATE " + quote(tableName) + " SET " + quote(columnName) + " = ? WHERE " + quote(columns.get(0)) + " = ?";
		try (PreparedStatement statement = connection.prepareStatement(sql))
		{
			statement.setDouble(1, value);
			statement.setInt(2, id);
			statement.executeUpdate();
		}
	}

	/// \brief Write a column of the table into the database table of its name: the rows are matched on the first
	/// column (the shot's or receiver's number), the column is added when missing; a table not yet in the database
	/// is written whole (used by the picking dialogs)
	public void saveColumn(Table_Abstract table, String columnName) throws Exception
	{
		ArrayList<String> columns = getColumnNames(table.name());
		// No columns means there is no table of that name, so the whole table is saved instead of
		// one column.
		if (columns.isEmpty())
		{
			saveTable(table, table.name());
			return;
		}
		int column = table.column_indexOfColumn(columnName);
		// The key is looked up in the memory table by the database's name for it, so both tables
		// must have that column.
		int key = table.column_indexOfColumn(columns.get(0));
		if (column < 0 || key < 0)
			throw new Exception("Table " + table.name() + " has no column " + columnName + " or no key " + columns.get(0));
		// This does nothing when the column exists, and a failure here is only logged.
		addColumn(table.name(), columnName, table.column_type(column));
		String sql = "UPDATE " + quote(table.name()) + " SET " + quote(columnName) + " = ? WHERE " + quote(columns.get(0)) + " = ?";
		boolean autoCommit = connection.getAutoCommit();
		connection.setAutoCommit(false);
		try (PreparedStatement statement = connection.prepareStatement(sql))
		{
			// Rows whose key is not in the database update nothing and are not added; the whole
			// batch is sent once, in one transaction.
			for (int row = 0; row < table.row_count(); row++)
			{
				setValue(statement, 1, table, row, column);
				setValue(statement, 2, table, row, key);
				statement.addBatch();
			}
			statement.executeBatch();
			connection.commit();
		}
		catch (Exception e)
		{
			connection.rollback();
			throw e;
		}
		finally
		{
			connection.setAutoCommit(autoCommit);
		}
	}

	/// \return the different values, as text and sorted, that a column of that name holds in the tables that have it
	/// (used by the picking dialogs' filters)
	public ArrayList<String> getUniqueValues(String columnName) throws Exception
	{
		// A TreeSet drops repeats across tables and sorts as text, so "10" comes before "9"; null
		// values are skipped.
		java.util.TreeSet<String> values = new java.util.TreeSet<>();
		for (String tableName : getTableNames())
		{
			if (!columnExists(tableName, columnName))
				continue;
			try (java.sql.Statement statement = connection.createStatement();
				 ResultSet rows = statement.executeQuery("SELECT DISTINCT " + quote(columnName) + " FROM " + quote(tableName)))
			{
				while (rows.next())
					if (rows.getString(1) != null)
						values.add(rows.getString(1));
			}
		}
		return new ArrayList<>(values);
	}
}
