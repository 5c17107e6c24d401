// Stands in for the Echos host API, which is not available here.
package com.BrasaLin.Echos;

/// \brief The record of one trace file of a survey: its trace key, path and sequence number
public class XtParadigmFileRec
{
	protected long traceKey;
	protected String path;
	protected int sequence;

	public long getTraceKey()
	{
		return traceKey;
	}

	public String getPath()
	{
		return path;
	}

	public int getSequence()
	{
		return sequence;
	}
}
