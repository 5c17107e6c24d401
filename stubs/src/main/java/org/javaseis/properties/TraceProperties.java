// Stands in for JavaSeis I/O (org.javaseis), which no registry serves: a small working replacement of the members called.
package org.javaseis.properties;

/// \brief The properties of a data set's trace headers, laid out one after the other in the given order
public class TraceProperties
{
	protected final PropertyDescription[] properties;
	protected final int recordLength;

	public TraceProperties(PropertyDescription[] properties)
	{
		this.properties = properties.clone();
		int offset = 0;
		for (PropertyDescription property : this.properties)
		{
			property.offset = offset;
			offset += property.getByteCount();
		}
		recordLength = offset;
	}

	public PropertyDescription[] getTraceProperties()
	{
		return properties.clone();
	}

	/// \return the bytes of one trace header
	public int getRecordLength()
	{
		return recordLength;
	}

	/// \return the property of a label, or null
	public PropertyDescription getTraceProperty(String label)
	{
		for (PropertyDescription property : properties)
			if (property.getLabel().equals(label))
				return property;
		return null;
	}
}
