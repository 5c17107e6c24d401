// Stands in for JavaSeis I/O (org.javaseis), which no registry serves: a small working replacement of the members called.
package org.javaseis.properties;

/// \brief One trace-header property: its label, description, value format, count of values and byte offset in the header
public class PropertyDescription
{
	/// Formats of property values, with their sizes in bytes
	public static final String[] FORMATS = { "BYTE", "SHORT", "INTEGER", "LONG", "FLOAT", "DOUBLE" };
	protected static final int[] SIZES = { 1, 2, 4, 8, 4, 8 };

	protected final String label;
	protected final String description;
	protected final String format;
	protected final int count;
	protected int offset;

	/// \param format : one of FORMATS
	public PropertyDescription(String label, String description, String format, int count)
	{
		if (sizeOf(format) == 0)
			throw new IllegalArgumentException("Unknown property format " + format);
		this.label = label;
		this.description = description;
		this.format = format;
		this.count = count;
	}

	/// \return the bytes of one value of a format, 0 for an unknown format
	public static int sizeOf(String format)
	{
		for (int i = 0; i < FORMATS.length; i++)
			if (FORMATS[i].equals(format))
				return SIZES[i];
		return 0;
	}

	/// \return the bytes that the property takes in a trace header
	public int getByteCount()
	{
		return count * sizeOf(format);
	}

	public String getLabel()
	{
		return label;
	}

	public String getDescription()
	{
		return description;
	}

	public String getFormatString()
	{
		return format;
	}

	public int getCount()
	{
		return count;
	}

	public int getOffset()
	{
		return offset;
	}
}
