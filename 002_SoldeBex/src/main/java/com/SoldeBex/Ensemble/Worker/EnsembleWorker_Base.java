package com.SoldeBex.Ensemble.Worker;

/// \brief Base of the ensemble workers: a step that works on the ensembles passing through a sequence
public abstract class EnsembleWorker_Base
{
}
