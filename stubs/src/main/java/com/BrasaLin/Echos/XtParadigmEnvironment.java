// Stands in for the Echos host API, which is not available here.
package com.BrasaLin.Echos;

/// \brief The host's session: opened once, it lists the studies it holds; with no host present it never opens
public class XtParadigmEnvironment
{
	public XtParadigmEnvironment()
	{
	}

	/// \return the outcome of opening the host session; no host is present, so a failure
	public Result openEnvironment(XtStringList arguments)
	{
		return new Result(1, "no Echos host is present");
	}

	/// \return the studies of the host; no host is present, so none
	public XtStudyInfoList getStudyInfoList()
	{
		return new XtStudyInfoList();
	}
}
