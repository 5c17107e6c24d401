package com.SoldeBex.Ensemble.Worker;

/// \brief What the workers of a sequence share while an action runs it
public class EnsembleWorker_SharedData
{
    /// Set once the run has prepared its source and handed this to every worker
    public boolean ready = false;
}
