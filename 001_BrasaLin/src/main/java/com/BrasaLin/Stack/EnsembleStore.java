/*
 * Writes an ensemble's traces and three display settings to a big-endian binary file, and reads
 * them back into a new Ensemble. On load the settings land in this object's public fields. Only
 * samples and sampling are written, not trace headers, and load must read the fields in exactly
 * the order save writes them.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/// \brief Keeps an ensemble's trace samples in a file with the display settings it was shown with (background, gain, plot mode)
public class EnsembleStore
{
    /// The display settings of the last ensemble saved or loaded
    public float backColor;
    public float gain;
    public int plotMode;

    /// \brief Writes the display settings, the trace count, then per trace its sampling and samples (big-endian)
    public void save(String path, Ensemble ensemble, float backColor, float gain, int plotMode) throws Exception
    {
        // The fields take the new settings before the file opens, so they change even when the
        // write fails.
        this.backColor = backColor;
        this.gain = gain;
        this.plotMode = plotMode;
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path))))
        {
            out.writeFloat(backColor);
            out.writeFloat(gain);
            out.writeInt(plotMode);
            out.writeInt(ensemble.traceCount());
            for (int t = 0; t < ensemble.traceCount(); t++)
            {
                EnsembleTrace trace = ensemble.trace(t);
                // Each trace writes its own length, so traces may differ in length. A trace takes
                // 12 + 4n bytes after the 16-byte file header: two 500-sample traces make 16 + 2 *
                // 2012 = 4040 bytes.
                float[] samples = trace.data().cloneData();
                out.writeFloat(trace.data().getSampleInterval());
                // The coordinate with shifts is stored, and load sets it as the plain first
                // coordinate, so the loaded trace holds the shifted value.
                out.writeFloat(trace.data().getFirstSampleCoord_WithShifts());
                out.writeInt(samples.length);
                for (float v : samples)
                    out.writeFloat(v);
            }
        }
    }

    /// \return the ensemble that save wrote to path (its traces and their sampling; the display settings go to this store)
    public Ensemble load(String path) throws Exception
    {
        Ensemble ensemble = new Ensemble();
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path))))
        {
            // The settings are overwritten as they are read, so a failure later in the file still
            // leaves the new values in the fields.
            backColor = in.readFloat();
            gain = in.readFloat();
            plotMode = in.readInt();
            int traceCount = in.readInt();
            for (int t = 0; t < traceCount; t++)
            {
                float interval = in.readFloat();
                float first = in.readFloat();
                float[] samples = new float[in.readInt()];
                for (int i = 0; i < samples.length; i++)
                    samples[i] = in.readFloat();
                EnsembleTrace trace = ensemble.addTrace();
                trace.data().insertArray(samples, samples.length);
                trace.data().setSampleInterval(interval);
                trace.data().setFirstSampleCoord(first);
            }
        }
        return ensemble;
    }
}
