/*
 * Estimates a surface value at any point from scattered samples. setPoints stores the samples and
 * drops any grid. prepareGrid fills a cell grid once, using fromPoints and, optionally, nearest.
 * interpolate then reads that grid bilinearly when gridEnabled is set and falls back to fromPoints
 * otherwise. The radius that prepareGrid sets also limits later reads from the points.
 */
package com.BrasaLin.Math;

/// \brief Interpolates a surface z(x, y) from scattered points by inverse squared distance; with the grid enabled,
/// from a grid of cells prepared once, read bilinearly
public class SurfaceInterpolator
{
    /// With a prepared grid, interpolate reads the grid rather than the points
    public boolean gridEnabled = false;

    protected double[] x = new double[0];
    protected double[] y = new double[0];
    protected double[] v = new double[0];

    /**
     * MAX_VALUE squared is infinity, so before prepareGrid no point is beyond the radius.
     */
    protected double radius = Double.MAX_VALUE;

    protected float[][] grid = null;
    protected double gridX0, gridY0, cellSize;

    /// \brief The points of the surface: locations x, y and values v
    public void setPoints(double[] x, double[] y, double[] v)
    {
        this.x = x;
        this.y = y;
        this.v = v;
        // A grid prepared from earlier points no longer matches, so it is dropped.
        grid = null;
    }

    /// \brief Prepare the grid over the points' extent widened by radius, cells of cellSize, each the value of the
    /// points within radius of its centre; a cell with none of them takes the nearest point's value with extrapolate,
    /// else stays empty (NaN)
    public void prepareGrid(double radius, double cellSize, boolean extrapolate)
    {
        this.radius = radius;
        this.cellSize = cellSize;
        grid = null;
        // With no points the grid stays null and interpolate falls back to the points, which
        // yields NaN.
        if (x.length == 0)
            return;
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int i = 0; i < x.length; i++)
        {
            minX = Math.min(minX, x[i]);
            maxX = Math.max(maxX, x[i]);
            minY = Math.min(minY, y[i]);
            maxY = Math.max(maxY, y[i]);
        }
        gridX0 = minX - radius;
        gridY0 = minY - radius;
        // Cell centres run from the widened minimum in steps of cellSize. For x from 0 to 100,
        // radius 10 and cellSize 5, (120 / 5) + 1 gives 25 cells, from -10 to 110.
        int nx = (int) Math.ceil((maxX - minX + 2 * radius) / cellSize) + 1;
        int ny = (int) Math.ceil((maxY - minY + 2 * radius) / cellSize) + 1;
        float[][] cells = new float[nx][ny];
        for (int i = 0; i < nx; i++)
            for (int j = 0; j < ny; j++)
            {
                // Each cell scans every point, so preparing costs cells times points.
                float value = fromPoints(gridX0 + i * cellSize, gridY0 + j * cellSize);
                if (Float.isNaN(value) && extrapolate)
                    value = nearest(gridX0 + i * cellSize, gridY0 + j * cellSize);
                cells[i][j] = value;
            }
        grid = cells;
    }

    /// \return the surface's value at (px, py): from the grid when it is enabled and prepared, bilinearly over the cells
    /// around it that hold a value (the nearest edge cells outside it), else from the points within radius; NaN where none is
    public float interpolate(double px, double py)
    {
        if (!gridEnabled || grid == null)
            return fromPoints(px, py);
        // Clamping makes a location outside the grid read the nearest edge.
        double gx = Math.max(0.0, Math.min(grid.length - 1, (px - gridX0) / cellSize));
        double gy = Math.max(0.0, Math.min(grid[0].length - 1, (py - gridY0) / cellSize));
        // Capping at length - 2 keeps i + 1 inside the grid. On the last column i is length - 2
        // and fx becomes 1.
        int i = Math.min(grid.length - 2, (int) gx), j = Math.min(grid[0].length - 2, (int) gy);
        // Only a grid one cell wide or one cell tall gives -1 here, and then the single cell is
        // returned directly.
        if (i < 0 || j < 0)
            return grid[Math.max(0, i)][Math.max(0, j)];
        double fx = gx - i, fy = gy - j;
        double sum = 0.0, weightSum = 0.0;
        for (int a = 0; a < 2; a++)
            for (int b = 0; b < 2; b++)
            {
                // With fx 0.25 and fy 0, the weights are 0.75 and 0.25 on row j. A NaN corner
                // drops out, and the remaining weights are renormalised.
                double w = (a == 0 ? 1 - fx : fx) * (b == 0 ? 1 - fy : fy);
                float value = grid[i + a][j + b];
                if (w <= 0.0 || Float.isNaN(value))
                    continue;
                sum += w * value;
                weightSum += w;
            }
        return weightSum > 0.0 ? (float) (sum / weightSum) : Float.NaN;
    }

    /// \return the inverse squared distance average of the points within radius; a point's own value on it; NaN for none
    protected float fromPoints(double px, double py)
    {
        double sum = 0.0, weightSum = 0.0;
        for (int i = 0; i < x.length; i++)
        {
            double d2 = (x[i] - px) * (x[i] - px) + (y[i] - py) * (y[i] - py);
            if (d2 > radius * radius)
                continue;
            // A point exactly at the location would give infinite weight, so its value is returned
            // at once.
            if (d2 == 0.0)
                return (float) v[i];
            // Points at distances 1 and 2 get weights 1 and 0.25, giving (v1 + 0.25 v2) / 1.25.
            sum += v[i] / d2;
            weightSum += 1.0 / d2;
        }
        return weightSum > 0.0 ? (float) (sum / weightSum) : Float.NaN;
    }

    /// \return the value of the point nearest (px, py); NaN with no points
    protected float nearest(double px, double py)
    {
        double best = Double.MAX_VALUE;
        float value = Float.NaN;
        for (int i = 0; i < x.length; i++)
        {
            double d2 = (x[i] - px) * (x[i] - px) + (y[i] - py) * (y[i] - py);
            // Strict < keeps the first of equally near points.
            if (d2 < best)
            {
                best = d2;
                value = (float) v[i];
            }
        }
        return value;
    }
}
