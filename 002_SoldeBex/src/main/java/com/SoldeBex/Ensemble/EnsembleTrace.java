/*
 * Bundles a trace's header values, read and written at its ensemble's dictionary indices, with its
 * samples and a set of independent status flags. traceOkay combines only killed and the two QC
 * flags; flagged, muted, deleted and excluded are read separately by the steps that use them.
 * Supplemental data lives in a map created on the first put. normalize returns a scaled copy and
 * leaves the samples unchanged.
 */
package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.FloatArrayWrapper;

/// \brief One trace of an ensemble: its header values, indexed by the ensemble's dictionary, and its samples
public class EnsembleTrace
{
    protected final Column_Abstract header = new Column_Abstract();
    protected final FloatArrayWrapper data = new FloatArrayWrapper();

    /// The number that keys the trace in its table: for a trace that stands for a shot or receiver station, its number
    public int id = 0;

    /// Set for a trace that removeKilledTraces takes out of its ensemble
    public boolean killed = false;

    public Column_Abstract header()
    {
        return header;
    }

    public FloatArrayWrapper data()
    {
        return data;
    }

    /// Set on the traces that a flagging step selected
    public boolean flagged = false;

    /// The trace's raw bytes as read from its file, kept where a reader asks for them (used by the seismic lines)
    public java.nio.ByteBuffer rawBytes = null;

    /// \return true when the trace holds samples
    public boolean hasData()
    {
        // Only the sample count is checked, so a trace of zeros still counts as having data.
        return data.length() > 0;
    }

    /// Set by the noise QC on a trace whose noise level is above its threshold, and on a trace whose DC bias is
    public boolean noiseFlagged = false;
    public boolean biasFlagged = false;

    /// \return true when the trace passes the QC checks: not killed, not flagged noisy or biased
    public boolean traceOkay()
    {
        return !killed && !noiseFlagged && !biasFlagged;
    }

    /// \brief A named attribute of the trace sampled along it: values at first, first + interval, ...
    public static class SupplementalData
    {
        public final float[] values;
        public final float interval;
        public final float first;

        public SupplementalData(float[] values, float interval, float first)
        {
            this.values = values;
            this.interval = interval;
            this.first = first;
        }
    }

    protected java.util.HashMap<String, SupplementalData> supplementalData = null;

    /// \brief Keep a copy of values as the attribute name, replacing one of that name
    public void putSupplementalData(String name, float[] values, float interval, float first)
    {
        // The map is created on the first put only, so traces without attributes carry no map.
        if (supplementalData == null)
            supplementalData = new java.util.HashMap<>();
        // values is cloned, so later changes to the caller's array do not reach the stored
        // attribute; a later put under the same name replaces it.
        supplementalData.put(name, new SupplementalData(values.clone(), interval, first));
    }

    /// \return the attribute of that name, null when the trace has none
    public SupplementalData getSupplementalData(String name)
    {
        // Before any put the map is still null, hence the check. The returned object holds the
        // stored array, not a copy.
        return supplementalData == null ? null : supplementalData.get(name);
    }

    /// Set on a trace whose samples are muted, and on one marked deleted: steps that weigh the traces leave both out
    public boolean muted = false;
    public boolean deleted = false;

    /// \return a copy of the samples scaled so that the largest absolute sample is 1 (used by the NumPy shot export);
    /// a trace of zeros is copied as it is
    public float[] normalize()
    {
        // Works on a copy, so the trace's own samples are never scaled. Example: samples 2, -4, 1
        // have peak 4 and give 0.5, -1, 0.25.
        float[] samples = new float[data.length()];
        data.copyToArray(samples);
        float peak = 0.0f;
        for (float sample : samples)
            peak = Math.max(peak, Math.abs(sample));
        // The peak test stops an all-zero or empty trace from being divided by zero.
        if (peak > 0.0f)
            for (int i = 0; i < samples.length; i++)
                samples[i] /= peak;
        return samples;
    }

    /// \brief The pick display state of a trace
    public static class PickState
    {
        /// Set on a trace selected for picking
        public boolean selected = false;
    }

    public final PickState pickState = new PickState();

    /// Set on a trace that the delay-time analysis leaves out
    public boolean excluded = false;

    /// \brief The residual error of a trace's pick against the delay-time solution
    public static class DelayTimePickError
    {
        /// The refractor band the pick belongs to; below 1 for a trace without a pick
        public int pickIndex = 0;
        /// |pick - (moveout + shot delay + receiver delay)| in ms; -9999 where none was computed
        public float error = -9999.0F;
    }

    /**
     * One object per trace, reused, so a caller changes pickIndex and error on it in place.
     */
    protected final DelayTimePickError delayTimePickError = new DelayTimePickError();

    public DelayTimePickError delayTimePickErrorData()
    {
        return delayTimePickError;
    }
}
