/*
 * Loads a binary trace file into TraceEntry objects once, at construction, and then resamples them
 * on request into a rectangular array that getSamples hands out row by row. Traces keep file
 * order, so index r is the same trace in getTrace, getSamples and the paint loop. resample must
 * run before getSamples, because until then the resampled array has no rows. As a canvas layer it
 * draws only markers, one for each trace with a fold above 0.
 */
package com.BrasaLin.Stack;

import com.BrasaLin.Windows.Java2D.PaintableLayer;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/// \brief The stacked traces of a seismic line's points, read from its trace file, resampled onto one regular time axis;
/// drawn as a mark above each point that holds traces
public class Resampler extends PaintableLayer
{
    protected final ArrayList<TraceEntry> traces = new ArrayList<>();
    /**
     * Empty until resample runs; each call replaces it whole, with one row per trace read.
     */
    protected float[][] resampled = new float[0][];

    /// \brief Reads the traces of the file: per trace int offset, int fold, int sample count, float first time,
    /// float interval, then the samples (big-endian); a missing file gives no trace
    /// (pointCount and owner, the line's point count and the line itself, are not needed to read the traces)
    public Resampler(String fileName, int pointCount, Object owner) throws Exception
    {
        File file = new File(fileName);
        if (!file.exists())
            return;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file))))
        {
            // available() only says whether bytes remain; a file that ends inside a trace makes
            // the next read throw EOFException, which propagates out of the constructor.
            while (in.available() > 0)
            {
                int offset = in.readInt();
                int fold = in.readInt();
                int count = in.readInt();
                float first = in.readFloat();
                float interval = in.readFloat();
                float[] samples = new float[count];
                for (int i = 0; i < count; i++)
                    samples[i] = in.readFloat();
                traces.add(new TraceEntry(offset, fold, first, interval, samples));
            }
        }
    }

    /// \return the number of traces read
    public int getSize()
    {
        return traces.size();
    }

    public int getTraceCount()
    {
        return traces.size();
    }

    public TraceEntry getTrace(int index)
    {
        return traces.get(index);
    }

    /// \brief Resamples every trace onto size samples from firstTime, interval apart
    public void resample(float firstTime, float interval, int size)
    {
        resampled = new float[traces.size()][size];
        for (int r = 0; r < traces.size(); r++)
            for (int s = 0; s < size; s++)
                resampled[r][s] = traces.get(r).sampleAt(firstTime + s * interval);
    }

    /// \return the resampled samples of trace r
    public float[] getSamples(int r)
    {
        return resampled[r];
    }

    /// \brief A short red mark at the top of each trace that holds summed traces
    @Override
    public void paint(Graphics2D g, PlotCanvas canvas)
    {
        g.setColor(Color.red);
        for (int r = 0; r < traces.size(); r++)
            if (traces.get(r).getFold() > 0)
            {
                // Trace r is centred in the unit column from r to r + 1 on the canvas's x axis.
                int x = canvas.toScreenX(r + 0.5);
                g.drawLine(x, 0, x, 6);
            }
    }

    @Override
    public double[] extent()
    {
        return null;
    }
}
