/*
 * Reads a seismic line's time-axis limits and sample count from text separated by whitespace.
 */
package com.BrasaLin.Stack;

import java.io.File;
import java.nio.file.Files;

/// \brief The time axis of a seismic line's traces (first time, last time, sample count), kept in a small text file
public class AxisRange
{
    protected double min = 0.0;
    protected double max = 0.0;
    protected int size = 0;

    /// \brief Reads "min max size" from the file; a missing file leaves the range empty
    public AxisRange(String fileName) throws Exception
    {
        File file = new File(fileName);
        if (!file.exists())
            return;
        // Tokens are split on any run of whitespace. Fewer than three throws, extra ones are
        // ignored, and the bytes decode with the platform charset.
        String[] parts = new String(Files.readAllBytes(file.toPath())).trim().split("\\s+");
        min = Double.parseDouble(parts[0]);
        max = Double.parseDouble(parts[1]);
        size = Integer.parseInt(parts[2]);
    }

    public double getMin()
    {
        return min;
    }

    public double getMax()
    {
        return max;
    }

    public int getSize()
    {
        return size;
    }

    /// \return true when the range holds no sample
    public boolean isEmpty()
    {
        // A missing file leaves size 0, so it reads as empty.
        return size < 1;
    }
}
