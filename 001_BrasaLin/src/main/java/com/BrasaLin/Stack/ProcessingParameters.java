/*
 * Holds plain public settings for stacking: three windows (first, diagram, second), a trace count,
 * a step and a smoothing value. The range setters swap reversed bounds, so setFirstRange(500, 100)
 * stores 100 to 500. Writing the public fields directly skips that ordering. The three getters at
 * the end expose the diagram window and the count, so a caller reading them sees whatever
 * setDiagramRange and setCount last stored.
 */
package com.BrasaLin.Stack;

/// \brief The settings a stack view computes with: time window, offset window, trace count, second (distance) window,
/// step and smoothing, each kept in order (a window's end never below its start)
public class ProcessingParameters
{
    /// Scale the display to the data
    public boolean autoScale = true;
    public double firstStart = 0.0, firstEnd = 0.0;
    public double diagramStart = 1000.0, diagramEnd = 7000.0;
    public int count = 50;
    public double secondStart = 100.0, secondEnd = 2000.0;
    public double step = 8.0;
    public double smoothing = 25.0;

    /// \brief The time window (ms)
    public void setFirstRange(double start, double end)
    {
        // Math.min and Math.max keep the pair ordered whichever way the arguments come; equal
        // arguments give a start equal to the end.
        firstStart = Math.min(start, end);
        firstEnd = Math.max(start, end);
    }

    /// \brief The offset window
    public void setDiagramRange(double start, double end)
    {
        diagramStart = Math.min(start, end);
        diagramEnd = Math.max(start, end);
    }

    /// \brief The largest number of traces summed
    public void setCount(int count)
    {
        this.count = count;
    }

    /// \brief The distance window
    public void setSecondRange(double start, double end)
    {
        secondStart = Math.min(start, end);
        secondEnd = Math.max(start, end);
    }

    public void setStep(double step)
    {
        this.step = step;
    }

    public void setSmoothing(double smoothing)
    {
        this.smoothing = smoothing;
    }

    // Members that the LWRS refraction panel calls: the velocities of its analysis are the diagram range, count of them

    public double getStartValue()
    {
        return diagramStart;
    }

    public double getEndValue()
    {
        return diagramEnd;
    }

    public int getValueCount()
    {
        return count;
    }
}
