/*
 * Turns each ensemble into one float32 row per trace and writes the rows as a NumPy .npy array.
 * prep records the shot number, ensemble number and sample count and empties the rows. add builds
 * each row from those fields. finish assembles the magic, version, header length, padded
 * dictionary and data in one buffer and writes it to the file that file names. The calls must run
 * prep, then add for each trace, then finish, once per ensemble, because those fields and the row
 * list are shared between them.
 */
package com.SoldeBex.Data.NumPy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/// \brief Writes the traces of shot ensembles to NumPy .npy files in a folder, one file per ensemble
/// Each file holds a little-endian float32 array of shape (traces, 3 + samples): per row the trace number, the sample
/// interval, the offset, then the samples. Its name is the shot number and the ensemble number: shot_ensemble.npy.
public class NumPyExporter
{
	/// The .npy magic string after its first byte, 0x93, and the format version written (1.0)
	protected static final String MAGIC = "NUMPY";
	/// Header values before each row's samples
	public static final int HEADER_VALUES = 3;

	protected final File folder;
	protected int shotNumber;
	protected int ensembleNumber;
	protected int sampleCount;
	protected final ArrayList<float[]> rows = new ArrayList<>();

	/// \param outputPath : the folder that receives the files, made when missing
	/// \throws IOException when the folder cannot be made
	public NumPyExporter(String outputPath) throws IOException
	{
		folder = new File(outputPath);
		if (!folder.isDirectory() && !folder.mkdirs())
			throw new IOException("Cannot make the folder " + outputPath);
	}

	/// \brief Start the array of one ensemble of a shot; its traces have sampleCount samples
	public void prep(int shotNumber, int ensembleNumber, int sampleCount)
	{
		this.shotNumber = shotNumber;
		this.ensembleNumber = ensembleNumber;
		this.sampleCount = sampleCount;
		rows.clear();
	}

	/// \brief Add a trace to the array: its samples are cut or padded with zeros to the ensemble's sample count
	public void add(int traceNumber, float sampleInterval, float offset, float[] samples)
	{
		// Java zero-fills the new row, so a short trace ends in zeros, and copying at most
		// sampleCount samples cuts a long one.
		float[] row = new float[HEADER_VALUES + sampleCount];
		row[0] = traceNumber;
		row[1] = sampleInterval;
		row[2] = offset;
		System.arraycopy(samples, 0, row, HEADER_VALUES, Math.min(samples.length, sampleCount));
		rows.add(row);
	}

	/// \return the file that the ensemble's array goes to
	public File file(int shotNumber, int ensembleNumber)
	{
		return new File(folder, shotNumber + "_" + ensembleNumber + ".npy");
	}

	/// \brief Write the array of the ensemble to its file, replacing one that is there
	public void finish() throws IOException
	{
		int columns = HEADER_VALUES + sampleCount;
		String dictionary = "{'descr': '<f4', 'fortran_order': False, 'shape': (" + rows.size() + ", " + columns + "), }";
		// the header (magic, version, length, dictionary, newline) is padded with spaces to a multiple of 16 bytes
		int unpadded = 1 + MAGIC.length() + 2 + 2 + dictionary.length() + 1;
		// Example: a 60-character dictionary gives 1 + 5 + 2 + 2 + 60 + 1 = 71 bytes, and 71 % 16
		// = 7, so 9 spaces bring the header to 80; the outer % 16 makes the padding 0 rather than
		// 16 when the header is already aligned.
		int padding = (16 - unpadded % 16) % 16;
		StringBuilder header = new StringBuilder(dictionary);
		for (int i = 0; i < padding; i++)
			header.append(' ');
		header.append('\n');
		byte[] headerBytes = header.toString().getBytes(StandardCharsets.US_ASCII);

		// Sized exactly: the padded header plus 4 bytes for each float32 value of every row.
		ByteBuffer buffer = ByteBuffer.allocate(unpadded + padding + 4 * rows.size() * columns);
		// Set before any multi-byte put, so the header length and the values are little-endian, as
		// the '<f4' descriptor states.
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.put((byte) 0x93);
		buffer.put(MAGIC.getBytes(StandardCharsets.US_ASCII));
		buffer.put((byte) 1);
		buffer.put((byte) 0);
		// The stored length counts the dictionary, padding and newline, but not the 10 bytes
		// before them.
		buffer.putShort((short) headerBytes.length);
		buffer.put(headerBytes);
		for (float[] row : rows)
			for (float value : row)
				buffer.putFloat(value);

		try (FileOutputStream out = new FileOutputStream(file(shotNumber, ensembleNumber)))
		{
			out.write(buffer.array());
		}
		rows.clear();
	}
}
