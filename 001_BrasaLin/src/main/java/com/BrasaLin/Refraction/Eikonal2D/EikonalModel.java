/*
 * Reads a velocity grid for a line, solves the first-arrival times of one surface shot across it,
 * and gives the times at receivers on the surface. load must succeed first. prepareShot then
 * records the shot and the column range allowed by the grid and the maximum offset, and runs
 * solve, which fills times by calling update node by node. timeShift only reads times, and only
 * for the key, line and columns of the last prepareShot. The model therefore holds one shot at a
 * time.
 */
package com.BrasaLin.Refraction.Eikonal2D;

import com.BrasaLin.Refraction.RefractionSession;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/// \brief A 2-D velocity model of a line (a grid along the line and in depth) and the first-arrival times through it
/// of a shot on the surface, solved by fast sweeping (first-order Godunov upwind scheme, four sweep orders)
/// The model is a folder holding GRID_FILE: "nx nz dx dz" (nodes along the line and in depth, their spacing in m),
/// then nz rows of nx velocities (m/s), the surface row first; column 0 is at 0 m along the line.
public class EikonalModel
{
    public static final String GRID_FILE = "velocity.txt";
    /// Time (ms) that timeShift gives where the model has none
    public static final float NO_TIME = 99999.0f;

    protected final String path;
    protected int nx, nz;
    protected double dx, dz;
    /// Slowness (s/m) and time (s) at node (i along the line, k in depth), index k * nx + i
    protected double[] slowness;
    protected double[] times;

    /// The prepared shot: the key it was prepared under, its line and position (m), the station interval (m), the
    /// maximum offset (m, 0 for none), and the columns its times were solved for
    protected boolean prepared = false;
    protected int shotKey;
    protected double shotLine, shotPosition, stationInterval, maxOffset;
    protected int firstColumn, lastColumn;

    /// \param path : the model's folder, or its name in the session's project folder
    public EikonalModel(String path)
    {
        this.path = path;
    }

    /// \return the model's folder
    protected File folder() throws Exception
    {
        File folder = new File(path);
        if (folder.isDirectory())
            return folder;
        return new File(RefractionSession.getInstance().projectPath(), path);
    }

    /// \brief Read the velocity grid
    /// \return false when the folder holds no grid, or one with a count, spacing or velocity that is not positive
    public boolean load()
    {
        try
        {
            // All whitespace-separated words are read at once, so the grid may be split across
            // lines in any way. A missing file or an unparsable word throws and ends in false.
            String[] words = new String(Files.readAllBytes(new File(folder(), GRID_FILE).toPath())).trim().split("\\s+");
            int columns = Integer.parseInt(words[0]);
            int rows = Integer.parseInt(words[1]);
            double spacingX = Double.parseDouble(words[2]);
            double spacingZ = Double.parseDouble(words[3]);
            // The word count must be exactly the four header words plus nx × nz velocities, so a
            // short or padded file is refused.
            if (columns < 1 || rows < 1 || !(spacingX > 0) || !(spacingZ > 0) || words.length != 4 + columns * rows)
                return false;
            double[] values = new double[columns * rows];
            for (int n = 0; n < values.length; n++)
            {
                double velocity = Double.parseDouble(words[4 + n]);
                if (!(velocity > 0))
                    return false;
                // Stored as slowness because the eikonal update works in seconds per metre.
                values[n] = 1.0 / velocity;
            }
            // Fields change only after the whole grid has parsed, so a failed load keeps the grid
            // loaded before.
            nx = columns;
            nz = rows;
            dx = spacingX;
            dz = spacingZ;
            slowness = values;
            times = new double[values.length];
            // Times of an earlier shot do not belong to the new grid, so a shot must be prepared
            // again.
            prepared = false;
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /// \brief Solve the first-arrival times of a shot on the surface
    /// \param key : the key timeShift asks for the shot by
    /// \param line : the line the shot is on
    /// \param station, interval : the shot's station number and the station interval (m); it stands at station * interval
    /// \param stationCount : the stations of the line; the model's grid gives its extent, so it is not needed
    /// \param maximumOffset : no times are solved farther from the shot (0 for no limit)
    public void prepareShot(int key, double line, double station, double interval, double stationCount, double maximumOffset)
    {
        // Cleared first so that a shot refused below leaves timeShift answering NO_TIME, not the
        // times of an earlier shot.
        prepared = false;
        if (slowness == null)
            return;
        shotKey = key;
        shotLine = line;
        stationInterval = interval;
        shotPosition = station * interval;
        maxOffset = maximumOffset;
        double from = 0.0, to = (nx - 1) * dx;
        // A shot outside the grid's extent along the line is not solved.
        if (shotPosition < from || shotPosition > to)
            return;
        if (maximumOffset > 0)
        {
            from = Math.max(from, shotPosition - maximumOffset);
            to = Math.min(to, shotPosition + maximumOffset);
        }
        // Example: dx = 10 m, a shot at 500 m and a maximum offset of 120 m give from 380 and to
        // 620, so columns 38 to 62.
        firstColumn = (int) Math.floor(from / dx);
        lastColumn = Math.min(nx - 1, (int) Math.ceil(to / dx));
        solve();
        prepared = true;
    }

    /// \return the first-arrival time (ms) of the prepared shot at a receiver on the surface |offset| from the shot, on
    /// the side of its station; NO_TIME when the shot of that key is not prepared, or the receiver is on another line,
    /// farther than the maximum offset, or off the model
    /// \param offset : the trace's offset (m); station, line : the receiver's station number and line
    public float timeShift(int key, double offset, double station, double line)
    {
        if (!prepared || key != shotKey || line != shotLine)
            return NO_TIME;
        if (maxOffset > 0 && Math.abs(offset) > maxOffset)
            return NO_TIME;
        // Offsets carry no side, so the side comes from comparing the receiver's station position
        // with the shot. A receiver at the shot's own position counts on the far side.
        double x = station * stationInterval < shotPosition ? shotPosition - Math.abs(offset) : shotPosition + Math.abs(offset);
        double column = x / dx;
        if (column < firstColumn || column > lastColumn)
            return NO_TIME;
        // Clamped so that left + 1 stays within the prepared columns. With dx = 10 m and x = 523
        // m, column 52.3 gives left 52 and weight 0.3.
        int left = Math.max(firstColumn, Math.min((int) Math.floor(column), lastColumn - 1));
        // left can equal lastColumn only when a single column is prepared, which has no neighbour
        // to interpolate to.
        if (left == lastColumn)
            return (float) (1000.0 * times[left]);
        double weight = column - left;
        return (float) (1000.0 * ((1.0 - weight) * times[left] + weight * times[left + 1]));
    }

    /// \brief Fast sweeping over the prepared columns: the nodes within two cells of the shot get their straight-ray
    /// times at the shot's slowness, then sweeps in the four orders update the others until no time changes
    protected void solve()
    {
        // Infinity marks nodes not yet reached, so any update from a reached neighbour lowers
        // them.
        Arrays.fill(times, Double.POSITIVE_INFINITY);
        boolean[] fixed = new boolean[times.length];
        // The shot's nearest column. Its surface slowness times the straight distance seeds the
        // nodes nearby, and the sweeps never change those nodes.
        int shotColumn = (int) Math.round(shotPosition / dx);
        double shotSlowness = slowness[shotColumn];
        // At most three rows and five columns around the shot, cut to the prepared columns and the
        // grid's depth.
        for (int k = 0; k <= Math.min(2, nz - 1); k++)
            for (int i = Math.max(firstColumn, shotColumn - 2); i <= Math.min(lastColumn, shotColumn + 2); i++)
            {
                times[k * nx + i] = shotSlowness * Math.hypot(i * dx - shotPosition, k * dz);
                fixed[k * nx + i] = true;
            }
        // At most 100 rounds of four sweeps. A round in which no time drops by 1e-12 s or more
        // ends the loop.
        for (int round = 0; round < 100; round++)
        {
            double change = 0.0;
            for (int order = 0; order < 4; order++)
            {
                // The two bits of order give the four combinations of left/right and down/up, so
                // times can spread in every quadrant within one round.
                boolean forwardX = (order & 1) == 0;
                boolean forwardZ = (order & 2) == 0;
                for (int kk = 0; kk < nz; kk++)
                {
                    int k = forwardZ ? kk : nz - 1 - kk;
                    for (int ii = firstColumn; ii <= lastColumn; ii++)
                    {
                        // Mirrors ii within the prepared columns for the right-to-left sweep.
                        int i = forwardX ? ii : firstColumn + lastColumn - ii;
                        int node = k * nx + i;
                        if (fixed[node])
                            continue;
                        double updated = update(i, k);
                        if (updated < times[node])
                        {
                            // change keeps the largest drop of this round for the stopping test.
                            change = Math.max(change, times[node] - updated);
                            times[node] = updated;
                        }
                    }
                }
            }
            if (change < 1e-12)
                break;
        }
    }

    /// \return the upwind time of node (i, k) from its neighbours: the solution of
    /// ((t - a) / dx)^2 + ((t - b) / dz)^2 = s^2 when both the nearer neighbour along the line (a) and in depth (b) are
    /// behind it, else the one-sided time
    protected double update(int i, int k)
    {
        // Neighbours outside the prepared columns or the grid count as infinite, so nodes at an
        // edge use only the side inside.
        double a = Math.min(i > firstColumn ? times[k * nx + i - 1] : Double.POSITIVE_INFINITY,
                i < lastColumn ? times[k * nx + i + 1] : Double.POSITIVE_INFINITY);
        double b = Math.min(k > 0 ? times[(k - 1) * nx + i] : Double.POSITIVE_INFINITY,
                k < nz - 1 ? times[(k + 1) * nx + i] : Double.POSITIVE_INFINITY);
        double s = slowness[k * nx + i];
        double oneSided = Math.min(a + s * dx, b + s * dz);
        // When the one-sided time does not exceed the later neighbour, that neighbour lies ahead
        // of the node and cannot take part.
        if (oneSided <= Math.max(a, b))
            return oneSided;
        double wx = 1.0 / (dx * dx), wz = 1.0 / (dz * dz);
        // From expanding the upwind equation into a quadratic in t. A negative discriminant means
        // a and b differ too much for both to lie behind the node.
        double discriminant = (wx + wz) * s * s - wx * wz * (a - b) * (a - b);
        if (discriminant < 0)
            return oneSided;
        double t = (a * wx + b * wz + Math.sqrt(discriminant)) / (wx + wz);
        // The root counts only if it is at least both neighbours' times, so that it stays upwind;
        // otherwise the one-sided time is kept.
        return t >= Math.max(a, b) ? t : oneSided;
    }
}
