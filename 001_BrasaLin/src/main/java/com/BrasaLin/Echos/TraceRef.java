/*
 * Immutable record that ties a trace file object to the header layout it is read with, and to the
 * line, gather, file, key, trace count and sequence its trace XML names. The constructor fixes
 * every value.
 */
package com.BrasaLin.Echos;

import com.BrasaLin.Seismic.Echos.ArrayUtils;

/// \brief An Echos trace file found from a trace XML, with what the XML names and the header layout to read it with
public class TraceRef
{
	public final ArrayUtils layout;
	public final String lineName;
	public final String gatherId;
	public final String filePath;
	public final long traceKey;
	public final int numTraces;
	public final int sequence;
	/**
	 * Reached only through getTraceFile; the reference is final, but the object it points to is
	 * shared with whoever passed it in.
	 */
	protected final XtParadigmTraceFile traceFile;

	public TraceRef(ArrayUtils layout, XtParadigmTraceFile traceFile, String lineName, String gatherId, String filePath,
			long traceKey, int numTraces, int sequence)
	{
		this.layout = layout;
		this.traceFile = traceFile;
		this.lineName = lineName;
		this.gatherId = gatherId;
		this.filePath = filePath;
		this.traceKey = traceKey;
		this.numTraces = numTraces;
		this.sequence = sequence;
	}

	public XtParadigmTraceFile getTraceFile()
	{
		return traceFile;
	}
}
