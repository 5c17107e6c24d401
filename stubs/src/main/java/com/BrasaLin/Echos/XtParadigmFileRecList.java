// Stands in for the Echos host API, which is not available here.
package com.BrasaLin.Echos;

import java.util.ArrayList;

/// \brief The trace-file records of a survey
public class XtParadigmFileRecList
{
	protected final ArrayList<XtParadigmFileRec> records = new ArrayList<>();

	public int size()
	{
		return records.size();
	}

	public XtParadigmFileRec get(int index)
	{
		return records.get(index);
	}
}
