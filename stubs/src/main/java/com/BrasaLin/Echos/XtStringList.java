// Stands in for the Echos host API, which is not available here.
package com.BrasaLin.Echos;

import java.util.ArrayList;

/// \brief A list of strings handed to the host
public class XtStringList
{
	protected final ArrayList<String> values = new ArrayList<>();

	public XtStringList()
	{
	}

	public void add(String value)
	{
		values.add(value);
	}
}
