/*
 * Keeps one lazily made object that passes shot and receiver table requests straight through to
 * the session. It also owns a database opened on the session's project database file. getDatabase
 * rebuilds the file path on every call and, when it differs from the one held, closes the old
 * database before opening the new one.
 */
package com.BrasaLin.Refraction;

import com.BrasaLin.JDBC.Database;
import com.SoldeBex.Data.Table_Abstract;

/// \brief The open refraction project as the GLI and extra menus see it: the session's shot and receiver tables
/// and a database of its own on the session's project database file
public class RefractionProject
{
	/**
	 * Made by the synchronized getInstance on first use, so two threads cannot each create one.
	 */
	protected static RefractionProject instance = null;

	/// The database opened on the project's database file, and the project folder it belongs to
	protected Database database = null;
	protected String databasePath = null;

	/// \return the one project object, made on first use
	public static synchronized RefractionProject getInstance()
	{
		if (instance == null)
			instance = new RefractionProject();
		return instance;
	}

	/// \return the database on the session's project database file, opened anew when the project changed
	public Database getDatabase() throws Exception
	{
		// The path is taken from the session on every call, so switching the session's project is
		// enough for the next call to close the old database and open the new one.
		String path = RefractionSession.getInstance().projectPath() + RefractionSession.DATABASE_FILE;
		if (database != null && !path.equals(databasePath))
		{
			database.close();
			database = null;
		}
		if (database == null)
		{
			database = new Database(path);
			databasePath = path;
		}
		return database;
	}

	public Table_Abstract shotTable()
	{
		return RefractionSession.getInstance().shotTable();
	}

	public Table_Abstract receiverTable()
	{
		return RefractionSession.getInstance().receiverTable();
	}
}
