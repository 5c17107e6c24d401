/*
 * Builds a time–frequency amplitude map of one trace. Calls go insertTraceData,
 * computeResampledTrace, computeAllData, then fftAmp and frequencyIncrement; computeAllData reads
 * the resampled trace, so skipping the resample step leaves it working on stale or empty data. The
 * resampled trace, the spectra array and the JTransforms object are reused when their sizes match,
 * so the array fftAmp returns is overwritten by the next computeAllData.
 */
package com.SoldeBex.FFT;

import java.util.Arrays;

import org.jtransforms.fft.FloatFFT_1D;

import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;

/// \brief Short-window Fourier analysis of a trace: the amplitude spectrum of a window around every sample, handed on to JTransforms
/// Times and window lengths are in ms, frequencies in Hz. The trace is first resampled to 1 ms (or kept at its own interval when finer).
public class FFT_ShortWindowAnalysis
{
    /// Sample interval of the resampled trace, in ms, unless the trace's own is finer
    public static final float RESAMPLED_INTERVAL = 1.0f;

    protected float[] samples = new float[0];
    protected float firstSampleCoord = 0f;
    protected float sampleInterval = 1f;

    protected float[] resampled = new float[0];
    protected float resampledInterval = RESAMPLED_INTERVAL;
    protected CubicTraceInterpolator interpolator = new CubicTraceInterpolator();

    /// [trace sample][frequency index], length of the transform per sample
    protected float[][] amplitudes = new float[0][0];
    protected float frequencyIncrement = 0f;
    protected FloatFFT_1D fft = null;
    protected int fftSize = 0;

    /// \brief Set the trace: its samples, the time of the first sample and the sample interval (ms)
    public void insertTraceData(float[] samples, float firstSampleCoord, float sampleInterval)
    {
        // The array is kept by reference, not copied.
        this.samples = samples;
        this.firstSampleCoord = firstSampleCoord;
        this.sampleInterval = sampleInterval;
    }

    /// \brief Resample the trace (cubic interpolation) to the analysis interval
    public void computeResampledTrace()
    {
        resampledInterval = Math.min(RESAMPLED_INTERVAL, sampleInterval);
        // The sample count covers the same time span at the new interval; for example, 501 samples
        // at 2 ms span 1000 ms and give 1001 samples at 1 ms. The 1e-4 keeps a quotient just below
        // a whole number from losing a sample. An empty trace gives 0 samples.
        int count = samples.length == 0 ? 0 : 1 + (int) ((samples.length - 1) * sampleInterval / resampledInterval + 1e-4);
        if (resampled.length != count)
            resampled = new float[count];
        interpolator.prepareInput(samples, firstSampleCoord, sampleInterval);
        interpolator.interpolate(resampled, firstSampleCoord, resampledInterval);
    }

    /// \brief Amplitude spectra of windows of windowLength ms centred every step ms along the resampled trace, then
    /// for every trace sample the spectrum interpolated linearly between the two windows around it (see fftAmp)
    /// \param taper : weight each window with a Hann taper before the transform (else a boxcar)
    public void computeAllData(float windowLength, float step, boolean taper)
    {
        // For example, a 50 ms window at 1 ms gives 50 samples, a transform size of 64, a half of
        // 32 and a frequency step of 1000 / 64 = 15.625 Hz.
        int window = Math.max(2, Math.round(windowLength / resampledInterval));
        int size = nextPowerOfTwo(window);
        int half = size / 2;
        frequencyIncrement = 1000f / (size * resampledInterval);
        // A zero or negative step becomes one resampled interval.
        step = Math.max(step, resampledInterval);

        float[] weights = new float[window];
        double weightSum = 0.0;
        for (int k = 0; k < window; k++)
        {
            // A Hann weight taken at half-sample offsets. The weight sum is about window / 2 for
            // Hann and window for the boxcar, and dividing by it keeps the amplitudes comparable
            // either way.
            weights[k] = taper ? (float) (0.5 - 0.5 * Math.cos(2.0 * Math.PI * (k + 0.5) / window)) : 1f;
            weightSum += weights[k];
        }

        // spectra of the windows, centres at firstSampleCoord + j * step
        float duration = Math.max(0, samples.length - 1) * sampleInterval;
        // Centres run from 0 to beyond the trace's end, so every sample has a window on each side.
        // For example, 1000 ms with a 10 ms step gives 102 windows, centred 0 to 1010 ms.
        int blockCount = 2 + (int) (duration / step);
        float[][] blocks = new float[blockCount][half + 1];
        float[] buffer = new float[size];
        if (fft == null || fftSize != size)
        {
            fft = new FloatFFT_1D(size);
            fftSize = size;
        }
        for (int j = 0; j < blockCount; j++)
        {
            // Window samples that fall outside the trace stay zero, yet the result is still
            // divided by the full weight sum, so amplitudes near the ends come out lower.
            int start = Math.round(j * step / resampledInterval) - window / 2;
            Arrays.fill(buffer, 0f);
            for (int k = 0; k < window; k++)
            {
                int index = start + k;
                if (index >= 0 && index < resampled.length)
                    buffer[k] = resampled[index] * weights[k];
            }
            fft.realForward(buffer);
            float[] spectrum = blocks[j];
            // realForward packs DC in buffer[0], the Nyquist in buffer[1], then real and imaginary
            // pairs. Only the inner bins count twice, since they stand for both positive and
            // negative frequencies.
            spectrum[0] = (float) (Math.abs(buffer[0]) / weightSum);
            spectrum[half] = (float) (Math.abs(buffer[1]) / weightSum);
            for (int k = 1; k < half; k++)
                spectrum[k] = (float) (2.0 * Math.hypot(buffer[2 * k], buffer[2 * k + 1]) / weightSum);
        }

        // one spectrum per trace sample
        if (amplitudes.length != samples.length || (amplitudes.length > 0 && amplitudes[0].length != size))
            amplitudes = new float[samples.length][size];
        for (int i = 0; i < samples.length; i++)
        {
            // For example, at 2 ms per sample with a 10 ms step, sample 7 lies at 1.4, giving j0 =
            // 1, j1 = 2 and f = 0.4, so its spectrum is 0.6 of window 1 plus 0.4 of window 2.
            float position = i * sampleInterval / step;
            int j0 = Math.min((int) position, blockCount - 1);
            int j1 = Math.min(j0 + 1, blockCount - 1);
            float f = position - j0;
            float[] a = amplitudes[i];
            for (int k = 0; k <= half; k++)
                a[k] = (1f - f) * blocks[j0][k] + f * blocks[j1][k];
            // The upper half mirrors the lower; for example, with a size of 64, a[40] = a[24].
            for (int k = half + 1; k < size; k++)
                a[k] = a[size - k];
        }
    }

    /// \brief Amplitude spectra, one per trace sample: fftAmp()[i][k] is the amplitude at frequency k * frequencyIncrement()
    /// around sample i (k up to size / 2, the Nyquist; above it the mirror image). A sine of amplitude A peaks near A.
    public float[][] fftAmp()
    {
        return amplitudes;
    }

    /// \brief Frequency step of the spectra, in Hz
    public float frequencyIncrement()
    {
        return frequencyIncrement;
    }

    protected static int nextPowerOfTwo(int n)
    {
        int p = 2;
        while (p < n)
            p <<= 1;
        return p;
    }
}
