// Stands in for the Echos host API, which is not available here.
package com.BrasaLin.Echos;

/// \brief The studies that the host holds
public class XtStudyInfoList
{
	public XtStudyInfoList()
	{
	}
}
