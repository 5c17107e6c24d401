/*
 * Streams ensembles into a buffered big-endian binary file. Calls go writeHeader once, then
 * writeEnsemble as many times as the header's count states, then close, which flushes the buffer;
 * nothing checks that the count matches. Every trace takes exactly sampleCount floats, so an
 * ensemble of 3 traces of 1000 samples takes 20 + 12000 bytes.
 */
package com.BrasaLin.Seismic.XtGeo;

import com.SoldeBex.Ensemble.Ensemble;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/// \brief Writes ensembles (shots) to a binary file for XtGeo: a header (magic, two texts, samples per trace,
/// ensemble count), then each ensemble's key, two extra keys, trace count, sample interval and traces' samples (big-endian floats)
public class XtGeoWriter implements AutoCloseable
{
    public static final int MAGIC = 0x58544731;

    protected final DataOutputStream out;
    protected final int sampleCount;

    /// \param sampleCount the samples written per trace: a trace's first sampleCount, padded with zeros
    public XtGeoWriter(String path, int sampleCount) throws Exception
    {
        this.out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)));
        this.sampleCount = sampleCount;
    }

    /// \brief Write the file header: a name, a description and how many ensembles follow
    public void writeHeader(String name, String description, int ensembleCount) throws Exception
    {
        out.writeInt(MAGIC);
        writeText(name);
        writeText(description);
        out.writeInt(sampleCount);
        out.writeInt(ensembleCount);
    }

    /// \brief Write a text as its byte count and UTF-8 bytes; -1 for none
    protected void writeText(String text) throws Exception
    {
        // Writing -1 tells no text apart from an empty one, which writes 0 and no bytes.
        if (text == null)
        {
            out.writeInt(-1);
            return;
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // The count is of UTF-8 bytes, not characters, so é counts 2.
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    /// \brief Write an ensemble under its key and two extra keys (-9999 where unused)
    public void writeEnsemble(Ensemble ensemble, int key, int key2, int key3) throws Exception
    {
        out.writeInt(key);
        out.writeInt(key2);
        out.writeInt(key3);
        out.writeInt(ensemble.traceCount());
        // One interval stands for the whole ensemble, taken from its first trace; an empty
        // ensemble writes 0 and no traces.
        out.writeFloat(ensemble.traceCount() > 0 ? ensemble.trace(0).data().getSampleInterval() : 0f);
        for (int t = 0; t < ensemble.traceCount(); t++)
        {
            int n = Math.min(sampleCount, ensemble.trace(t).data().length());
            // Writing all sampleCount values keeps every trace the same size, and longer traces
            // are cut to sampleCount.
            for (int s = 0; s < sampleCount; s++)
                out.writeFloat(s < n ? ensemble.trace(t).data().getSample(s) : 0f);
        }
    }

    @Override
    public void close() throws Exception
    {
        out.close();
    }
}
