// Stands in for the Echos host API, which is not available here.
package com.BrasaLin.Echos;

/// \brief A line of a survey: its name, number and value
public class XtLineInfo
{
	protected String name;
	protected long lineNumber;
	protected String value;

	public String getName()
	{
		return name;
	}

	public long getLineNumber()
	{
		return lineNumber;
	}

	public String getValue()
	{
		return value;
	}
}
