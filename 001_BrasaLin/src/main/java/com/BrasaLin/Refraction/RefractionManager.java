/*
 * Gives out, through one shared instance, a small wrapper around the session's shot table. Each
 * getDataSet call builds a new wrapper around whatever table the session holds at that moment, so
 * a wrapper taken earlier keeps the old table after the session replaces it.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.Table_Abstract;

/// \brief Hands out the refraction data set that the uphole column dialog lists columns of: the project's shot table,
/// since upholes are recorded at the shot holes
public class RefractionManager
{
	/// \brief A data set: the table holding its values
	public static class DataSet
	{
		protected final Table_Abstract table;

		public DataSet(Table_Abstract table)
		{
			this.table = table;
		}

		public Table_Abstract getTable()
		{
			return table;
		}
	}

	/**
	 * Made when the class loads and never replaced; the manager keeps no state of its own, so one
	 * instance serves every caller.
	 */
	protected static final RefractionManager instance = new RefractionManager();

	public static RefractionManager getInstance()
	{
		return instance;
	}

	/// \return the current project's data set (its shot table)
	public DataSet getDataSet()
	{
		return new DataSet(RefractionSession.getInstance().shotTable());
	}
}
