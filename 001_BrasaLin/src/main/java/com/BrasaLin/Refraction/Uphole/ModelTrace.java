/*
 * Holds one uphole-model location's map position, its weighted value and the depth of its layer's
 * base, all set directly by callers.
 */
package com.BrasaLin.Refraction.Uphole;

/// \brief One location of the uphole model: its map position, the value weighted from the shot and receiver tables
/// there (e.g. an uphole time), and the depth of the base of its layer
public class ModelTrace
{
	public double x;
	public double y;
	public double value = 0.0;
	public double depth = 0.0;

	public ModelTrace(double x, double y)
	{
		this.x = x;
		this.y = y;
	}
}
