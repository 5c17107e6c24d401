// Stands in for JavaSeis I/O (org.javaseis), which no registry serves: a small working replacement of the members called.
package org.javaseis.io;

import org.javaseis.grid.GridDefinition;
import org.javaseis.properties.AxisDefinition;
import org.javaseis.properties.DataDefinition;
import org.javaseis.properties.PropertyDescription;
import org.javaseis.properties.TraceProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Properties;

/// \brief A data set: a directory holding its description (PROPERTIES_FILE, java.util.Properties text), its trace
/// headers (HEADERS_FILE, one record per trace) and its samples (TRACE_FILE, 4-byte floats), traces in grid order with
/// axis 1 running fastest, all in the data set's byte order
public class Seisio
{
	/**
	 * Here a data set's description is java.util.Properties text in FileProperties.txt, unlike
	 * JavaSeis, which writes it as XML in FileProperties.xml, so this stub and JavaSeis cannot
	 * open each other's data sets.
	 */
	public static final String PROPERTIES_FILE = "FileProperties.txt";
	public static final String HEADERS_FILE = "TraceHeaders";
	public static final String TRACE_FILE = "TraceFile";

	protected final String path;
	protected GridDefinition grid;
	protected DataDefinition data;
	protected TraceProperties traceProperties;
	protected RandomAccessFile headerFile;
	protected RandomAccessFile traceFile;

	/// \return true when path is a directory holding a data set's description
	public static boolean isJavaSeis(String path)
	{
		return path != null && new File(path, PROPERTIES_FILE).isFile();
	}

	/// \brief A data set to open
	public Seisio(String path)
	{
		this.path = path;
	}

	/// \brief A data set to create
	public Seisio(String path, GridDefinition grid, DataDefinition data, TraceProperties traceProperties)
	{
		this.path = path;
		this.grid = grid;
		this.data = data;
		this.traceProperties = traceProperties;
	}

	/// \brief Write the description and files of zero headers and samples, for every trace of the grid
	public void create() throws IOException
	{
		new File(path).mkdirs();
		Properties p = new Properties();
		p.setProperty("dimensions", Integer.toString(grid.getNumDimensions()));
		for (int i = 0; i < grid.getNumDimensions(); i++)
		{
			AxisDefinition axis = grid.getAxis(i);
			String key = "axis." + i + ".";
			p.setProperty(key + "label", axis.getLabel());
			p.setProperty(key + "units", axis.getUnits());
			p.setProperty(key + "domain", axis.getDomain());
			p.setProperty(key + "length", Long.toString(axis.getLength()));
			p.setProperty(key + "logicalOrigin", Long.toString(axis.getLogicalOrigin()));
			p.setProperty(key + "logicalDelta", Long.toString(axis.getLogicalDelta()));
			p.setProperty(key + "physicalOrigin", Double.toString(axis.getPhysicalOrigin()));
			p.setProperty(key + "physicalDelta", Double.toString(axis.getPhysicalDelta()));
		}
		p.setProperty("byteOrder", data.getByteOrderString());
		PropertyDescription[] properties = traceProperties.getTraceProperties();
		p.setProperty("properties", Integer.toString(properties.length));
		for (int k = 0; k < properties.length; k++)
		{
			String key = "property." + k + ".";
			p.setProperty(key + "label", properties[k].getLabel());
			p.setProperty(key + "description", properties[k].getDescription());
			p.setProperty(key + "format", properties[k].getFormatString());
			p.setProperty(key + "count", Integer.toString(properties[k].getCount()));
		}
		try (OutputStream out = new FileOutputStream(new File(path, PROPERTIES_FILE)))
		{
			p.store(out, null);
		}
		long traces = grid.getNumTraces();
		try (RandomAccessFile headers = new RandomAccessFile(new File(path, HEADERS_FILE), "rw");
		     RandomAccessFile samples = new RandomAccessFile(new File(path, TRACE_FILE), "rw"))
		{
			headers.setLength(traces * traceProperties.getRecordLength());
			samples.setLength(traces * grid.getNumSamplesPerTrace() * 4);
		}
	}

	/// \brief Read the description and open the files
	/// \param mode : "rw" to write traces, any other to read
	public void open(String mode) throws IOException
	{
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(new File(path, PROPERTIES_FILE)))
		{
			p.load(in);
		}
		int dimensions = Integer.parseInt(p.getProperty("dimensions"));
		AxisDefinition[] axes = new AxisDefinition[dimensions];
		for (int i = 0; i < dimensions; i++)
		{
			String key = "axis." + i + ".";
			axes[i] = new AxisDefinition(p.getProperty(key + "label"), p.getProperty(key + "units"),
					p.getProperty(key + "domain"), Long.parseLong(p.getProperty(key + "length")),
					Long.parseLong(p.getProperty(key + "logicalOrigin")), Long.parseLong(p.getProperty(key + "logicalDelta")),
					Double.parseDouble(p.getProperty(key + "physicalOrigin")),
					Double.parseDouble(p.getProperty(key + "physicalDelta")));
		}
		grid = new GridDefinition(axes);
		data = new DataDefinition(ByteOrder.BIG_ENDIAN.toString().equals(p.getProperty("byteOrder")) ? ByteOrder.BIG_ENDIAN
				: ByteOrder.LITTLE_ENDIAN);
		PropertyDescription[] properties = new PropertyDescription[Integer.parseInt(p.getProperty("properties"))];
		for (int k = 0; k < properties.length; k++)
		{
			String key = "property." + k + ".";
			properties[k] = new PropertyDescription(p.getProperty(key + "label"), p.getProperty(key + "description"),
					p.getProperty(key + "format"), Integer.parseInt(p.getProperty(key + "count")));
		}
		traceProperties = new TraceProperties(properties);
		String access = "rw".equals(mode) ? "rw" : "r";
		headerFile = new RandomAccessFile(new File(path, HEADERS_FILE), access);
		traceFile = new RandomAccessFile(new File(path, TRACE_FILE), access);
	}

	public GridDefinition getGridDefinition()
	{
		return grid;
	}

	public DataDefinition getDataDefinition()
	{
		return data;
	}

	public TraceProperties getTraceProperties()
	{
		return traceProperties;
	}

	/// \brief Write one trace's samples and header record; the data set is open with "rw"
	/// \param traceIndex : the trace's position in grid order, from 0
	public void writeTrace(long traceIndex, float[] samples, byte[] header) throws IOException
	{
		int sampleCount = (int) grid.getNumSamplesPerTrace();
		ByteBuffer buffer = ByteBuffer.allocate(sampleCount * 4).order(data.getByteOrder());
		for (int i = 0; i < sampleCount && i < samples.length; i++)
			buffer.putFloat(4 * i, samples[i]);
		traceFile.seek(traceIndex * sampleCount * 4);
		traceFile.write(buffer.array());
		int record = traceProperties.getRecordLength();
		headerFile.seek(traceIndex * record);
		headerFile.write(header, 0, Math.min(record, header.length));
	}

	public void close() throws IOException
	{
		if (headerFile != null)
			headerFile.close();
		if (traceFile != null)
			traceFile.close();
		headerFile = null;
		traceFile = null;
	}
}
