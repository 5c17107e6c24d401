/*
 * Holds one static int, 0 unless changed, that value() returns; nothing in this class sets it.
 */
package com.BrasaLin.Windows.Geometry;

/// \brief The switch the geometry checklist consults to steer its flow; it starts at 0, the value that lets the
/// checklist's normal path run
public class ControlFlag
{
	protected static int value = 0;

	public static int value()
	{
		return value;
	}
}
