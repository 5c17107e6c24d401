/*
 * Holds one trace at a time for the external sort: set loads keys, row and samples into a reusable
 * array, writeTo packs them as a fixed-size record of HEADER_SIZE + 2 * samplesPerTrace bytes, and
 * ByKeyComparator orders held traces.
 */
package com.BrasaLin.Data.Sort;

import com.SoldeBex.Data.FloatArrayWrapper;

import java.nio.ByteBuffer;
import java.util.Comparator;

/// \brief One trace held for the external sort: its two sort keys, its row in the trace table and its samples
/// A record is 40 bytes of header (key1, key2, row, sample count, scale, then zeros) and the samples as 16-bit
/// integers scaled by the trace's largest absolute sample
public class TraceBuffer
{
	/// Bytes of a record before its samples
	public static final int HEADER_SIZE = 40;

	public int key1;
	public int key2;
	public long row;
	protected final float[] samples;
	protected int sampleCount = 0;

	public TraceBuffer(int samplesPerTrace)
	{
		samples = new float[samplesPerTrace];
	}

	/// \brief Take a trace's keys, row and samples (cut to samplesPerTrace)
	public void set(int key1, int key2, long row, FloatArrayWrapper data)
	{
		this.key1 = key1;
		this.key2 = key2;
		this.row = row;
		// A longer trace is cut and a shorter one zero-padded: with 400 samples per trace, 500
		// input samples keep the first 400, while 300 leave the last 100 at zero.
		sampleCount = Math.min(samples.length, data.length());
		for (int i = 0; i < sampleCount; i++)
			samples[i] = data.getSample(i);
		for (int i = sampleCount; i < samples.length; i++)
			samples[i] = 0.0f;
	}

	/// \brief Write the trace as one record at that byte position of the buffer
	public void writeTo(ByteBuffer buffer, int position)
	{
		float scale = 0.0f;
		for (float sample : samples)
			scale = Math.max(scale, Math.abs(sample));
		buffer.putInt(position, key1);
		buffer.putInt(position + 4, key2);
		buffer.putLong(position + 8, row);
		buffer.putInt(position + 16, sampleCount);
		buffer.putFloat(position + 20, scale);
		for (int i = 24; i < HEADER_SIZE; i++)
			buffer.put(position + i, (byte) 0);
		for (int i = 0; i < samples.length; i++)
		{
			// Samples map to 16 bits relative to scale: with scale 2.0, a sample of -0.5 gives
			// round(-0.25 * 32767) = -8192; an all-zero trace writes zeros instead of dividing by
			// zero.
			short value = scale > 0.0f ? (short) Math.round(samples[i] / scale * Short.MAX_VALUE) : 0;
			buffer.putShort(position + HEADER_SIZE + 2 * i, value);
		}
	}

	/// \brief Orders traces by key1, then key2, then their row in the trace table
	public static class ByKeyComparator implements Comparator<TraceBuffer>
	{
		@Override
		public int compare(TraceBuffer a, TraceBuffer b)
		{
			if (a.key1 != b.key1)
				return Integer.compare(a.key1, b.key1);
			if (a.key2 != b.key2)
				return Integer.compare(a.key2, b.key2);
			// The row breaks ties between equal key pairs, so the order is total for distinct
			// rows.
			return Long.compare(a.row, b.row);
		}
	}
}
