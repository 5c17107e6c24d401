/*
 * Wraps one JDBC Connection and turns table-level requests into SQL text, built by concatenating
 * or formatting entries of the static sqlFragments array with caller-supplied table names, column
 * names and values. Reads go through queryTable, readTable and fillTable, which copy a ResultSet
 * into an in-memory Table_Abstract. Writes go through executeUpdate, which commits each statement
 * unless autoCommit is set. Lookups such as columnExists and tableExists compare names
 * case-insensitively and are reused by the setters, createTable and updateRowsByKey. The
 * columnIndexes buffer is shared state that fillTable and insertRows both overwrite, and errors go
 * to ExceptionMonitor, after which some methods rethrow and others return a default.
 */
package com.BrasaLin.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionSession;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The shown methods read connection, name and user but never assign them, so these fields must be
 * set before any method that uses them is called.
 */
public class JdbcDatabase implements Diagnostics {

	/**
	 * Name of the database
	 */
	protected String name;

	/**
	 * The url to connect to the database
	 */
	protected String url;

	/**
	 * The user to connect to the database
	 */
	protected String user;

	/**
	 * A handle to the connection
	 */
	protected Connection connection;
	/**
	 * A flag to turn auto commit
	 */
	protected boolean autoCommit = false;

	/**
	 * A buffer used to store sql statements
	 */
	protected StringBuilder sqlBuffer = new StringBuilder();
	/**
	 * An indicator that the database is open
	 */
	protected boolean open = false;
	protected String sqlPrefix = "";
	/**
	 * An array of indexes used when reading or inserting rows
	 */
	protected int columnIndexes[] = new int[300];

	/***************************************************************************
	 * DIAGNOSTICS
	 **************************************************************************/

	@Override
	public void close() {
		// Commits pending work first when auto-commit is off, because JDBC leaves the outcome of
		// an open transaction at close to the driver.
		try {
			if (!this.connection.getAutoCommit()) {
				this.connection.commit();
			}

			this.connection.close();

			System.out.println(sqlFragments[41] + this.user);
			// isClosed may be called on a closed connection, so this reports the state instead of
			// throwing.
			System.out.println(sqlFragments[49] + this.connection.isClosed());
			// The flag is cleared only after a successful close; if commit or close throws, open
			// keeps its previous value.
			this.open = false;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean isOpen() {
		return this.open;
	}

	@Override
	public String getName() {
		return this.name;
	}

	/***************************************************************************
	 * METHODS -- JDBC HELPER
	 **************************************************************************/

	@Override
	public Connection getConnection() {
		// Returns the live connection itself, so statements or auto-commit changes made by a
		// caller affect the same session these methods use.
		return this.connection;
	}

	/***************************************************************************
	 * METHODS -- METADATA
	 **************************************************************************/

	@Override
	public void renameTable(String currentTableName, String newTableName) {
		try {
			// The statement is fragment text around the new name, the current name and the new
			// name again; executeUpdate commits it, and failures are recorded, not rethrown.
			String sql = sqlFragments[23] + newTableName + sqlFragments[25]
					+ currentTableName + sqlFragments[48] + newTableName + "";

			executeUpdate(sql);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void updateValue(String tableName, String columnName,
			String valueToPutInColumn, String valueToFind) {
		try {
			// Column, table, new value and lookup value are inserted verbatim between fragments,
			// so callers must pass text that is already valid SQL.
			String sql = sqlFragments[33] + columnName + sqlFragments[52]
					+ tableName + sqlFragments[48] + valueToPutInColumn
					+ sqlFragments[12] + valueToFind + "";
			executeUpdate(sql);
		} catch (Exception error) {
			ExceptionMonitor.add(error);
		}
	}

	@Override
	public void alterColumnType(String table, String column, DataType newType) {
		try {
			// JdbcHelper.appendSqlType supplies the column definition for the new DataType;
			// because errors are only recorded, callers cannot tell whether the change happened.
			String sql = sqlFragments[27] + table + sqlFragments[16]
					+ JdbcHelper.appendSqlType(column, newType) + sqlFragments[56];
			executeUpdate(sql);
		} catch (Exception error) {
			ExceptionMonitor.add(error);
		}
	}

	@Override
	public double queryDouble(String tableName, String idColumn) {
		// Sentinel returned when the query fails or yields no cell.
		double returnValue = -999999.0;
		String sql = "";

		try {
			sql = sqlFragments[30] + idColumn + sqlFragments[32] + tableName;
			// Caps the read at 100 rows, and only cell (0,0) is used, so a result holding 7.5 then
			// 3.0 returns 7.5.
			Table_Abstract table = queryTable(sqlFragments[4], sql, 100);
			if ((table.row_count() < 1) || (table.column_count() < 1)) {
				return returnValue;
			}
			returnValue = table.getDouble(0, 0);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

		return returnValue;
	}

	@Override
	public Table_Abstract getColumns() throws Exception {
		Table_Abstract table = null;

		try {
			DatabaseMetaData metaData = this.connection.getMetaData();
			// Null catalog, schema, table and column patterns apply no filter, so the result has
			// one row per column of every table the driver reports.
			ResultSet resultSet = metaData.getColumns(null, null, null, null);
			table = readTable(sqlFragments[54], resultSet);
			// Closed only on success; on failure the exception is recorded and rethrown.
			resultSet.close();
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			throw error;
		}

		return table;
	}

	@Override
	public Table_Abstract getTables() throws Exception {
		Table_Abstract result = null;

		try {
			DatabaseMetaData metaData = this.connection.getMetaData();
			// Null patterns and a null type list return every table the driver reports.
			ResultSet resultSet = metaData.getTables(null, null, null, null);
			result = readTable(sqlFragments[29], resultSet);
			resultSet.close();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}

		return result;
	}

	/***************************************************************************
	 * METHODS -- TABLES
	 **************************************************************************/

	@Override
	public ParameterTree loadParameters(String tableName) {
		ParameterTree parameters = null;
		StringBuilder sqlBuffer = null;

		try {
			// Reads up to 1000 rows; each row's entry in the name column becomes a key and the
			// entry in the value column becomes its value.
			sqlBuffer = new StringBuilder();
			sqlBuffer.append(sqlFragments[50]);
			sqlBuffer.append(tableName);

			Table_Abstract table = queryTable(tableName, sqlBuffer.toString(),
					1000);
			parameters = new ParameterTree();

			int indexName = table.column_indexOfColumn(sqlFragments[35]);
			int indexValue = table.column_indexOfColumn(sqlFragments[22]);

			for (int i = 0; i < table.row_count(); i++) {
				String itemName = table.getString(i, indexName);
				String itemValue = table.getString(i, indexValue);

				parameters.string_put(itemName, itemValue);
			}
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			// Any failure yields an empty tree rather than null or a partly filled one.
			parameters = new ParameterTree();
		}

		return (parameters);
	}

	/**** SAVE ****/

	@Override
	public void saveParameters(String tableName, ParameterTree parameters) {

		try {
			// Drops the table first so it is rebuilt from the current keys; if dropTable throws,
			// the catch below records it and nothing is created or inserted.
			dropTable(tableName);
			ArrayList<String> keys = parameters.string_keyList();
			Table_Abstract table = new Table_Memory();
			table.setName(tableName);

			// Both columns are Text, so each parameter is stored as its string form.
			int indexName = table.column_append(sqlFragments[31], DataType.Text);
			int indexValue = table.column_append(sqlFragments[43], DataType.Text);

			// One memory row per key, in the order string_keyList returns them.
			for (String key : keys) {
				int rowNumber = table.row_increment();
				table.putString(rowNumber, indexName, key);
				table.putString(rowNumber, indexValue,
						parameters.string_get(key));
			}

			// createTable builds the schema from this memory table, then insertRows copies its
			// rows.
			createTable(table);
			insertRows(table, indexName);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Copies rows of TempTable, from startRow to its last row, into the database table of the same
	 * name using multi-row statements.
	 */
	@Override
	public void insertRows(Table_Abstract TempTable, int startRow)
			throws Exception {
		try {
			long start = System.currentTimeMillis();
			String sql = sqlFragments[37] + TempTable.name();
			// A one-row query is enough to learn the database table's columns. It also runs
			// fillTable, which overwrites columnIndexes, so the array is refilled only after this
			// call.
			Table_Abstract table = queryTable(TempTable.name(), sql, 1);
			int columnCount = 0;

			// Grows the buffer when it cannot hold every column index; 300 slots and 305 columns
			// gives 315.
			if (columnIndexes.length <= TempTable.column_count()) {
				columnIndexes = new int[10 + TempTable.column_count()];
			}

			for (int i = 0; i < TempTable.column_count(); i++) {
				String columnName = TempTable.column_name(i);
				boolean columnExists = table.column_exists(columnName);

				// Keeps columns that exist in the database table and whose names do not start with
				// fragment 26; their TempTable indexes are packed into the first columnCount
				// slots.
				if (columnExists && !columnName.startsWith(sqlFragments[26])) {
					columnIndexes[columnCount++] = i;
				}
			}

			// When no column matches, no statement is sent.
			if (columnCount < 1) {
				return;
			}

			for (int row = startRow; row < TempTable.row_count();) {
				int maxRows = 2000;
				int testRow = row + maxRows;
				// endRow is inclusive and capped at the last row, so a batch holds up to 2001
				// rows; 4500 rows from row 0 go out as rows 0-2000, 2001-4001 and 4002-4499.
				int endRow = (testRow >= TempTable.row_count()) ?
						TempTable.row_count() - 1 : testRow;
				StringBuilder sqlString = new StringBuilder();
				sqlString.append(sqlFragments[18]);
				sqlString.append(TempTable.name());
				sqlString.append(sqlFragments[0]);

				// The column list follows the same packed order as the values below, with fragment
				// 12 before every entry but the first.
				for (int i = 0; i < columnCount; i++) {
					int columnNumber = columnIndexes[i];
					if (i >= 1) {
						sqlString.append(sqlFragments[12]);
					}
					sqlString.append(TempTable.column_name(columnNumber));
				}

				sqlString.append(sqlFragments[57]);
				sqlString.append(sqlFragments[15]);

				// Each row is wrapped in fragments 44 and 42, and fragment 12 separates rows.
				for (int rowNumber = row; rowNumber <= endRow; rowNumber++) {
					if (rowNumber >= row + 1) {
						sqlString.append(sqlFragments[12]);
					}
					sqlString.append(sqlFragments[44]);

					for (int columnNumber = 0; columnNumber < columnCount; columnNumber++) {
						int i = columnIndexes[columnNumber];
						if (columnNumber >= 1) {
							sqlString.append(sqlFragments[12]);
						}
						if (TempTable.column_type(i) == DataType.Text) {
							sqlString.append("");
						}
						// Every value is taken as text whatever its column type; a null string is
						// appended by StringBuilder as the word null.
						String columnValue = TempTable.getString(rowNumber, i,
								6);
						if (columnValue != null) {
							columnValue = columnValue.replace("", "");
						}
						sqlString.append(columnValue);
						if (TempTable.column_type(i) == DataType.Text) {
							sqlString.append("");
						}
					}
					sqlString.append(sqlFragments[42]);
				}

				executeUpdate(sqlString.toString());
				sqlString = null;
				System.gc();
				// Resumes right after the inclusive endRow, so no row is sent twice or skipped.
				row = endRow + 1;
			}
			long stop = System.currentTimeMillis();
			System.out.println(sqlFragments[3] + Long.toString(stop - start));
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			throw error;
		}
	}

	@Override
	public void addColumn(String tableName, String columnName, DataType dataType) {
		try {
			boolean columnExists = false;
			// The match ignores case, so a request for Price when PRICE exists sends nothing.
			ArrayList<String> columnNames = getColumnNames(tableName);
			for (String entry : columnNames) {
				if (entry.equalsIgnoreCase(columnName)) {
					columnExists = true;
					break;
				}
			}

			if (!columnExists) {
				// The DataType is mapped to a java.sql type code and then to the type name
				// appended directly after the column name.
				int sqlType = JdbcHelper.toSqlType(dataType);
				StringBuilder sqlBuffer = new StringBuilder();
				String typeName = JdbcHelper.sqlTypeName(sqlType);
				sqlBuffer.append(sqlFragments[60]);
				sqlBuffer.append(tableName);
				sqlBuffer.append(sqlFragments[17]);
				sqlBuffer.append(columnName);
				sqlBuffer.append(typeName);
				String sql = sqlBuffer.toString();

				System.out.println(sqlFragments[20] + sql);
				executeUpdate(sql);
				System.out.println(sqlFragments[53]);
				// The broadcast only happens after executeUpdate succeeds, because a failing
				// statement jumps to the catch.
				Messenger.broadcast(Messenger.Message.ColumnsModified, null,
						null);
				System.out.println(sqlFragments[11]);
			}
		} catch (Exception error) {
			// Errors are recorded, not rethrown, so callers such as setInt carry on as if the
			// column had been added.
			ExceptionMonitor.add(error);
		}
	}

	@Override
	public void createTable(Table_Abstract table) throws Exception {
		try {
			long start = System.currentTimeMillis();
			int columnCount = 0;
			int dataType;
			String tableName = table.name();

			// An empty name or an existing table ends the call silently with nothing sent.
			if (tableName.length() < 1) {
				return;
			}
			if (tableExists(tableName)) {
				return;
			}

			StringBuilder sqlBuffer = new StringBuilder();
			sqlBuffer.append(sqlFragments[38]);
			sqlBuffer.append(tableName);
			sqlBuffer.append(sqlFragments[45]);

			// A column named tableName plus fragment 46 is written first, followed by fragment 7,
			// and counted so the separator logic sees it.
			String keyName = tableName + sqlFragments[46];
			if (table.column_exists(keyName)) {
				sqlBuffer.append(keyName + sqlFragments[7]);
				columnCount++;
			}

			for (int columnNumber = 0; columnNumber < table.column_count(); columnNumber++) {
				String columnName = table.column_name(columnNumber);
				DataType columnType = table.column_type(columnNumber);
				// That key column was already written, and columns whose names start with fragment
				// 19 are left out of the schema.
				if (columnName.equalsIgnoreCase(keyName)
						|| columnName.startsWith(sqlFragments[19])) {
					continue;
				}

				// Fragment 9 separates each column definition from the one before it.
				if (columnCount >= 1) {
					sqlBuffer.append(sqlFragments[9]);
				}

				dataType = JdbcHelper.toSqlType(columnType);
				sqlBuffer.append(columnName);
				sqlBuffer.append(JdbcHelper.sqlTypeName(dataType));
				columnCount++;
			}

			sqlBuffer.append("");
			String sql = sqlBuffer.toString();
			executeUpdate(sql.toString());
			long stop = System.currentTimeMillis();
			System.out.println(sqlFragments[13] + Long.toString(stop - start));
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			throw error;
		}
	}

	@Override
	public void dropTable(String tableName) throws Exception {
		try {
			// Recorded and rethrown, so saveParameters stops here when the statement fails.
			String sql = sqlFragments[47] + tableName;
			executeUpdate(sql);
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			throw error;
		}
	}

	@Override
	public void setInt(String tableName, String columnName, int value)
			throws Exception {
		try {
			// An existing column returns at once; the formatted update runs only right after the
			// column was added, so an existing column keeps its values.
			if (columnExists(tableName, columnName)) {
				return;
			}
			addColumn(tableName, columnName, DataType.Int);
			String sql = String.format(sqlFragments[2], tableName, columnName,
					value);
			executeUpdate(sql);
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			throw error;
		}
	}

	@Override
	public void setDouble(String tableName, String columnName, double value)
			throws Exception {
		try {
			if (columnExists(tableName, columnName)) {
				return;
			}
			addColumn(tableName, columnName, DataType.Double);
			// Double.toString gives text such as 1.5 or 1.0E10 for fragment 40.
			String sValue = Double.toString(value);
			sValue = sValue.replace("", "");
			String sql = String.format(sqlFragments[40], tableName, columnName,
					sValue);
			executeUpdate(sql);
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			throw error;
		}
	}

	@Override
	public void setBool(String tableName, String columnName, boolean value)
			throws Exception {
		try {
			String sql = "";
			if (columnExists(tableName, columnName)) {
				return;
			}
			addColumn(tableName, columnName, DataType.Bool);
			// The value picks the template: fragment 39 for true, 24 for false, each formatted
			// with table and column only.
			if (value) {
				sql = String.format(sqlFragments[39], tableName, columnName);
			} else {
				sql = String.format(sqlFragments[24], tableName, columnName);
			}
			executeUpdate(sql);
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			throw error;
		}
	}

	@Override
	public void ensureColumn(String tableName, String columnName,
			DataType dataType) throws Exception {
		try {
			// Unlike addColumn's own check, a failure here in columnExists is rethrown to the
			// caller.
			if (columnExists(tableName, columnName)) {
				return;
			}
			addColumn(tableName, columnName, dataType);
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			throw error;
		}
	}

	@Override
	public boolean columnExists(String tableName, String columnToFind)
			throws Exception {
		try {
			// Names come from querying the table itself, not from DatabaseMetaData; a failing
			// query is rethrown rather than turned into false.
			ArrayList<String> columnNames = getColumnNames(tableName);
			for (String columnName : columnNames) {
				if (columnName.equalsIgnoreCase(columnToFind)) {
					return (true);
				}
			}
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			throw error;
		}
		return (false);
	}

	@Override
	public void dropColumn(String table, String columnName) throws Exception {
		try {
			if (!columnExists(table, columnName)) {
				return;
			}
			// Fragment 1 is formatted with table then column, and the text is printed before it
			// runs.
			String sql = String.format(sqlFragments[1], table, columnName);
			System.out.println(sql);
			executeUpdate(sql);
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			throw error;
		}
	}

	@Override
	public boolean tableExists(String table) throws Exception {
		try {
			// Only tables of the single type in fragment 28, as listed by getTableNames, are
			// compared, ignoring case.
			ArrayList<String> tableNames = getTableNames();
			for (String tableName : tableNames) {
				if (tableName.equalsIgnoreCase(table)) {
					return (true);
				}
			}
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			throw error;
		}
		return (false);
	}

	@Override
	public ArrayList<String> findMatchingColumns(String firstTable,
			String secondTable) throws Exception {
		try {
			ArrayList<String> matchedColumns = new ArrayList<String>();
			ArrayList<String> firstColumns = getColumnNames(firstTable);
			ArrayList<String> secondColumns = getColumnNames(secondTable);

			// Keeps the first table's spelling of each shared name; ID and Name against id and Age
			// gives [ID], and the result is then sorted.
			for (String firstColumnName : firstColumns) {
				boolean columnFound = false;
				for (String secondColumnName : secondColumns) {
					columnFound |= firstColumnName
							.equalsIgnoreCase(secondColumnName);
				}
				if (columnFound) {
					matchedColumns.add(firstColumnName);
				}
			}

			Collections.sort(matchedColumns);
			return (matchedColumns);
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			throw error;
		}
	}

	@Override
	public ArrayList<String> getTableNames() throws Exception {
		try {
			ArrayList<String> tableNames = new ArrayList<String>();
			DatabaseMetaData metaData = this.connection.getMetaData();

			String types[] = new String[1];
			// A one-element types array limits getTables to that one table type.
			types[0] = sqlFragments[28];

			ResultSet resultSet = metaData.getTables(null, null, null, types);
			// Reading through readTable runs fillTable, so this also overwrites columnIndexes.
			Table_Abstract table = readTable(sqlFragments[54], resultSet);
			// The table-name column is found by the label in fragment 14.
			int indexTableName = table.column_indexOfColumn(sqlFragments[14]);

			for (int row = 0; row < table.row_count(); row++) {
				String tableName = table.getString(row, indexTableName);
				tableNames.add(tableName);
			}

			resultSet.close();
			return tableNames;
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			throw error;
		}
	}

	@Override
	public ArrayList<String> getColumnNames(String tableName) throws Exception {
		ArrayList<String> columnNames;
		try (Statement statement = this.connection.createStatement()) {
			// Reads the column names from the metadata of a query limited to
			// 10 rows.
			statement.setMaxRows(10);
			// Same query text as the probe in insertRows; only the result's metadata is used.
			String sql = sqlFragments[37] + tableName;
			ResultSet resultSet = statement.executeQuery(sql);
			ResultSetMetaData metaData = resultSet.getMetaData();

			columnNames = new ArrayList<String>();

			for (int column = 1; column <= metaData.getColumnCount(); column++) {
				String columnName = metaData.getColumnName(column);
				columnNames.add(columnName);
			}

			resultSet.close();
			// Sorted, so callers get names in String order regardless of the table's column order.
			Collections.sort(columnNames);
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			throw error;
		}

		if (RefractionSession.getCounter() != 0) {
			JdbcHelper.setSharedDrivers(new RefractionSession[5]);
		}

		return columnNames;
	}

	@Override
	public Table_Abstract queryTable(String tableName, String sql, int maxRows)
			throws Exception {
		try (Statement statement = this.connection.createStatement()) {
			// Zero or less leaves the driver default, which in JDBC means no row limit.
			if (maxRows > 0) {
				statement.setMaxRows(maxRows);
			}

			// Closing the statement in try-with-resources also closes this result set when an
			// exception skips the explicit close.
			ResultSet resultSet = statement.executeQuery(sql);
			// fillTable swallows its own errors, so a read that fails partway returns a partly
			// filled table instead of throwing.
			Table_Abstract resultTable = readTable(tableName, resultSet);
			resultSet.close();

			return resultTable;
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			throw error;
		}
	}

	@Override
	public Table_Abstract readTable(String tableName, ResultSet resultSet)
			throws Exception {
		try {
			// Starts from a fresh Table_Memory each time, so nothing from an earlier read is kept.
			Table_Abstract returnValue = new Table_Memory();
			fillTable(returnValue, tableName, resultSet);

			return returnValue;
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			throw error;
		}
	}

	@Override
	public void updateRowsByKey(Table_Abstract table, String primaryKeyColumn)
			throws Exception {

		try {
			String tableName = table.name();
			// The row-identifying column is derived, not passed: tableName plus fragment 55, and
			// it is looked up in the memory table.
			String foreignKeyColumn = tableName + sqlFragments[55];

			int primaryKeyColumnIndex = table
					.column_indexOfColumn(primaryKeyColumn);
			int foreignKeyColumnIndex = table
					.column_indexOfColumn(foreignKeyColumn);
			// The memory table's type for the key column decides both the database column added
			// below and the template each row uses.
			DataType primaryKeyType = table.column_type(primaryKeyColumnIndex);
			boolean primaryKeyExists = columnExists(table.name(),
					primaryKeyColumn);

			if (!primaryKeyExists) {
				addColumn(table.name(), primaryKeyColumn, primaryKeyType);
			}

			// At most one flag can be true; for any other type no statement is built and every row
			// is skipped.
			boolean isBoolean = primaryKeyType == DataType.Bool;
			boolean isInteger = primaryKeyType == DataType.Int
					|| primaryKeyType == DataType.Short;
			boolean isFloat = primaryKeyType == DataType.Float
					|| primaryKeyType == DataType.Double;

			// The base is formatted with table and column first; the appended fragments keep their
			// placeholders for the per-row values.
			String base = String.format(sqlFragments[58], tableName,
					primaryKeyColumn);

			String queryBool = base + sqlFragments[5];
			String queryInt = base + sqlFragments[10];
			String queryOtherInt = base + sqlFragments[8];
			String queryShort = base + sqlFragments[21];
			String queryNumber = base + sqlFragments[36];

			int errors = 0;

			boolean useTransactions = true;

			// Auto-commit is switched off so all row updates share one transaction committed at
			// the end; it is not restored here, and the next executeUpdate resets it from the
			// autoCommit field.
			this.connection.setAutoCommit(!useTransactions);
			Statement statement = this.connection.createStatement();

			for (int row = 0; row < table.row_count(); row++) {
				String sql = null;

				if (isBoolean) {
					boolean primaryValue = table.getBool(row,
							primaryKeyColumnIndex);
					int foreign = table.getInt(row, foreignKeyColumnIndex);
					// True and false use different templates, each given the foreign-key column
					// name and the row's integer key.
					if (primaryValue) {
						sql = String.format(queryBool, foreignKeyColumn,
								foreign);
					} else {
						sql = String.format(queryInt, foreignKeyColumn,
								foreign);
					}
				}

				if (isInteger) {
					int primaryValue = table.getInt(row, primaryKeyColumnIndex);
					int foreign = table.getInt(row, foreignKeyColumnIndex);
					sql = String.format(queryOtherInt, primaryValue,
							foreignKeyColumn, foreign);
				}

				if (isFloat) {
					double primaryValue = table.getDouble(row,
							primaryKeyColumnIndex);
					// NaN and infinity count as errors; finite values with magnitude 1e12 or more
					// are skipped without counting, so 2.5e12 sends nothing while 3.0 is written
					// as 3.0.
					boolean isBad = Double.isInfinite(primaryValue)
							|| Double.isNaN(primaryValue);

					if (isBad) {
						errors++;
					} else if (Math.abs(primaryValue) < 1000000000000.0) {
						int foreign = table.getInt(row, foreignKeyColumnIndex);
						String sValue = Double.toString(primaryValue);
						sValue = sValue.replace("", "");
						sql = String.format(queryNumber, sValue,
								foreignKeyColumn, foreign);
					}
				}

				// A failing row is counted and printed, and the loop goes on, so one bad row does
				// not stop the rest.
				try {
					if (sql != null) {
						statement.executeUpdate(sql);
					}
				} catch (Exception error) {
					errors++;
					error.printStackTrace();
				}

			} // end of for row loop

			// An exception thrown outside the per-row try skips this commit.
			this.connection.commit();
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			throw error;
		}

	}

	@Override
	public void fillTable(Table_Abstract table, String tableName,
			ResultSet resultSet) {
		try {
			// Reuses the given table: rows are cleared, old columns are parked while the result
			// set's columns are appended, and whatever is still parked is then deleted.
			table.setName(tableName);
			table.row_clear(false);
			ResultSetMetaData metaData = resultSet.getMetaData();

			table.moveColumnsToUnusedStorage();

			for (int column = 1; column <= metaData.getColumnCount(); column++) {
				String columnName = metaData.getColumnName(column);
				int sqlType = metaData.getColumnType(column);
				DataType dataType = JdbcHelper.fromSqlType(sqlType);
				int addedIndex = table.column_append(columnName, dataType);
				// Maps JDBC's 1-based column number to the table's column index; slot 0 is not
				// used.
				columnIndexes[column] = addedIndex;
			}

			table.deleteColumnsInUnusedStorage();

			while (resultSet.next()) {
				int rowNumber = table.row_increment();

				// Each value is read with the getter for its stored type, and any type not listed
				// is read and stored as int; for SQL NULL the numeric getters return 0 and
				// getString returns null.
				for (int column = 1; column <= metaData.getColumnCount(); column++) {
					int columnNumber = columnIndexes[column];
					DataType dataType = table.column_type(columnNumber);

					if (dataType == DataType.Double) {
						double value = resultSet.getDouble(column);
						table.putDouble(rowNumber, columnNumber, value);
					} else if (dataType == DataType.Int) {
						int value = resultSet.getInt(column);
						table.putInt(rowNumber, columnNumber, value);
					} else if (dataType == DataType.Float) {
						float value = resultSet.getFloat(column);
						table.putFloat(rowNumber, columnNumber, value);
					} else if (dataType == DataType.Bool) {
						boolean value = resultSet.getBoolean(column);
						table.putBool(rowNumber, columnNumber, value);
					} else if (dataType == DataType.Text) {
						String value = resultSet.getString(column);
						table.putString(rowNumber, columnNumber, value);
					} else if (dataType == DataType.Long) {
						long value = resultSet.getLong(column);
						table.putLong(rowNumber, columnNumber, value);
					} else {
						int value = resultSet.getInt(column);
						table.putInt(rowNumber, columnNumber, value);
					}
				} // Column of row
			} // End of rows
		} catch (Exception e) {
			// Recorded, not rethrown, leaving the rows read so far in the table.
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void updateDouble(String tableName, String columnName,
			int UniqueID, double newValue) throws Exception {
		try {
			// NaN or infinity only prints a message and returns without an exception, so nothing
			// is written.
			if (Double.isInfinite(newValue) || Double.isNaN(newValue)) {
				System.out.println(sqlFragments[51]);
				return;
			}
			String sValue = Double.toString(newValue);
			sValue = sValue.replace("", "");
			// Fragment 6 receives table, column, value text, table again and the id, in that
			// order.
			String sql = String.format(sqlFragments[6], tableName, columnName,
					sValue, tableName, UniqueID);
			executeUpdate(sql);
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			throw error;
		}
	}

	@Override
	public void updateInt(String tableName, String columnName, int UniqueID,
			int newValue) throws Exception {
		try {
			String sql = String.format(sqlFragments[34], tableName, columnName,
					newValue, tableName, UniqueID);
			executeUpdate(sql);
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			throw error;
		}
	}

	@Override
	public int executeUpdate(String sql) throws Exception {
		try {
			Statement statement = this.connection.createStatement();
			// Re-applies the autoCommit field on every call; with the default false, each
			// statement is committed right after it runs.
			boolean useTransaction = autoCommit;
			this.connection.setAutoCommit(useTransaction);
			int recordsAffected = statement.executeUpdate(sql);

			if (!useTransaction) {
				this.connection.commit();
			}

			statement.close();
			return (recordsAffected);
		} catch (Exception error) {
			// The failing SQL text is printed before the exception is recorded and rethrown.
			System.out.println(sqlFragments[59] + sql);
			ExceptionMonitor.add(error);
			throw error;
		}
	}

	static {
		// Decodes the SQL fragments

		String[] sqlFragmentCache = new String[61];

		// Entries are stored in the order they are produced, so each index used elsewhere is a
		// position in this sequence.
		int sqlFragmentCount = 0;

		String encryptedScript = "";

		int encryptedLength = encryptedScript.length();
		// The first block is three characters wide; after each block, the next character's char
		// code gives the width of the following block.
		int encryptedBlockWidth = 3;
		int encryptedOffset = -1;

		outer: while (true) {
			// Each character is XORed with this base XORed with a key chosen by its position in
			// the block; 90 is the base for the first script, 72 after the switch below.
			int encryptOffsetBase = 90;
			encryptedOffset++;
			// Ends the walk when the next block would run past the end of the first script.
			if (encryptedOffset + encryptedBlockWidth > encryptedLength) break;
			String encryptedBlock = encryptedScript.substring(encryptedOffset,
					encryptedOffset + encryptedBlockWidth);
			int decryptedType = -1;

			while (true) {
				char originalText[] = encryptedBlock.toCharArray();

				for (int characterIndex = 0; characterIndex < originalText.length; characterIndex++) {
					char originalCharacter = originalText[characterIndex];

					char offsetBase;
					// Position 0 in every block uses '{', so with base 90 its mask is 123 ^ 90 =
					// 33; the seven-key cycle restarts with each block.
					switch (characterIndex % 7) {
					case 0: {
						offsetBase = '{';
						break;
					}
					case 1: {
						offsetBase = '9';
						break;
					}
					case 2: {
						offsetBase = 'L';
						break;
					}
					case 3: {
						offsetBase = ':';
						break;
					}
					case 4: {
						offsetBase = ' ';
						break;
					}
					case 5: {
						offsetBase = 'S';
						break;
					}
					default: {
						offsetBase = 'C';
						break;
					}
					}

					char decryptedCharacter = (char) (originalCharacter ^ (encryptOffsetBase ^ offsetBase));
					originalText[characterIndex] = decryptedCharacter;
				}

				// Interned, so equal fragments share one String instance.
				String decryptedString = new String(originalText).intern();

				// decryptedType is -1 for blocks of the first script and 0 for the second, and it
				// picks how the walk continues.
				switch (decryptedType) {
				case 0: {
					sqlFragmentCache[sqlFragmentCount++] = decryptedString;

					// In the second script the next width is read and the inner loop takes the
					// following block; reaching the end finishes the whole walk.
					if ((encryptedOffset += encryptedBlockWidth) < encryptedLength) {
						encryptedBlockWidth = encryptedScript.charAt(encryptedOffset);
						break;
					}

					break outer;
				}
				default: {
					sqlFragmentCache[sqlFragmentCount++] = decryptedString;

					// In the first script, a width character sends control back to the outer loop,
					// which steps past it and reads the next block.
					if ((encryptedOffset += encryptedBlockWidth) < encryptedLength) {
						encryptedBlockWidth = encryptedScript.charAt(encryptedOffset);
						continue outer;
					}

					// Switch to the second encoded script
					encryptedScript = "";
					// Once the first script is used up, the walk restarts at offset 0 of the
					// second script with a first block six characters wide.
					encryptedLength = encryptedScript.length();
					encryptedBlockWidth = 6;
					encryptedOffset = -1;
					break;
				}
				}

				// Base 72 applies from here on; the increment steps past the width character, or
				// from -1 to 0 right after the switch.
				encryptOffsetBase = 72;
				encryptedOffset++;
				encryptedBlock = encryptedScript.substring(encryptedOffset,
						encryptedOffset + encryptedBlockWidth);
				decryptedType = 0;
			} // End of while loop
		} // End of while loop

		// Assigned to the static field only after every block has been processed.
		sqlFragments = sqlFragmentCache;
	} // End of static block

	/**
	 * Filled once by the static initializer above; the SQL text built in this class is assembled
	 * from these entries by index.
	 */
	private static final String sqlFragments[];

}
