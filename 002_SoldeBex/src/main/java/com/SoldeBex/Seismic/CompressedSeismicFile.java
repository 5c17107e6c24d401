/*
 * Holds the name of a compressed trace file and the sampling read from its first eight bytes when
 * setFileName is called.
 */
package com.SoldeBex.Seismic;

import java.io.DataInputStream;
import java.io.FileInputStream;

/// \brief A project's file of compressed traces: it starts with the sampling all its traces share (samples per trace,
/// then the sample interval in ms), the compressed trace groups following
public class CompressedSeismicFile
{
    protected String fileName = "";
    protected int samplesPerTrace = 0;
    protected float sampleInterval = 0.0f;

    /// \brief Name the file and read its sampling
    /// \throws Exception when the file is missing or too short to hold it
    public void setFileName(String fileName) throws Exception
    {
        this.fileName = fileName;
        try (DataInputStream in = new DataInputStream(new FileInputStream(fileName)))
        {
            // DataInputStream reads big-endian, the order DataOutputStream writes in
            // Segy.writeCompressed; only the header is read here, not the traces.
            samplesPerTrace = in.readInt();
            sampleInterval = in.readFloat();
        }
    }

    public int samplesPerTrace()
    {
        return samplesPerTrace;
    }

    /// \return the sample interval, in ms
    public float sampleInterval()
    {
        return sampleInterval;
    }
}
