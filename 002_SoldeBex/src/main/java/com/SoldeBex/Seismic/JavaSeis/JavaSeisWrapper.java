/*
 * Reads a JavaSeis data set in two steps. setJavaSeisPath parses the description into axis
 * lengths, the byte order and each property's label, format and count, and sums the bytes of one
 * header record. load_Cube_Volume_Frame then uses these to find one frame's block of records and
 * reads it in one piece. It unpacks each value into a column of a new in-memory table, which
 * rawHeaderTable hands out. Loading requires a valid description.
 */
package com.SoldeBex.Seismic.JavaSeis;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Properties;

/// \brief Reads a JavaSeis data set's grid and the raw trace headers of one frame into a table
/// A data set is a directory holding its description (FileProperties.txt: the axes, the byte order and the trace-header
/// properties) and its trace headers (TraceHeaders: one record per trace in grid order, axis 1 fastest), as the JavaSeis
/// I/O that the program runs with writes them.
public class JavaSeisWrapper
{
	protected static final String PROPERTIES_FILE = "FileProperties.txt";
	protected static final String HEADERS_FILE = "TraceHeaders";

	protected String path = "";
	protected boolean valid = false;
	/**
	 * Length of each axis, axis 0 first; lengths[1] is the number of traces per frame.
	 */
	protected long[] lengths = new long[0];
	protected ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;
	protected String[] labels = new String[0];
	protected String[] formats = new String[0];
	protected int[] counts = new int[0];
	/**
	 * Bytes in one trace's header record: the sum, over the properties, of count times format
	 * size.
	 */
	protected int recordLength = 0;
	protected Table_Memory rawHeaders = new Table_Memory();

	/// \brief Name the data set and read its description; valid tells whether it could be read
	public void setJavaSeisPath(String path)
	{
		this.path = path;
		// Cleared first, so any failure below leaves the wrapper invalid with an empty header
		// table.
		valid = false;
		rawHeaders = new Table_Memory();
		try
		{
			Properties p = new Properties();
			try (InputStream in = new FileInputStream(new File(path, PROPERTIES_FILE)))
			{
				p.load(in);
			}
			// A missing property hands parseInt a null, which throws; the catch then sets valid to
			// false.
			int dimensions = Integer.parseInt(p.getProperty("dimensions"));
			lengths = new long[dimensions];
			for (int i = 0; i < dimensions; i++)
				lengths[i] = Long.parseLong(p.getProperty("axis." + i + ".length"));
			// ByteOrder.BIG_ENDIAN.toString() is "BIG_ENDIAN"; any other value, or none, means
			// little-endian.
			byteOrder = ByteOrder.BIG_ENDIAN.toString().equals(p.getProperty("byteOrder")) ? ByteOrder.BIG_ENDIAN
					: ByteOrder.LITTLE_ENDIAN;
			int properties = Integer.parseInt(p.getProperty("properties"));
			labels = new String[properties];
			formats = new String[properties];
			counts = new int[properties];
			recordLength = 0;
			for (int k = 0; k < properties; k++)
			{
				labels[k] = p.getProperty("property." + k + ".label");
				formats[k] = p.getProperty("property." + k + ".format");
				counts[k] = Integer.parseInt(p.getProperty("property." + k + ".count"));
				// An unknown or missing format returns early with valid still false, since the
				// record length can't be known.
				if (sizeOf(formats[k]) == 0)
					return;
				// Example: an INTEGER of count 1 and a DOUBLE of count 2 make 4 + 16 = 20 bytes
				// per record.
				recordLength += counts[k] * sizeOf(formats[k]);
			}
			// At least two axes are needed, because axis 1 gives the traces per frame.
			valid = dimensions >= 2;
		}
		catch (Exception e)
		{
			valid = false;
		}
	}

	/// \return true when the named data set's description was read
	public boolean valid()
	{
		return valid;
	}

	public int numDimensions()
	{
		return lengths.length;
	}

	/// \brief Read the trace headers of one frame into the raw header table: a row per trace, a column per property value
	/// \param cube : index of the hypercube (axis 4), volume : of the volume (axis 3), frame : of the frame (axis 2)
	public void load_Cube_Volume_Frame(int cube, int volume, int frame) throws Exception
	{
		rawHeaders = new Table_Memory();
		if (!valid)
			throw new Exception("No JavaSeis data set at " + path);
		// index[i - 2] is the position on axis i: frame on axis 2, volume on axis 3, cube on axis
		// 4.
		int[] index = { frame, volume, cube };
		long frameIndex = 0;
		// Horner's scheme, from axis 4 down to 2, gives the frame's number in grid order. An axis
		// the set lacks has length 1, so only index 0 passes there. Example: lengths 100, 50, 10,
		// 4 with cube 0, volume 2, frame 3. Axis 4 gives 0, then 0 * 4 + 2 = 2, then 2 * 10 + 3 =
		// 23.
		for (int i = 2 + index.length - 1; i >= 2; i--)
		{
			long length = i < lengths.length ? lengths[i] : 1;
			if (index[i - 2] < 0 || index[i - 2] >= length)
				throw new Exception("No index " + index[i - 2] + " on axis " + i + " of " + path);
			frameIndex = frameIndex * length + index[i - 2];
		}
		// The records of one frame lie together, so one seek and one read fetch them all.
		int traces = (int) lengths[1];
		byte[] bytes = new byte[traces * recordLength];
		try (RandomAccessFile file = new RandomAccessFile(new File(path, HEADERS_FILE), "r"))
		{
			// frameIndex is a long, so the byte offset is a long product.
			file.seek(frameIndex * bytes.length);
			file.readFully(bytes);
		}
		ByteBuffer buffer = ByteBuffer.wrap(bytes).order(byteOrder);
		Table_Memory table = new Table_Memory();
		// Sized recordLength, which is at least the number of columns because every value takes at
		// least one byte.
		int[] columns = new int[recordLength];
		int column = 0;
		for (int k = 0; k < labels.length; k++)
			for (int c = 0; c < counts[k]; c++)
				columns[column++] = table.column_append(counts[k] == 1 ? labels[k] : labels[k] + "[" + c + "]", typeOf(formats[k]));
		for (int t = 0; t < traces; t++)
		{
			int row = table.row_increment();
			// Absolute offsets into the buffer leave its position untouched.
			int at = t * recordLength;
			column = 0;
			for (int k = 0; k < labels.length; k++)
				for (int c = 0; c < counts[k]; c++)
				{
					int col = columns[column++];
					switch (formats[k])
					{
						// BYTE and SHORT values are sign-extended into Int columns, matching
						// typeOf.
						case "BYTE": table.putInt(row, col, buffer.get(at)); break;
						case "SHORT": table.putInt(row, col, buffer.getShort(at)); break;
						case "INTEGER": table.putInt(row, col, buffer.getInt(at)); break;
						case "LONG": table.putLong(row, col, buffer.getLong(at)); break;
						case "FLOAT": table.putFloat(row, col, buffer.getFloat(at)); break;
						// Only DOUBLE reaches here, because setJavaSeisPath leaves the wrapper
						// invalid for any other format.
						default: table.putDouble(row, col, buffer.getDouble(at)); break;
					}
					at += sizeOf(formats[k]);
				}
		}
		// Assigned only once the whole frame has been read, so a failed load leaves the empty
		// table made above.
		rawHeaders = table;
	}

	/// \return the trace headers that load_Cube_Volume_Frame last read
	public Table_Abstract rawHeaderTable()
	{
		return rawHeaders;
	}

	/// \return the bytes of one value of a property format, 0 for an unknown one
	protected static int sizeOf(String format)
	{
		if (format == null)
			return 0;
		switch (format)
		{
			case "BYTE": return 1;
			case "SHORT": return 2;
			case "INTEGER": case "FLOAT": return 4;
			case "LONG": case "DOUBLE": return 8;
			default: return 0;
		}
	}

	protected static DataType typeOf(String format)
	{
		switch (format)
		{
			case "LONG": return DataType.Long;
			case "FLOAT": return DataType.Float;
			case "DOUBLE": return DataType.Double;
			default: return DataType.Int;
		}
	}
}
