/*
 * Implements DataSource over a RefractionSession. The shot and receiver tables come straight from
 * the session, and a setting is a name whose position in the list is its index. Names and setting
 * tables are cached in static maps keyed by session.projectPath(), so all instances in one run
 * share them. On first use they are read from the project database when one exists; otherwise the
 * list starts empty and tables start as new memory tables. createSettingIndex appends a row to
 * SETTINGS_TABLE, and saveIds writes a setting table and its id table.
 */
package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.EchoComparer;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.Pecos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/// \brief The open project's shot and receiver tables and its Echos comparison settings, for the comparison wizards
/// A setting's tables are kept in the project's database when it has one, and in memory for the open project otherwise.
public class ProjectDataSource implements DataSource
{
	/// Database table of the settings' names; setting n keeps its matches in SHOTS+n and RECEIVERS+n, their ids in those + IDS
	public static final String SETTINGS_TABLE = "EchosSettings";
	public static final String SHOTS = "EchosShots";
	public static final String RECEIVERS = "EchosReceivers";
	public static final String IDS = "Ids";

	/// The settings' names and tables of each project opened in this run, by the project's folder
	protected static final Map<String, List<String>> names = new HashMap<>();
	/**
	 * Keys are the project path followed by the table name, for example the path plus
	 * "EchosShots0".
	 */
	protected static final Map<String, Table_Abstract> tables = new HashMap<>();

	protected final RefractionSession session;

	public ProjectDataSource(RefractionSession session)
	{
		this.session = session;
	}

	public Table_Abstract getShotTable() throws Exception
	{
		return session.shotTable();
	}

	public Table_Abstract getRecTable() throws Exception
	{
		return session.receiverTable();
	}

	public int findSettingIndex(String settingName) throws Exception
	{
		// Exact, case-sensitive match; with duplicate names the first one wins.
		return settingNames().indexOf(settingName);
	}

	public int createSettingIndex(String settingName) throws Exception
	{
		List<String> list = settingNames();
		// The new index is the current count: with names a and b, a new name gets 2, which is its
		// position after the add below.
		int index = list.size();
		DatabaseConnection database = session.getDatabase();
		if (database != null)
		{
			// A one-row table with Id set to the index and Name set to the setting's name, written
			// to the database through createTable and insertRows.
			Table_Memory row = new Table_Memory(SETTINGS_TABLE);
			row.column_append("Id", DataType.Int);
			row.column_append("Name", DataType.Text);
			row.row_increment();
			row.putInt(0, 0, index);
			row.putString(0, 1, settingName);
			database.createTable(row);
			database.insertRows(row, 0);
		}
		// Added to the cache even without a database, so the index holds for this run only.
		list.add(settingName);
		return index;
	}

	public Table_Abstract getSettingShotTable(int index) throws Exception
	{
		// Index 0 gives "EchosShots0".
		return table(SHOTS + index);
	}

	public Table_Abstract getSettingRecTable(int index) throws Exception
	{
		return table(RECEIVERS + index);
	}

	/// \brief Keep the ids beside the setting's table, and write both to the project's database when it has one
	public void saveIds(Table_Abstract table, String settingName, List<String> ids) throws Exception
	{
		// The id table is named after the setting table plus "Ids", for example "EchosShots0Ids",
		// with one text row per id in the list's order.
		Table_Memory idTable = new Table_Memory(table.name() + IDS);
		idTable.column_append(EchoComparer.ID_COLUMN, DataType.Text);
		for (String id : ids)
			idTable.putString(idTable.row_increment(), 0, id);
		// Cached under the same key scheme that table() uses, so a later lookup of that name
		// returns this memory table.
		tables.put(session.projectPath() + idTable.name(), idTable);
		DatabaseConnection database = session.getDatabase();
		if (database != null)
		{
			database.saveTable(table, table.name());
			database.saveTable(idTable, idTable.name());
		}
	}

	/// \return the settings' names of the open project, read from its database on first use
	protected List<String> settingNames() throws Exception
	{
		String project = session.projectPath();
		List<String> list = names.get(project);
		if (list == null)
		{
			list = new ArrayList<>();
			DatabaseConnection database = session.getDatabase();
			if (database != null && database.hasTable(SETTINGS_TABLE))
			{
				Table_Abstract stored = database.queryTable(SETTINGS_TABLE,
						"SELECT \"Name\" FROM \"" + SETTINGS_TABLE + "\" ORDER BY \"Id\"", 0);
				for (int row = 0; row < stored.row_count(); row++)
					list.add(stored.getString(row, 0));
			}
			// Cached even when empty, so the database is read at most once per project path per
			// run.
			names.put(project, list);
		}
		return list;
	}

	/// \return the setting's table of that name in the open project, read from its database on first use
	protected Table_Abstract table(String tableName) throws Exception
	{
		String key = session.projectPath() + tableName;
		Table_Abstract table = tables.get(key);
		if (table == null)
		{
			DatabaseConnection database = session.getDatabase();
			// A table the database lacks becomes an empty memory table, which is cached just like
			// one that was read.
			if (database != null && database.hasTable(tableName))
				table = database.queryTable(tableName, "SELECT * FROM \"" + tableName + "\"", Pecos.ALL_ROWS);
			else
				table = new Table_Memory(tableName);
			tables.put(key, table);
		}
		return table;
	}
}
