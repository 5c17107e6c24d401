package com.BrasaLin.Ensemble.Worker.QC;

/// \brief The noise-level QC that other workers run on their ensemble: performWork writes each trace's noise level
/// to its header and flags the noisy traces, as the noise level worker does
public class QualityControlTool extends NoiseLevelWorker
{
}
