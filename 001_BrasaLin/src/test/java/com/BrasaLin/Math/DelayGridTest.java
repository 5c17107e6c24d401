/*
 * Checks that the delay grid takes sample-weighted means over a square of bins around each bin,
 * with the square's size set by configure. finish's count then decides which bins keep a value,
 * and configure is always followed by finish before valueAt is read.
 */
package com.BrasaLin.Math;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Math.Grid3D_Conversion;

/// The delay grid of the extra menu's correction: weighted means over the bins around each bin with samples
class DelayGridTest
{
	@Test
	void binsAverageTheirNeighbourhoodAndEmptyBinsGiveZero()
	{
		Grid3D_Conversion conversion = new Grid3D_Conversion();
		conversion.setBinSize(100.0, 100.0);
		DelayGrid grid = new DelayGrid(conversion);
		grid.setGridMode(0);
		// Both first samples fall in bin (0, 0); with the last argument as the weight, (10 × 1 +
		// 40 × 2) / 3 = 30.
		grid.addSample(50.0, 50.0, 10.0f, 1.0f);
		grid.addSample(60.0, 40.0, 40.0f, 2.0f);
		grid.addSample(150.0, 50.0, 100.0f, 1.0f);
		grid.addSample(950.0, 950.0, 7.0f, 1.0f);

		grid.configure(0, false);
		grid.finish(1);
		assertEquals(30.0, grid.valueAt(10.0, 10.0), 1e-9);
		assertEquals(100.0, grid.valueAt(199.0, 99.0), 1e-9);

		grid.configure(1, false);
		grid.finish(1);
		// With the neighbourhood widened to 1, bin (0, 0) also takes the 100 from bin (1, 0): (10
		// + 80 + 100) / 4 = 47.5.
		assertEquals(47.5, grid.valueAt(10.0, 10.0), 1e-9);
		assertEquals(7.0, grid.valueAt(950.0, 950.0), 1e-9);
		assertEquals(0.0, grid.valueAt(450.0, 450.0));

		// finish(2) clears the bin near (950, 950), whose neighbourhood holds a single sample.
		grid.finish(2);
		assertEquals(0.0, grid.valueAt(950.0, 950.0));
	}
}
