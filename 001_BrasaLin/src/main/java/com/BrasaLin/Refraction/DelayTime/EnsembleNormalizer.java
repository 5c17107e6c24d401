/*
 * Makes sure every trace of an ensemble carries, for its shot and its receiver, a velocity and a
 * delay-time header entry for each refractor of the session's delay-time model. Velocities that
 * are missing are filled from the model. The model is read through RefractionSession, so the
 * session's model must be set before normalize runs. One shared instance serves all callers.
 */
package com.BrasaLin.Refraction.DelayTime;

// EnsembleNormalizer: readies an ensemble's apparent velocities and delay times for the delay-time solver.

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.RefractionSession;

/// \brief Normalizes the apparent velocity ensemble: for each refractor of the session's delay-time model, every trace
/// has the shot's and the receiver's velocity (Source / Receiver, Pecos.getColNameVel) and delay time (getColNameDT)
public class EnsembleNormalizer
{
    /**
     * Created on the first getInstance call and kept from then on.
     */
    protected static EnsembleNormalizer instance;

    public static EnsembleNormalizer getInstance()
    {
        if (instance == null)
            instance = new EnsembleNormalizer();
        return instance;
    }

    /// \brief Add the velocity and delay-time entries of refractors 1 .. layerCount - 1 that the ensemble lacks (delay
    /// times 0) and give the velocity of its refractor in the model to each trace whose velocity is not above 0
    public void normalize(Ensemble ensemble)
    {
        DelayTimeFile file = RefractionSession.getDelayTimeModel().getDelayTimeFile();
        // The loop starts at band 1, so band 0, the direct wave, is skipped. The cap keeps the
        // bands within Ensemble.DELAY_TIME_BANDS even when the model has more layers.
        int refractors = Math.min(file.layerCount(), Ensemble.DELAY_TIME_BANDS);
        for (int band = 1; band < refractors; band++)
        {
            for (String group : new String[] { Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.GROUP_RECEIVER })
            {
                // Only the velocity entry's index is kept below; the delay-time entry is only made
                // present.
                ensemble.dictionary().addEntry(group, Pecos.getColNameDT(band), DataType.Double);
                int velocity = ensemble.dictionary().addEntry(group, Pecos.getColNameVel(band), DataType.Double);
                for (int t = 0; t < ensemble.traceCount(); t++)
                {
                    Column_Abstract header = ensemble.trace(t).header();
                    // Written as not-greater-than so that NaN is replaced as well as 0 and
                    // negative values. A positive velocity already set is kept.
                    if (!(header.getDouble(velocity) > 0.0))
                        header.putDouble(velocity, file.velocity(band));
                }
            }
        }
    }
}
