// Stands in for JavaSeis I/O (org.javaseis), which no registry serves: a small working replacement of the members called.
package org.javaseis.properties;

import java.nio.ByteOrder;

/// \brief How a data set's samples are stored: their byte order; the replacement stores samples as 4-byte floats
public class DataDefinition
{
	public static final String FLOAT = "FLOAT";

	protected final ByteOrder byteOrder;

	public DataDefinition(ByteOrder byteOrder)
	{
		this.byteOrder = byteOrder;
	}

	public ByteOrder getByteOrder()
	{
		return byteOrder;
	}

	public String getByteOrderString()
	{
		return byteOrder.toString();
	}

	public String getDataTypeString()
	{
		return FLOAT;
	}

	/**
	 * This stub always returns FLOAT, unlike JavaSeis, whose data sets can also store samples in
	 * integer and compressed formats.
	 */
	public String getTraceFormatString()
	{
		return FLOAT;
	}
}
