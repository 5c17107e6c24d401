// Stands in for the Echos host API, which is not available here.
package com.BrasaLin.Echos;

/// \brief The description of one attribute of a host seismic data set: name, type, value range, units and format
public class XtParadigmSeisDataAttributeInfo
{
	protected String name = "";
	protected String type = "";
	protected int startValue;
	protected int endValue;
	protected String units = "";
	protected String format = "";
	protected int width;
	protected int precision;
	protected int order;

	public String getName()
	{
		return name;
	}

	public String getType()
	{
		return type;
	}

	public int getStartValue()
	{
		return startValue;
	}

	public int getEndValue()
	{
		return endValue;
	}

	public String getUnits()
	{
		return units;
	}

	public String getFormat()
	{
		return format;
	}

	public int getWidth()
	{
		return width;
	}

	public int getPrecision()
	{
		return precision;
	}

	public int getOrder()
	{
		return order;
	}
}
