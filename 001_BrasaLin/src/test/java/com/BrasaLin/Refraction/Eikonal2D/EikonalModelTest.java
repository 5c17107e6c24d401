/*
 * Tests travel times from a fast-sweeping solution over a velocity grid, read from a text file in
 * a temporary folder. The file starts with the node counts and spacing, then holds one row of
 * velocities per depth level. load() must succeed before prepareShot solves the times for one
 * shot. timeShift then answers in milliseconds, for that shot's key and line only, or gives
 * NO_TIME. Cases use constant and two-layer velocities whose times follow from distance over
 * velocity or from the delay-time formula.
 */
package com.BrasaLin.Refraction.Eikonal2D;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// Fast-sweeping times through velocity grids whose times are known
class EikonalModelTest
{
    /**
     * JUnit gives each test a fresh empty directory, so a grid written in one test never reaches
     * another.
     */
    @TempDir
    Path folder;

    /// \brief Write a grid of nx by nz nodes, spacing d, velocity top down to depth layerDepth (m), bottom below
    static void writeGrid(Path folder, int nx, int nz, double d, double top, double layerDepth, double bottom) throws Exception
    {
        // The header holds nx, nz and then d twice.
        StringBuilder text = new StringBuilder(nx + " " + nz + " " + d + " " + d + "\n");
        for (int k = 0; k < nz; k++)
        {
            for (int i = 0; i < nx; i++)
                text.append(k * d < layerDepth ? top : bottom).append(' ');
            text.append('\n');
        }
        Files.writeString(folder.resolve(EikonalModel.GRID_FILE), text.toString());
    }

    @Test
    void constantVelocityGivesDistanceOverVelocity() throws Exception
    {
        // 201 × 41 nodes of 5 m cover 1000 m by 200 m at 2000 m/s.
        writeGrid(folder, 201, 41, 5.0, 2000.0, 1e9, 2000.0);
        EikonalModel model = new EikonalModel(folder.toString());
        assertTrue(model.load());
        // shot at station 40 of a 10 m interval: 400 m along the line
        model.prepareShot(-9999, 3.0, 40.0, 10.0, 0.0, 0.0);
        // receivers 250 m ahead (station 90) and 330 m behind (station 7); 12 m lies between two nodes
        assertEquals(125.0, model.timeShift(-9999, 250.0, 90.0, 3.0), 1e-3);
        assertEquals(165.0, model.timeShift(-9999, -330.0, 7.0, 3.0), 1e-3);
        assertEquals(6.0, model.timeShift(-9999, 12.0, 41.0, 3.0), 1e-3);
        // at depth, off the grid lines, the first-order scheme is within a few percent
        double time = model.times[20 * 201 + 120];
        assertEquals(Math.hypot(600.0 - 400.0, 100.0) / 2000.0, time, 0.03 * time);
    }

    @Test
    void twoLayerHeadWaveFollowsTheDelayTimeFormula() throws Exception
    {
        // 20 m of 500 m/s over 2000 m/s: beyond the crossover, t = x / 2000 + 2 * 20 sqrt(1/500^2 - 1/2000^2)
        writeGrid(folder, 161, 21, 2.5, 500.0, 20.0, 2000.0);
        // 161 × 21 nodes of 2.5 m cover 400 m by 50 m: rows 0 to 7 at 500 m/s, and from 20 m down
        // at 2000 m/s.
        EikonalModel model = new EikonalModel(folder.toString());
        assertTrue(model.load());
        model.prepareShot(7, 0.0, 0.0, 2.5, 0.0, 0.0);
        // 400 / 2000 = 0.2 s plus 40 × 0.00193649 ≈ 0.0775 s gives about 277.5 ms. The crossover
        // is where x / 500 = x / 2000 + 0.0775, at x ≈ 51.6 m.
        double expected = 1000.0 * (400.0 / 2000.0 + 2.0 * 20.0 * Math.sqrt(1.0 / (500.0 * 500.0) - 1.0 / (2000.0 * 2000.0)));
        assertEquals(expected, model.timeShift(7, 400.0, 160.0, 0.0), 0.02 * expected);
        // before the crossover the direct wave: 30 m at 500 m/s
        assertEquals(60.0, model.timeShift(7, 30.0, 12.0, 0.0), 1e-3);
    }

    @Test
    void noTimeOffTheShotOrTheModel() throws Exception
    {
        writeGrid(folder, 41, 5, 5.0, 1000.0, 1e9, 1000.0);
        EikonalModel model = new EikonalModel(folder.toString());
        // Before load() no shot can be prepared, so every query gives NO_TIME.
        assertEquals(EikonalModel.NO_TIME, model.timeShift(-9999, 10.0, 12.0, 1.0));
        assertTrue(model.load());
        model.prepareShot(-9999, 1.0, 10.0, 5.0, 0.0, 60.0);
        assertEquals(10.0, model.timeShift(-9999, 10.0, 12.0, 1.0), 1e-3);
        // another shot key, another line, beyond the maximum offset, past the end of the grid
        assertEquals(EikonalModel.NO_TIME, model.timeShift(3, 10.0, 12.0, 1.0));
        assertEquals(EikonalModel.NO_TIME, model.timeShift(-9999, 10.0, 12.0, 2.0));
        // 61 m exceeds the 60 m maximum offset.
        assertEquals(EikonalModel.NO_TIME, model.timeShift(-9999, 61.0, 22.0, 1.0));
        model.prepareShot(-9999, 1.0, 36.0, 5.0, 0.0, 0.0);
        // The shot now sits at 36 × 5 = 180 m, and 30 m further is 210 m, past the grid's last
        // node at 200 m.
        assertEquals(EikonalModel.NO_TIME, model.timeShift(-9999, 30.0, 40.0, 1.0));
        // a shot off the grid is not prepared
        model.prepareShot(-9999, 1.0, 50.0, 5.0, 0.0, 0.0);
        // Station 50 puts the shot at 250 m, off the 200 m grid.
        assertEquals(EikonalModel.NO_TIME, model.timeShift(-9999, 5.0, 49.0, 1.0));
    }

    @Test
    void loadRefusesMissingOrBadGrids() throws Exception
    {
        // The fresh folder holds no grid file.
        assertFalse(new EikonalModel(folder.toString()).load());
        Files.writeString(folder.resolve(EikonalModel.GRID_FILE), "2 1 5 5\n1000 0\n");
        // A 2 by 1 grid holding a zero velocity is refused.
        assertFalse(new EikonalModel(folder.toString()).load());
        Files.writeString(folder.resolve(EikonalModel.GRID_FILE), "2 2 5 5\n1000 1000 1000\n");
        // A 2 by 2 header followed by only three values is refused.
        assertFalse(new EikonalModel(folder.toString()).load());
    }
}
