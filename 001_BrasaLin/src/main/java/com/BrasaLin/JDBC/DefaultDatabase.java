/*
 * Opens a DatabaseConnection directly on the file, never through a pool.
 */
package com.BrasaLin.JDBC;

/// \brief A DatabaseConnection to a project database with a connection of its own to its file
public class DefaultDatabase extends DatabaseConnection
{
	public DefaultDatabase(String url) throws Exception
	{
		super(url, false);
	}
}
