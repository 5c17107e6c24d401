/*
 * Caches processed ensembles on disk, one numbered binary file per ensemble, plus an index file
 * that marks the set complete. A writer calls initialize, which deletes the index, then calls
 * addEnsemble once per ensemble in order, then finish, which writes the index. The constructor
 * reads that index back and is valid only when a finished index is present. Files are numbered by
 * the running ensembleCount, so the order of addEnsemble calls fixes each ensemble's number, and
 * the layout fields saved by finish are the ones addEnsemble packed with.
 */
package com.BrasaLin.Seismic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/// \brief The cache of a seismic line's processed grid points: one file of the traces' raw bytes a point, and an
/// index file holding the processing timestamp and layout, written when the cache is finished
public class CacheIndex
{
    protected static final int MAGIC = 5777223;
    protected static final String INDEX_FILE = "cache.idx";

    protected final String cacheDir;

    protected boolean valid = false;
    protected double timestamp = 0.0;
    protected int headerSize = 0;
    protected int traceBytes = 0;
    protected float sampleInterval = 0f;
    protected int sampleCount = 0;
    protected int ensembleCount = 0;

    /// \brief Read the cache index in the folder, if there is a finished one
    public CacheIndex(String cacheDir)
    {
        this.cacheDir = cacheDir;
        File index = new File(cacheDir, INDEX_FILE);
        if (!index.isFile())
            return;
        try (DataInputStream in = new DataInputStream(new FileInputStream(index)))
        {
            if (in.readInt() != MAGIC)
                return;
            timestamp = in.readDouble();
            headerSize = in.readInt();
            traceBytes = in.readInt();
            sampleInterval = in.readFloat();
            sampleCount = in.readInt();
            ensembleCount = in.readInt();
            valid = true;
        }
        catch (Exception ex)
        {
            // A short or unreadable file lands here, and the fields are read in the order finish
            // writes them. Fields read before the failure keep their new values, so only valid
            // tells whether they belong together.
            valid = false;
        }
    }

    /// \return true when the cache was finished and its index read back
    public boolean isValid()
    {
        return valid;
    }

    /// \return the timestamp of the processing the cache holds
    public double getTimestamp()
    {
        return timestamp;
    }

    /// \return how many ensembles (grid points) the cache holds
    public int getEnsembleCount()
    {
        return ensembleCount;
    }

    /// \brief Start a new cache: the old one stops being valid until finish
    public void initialize(double timestamp, int headerSize, int traceBytes, float sampleInterval, int sampleCount)
    {
        this.timestamp = timestamp;
        this.headerSize = headerSize;
        this.traceBytes = traceBytes;
        this.sampleInterval = sampleInterval;
        this.sampleCount = sampleCount;
        this.ensembleCount = 0;
        this.valid = false;
        // With the index gone, a CacheIndex opened on this folder before finish stays invalid,
        // even though ensemble files from the earlier cache may still exist.
        new File(cacheDir, INDEX_FILE).delete();
    }

    /// \return the path of the cache file of the ensemble of that index
    public String ensemblePath(int index)
    {
        // Six digits, zero padded: index 42 gives 000042.bin, and indices past 999999 just give
        // longer names.
        return new File(cacheDir, String.format("%06d.bin", index)).getPath();
    }

    /// \brief Add the next ensemble: its live traces' samples after the trace's stored header bytes (trace.rawBytes)
    public void addEnsemble(Ensemble ensemble) throws Exception
    {
        try (RandomAccessFile raf = new RandomAccessFile(ensemblePath(ensembleCount), "rw"))
        {
            // Truncating drops bytes left over from a longer file. The file becomes an int trace
            // count followed by one record of traceBytes bytes per trace.
            raf.setLength(0);
            raf.writeInt(ensemble.traceCount());
            ByteBuffer buf = ByteBuffer.allocate(traceBytes);
            float[] samples = new float[sampleCount];
            for (int t = 0; t < ensemble.traceCount(); t++)
            {
                EnsembleTrace trace = ensemble.trace(t);
                java.util.Arrays.fill(buf.array(), (byte) 0);
                if (trace.rawBytes != null)
                    System.arraycopy(trace.rawBytes.array(), 0, buf.array(), 0, Math.min(headerSize, trace.rawBytes.capacity()));
                // Samples past the trace's length stay zero, which pads short traces to
                // sampleCount.
                java.util.Arrays.fill(samples, 0f);
                int n = Math.min(sampleCount, trace.data().length());
                for (int s = 0; s < n; s++)
                    samples[s] = trace.data().getSample(s);
                // Starting above zero keeps the division finite for an all-zero trace, which then
                // packs as zeros.
                float max = 1e-20f;
                for (float v : samples)
                    max = Math.max(max, Math.abs(v));
                // Scales the largest magnitude to 30000, inside the short range: a peak of 2.5
                // gives scale 12000, and a sample of -1.0 packs as -12000, the cast truncating
                // toward zero.
                float scale = 30000.0f / max;
                // The scale goes at byte 12 of the record; ByteBuffer writes it and the samples
                // big-endian.
                buf.putFloat(12, scale);
                for (int s = 0; s < sampleCount; s++)
                    buf.putShort(headerSize + 2 * s, (short) (scale * samples[s]));
                raf.write(buf.array(), 0, traceBytes);
            }
        }
        // Counted only after the file is written, so a failed write leaves the count, and so the
        // next file number, unchanged.
        ensembleCount++;
    }

    /// \brief Write the index: the cache is valid from now on
    public void finish() throws Exception
    {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(cacheDir, INDEX_FILE))))
        {
            out.writeInt(MAGIC);
            out.writeDouble(timestamp);
            out.writeInt(headerSize);
            out.writeInt(traceBytes);
            out.writeFloat(sampleInterval);
            out.writeInt(sampleCount);
            out.writeInt(ensembleCount);
        }
        valid = true;
    }
}
