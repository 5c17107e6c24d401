/*
 * Declares the contract for a line of CMP nodes. Implementations map node indices to world
 * coordinates and back, keep the range of node indices the data covers, and store their layout
 * under a key. Callers change the layout and then call refresh. resetExtent and includeSquare
 * shrink or grow the covered range.
 */
package com.BrasaLin.Math;

/// \brief A line of CMP nodes laid over the survey, numbered along the line; a trace's CMP index is the nearest node
public interface CmpGeometry
{
	/// \return a copy with the same layout
	CmpGeometry clone();

	/// \brief Store or read the layout in the parameter file at that path
	void save(String key);

	void load(String key);

	/// \brief Forget the range of node indices that the data covers
	void resetExtent();

	/// \brief Widen the node range to cover the square of that centre and half-diagonal
	void includeSquare(double cx, double cy, double halfDiag);

	/// \brief Recompute the layout after a change; resetExtents also forgets the node range
	void refresh(boolean resetExtents);

	/// \return the world coordinates of node ndx
	double nodeX(int ndx);

	double nodeY(int ndx);

	/// \return the index of the node nearest the point
	int nearestIndex(double x, double y);

	/// \return the distance between nodes
	double getSpacing();
}
