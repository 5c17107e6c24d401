/*
 * Opens a DatabaseConnection, pooled or not as asked, on the file that url names.
 */
package com.BrasaLin.JDBC;

/// \brief A DatabaseConnection of the alternate driver kind that JdbcHelper opens
public class AlternateDatabase extends DatabaseConnection
{
	public AlternateDatabase(boolean enablePooling, String url) throws Exception
	{
		super(url, enablePooling);
	}
}
