/*
 * Offers one shared RangeValidator with no state of its own; its checkRange rejects a null or
 * empty array and any value outside the bounds.
 */
package com.BrasaLin.Tools;

// Checks that values lie within a range before a window plots or analyses them.

/// \brief The check the LWRS refraction panel makes of its trace values: each must be a number from min to max
public class RangeValidator
{
	protected static final RangeValidator INSTANCE = new RangeValidator();

	public static RangeValidator instance()
	{
		return INSTANCE;
	}

	/// \return true when there are values and each is a number from min to max (inclusive)
	public boolean checkRange(double[] values, double min, double max)
	{
		if (values == null || values.length == 0)
			return false;
		for (double value : values)
			if (!(value >= min && value <= max))
				return false;
		return true;
	}
}
