/*
 * Thin helpers over TraceLayout: createLayout sizes the buffer and getSample reads one value from
 * it.
 */
package com.BrasaLin.Echos;

/// \brief Creates and reads the sample buffers that the Echos host fills
public class TraceUtils
{
	/// \return a buffer for traces of sampleCount samples
	public static TraceLayout createLayout(int sampleCount)
	{
		return new TraceLayout(sampleCount);
	}

	public static float getSample(TraceLayout layout, int index)
	{
		// The index must lie in 0 to sampleCount - 1; any other index throws
		// ArrayIndexOutOfBoundsException.
		return layout.samples[index];
	}
}
