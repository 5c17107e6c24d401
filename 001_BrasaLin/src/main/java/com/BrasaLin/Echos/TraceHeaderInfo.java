/*
 * Plain holder of the values read from a trace XML: strings start empty, counts and key start at
 * 0, and sequence starts at -1 so that a missing sequence is told apart from 0.
 */
package com.BrasaLin.Echos;

/// \brief What a trace XML names: the survey line and gather, the trace file and its trace key, trace count and sequence
public class TraceHeaderInfo
{
	public String lineName = "";
	public String gatherId = "";
	public String filePath = "";
	public int numTraces = 0;
	public long traceKey = 0L;
	/// -1 where the XML gives none
	public int sequence = -1;
}
