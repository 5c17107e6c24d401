/*
 * Builds a small TomographyModel by hand and checks its lookup of one column at a map point and
 * its vertical section. setRange fills columnSurface and lastResult for a point, interpolating
 * between node columns or taking the nearest one, and with or without a value past the last node.
 * createGrid sizes a section from the surfaces and levels, and fillGrid samples it along a line.
 */
package com.BrasaLin.Refraction.Tomography;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/// A model of 3 by 2 nodes 100 m apart from (0, 0), 4 levels 10 m apart: the surface at 0 m on the first column of
/// nodes and 20 m on the others; velocity 1000 + 100 * level + 10 * node column
class TomographyModelTest
{
	static TomographyModel model()
	{
		// Arguments: origin x and y, 100 m node spacing, 3 by 2 nodes, 10 m between levels, 4
		// levels.
		TomographyModel model = new TomographyModel(0.0, 0.0, 100.0, 3, 2, 10.0, 4);
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 2; j++)
			{
				model.surface[i][j] = i == 0 ? 0.0F : 20.0F;
				for (int k = 0; k < 4; k++)
					model.velocity[i][j][k] = 1000.0F + 100.0F * k + 10.0F * i;
			}
		return model;
	}

	@Test
	void aColumnIsTakenBetweenNodesOrAtTheEdge()
	{
		TomographyModel model = model();
		model.setRange(50.0, 0.0, true, true);
		assertEquals(10.0, model.columnSurface, 1e-9);
		// The expected values fit the mean of the four levels, 1150, plus 10 per node column; 50 m
		// is column 0.5, so 1155.
		assertEquals(1155.0, model.lastResult, 1e-3);
		model.setRange(60.0, 0.0, false, true);
		// With the third flag false, 60 m takes the nearest column, 1, giving 1160 rather than
		// 1156.
		assertEquals(1160.0, model.lastResult, 1e-3);
		model.setRange(500.0, 0.0, true, true);
		// 500 m lies past the last column, which is at 200 m; with the fourth flag true the edge
		// column gives 1170, and with it false the result is NaN.
		assertEquals(1170.0, model.lastResult, 1e-3);
		model.setRange(500.0, 0.0, true, false);
		assertTrue(Double.isNaN(model.lastResult));
	}

	@Test
	void aSectionHoldsTheVelocityBelowTheSurface()
	{
		TomographyModel model = model();
		TomographyGrid grid = model.createGrid();
		assertEquals(20.0, grid.top, 1e-9);
		// Rows run 10 m apart from the highest surface, 20 m, down to the lowest level, 0 - 30 m:
		// 20, 10, 0, -10, -20, -30.
		assertEquals(6, grid.rows);
		model.fillGrid(grid, 0.0, 0.0, 200.0, 0.0);
		assertEquals(200.0, grid.length, 1e-9);
		// first column: surface at 0 m, so empty above it and 1000 m/s at 0 m; last column: 1020 at 20 m, 1320 at -10 m
		assertTrue(Float.isNaN(grid.getValue(0, 0)));
		assertEquals(1000.0F, grid.getValue(0, 2), 1e-3);
		assertEquals(1020.0F, grid.getValue(grid.columns - 1, 0), 1e-3);
		assertEquals(1320.0F, grid.getValue(grid.columns - 1, 3), 1e-3);
		assertTrue(Float.isNaN(grid.getValue(grid.columns - 1, 5)));
		grid.setMinValue(2000.0F);
		// After these two calls min reads 1500 and max 2500, so max lies the second argument above
		// min.
		grid.setMaxValue(1500.0F, 1000.0F);
		assertEquals(1500.0F, grid.getMinValue());
		assertEquals(2500.0F, grid.getMaxValue());
	}
}
