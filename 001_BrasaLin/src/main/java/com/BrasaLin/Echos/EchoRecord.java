/*
 * Holds one record's id and line value, fixed at construction; EchoComparer keeps a record only
 * when its line equals the chosen line, and then looks its id up in the project table.
 */
package com.BrasaLin.Echos;

/// \brief One Echos record of a survey line (a shot or a receiver): its id and the value of the line it lies on
public class EchoRecord
{
	protected final String id;
	protected final String line;

	public EchoRecord(String id, String line)
	{
		this.id = id;
		this.line = line;
	}

	/// \return the record's id, which the project table holds in the series' column
	public String getId()
	{
		return id;
	}

	/// \return the value of the survey line the record lies on
	public String getLine()
	{
		return line;
	}
}
