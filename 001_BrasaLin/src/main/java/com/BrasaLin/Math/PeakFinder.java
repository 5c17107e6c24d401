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
        double denominator = n * sxx - sx * sx;
        slope = denominator == 0.0 ? 0.0 : (n * sxy - sx * sy) / denominator;
        intercept = (sy - slope * sx) / n;
    }

    public void project(double x, double y)
    {
        projectedX = (x + slope * (y - intercept)) / (1 + slope * slope);
        projectedY = slope * projectedX + intercept;
        distanceAlongLine = projectedX * Math.sqrt(1 + slope * slope);
    }
}
