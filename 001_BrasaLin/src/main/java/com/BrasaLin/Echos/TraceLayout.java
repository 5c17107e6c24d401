/*
 * Wraps one trace's sample buffer.
 */
package com.BrasaLin.Echos;

/// \brief The sample buffer that the Echos host reads one trace's samples into
public class TraceLayout
{
	public final float[] samples;

	public TraceLayout(int sampleCount)
	{
		// A negative count yields an empty buffer instead of an exception.
		samples = new float[Math.max(0, sampleCount)];
	}
}
