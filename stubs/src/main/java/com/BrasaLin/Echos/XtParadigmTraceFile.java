// Stands in for the Echos host API, which is not available here.
package com.BrasaLin.Echos;

/// \brief A trace file of a survey, read trace by trace
/// No host is present, so the file is never found and never opens.
public class XtParadigmTraceFile
{
	protected final XtParadigmFileRec record;
	protected String traceFormat;
	protected String sampleFormat;

	public XtParadigmTraceFile(XtParadigmFileRec record)
	{
		this.record = record;
	}

	public boolean exists()
	{
		return false;
	}

	public boolean open()
	{
		return false;
	}

	/// \return 0 while the file is closed
	public int getState()
	{
		return 0;
	}

	public void close()
	{
	}

	public String getFileName()
	{
		return record.getPath();
	}

	public int getSampleCount()
	{
		return 0;
	}

	public long getTraceCount()
	{
		return 0;
	}

	public void setTraceFormat(String format)
	{
		traceFormat = format;
	}

	public void setSampleFormat(String format)
	{
		sampleFormat = format;
	}

	/// \brief Read one trace's header and samples; the sample buffer is the project's TraceLayout,
	/// which this module cannot name
	public void readTrace(Object layout, int sampleCount, int firstSample, XtTraceHeader header, long traceId)
	{
		throw new IllegalStateException("no Echos host is present to read " + getFileName());
	}
}
