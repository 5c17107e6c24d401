/*
 * Serves two separate uses that share one point list. fitLine fits a least-squares line through
 * the points, and project drops a point onto that line. finish finds the highest y among the
 * points and refines it with a parabola. Results live in public fields that each call overwrites.
 * reset clears the points and the peak but leaves the line.
 */
package com.BrasaLin.Math;

import java.util.ArrayList;

/// \brief Collects points (x, y) and fits the least-squares line y = slope * x + intercept through them;
/// project then finds the point of that line nearest to another
public class PeakFinder
{
    protected final ArrayList<double[]> points = new ArrayList<>();

    public double slope = 0.0;
    public double intercept = 0.0;
    /// Set by project: the nearest point of the line, and its distance along the line from (0, intercept)
    public double projectedX = 0.0;
    public double projectedY = 0.0;
    public double distanceAlongLine = 0.0;

    public void addPoint(double x, double y)
    {
        points.add(new double[] { x, y });
    }

    /// \brief Fit the line through the points added; a horizontal line through their mean when their x do not vary
    public void fitLine()
    {
        int n = points.size();
        // With no points the previous slope and intercept stay as they were.
        if (n == 0)
            return;
        double sx = 0, sy = 0, sxx = 0, sxy = 0;
        for (double[] p : points)
        {
            sx += p[0];
            sy += p[1];
            sxx += p[0] * p[0];
            sxy += p[0] * p[1];
        }
        // The denominator is zero when all x are equal or only one point was added, which gives
        // slope 0 and the mean y as intercept.
        double denominator = n * sxx - sx * sx;
        slope = denominator == 0.0 ? 0.0 : (n * sxy - sx * sy) / denominator;
        // For example, points (0, 1), (1, 3) and (2, 5) give denominator 15 - 9 = 6, slope (39 -
        // 27) / 6 = 2 and intercept (9 - 6) / 3 = 1.
        intercept = (sy - slope * sx) / n;
    }

    public void project(double x, double y)
    {
        // This is the foot of the perpendicular from the point to the line. With slope 0 and
        // intercept 2, the point (5, 7) projects to (5, 2) at distance 5.
        projectedX = (x + slope * (y - intercept)) / (1 + slope * slope);
        projectedY = slope * projectedX + intercept;
        // The distance is signed and is negative for a projected x below 0.
        distanceAlongLine = projectedX * Math.sqrt(1 + slope * slope);
    }

    /// Set by finish: the peak of the points added, refined by a parabola through the highest point and its neighbours
    public double peakFrequency = 0.0;
    public double peakAmplitude = 0.0;

    /// \brief Forget the points added
    public void reset()
    {
        points.clear();
        peakFrequency = 0.0;
        peakAmplitude = 0.0;
    }

    /// \brief Find the peak (x, y) of the points added, in the order of x, which step evenly
    public void finish()
    {
        int n = points.size();
        if (n == 0)
            return;
        int best = 0;
        for (int i = 1; i < n; i++)
            if (points.get(i)[1] > points.get(best)[1])
                best = i;
        peakFrequency = points.get(best)[0];
        peakAmplitude = points.get(best)[1];
        // A peak at either end has only one neighbour, so it keeps the sampled values.
        if (best == 0 || best == n - 1)
            return;
        double below = points.get(best - 1)[1], above = points.get(best + 1)[1];
        double curvature = below - 2.0 * peakAmplitude + above;
        // A flat or upward-curving triple has no maximum to refine.
        if (curvature >= 0.0)
            return;
        double p = 0.5 * (below - above) / curvature;
        // For example, x of 10, 20, 30 with y of 1, 3, 2 gives curvature -3 and p = 1/6. The peak
        // moves to 21.67 and the amplitude becomes 3 + 0.25 / 6, about 3.04.
        peakFrequency += p * 0.5 * (points.get(best + 1)[0] - points.get(best - 1)[0]);
        peakAmplitude -= 0.25 * (below - above) * p;
    }
}
