/*
 * Opens a DatabaseConnection, pooled or not as asked, on the file that url names.
 */
package com.BrasaLin.JDBC;

/// \brief A DatabaseConnection to the database that JdbcHelper copies tables into
public class TableTargetDatabase extends DatabaseConnection
{
	public TableTargetDatabase(boolean enablePooling, String url) throws Exception
	{
		super(url, enablePooling);
	}
}
