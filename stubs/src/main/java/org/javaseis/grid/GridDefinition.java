// Stands in for JavaSeis I/O (org.javaseis), which no registry serves: a small working replacement of the members called.
package org.javaseis.grid;

import org.javaseis.properties.AxisDefinition;

/// \brief The grid of a data set: axis 0 the samples of a trace, 1 the traces of a frame, 2 the frames of a volume,
/// 3 the volumes of a hypercube, 4 the hypercubes
public class GridDefinition
{
	protected final AxisDefinition[] axes;

	public GridDefinition(AxisDefinition[] axes)
	{
		if (axes.length < 2)
			throw new IllegalArgumentException("A grid has at least a sample and a trace axis");
		this.axes = axes.clone();
	}

	public int getNumDimensions()
	{
		return axes.length;
	}

	public AxisDefinition getAxis(int index)
	{
		return axes[index];
	}

	/// \return the length of an axis, 1 for an axis beyond the grid's dimensions
	protected long lengthOf(int index)
	{
		return index < axes.length ? axes[index].getLength() : 1;
	}

	public long getNumSamplesPerTrace()
	{
		return lengthOf(0);
	}

	public long getNumTracesPerFrame()
	{
		return lengthOf(1);
	}

	public long getNumFramesPerVolume()
	{
		return lengthOf(2);
	}

	public long getNumVolumesPerHypercube()
	{
		return lengthOf(3);
	}

	/// \return the traces of the whole data set
	public long getNumTraces()
	{
		long traces = 1;
		for (int i = 1; i < axes.length; i++)
			traces *= axes[i].getLength();
		return traces;
	}

	public String getAxisLabelString(int index)
	{
		return axes[index].getLabel();
	}

	public String getAxisUnitsString(int index)
	{
		return axes[index].getUnits();
	}

	public String getAxisDomainString(int index)
	{
		return axes[index].getDomain();
	}

	public long getAxisLength(int index)
	{
		return axes[index].getLength();
	}

	public long getAxisLogicalOrigin(int index)
	{
		return axes[index].getLogicalOrigin();
	}

	public long getAxisLogicalDelta(int index)
	{
		return axes[index].getLogicalDelta();
	}

	public double getAxisPhysicalOrigin(int index)
	{
		return axes[index].getPhysicalOrigin();
	}

	public double getAxisPhysicalDelta(int index)
	{
		return axes[index].getPhysicalDelta();
	}
}
