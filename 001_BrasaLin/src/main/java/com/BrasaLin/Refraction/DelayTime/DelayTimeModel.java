/*
 * Computes direct-wave and head-wave times from the flat layers in a DelayTimeFile, and shifts
 * ensemble traces by them. apply reads each trace's offset and picks a refractor: either per
 * offset through firstRefractor, or once through deepestRefractor. It then asks arrivalTime for
 * the chosen terms. These rest on delayTime and criticalDistance, which read velocities and
 * thicknesses straight from the file on every call. Because nothing is cached, a file given to
 * setFile takes effect on the next call with no other step.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;

/// \brief The session's delay-time model: flat layers (DelayTimeFile) whose refractors give the refracted arrivals
/// The head wave along refractor n (the top of layer n) arrives at offset x at t = ds + dr + |x| / Vn, where the delay
/// time of either end is dn = sum over the layers i above of hi sqrt(1 / vi^2 - 1 / Vn^2). Layer 0 gives the direct
/// wave, t = |x| / v0. Times are in seconds; traces are shifted in ms.
public class DelayTimeModel
{
    /**
     * Every computation below reads its layers afresh from this object, so replacing it is all a
     * new model needs.
     */
    protected DelayTimeFile delayTimeFile = new DelayTimeFile();

    /// \return the layers of the model
    public DelayTimeFile getDelayTimeFile()
    {
        return delayTimeFile;
    }

    /// \brief Take the layers of a file as the model's
    public void setFile(DelayTimeFile file)
    {
        delayTimeFile = file;
    }

    /// \brief Take up the layers anew after its file changed (used by the delay-time solver): the model keeps
    /// nothing worked out from them, each time is computed from the file as it is, so nothing is recomputed
    public void reload()
    {
    }

    /// \return the delay time (s) of one end of a ray refracted along refractor n (n >= 1), NaN when a layer above
    /// is as fast as the refractor or faster (no head wave); 0 for n = 0, the direct wave
    protected double delayTime(int refractor)
    {
        // Working in slownesses makes the no-head-wave test a plain comparison. For refractor 0
        // the loop below is empty, so the direct wave's delay is 0.
        double slowness = 1.0 / delayTimeFile.velocity(refractor);
        double delay = 0.0;
        for (int i = 0; i < refractor; i++)
        {
            double layerSlowness = 1.0 / delayTimeFile.velocity(i);
            // A layer at least as fast as the refractor has no critical angle, so no head wave
            // travels along that refractor.
            if (layerSlowness <= slowness)
                return Double.NaN;
            // Example: h0 = 10 m and v0 = 500 m/s over V1 = 2000 m/s give 10 sqrt(4e-6 - 2.5e-7) ≈
            // 0.0194 s.
            delay += delayTimeFile.thickness(i) * Math.sqrt(layerSlowness * layerSlowness - slowness * slowness);
        }
        return delay;
    }

    /// \return the offset (m) beyond which the head wave of refractor n exists: sum of 2 hi tan(critical angle in i)
    protected double criticalDistance(int refractor)
    {
        double distance = 0.0;
        for (int i = 0; i < refractor; i++)
        {
            double sine = delayTimeFile.velocity(i) / delayTimeFile.velocity(refractor);
            // sine / sqrt(1 - sine^2) is the tangent of the critical angle. With the layer above,
            // sine = 0.25 and the distance is 20 × 0.258 ≈ 5.2 m. firstRefractor calls this only
            // after delayTime found a head wave, so sine stays below 1 there.
            distance += 2.0 * delayTimeFile.thickness(i) * sine / Math.sqrt(1.0 - sine * sine);
        }
        return distance;
    }

    /// \return the refractor (0: the direct wave) whose arrival comes first at the offset
    protected int firstRefractor(double offset)
    {
        double distance = Math.abs(offset);
        int first = 0;
        // Starts from the direct wave, which exists at every offset, so layer 0 is kept when no
        // head wave comes earlier.
        double firstTime = distance / delayTimeFile.velocity(0);
        for (int n = 1; n < delayTimeFile.layerCount(); n++)
        {
            double delay = delayTime(n);
            // A refractor with no head wave, or whose head wave only starts beyond this offset,
            // cannot give the first arrival here.
            if (Double.isNaN(delay) || distance < criticalDistance(n))
                continue;
            // Both ends use the same delay since the layers are flat. With the layers above at x =
            // 100 m, the direct wave takes 0.2 s and refractor 1 about 0.039 + 0.05 = 0.089 s, so
            // refractor 1 is taken.
            double time = 2.0 * delay + distance / delayTimeFile.velocity(n);
            if (time < firstTime)
            {
                first = n;
                firstTime = time;
            }
        }
        return first;
    }

    /// \return the deepest refractor that has a head wave (0 when none has)
    protected int deepestRefractor()
    {
        // Scans from the bottom up, so the first refractor found with a head wave is the deepest.
        // Unlike firstRefractor, this ignores offset and critical distance.
        for (int n = delayTimeFile.layerCount() - 1; n > 0; n--)
            if (!Double.isNaN(delayTime(n)))
                return n;
        return 0;
    }

    /// \return the time (s) of the arrival along the refractor at the offset, of the terms chosen: the source's delay,
    /// the receiver's delay and the offset term |x| / Vn
    protected double arrivalTime(int refractor, double offset, boolean sourceDelay, boolean receiverDelay, boolean offsetTerm)
    {
        double delay = delayTime(refractor);
        double time = 0.0;
        if (sourceDelay)
            time += delay;
        if (receiverDelay)
            time += delay;
        if (offsetTerm)
            time += Math.abs(offset) / delayTimeFile.velocity(refractor);
        return time;
    }

    /// \brief Shift every trace by the model's arrival time at its offset (Trace / Offset)
    /// \param sourceDelay, receiverDelay, offsetTerm : the terms of the time that are applied
    /// \param firstArrival : true takes the arrival that comes first at each offset, false the deepest refractor's
    /// \param remove : true takes the time out (shifts the trace earlier), false puts it in
    /// \throws Exception when the model has no layers or the ensemble no offsets
    public void apply(Ensemble ensemble, boolean sourceDelay, boolean receiverDelay, boolean offsetTerm, boolean firstArrival, boolean remove) throws Exception
    {
        if (delayTimeFile.layerCount() < 1)
            throw new Exception("The delay-time model has no layers");
        int offsetIndex = ensemble.dictionary().getEntryIndex(Tools_Ensemble.GROUP_TRACE, Tools_Ensemble.NAME_OFFSET);
        int deepest = deepestRefractor();
        for (int t = 0; t < ensemble.traceCount(); t++)
        {
            EnsembleTrace trace = ensemble.trace(t);
            double offset = trace.header().getDouble(offsetIndex);
            // The deepest refractor does not depend on the offset, so it is found once before the
            // loop.
            int refractor = firstArrival ? firstRefractor(offset) : deepest;
            // Seconds are turned into ms. The sign of the offset does not matter, since
            // arrivalTime uses its magnitude.
            float shift = (float) (1000.0 * arrivalTime(refractor, offset, sourceDelay, receiverDelay, offsetTerm));
            // Removal applies the same time with the opposite sign.
            trace.data().addShiftToFirstSampleCoord(remove ? -shift : shift);
        }
    }
}
