package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;

import java.util.List;

/// \brief The project tables that an Echos comparison wizard matches against, and the named settings that keep its results
/// A setting is found by its name; each setting has a shot table and a receiver table of the records matched for it.
public interface DataSource
{
	/// \return the project's shot table
	Table_Abstract getShotTable() throws Exception;

	/// \return the project's receiver table
	Table_Abstract getRecTable() throws Exception;

	/// \return the index of the setting of this name, or -1 when there is none
	int findSettingIndex(String settingName) throws Exception;

	/// \return the index of a new setting of this name
	int createSettingIndex(String settingName) throws Exception;

	/// \return the shot table of the setting at this index
	Table_Abstract getSettingShotTable(int index) throws Exception;

	/// \return the receiver table of the setting at this index
	Table_Abstract getSettingRecTable(int index) throws Exception;

	/// \brief Keep the Echos ids that a setting's table was built from
	void saveIds(Table_Abstract table, String settingName, List<String> ids) throws Exception;
}
