/*
 * Declares what a project database offers: whether it is open and its connection, changes to
 * tables and columns, queries read into tables, parameter trees, and updates by key. Methods
 * without a throws clause, such as close, renameTable and addColumn, cannot pass on checked
 * exceptions, so their implementations must handle failures themselves.
 */
package com.BrasaLin.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;

/// \brief What a project database offers over its JDBC connection: JdbcDatabase implements it, the kinds that JdbcHelper opens extend that
public interface Diagnostics
{
	public void close();
	public boolean isOpen();
	public String getName();
	public Connection getConnection();

	/// Metadata
	public void renameTable(String currentTableName, String newTableName);
	/**
	 * All four arguments are text; DatabaseConnection's updateValue, which takes an int id and a
	 * double value, is an overload and not an implementation of this method.
	 */
	public void updateValue(String tableName, String columnName, String valueToPutInColumn, String valueToFind);
	public void alterColumnType(String table, String column, DataType newType);
	public double queryDouble(String tableName, String idColumn);
	public Table_Abstract getColumns() throws Exception;
	public Table_Abstract getTables() throws Exception;

	/// Tables
	public ParameterTree loadParameters(String tableName);
	public void saveParameters(String tableName, ParameterTree parameters);
	public void insertRows(Table_Abstract table, int startRow) throws Exception;
	public void addColumn(String tableName, String columnName, DataType dataType);
	public void createTable(Table_Abstract table) throws Exception;
	public void dropTable(String tableName) throws Exception;
	public void setInt(String tableName, String columnName, int value) throws Exception;
	public void setDouble(String tableName, String columnName, double value) throws Exception;
	public void setBool(String tableName, String columnName, boolean value) throws Exception;
	public void ensureColumn(String tableName, String columnName, DataType dataType) throws Exception;
	public boolean columnExists(String tableName, String columnName) throws Exception;
	public void dropColumn(String table, String columnName) throws Exception;
	public boolean tableExists(String table) throws Exception;
	public ArrayList<String> findMatchingColumns(String firstTable, String secondTable) throws Exception;
	public ArrayList<String> getTableNames() throws Exception;
	public ArrayList<String> getColumnNames(String tableName) throws Exception;
	/**
	 * An implementation may return a narrower type, as DatabaseConnection.queryTable does by
	 * returning Table_Memory.
	 */
	public Table_Abstract queryTable(String tableName, String sql, int maxRows) throws Exception;
	public Table_Abstract readTable(String tableName, ResultSet resultSet) throws Exception;
	public void updateRowsByKey(Table_Abstract table, String primaryKeyColumn) throws Exception;
	public void fillTable(Table_Abstract table, String tableName, ResultSet resultSet);
	public void updateDouble(String tableName, String columnName, int uniqueId, double newValue) throws Exception;
	public void updateInt(String tableName, String columnName, int uniqueId, int newValue) throws Exception;
	public int executeUpdate(String sql) throws Exception;
}
