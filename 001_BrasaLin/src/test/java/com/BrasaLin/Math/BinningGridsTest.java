/*
 * Tests pin down three binning structures with hand-worked coordinates. The first is a rotated
 * line of evenly spaced nodes, numbered from its origin. The second is a survey grid addressed by
 * inline and crossline numbers, which averages weighted samples per bin and fills gaps from
 * neighbours. The third is a sample grid that looks up the nearest stored sample. Each test builds
 * its own object through line() or grid(), so no state passes between tests.
 */
package com.BrasaLin.Math;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.PolygonUsage;

/// The binning grids: the CMP line of a 2D project, the survey grid that the delay-time gridder fills, and the grid
/// of samples that finds the nearest one
class BinningGridsTest
{
	/// A line from (1000, 2000) at 30 degrees with nodes 50 m apart
	static RotatedGrid line()
	{
		RotatedGrid line = new RotatedGrid();
		line.setOrigin(1000.0, 2000.0);
		line.setRotation(Math.toRadians(30.0));
		line.setSpacing(50.0);
		return line;
	}

	@Test
	void cmpLineNumbersPointsByTheNearestNode()
	{
		// Assigning the RotatedGrid to a CmpGeometry variable requires it to be one; the node
		// calls go through that type.
		CmpGeometry line = line();
		double c = Math.cos(Math.toRadians(30.0)), s = Math.sin(Math.toRadians(30.0));
		// Node 3 lies 3 × 50 = 150 m along the 30 degree direction from the origin.
		assertEquals(1000.0 + 150.0 * c, line.nodeX(3), 1e-9);
		assertEquals(2000.0 + 150.0 * s, line.nodeY(3), 1e-9);
		// 160 m along the line and 40 m off it: nearest node 3, whatever the side
		assertEquals(3, line.nearestIndex(1000.0 + 160.0 * c - 40.0 * s, 2000.0 + 160.0 * s + 40.0 * c));
		assertEquals(3, line.nearestIndex(1000.0 + 160.0 * c + 40.0 * s, 2000.0 + 160.0 * s - 40.0 * c));
		// 90 m behind the origin is -1.8 spacings, so the nearest node is -2; indices run negative
		// before the origin.
		assertEquals(-2, line.nearestIndex(1000.0 - 90.0 * c, 2000.0 - 90.0 * s));
		// The expected 40 is the distance across the line, not to node 3, which would be sqrt(10^2
		// + 40^2) ≈ 41.2 m.
		assertEquals(40.0, line().distanceToGrid(1000.0 + 160.0 * c - 40.0 * s, 2000.0 + 160.0 * s + 40.0 * c), 1e-9);
	}

	@Test
	void cmpLineCloneKeepsTheLayoutAndSpacingHasAFloor()
	{
		CmpGeometry copy = line().clone();
		assertEquals(line().nodeX(7), copy.nodeX(7), 1e-9);
		assertEquals(line().nodeY(7), copy.nodeY(7), 1e-9);
		RotatedGrid fine = line();
		// A requested spacing of 2 m comes back as 10 m, so the spacing has a floor of 10.
		fine.setSpacing(2.0);
		assertEquals(10.0, fine.getSpacing());
	}

	@Test
	void cmpLineExtentCoversTheSquaresIncluded()
	{
		RotatedGrid line = new RotatedGrid();
		line.setSpacing(100.0);
		// With 100 m spacing the extent grows from the squares at x = 500 (size 120) and x = -300
		// (size 10) to cover indices -3 through 6.
		line.includeSquare(500.0, 0.0, 120.0);
		line.includeSquare(-300.0, 0.0, 10.0);
		assertEquals(-3, line.minIndex);
		assertEquals(6, line.maxIndex);
		// refresh(true) sets minIndex back to Integer.MAX_VALUE, so the extent starts empty again.
		line.refresh(true);
		assertEquals(Integer.MAX_VALUE, line.minIndex);
	}

	/// A 3 x 2 grid of 10 m bins from inline 5, crossline 7
	static SurveyGrid grid()
	{
		Grid3D_Conversion bins = new Grid3D_Conversion();
		bins.setBinSize(10.0, 10.0);
		// Bin numbers run inline 5 to 7 and crossline 7 to 8; values() is indexed [inline -
		// 5][crossline - 7].
		return new SurveyGrid(bins, 5, 7, 3, 2);
	}

	@Test
	void surveyGridAveragesItsBinsAndFillsTheEmptyOnesFromNeighbours()
	{
		SurveyGrid grid = grid();
		// The last argument acts as a weight: bin (5, 7) gets (10 × 1 + 20 × 3) / 4 = 17.5 and a
		// secondary value of (1 × 1 + 3 × 3) / 4 = 2.5.
		grid.addSample(5, 7, 10.0f, 1.0f, 1.0f);
		grid.addSample(5, 7, 20.0f, 3.0f, 3.0f);
		grid.addSample(7, 7, 40.0f, 5.0f, 1.0f);
		grid.addSample(9, 7, 99.0f, 9.0f, 1.0f); // outside: left out
		// The filled values checked below are the plain mean of 17.5 and 40, not weighted by the 4
		// and 1 of sample weight behind them.
		grid.interpolate(2.0, true);
		float[][] v = grid.values();
		assertEquals(17.5f, v[0][0], 1e-5);
		assertEquals(2.5f, grid.secondaryValues[0][0], 1e-5);
		assertEquals(40.0f, v[2][0], 1e-5);
		// halfway between the two: their mean
		assertEquals(28.75f, v[1][0], 1e-5);
		// (6, 8) is 1.414 bins from both
		assertEquals(28.75f, v[1][1], 1e-5);
	}

	@Test
	void surveyGridClipsOnlyTheBinsThatHoldValues()
	{
		SurveyGrid grid = grid();
		grid.addSample(5, 7, 10.0f, 0.0f, 1.0f);
		grid.addSample(6, 7, 50.0f, 0.0f, 1.0f);
		grid.interpolate(0.5, false);
		// Clipping moves 10 up to 20 and 50 down to 40 but leaves the empty bin (7, 8) at 0, so
		// only bins holding values are clipped.
		grid.clip(20.0f, 40.0f, PolygonUsage.NotUsed, null);
		assertEquals(20.0f, grid.values()[0][0]);
		assertEquals(40.0f, grid.values()[1][0]);
		assertEquals(0.0f, grid.values()[2][1]);
		// a polygon around the first bin's centre only, taken from outside: the first bin is left as it is
		grid.values()[0][0] = 5.0f;
		// Bin (5, 7) has its centre at (55, 75), inside the 50 to 60 by 70 to 80 rectangle; with
		// PolygonUsage.Outside that bin is not clipped, so the 5 stays.
		grid.clip(20.0f, 40.0f, PolygonUsage.Outside, new java.awt.geom.Rectangle2D.Double(50.0, 70.0, 10.0, 10.0));
		assertEquals(5.0f, grid.values()[0][0]);
	}

	@Test
	void surveyGridPlacesWorldLocationsInItsBins()
	{
		SurveyGrid grid = grid();
		// x 72 and y 88 fall in inline 7 and crossline 8, stored as offsets 2 and 1 from the
		// grid's first bin.
		grid.setWorldLocation(72.0, 88.0);
		assertEquals(2, grid.inlineBin);
		assertEquals(1, grid.crosslineBin);
		// Bin centres sit half a bin in: inline 7 spans 70 to 80, so xAt gives 75, and crossline 8
		// gives 85.
		assertEquals(75.0, grid.xAt(2, 1), 1e-9);
		assertEquals(85.0, grid.yAt(2, 1), 1e-9);
	}

	@Test
	void sampleGridFindsTheNearestSample()
	{
		SampleGrid samples = new SampleGrid();
		float[] a = { 1.0f }, b = { 2.0f }, c = { 3.0f };
		samples.addSample(a, 100.0, 100.0);
		samples.addSample(b, 1400.0, 100.0);
		samples.addSample(c, 100.0, 2600.0);
		// nearestSample returns the very array passed in, hence assertSame; (1200, 400) is about
		// 361 m from b and 1140 m from a.
		assertSame(a, samples.nearestSample(300.0, 100.0));
		assertSame(b, samples.nearestSample(1200.0, 400.0));
		assertSame(c, samples.nearestSample(0.0, 2000.0));
		// cells has one entry per sample here, so no two of these points share a cell.
		assertEquals(3, samples.cells.size());
	}
}
