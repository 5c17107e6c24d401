package com.BrasaLin.Stack;

import java.util.ArrayList;

/// \brief The settings of one stack: stacking velocities as functions of time (ms) at control points of the map,
/// interpolated between the points by inverse squared distance and linearly in time (held beyond the ends).
public class ProcessSettings
{
    /// \brief A velocity function at a control point
    protected static class ControlPoint
    {
        double x;
        double y;
        double[] times;
        double[] velocities;
    }

    protected final ArrayList<ControlPoint> points = new ArrayList<>();

    /// \return the stacking velocity at (x, y) and time t
    /// \throws Exception when the settings hold no control point
    public double valueAt(double x, double y, double t) throws Exception
    {
        if (points.isEmpty())
            throw new Exception("The stack settings hold no velocity");
        double weightSum = 0.0;
        double valueSum = 0.0;
        for (ControlPoint point : points)
        {
            double distanceSquared = (point.x - x) * (point.x - x) + (point.y - y) * (point.y - y);
            double value = valueInTime(point, t);
            if (distanceSquared == 0.0)
                return value;
            weightSum += 1.0 / distanceSquared;
            valueSum += value / distanceSquared;
        }
        return valueSum / weightSum;
    }

    protected static double valueInTime(ControlPoint point, double t)
    {
        int n = point.times.length;
        if (t <= point.times[0])
            return point.velocities[0];
        for (int i = 1; i < n; i++)
            if (t <= point.times[i])
                return point.velocities[i - 1] + (t - point.times[i - 1]) * (point.velocities[i] - point.velocities[i - 1]) / (point.times[i] - point.times[i - 1]);
        return point.velocities[n - 1];
    }

    /// Times (ms) at which traceAt samples the velocities: first, first + interval, ... (count of them)
    protected float sampleFirst = 0f;
    protected float sampleInterval = 4f;
    protected int sampleCount = 0;

    public void setSampling(float first, float interval, int count)
    {
        sampleFirst = first;
        sampleInterval = interval;
        sampleCount = count;
    }

    /// \return the stacking velocities at (x, y) as a trace over the times that setSampling gave
    /// \throws Exception when the settings hold no control point
    public float[] traceAt(double x, double y) throws Exception
    {
        float[] trace = new float[sampleCount];
        for (int i = 0; i < sampleCount; i++)
            trace[i] = (float) valueAt(x, y, sampleFirst + i * sampleInterval);
        return trace;
    }
}
