/*
 * Builds one SELECT over a table of the project database that keeps only the rows where three
 * given columns are all non-null. Before any SQL is run it checks that the table and each column
 * exist, and any missing piece gives null instead of a query. quote doubles each embedded double
 * quote, so every name stays a single identifier.
 */
package com.BrasaLin.Well;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Volume.VolumeProject;

/// \brief Reads a table of point values (wells, control points) from the volume project's database
public class WellTableLoader
{
	/// \brief The rows of a table of the volume project's database that hold a value in each of the three columns
	/// \param tableName : the table, one the database holds
	/// \return the table's rows with all its columns; null when the database holds no such table or column
	public static Table_Abstract loadTable(String tableName, String firstColumn, String secondColumn, String thirdColumn) throws Exception
	{
		// These are checked first: with no database, or with a null or unknown table name, nothing
		// is queried.
		DatabaseConnection database = VolumeProject.getInstance().getDatabase();
		if (database == null || tableName == null || !database.hasTable(tableName))
			return null;

		String[] columns = { firstColumn, secondColumn, thirdColumn };
		StringBuilder sql = new StringBuilder("SELECT * FROM " + quote(tableName));
		for (int i = 0; i < columns.length; i++)
		{
			// Each column is checked before its condition is appended, so one unknown or null
			// column cancels the whole query.
			if (columns[i] == null || !database.columnExists(tableName, columns[i]))
				return null;
			// The first column opens the WHERE clause and the later ones join with AND. For
			// columns X, Y and Z the text ends in WHERE "X" IS NOT NULL AND "Y" IS NOT NULL AND
			// "Z" IS NOT NULL.
			sql.append(i == 0 ? " WHERE " : " AND ").append(quote(columns[i])).append(" IS NOT NULL");
		}
		return database.queryTable(tableName, sql.toString(), Pecos.ALL_ROWS);
	}

	/// \return the name as an SQL identifier; names come from the database's own lists
	protected static String quote(String name)
	{
		// Example: a"b becomes "a""b".
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
}
