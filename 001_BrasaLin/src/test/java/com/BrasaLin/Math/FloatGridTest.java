/*
 * Checks the placement and colouring of a value grid. The outer array index is the x column and
 * the inner one the y row, with each cell centred on origin plus index times spacing.
 */
package com.BrasaLin.Math;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;

import org.junit.jupiter.api.Test;

/// The LWRS panel's HVA display: one column a trace, rows from the start value by the step
class FloatGridTest
{
	@Test
	void cellsArePlacedByOriginAndSpacingAndColouredByValue()
	{
		float[][] hva = { { 0f, 1f, 2f }, { 3f, Float.NaN, 4f } };
		FloatGrid grid = new FloatGrid(hva);
		grid.setOrigin(0.0, 1000.0);
		grid.setSpacing(1.0, 250.0);
		// Two columns 1 wide centred at 0 and 1 span -0.5 to 1.5; three rows 250 apart centred at
		// 1000, 1250 and 1500 span 875 to 1625.
		assertArrayEquals(new double[] { -0.5, 1.5, 875.0, 1625.0 }, grid.extent(), 1e-9);
		// The NaN cell is left out of the range.
		assertArrayEquals(new float[] { 0f, 4f }, grid.valueRange());
		assertEquals(Color.blue, FloatGrid.colorOf(0f, 0f, 4f));
		assertEquals(Color.white, FloatGrid.colorOf(2f, 0f, 4f));
		// Values above the range clamp to the top colour, and the midpoint 2 maps to white.
		assertEquals(Color.red, FloatGrid.colorOf(9f, 0f, 4f));
		// An empty grid has no extent and gives null.
		assertNull(new FloatGrid(new float[0][0]).extent());
	}
}
