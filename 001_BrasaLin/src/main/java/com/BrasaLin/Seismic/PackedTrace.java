/*
 * Holds one trace as 16-bit samples with their scale, plus its ffid, shotIndex and traceIndex
 * values.
 */
package com.BrasaLin.Seismic;

/// \brief One trace of a seismic line packed for its grid point's file: samples as 16-bit integers times a scale
public class PackedTrace
{
    /// the samples, each the float sample times scale
    public short[] samples;
    /// the factor the samples were multiplied by; a sample is samples[i] / scale
    public float scale = 1.0f;
    public int ffid = 0;
    public int shotIndex = 0;
    public int traceIndex = 0;
}
