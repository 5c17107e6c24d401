/*
 * Opens a DatabaseConnection, pooled or not as asked, on the file named by url, which is used as a
 * path.
 */
package com.BrasaLin.JDBC;

/// \brief A DatabaseConnection of the first driver kind that JdbcHelper opens, also the source that it copies and exports tables from
public class TableSourceDatabase extends DatabaseConnection
{
	public TableSourceDatabase(boolean enablePooling, String url) throws Exception
	{
		super(url, enablePooling);
	}
}
