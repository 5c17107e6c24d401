/*
 * Turns a line's geometry about a pivot to a new angle and lays the bin grid along it. All the
 * work is done in the constructor on the objects passed in; the instance keeps no state.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.BrasaLin.Math.RotatedGrid;

/// \brief Turns a line's CMP geometry about a pivot to a new angle, and lays the bin grid along it: origin at the
/// line's origin, inlines along the line, inline bins of its CMP spacing
public class LinearRebinner
{
	/// \param angleDegrees : the new direction of the line, degrees from the x axis
	public LinearRebinner(Grid3D_Conversion grid, RotatedGrid line, double angleDegrees, double pivotX, double pivotY)
	{
		double angle = Math.toRadians(angleDegrees);
		// Turns the origin about the pivot by the new angle minus the current rotation, so going
		// from 30° to 90° turns it by 60°. The subtraction must use the old rotation, so it comes
		// before setRotation.
		double[] origin = AngleRebinner.rotate(line.getOriginX(), line.getOriginY(), angle - line.getRotation(), pivotX, pivotY);
		line.setRotation(angle);
		line.setOrigin(origin[0], origin[1]);
		grid.setOrigin(origin[0], origin[1]);
		grid.setInlineAngle(angle);
		// The inline bin is the line's spacing; the crossline bin keeps the grid's current size.
		grid.setBinSize(line.getSpacing(), grid.crosslineBinSize());
	}
}
