// Stands in for the Echos host API, which is not available here.
package com.BrasaLin.Echos;

/// \brief A gather of traces read from a trace file: typed header values by header index, and samples
/// No host is present, so a gather holds no traces and no headers.
public class XtParadigmTfGather
{
	/// \return the index of the named header, -1 when the gather has none
	public int findHeaderIndex(String name)
	{
		return -1;
	}

	/// \return the value type of the named header; null when the gather has none
	public DataType2 getHeaderType(String name)
	{
		return null;
	}

	public int getSampleCount()
	{
		return 0;
	}

	public int getTraceCount()
	{
		return 0;
	}

	public int getIntHeader(int trace, int header)
	{
		throw new IndexOutOfBoundsException("the gather has no trace " + trace);
	}

	public float getFloatHeader(int trace, int header)
	{
		throw new IndexOutOfBoundsException("the gather has no trace " + trace);
	}

	public double getDoubleHeader(int trace, int header)
	{
		throw new IndexOutOfBoundsException("the gather has no trace " + trace);
	}

	public double getSampleInterval()
	{
		return 0.0;
	}

	/// \brief Copy a trace's samples into the sample buffer, the project's TraceLayout, which this module cannot name
	public void readSamples(int trace, Object layout, int sampleCount)
	{
		throw new IndexOutOfBoundsException("the gather has no trace " + trace);
	}
}
