/*
 * Holds, per line and node, a position, a surface elevation and a slowness column on shared depth
 * levels, and derives each node's vertical travel time down that column. setNodes loads the model
 * and builds the times. selectNearestNode finds the closest node and copies its columns into the
 * public selected fields, which computeTravelTime then reads to interpolate a time at an
 * elevation. These public fields are shared state, so each selection replaces the last. The node
 * arrays must all have the same shape by line and node, because one index pair reads all of them.
 */
package com.BrasaLin.Refraction.Tomography.VNS;

/// \brief The travel-time model of a VNS tomography: lines of nodes, each with its position, surface elevation and a
/// column of slowness (ms/m) at depth levels below the surface, and the vertical travel time (ms) from the surface down
/// to each level. A location takes the column of the node nearest it.
public class TravelTimeCalculator
{
	/// Depth levels below the surface, from 0 down
	protected float[] depths = new float[0];
	/// Per line and node: position, surface elevation, slowness and travel time at each depth level
	protected double[][] nodeX = new double[0][];
	protected double[][] nodeY = new double[0][];
	protected float[][] elevation = new float[0][];
	protected float[][][] slowness = new float[0][][];
	protected float[][][] times = new float[0][][];

	/// Position of the node that selectNode or selectNearestNode last took
	public double selectedX = 0.0;
	public double selectedY = 0.0;
	/// Of that node (selectNearestNode): the elevation of each depth level, its slowness and its travel time
	public float[] selectedElevations = new float[0];
	public float[] selectedSlowness = new float[0];
	public float[] selectedTimes = new float[0];

	/// \return the slowness, by line, node and depth level
	public float[][][] getSlowness()
	{
		return slowness;
	}

	/// \return the vertical travel times, by line, node and depth level
	public float[][][] getTimes()
	{
		return times;
	}

	/// \return the surface elevations, by line and node
	public float[][] getSurfaceElevations()
	{
		return elevation;
	}

	/// \return the depth levels
	public float[] getDepths()
	{
		return depths;
	}

	/// \return the number of lines
	public int lineCount()
	{
		return slowness.length;
	}

	/// \return the number of nodes of a line
	public int nodeCount()
	{
		return slowness.length == 0 ? 0 : slowness[0].length;
	}

	/// \brief Take a node of a line: its position into selectedX, selectedY
	public void selectNode(int line, int node)
	{
		selectedX = nodeX[line][node];
		selectedY = nodeY[line][node];
	}

	/// \brief Take the node nearest (x, y): its position into selectedX, selectedY and, as asked, the elevations of its depth levels
	/// (selectedElevations), its slowness (selectedSlowness) and its travel times (selectedTimes)
	/// \throws Exception when the model has no nodes
	public void selectNearestNode(double x, double y, boolean elevations, boolean slownessColumn, boolean timeColumn, boolean position) throws Exception
	{
		int nearestLine = -1, nearestNode = -1;
		double nearest = Double.MAX_VALUE;
		// Scans every node of every line; of equally near nodes, the first found is kept.
		for (int z = 0; z < nodeX.length; z++)
			for (int n = 0; n < nodeX[z].length; n++)
			{
				double distance = Math.hypot(nodeX[z][n] - x, nodeY[z][n] - y);
				if (distance < nearest)
				{
					nearest = distance;
					nearestLine = z;
					nearestNode = n;
				}
			}
		if (nearestLine < 0)
			throw new Exception("The travel-time model has no nodes");
		// Without position, selectedX and selectedY keep the previous node's position; columns not
		// asked for also keep their previous contents.
		if (position)
			selectNode(nearestLine, nearestNode);
		if (elevations)
		{
			selectedElevations = new float[depths.length];
			for (int d = 0; d < depths.length; d++)
				selectedElevations[d] = elevation[nearestLine][nearestNode] - depths[d];
		}
		if (slownessColumn)
			selectedSlowness = slowness[nearestLine][nearestNode].clone();
		if (timeColumn)
			selectedTimes = times[nearestLine][nearestNode].clone();
	}

	/// \brief Take new nodes (used by the tomography panel's VNS model): per line and node its position, surface
	/// elevation and slowness (ms/m) at each depth level; the vertical times are summed down each column (trapezoids)
	public void setNodes(double[][] nodeX, double[][] nodeY, float[][] elevation, float[] depths, float[][][] slowness)
	{
		// The arrays are stored as given, not copied, so later changes to them change the model;
		// times, however, are rebuilt only here.
		this.nodeX = nodeX;
		this.nodeY = nodeY;
		this.elevation = elevation;
		this.depths = depths;
		this.slowness = slowness;
		times = new float[slowness.length][][];
		for (int z = 0; z < slowness.length; z++)
		{
			times[z] = new float[slowness[z].length][depths.length];
			for (int n = 0; n < slowness[z].length; n++)
				for (int d = 1; d < depths.length; d++)
					times[z][n][d] = times[z][n][d - 1] + 0.5F * (slowness[z][n][d - 1] + slowness[z][n][d]) * (depths[d] - depths[d - 1]);
		}
	}

	// Members that the wave-equation inverter calls

	/// The vertical travel time (ms) that computeTravelTime last found
	public double travelTime = 0.0;

	/// \return at each depth level, the largest vertical travel time of the nodes (the last is the model's largest)
	public float[] getTravelTimes()
	{
		float[] largest = new float[depths.length];
		java.util.Arrays.fill(largest, 0.0F);
		for (float[][] line : times)
			for (float[] column : line)
				for (int d = 0; d < column.length && d < largest.length; d++)
					largest[d] = Math.max(largest[d], column[d]);
		return largest;
	}

	/// \brief Find into travelTime the vertical travel time from the surface of the node nearest (x, y) down to the
	/// elevation z: linear between depth levels, 0 above the surface
	/// \param below past the last depth level, go on with the last level's slowness; else stop at its time
	/// \param position take the node's position into selectedX, selectedY
	/// \throws Exception when the model has no nodes
	public void computeTravelTime(double x, double y, double z, boolean below, boolean position) throws Exception
	{
		selectNearestNode(x, y, true, true, true, position);
		// Gives the depth below the node's surface, since selectedElevations[0] is that surface
		// less depths[0]; an empty depth list gives 0 and so a zero time.
		double depth = selectedElevations.length == 0 ? 0.0 : selectedElevations[0] - z;
		int last = depths.length - 1;
		if (depth <= 0 || last < 0)
		{
			travelTime = 0.0;
			return;
		}
		if (depth >= depths[last])
		{
			// Example: depths 0, 10 and 20 m with times 0, 4.5 and 8.5 ms and a last slowness of
			// 0.4 ms/m. A z 30 m below the surface gives 8.5 + 0.4 × 10 = 12.5 ms with below, and
			// 8.5 ms without it.
			travelTime = selectedTimes[last] + (below ? selectedSlowness[last] * (depth - depths[last]) : 0.0);
			return;
		}
		int d = 0;
		// Finds the interval that holds the depth; a depth equal to a level stops one interval
		// early and gets weight 1. In the example, 15 m gives d = 1, w = 0.5 and 6.5 ms.
		while (d < last && depths[d + 1] < depth)
			d++;
		double w = (depth - depths[d]) / (depths[d + 1] - depths[d]);
		travelTime = (1 - w) * selectedTimes[d] + w * selectedTimes[d + 1];
	}
}
