package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.FloatArrayWrapper;

/// \brief One trace of an ensemble: its header values, indexed by the ensemble's dictionary, and its samples
public class EnsembleTrace
{
    protected final Column_Abstract header = new Column_Abstract();
    protected final FloatArrayWrapper data = new FloatArrayWrapper();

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
}
