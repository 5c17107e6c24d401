/*
 * Combines a shared GliModel with a DelayTimeModel to shift trace data in time. applyShifts first
 * makes sure the GLI has run, which changes the shared model. It then takes the weathering
 * velocity from the first delay-time layer and looks up the station and offset header entries. For
 * each trace it sums the chosen terms in seconds and adds them in ms to the first sample's
 * coordinate.
 */
package com.BrasaLin.Refraction.HybridGLI;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.GLI.GliModel;

/// \brief Hybrid GLI / delay-time statics: the GLI's station delays and refractor velocity V, with the weathering
/// velocity v0 of the delay-time model's top layer, give the weathering thickness under each station,
/// z = d v0 V / sqrt(V^2 - v0^2), and its static, the time z / v0 - z / V that replacing the weathering by refractor
/// material takes out. Traces are shifted in ms.
public class HybridModel
{
    /// Header entries of the shot and receiver station numbers
    public static final String NAME_STATION = "Station";

    protected final GliModel gli;
    protected final DelayTimeModel layers;

    public HybridModel(GliModel gli, DelayTimeModel layers)
    {
        this.gli = gli;
        this.layers = layers;
    }

    /// \return the static (s) of a station: its weathering's time less the refractor's over the same thickness;
    /// NaN for a station the GLI has no delay for
    protected double stationStatic(int station, double weatheringVelocity, double refractorVelocity)
    {
        double delay = gli.stationDelay(station);
        // For example, a delay of 0.01 s with v0 800 m/s and V 2000 m/s gives 16000 / 1833 ≈ 8.73
        // m, and a static of 10.91 − 4.36 ≈ 6.55 ms. A NaN delay makes the static NaN.
        double thickness = delay * weatheringVelocity * refractorVelocity
                / Math.sqrt(refractorVelocity * refractorVelocity - weatheringVelocity * weatheringVelocity);
        return thickness / weatheringVelocity - thickness / refractorVelocity;
    }

    /// \brief Shift the traces by their shot's and receiver's statics, and by |offset| / V
    /// The GLI is run first when it has not been. A trace whose station has no delay is not shifted.
    /// \param sourceStatic, receiverStatic, offsetTerm : the terms that are applied
    /// \param remove : true takes the time out (shifts earlier), false puts it in
    /// \throws Exception when the delay-time model has no layers, the refractor is not faster than the weathering,
    /// or the ensemble lacks the station numbers (Source / Receiver Station) or offsets (Trace / Offset)
    public void applyShifts(Ensemble ensemble, boolean sourceStatic, boolean receiverStatic, boolean offsetTerm, boolean remove) throws Exception
    {
        // An initialized model is used as it stands; otherwise a full run of iterationCount steps
        // follows, and initialize throws when there are no observations.
        if (!gli.isInitialized())
        {
            gli.initialize();
            for (int i = 1; i <= gli.iterationCount(); i++)
                gli.runIteration(i);
        }
        if (layers.getDelayTimeFile().layerCount() < 1)
            throw new Exception("The delay-time model has no layers");
        double weathering = layers.getDelayTimeFile().velocity(0);
        double refractor = gli.velocity();
        // The negated test also throws on NaN, and it keeps the square root in stationStatic real
        // and nonzero.
        if (!(refractor > weathering))
            throw new Exception("The refractor velocity " + refractor + " is not above the weathering velocity " + weathering);
        EnsembleHeaderDictionary dictionary = ensemble.dictionary();
        int shotIndex = dictionary.getEntryIndex(Tools_Ensemble.GROUP_SOURCE, NAME_STATION);
        int receiverIndex = dictionary.getEntryIndex(Tools_Ensemble.GROUP_RECEIVER, NAME_STATION);
        int offsetIndex = dictionary.getEntryIndex(Tools_Ensemble.GROUP_TRACE, Tools_Ensemble.NAME_OFFSET);
        for (int t = 0; t < ensemble.traceCount(); t++)
        {
            EnsembleTrace trace = ensemble.trace(t);
            double time = 0.0;
            if (sourceStatic)
                time += stationStatic(trace.header().getInt(shotIndex), weathering, refractor);
            if (receiverStatic)
                time += stationStatic(trace.header().getInt(receiverIndex), weathering, refractor);
            // For example, 1000 m at 2000 m/s adds 0.5 s.
            if (offsetTerm)
                time += Math.abs(trace.header().getDouble(offsetIndex)) / refractor;
            // One NaN term, e.g. a station without a delay, leaves the whole trace unshifted, even
            // when its other terms are valid.
            if (Double.isNaN(time))
                continue;
            // Seconds become ms as a float, and the sign is turned when the time is to be taken
            // out.
            float shift = (float) (1000.0 * time);
            trace.data().addShiftToFirstSampleCoord(remove ? -shift : shift);
        }
    }
}
