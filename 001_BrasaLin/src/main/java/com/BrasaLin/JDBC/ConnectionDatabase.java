/*
 * Opens a DatabaseConnection always through the shared pool of the file that url names.
 */
package com.BrasaLin.JDBC;

/// \brief A DatabaseConnection to a project database reached through the pool of connections to its file
public class ConnectionDatabase extends DatabaseConnection
{
	public ConnectionDatabase(String url) throws Exception
	{
		super(url, true);
	}
}
