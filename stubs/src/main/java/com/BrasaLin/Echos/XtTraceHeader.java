// Stands in for the Echos host API, which is not available here.
package com.BrasaLin.Echos;

/// \brief The header of a trace of a trace file, filled by readTrace
public class XtTraceHeader
{
	protected final XtParadigmTraceFile traceFile;

	public XtTraceHeader(XtParadigmTraceFile traceFile)
	{
		this.traceFile = traceFile;
	}
}
