/*
 * Opens a DatabaseConnection of its own on the file, never taking one from a pool.
 */
package com.BrasaLin.JDBC;

/// \brief A project database that a window opens for itself, straight on its H2 file
public class Database extends DatabaseConnection
{
	/// \param path : the database file; H2 creates it when it does not exist
	public Database(String path) throws Exception
	{
		super(path, false);
	}
}
