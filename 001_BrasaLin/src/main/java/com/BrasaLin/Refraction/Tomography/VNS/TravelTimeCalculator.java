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

	/// Position of the node that a(z, node) or a(x, y, ...) last took
	public double ag = 0.0;
	public double ah = 0.0;
	/// Of that node (a(x, y, ...)): the elevation of each depth level, its slowness and its travel time
	public float[] aF = new float[0];
	public float[] aG = new float[0];
	public float[] aJ = new float[0];

	/// \return the slowness, by line, node and depth level
	public float[][][] a_9()
	{
		return slowness;
	}

	/// \return the vertical travel times, by line, node and depth level
	public float[][][] e_4()
	{
		return times;
	}

	/// \return the surface elevations, by line and node
	public float[][] b_7()
	{
		return elevation;
	}

	/// \return the depth levels
	public float[] a_11()
	{
		return depths;
	}

	/// \return the number of lines
	public int a_5()
	{
		return slowness.length;
	}

	/// \return the number of nodes of a line
	public int b_4()
	{
		return slowness.length == 0 ? 0 : slowness[0].length;
	}

	/// \brief Take node tra of line z: its position into ag, ah
	public void a(int z, int tra)
	{
		ag = nodeX[z][tra];
		ah = nodeY[z][tra];
	}

	/// \brief Take the node nearest (x, y): its position into ag, ah and, as asked, the elevations of its depth levels
	/// (aF), its slowness (aG) and its travel times (aJ)
	/// \throws Exception when the model has no nodes
	public void a(double x, double y, boolean elevations, boolean slownessColumn, boolean timeColumn, boolean position) throws Exception
	{
		int nearestLine = -1, nearestNode = -1;
		double nearest = Double.MAX_VALUE;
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
		if (position)
			a(nearestLine, nearestNode);
		if (elevations)
		{
			aF = new float[depths.length];
			for (int d = 0; d < depths.length; d++)
				aF[d] = elevation[nearestLine][nearestNode] - depths[d];
		}
		if (slownessColumn)
			aG = slowness[nearestLine][nearestNode].clone();
		if (timeColumn)
			aJ = times[nearestLine][nearestNode].clone();
	}
}
