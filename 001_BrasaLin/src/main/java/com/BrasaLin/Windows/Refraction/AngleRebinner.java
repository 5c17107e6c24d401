/*
 * Moves a grid's origin and sets its inline angle so that the grid turns rigidly about a pivot
 * point; the constructor does this work on the grid passed in, and the static rotate helper turns
 * a single point.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Math.Grid3D_Conversion;

/// \brief Turns a bin grid about a pivot so that its inlines run at a new angle: the grid's frame turns about the pivot,
/// so the bin under the pivot stays under it
public class AngleRebinner
{
	/// \param angleDegrees : the new inline angle, degrees from the x axis
	public AngleRebinner(Grid3D_Conversion grid, double angleDegrees, double pivotX, double pivotY)
	{
		double angle = Math.toRadians(angleDegrees);
		// Only the difference from the grid's current angle is turned, so a grid at 30 degrees set
		// to 45 has its origin turned by 15 degrees about the pivot.
		double[] origin = rotate(grid.originX(), grid.originY(), angle - grid.inlineAngle(), pivotX, pivotY);
		grid.setOrigin(origin[0], origin[1]);
		// Set after the origin, because the turn above reads the old angle from the grid.
		grid.setInlineAngle(angle);
	}

	/// \return the point (x, y) turned by turn radians, anticlockwise, about (pivotX, pivotY)
	static double[] rotate(double x, double y, double turn, double pivotX, double pivotY)
	{
		double dx = x - pivotX, dy = y - pivotY;
		return new double[] { pivotX + dx * Math.cos(turn) - dy * Math.sin(turn), pivotY + dx * Math.sin(turn) + dy * Math.cos(turn) };
	}
}
