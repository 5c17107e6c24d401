/*
 * Holds the records of one series and the project column their ids are matched in. A single static
 * slot, shared by the whole program, hands the last filled series from one wizard to the next.
 * getNextSeries always returns a new empty series, while getPreviousSeries returns whatever
 * setPreviousSeries stored last, and null until it is first called.
 */
package com.BrasaLin.Echos;

/// \brief A series of Echos records (the shots or the receivers of a survey line) that a setting refers to
public class EchoSeries
{
	/// The series the last finished table step filled, or null
	protected static EchoSeries previous;

	/**
	 * getRecords returns this list itself, so callers fill the series by adding to it.
	 */
	protected final java.util.List<EchoRecord> records = new java.util.ArrayList<>();
	/// The project table column that holds the records' ids
	protected String column = "";

	/// \return the series the last finished table step filled, or null
	public static EchoSeries getPreviousSeries()
	{
		return previous;
	}

	/// \brief Remember a filled series for the next wizard
	public static void setPreviousSeries(EchoSeries series)
	{
		previous = series;
	}

	/// \return a new, empty series to fill
	public static EchoSeries getNextSeries()
	{
		return new EchoSeries();
	}

	public java.util.List<EchoRecord> getRecords()
	{
		return records;
	}

	public String getColumn()
	{
		return column;
	}

	public void setColumn(String column)
	{
		this.column = column;
	}
}
