package com.SoldeBex.Seismic;

/// \brief A seismic data file that an import plug-in reads
public interface ISeismicFile
{
    /// \return the samples of each trace
    int samplesPerTrace();

    /// \brief Read the samples of the ensemble's traces, which hold their headers already (Segy: at most blockSize traces
    /// read at once)
    void populateEnsembleWithData(com.SoldeBex.Ensemble.Ensemble ensemble, int blockSize) throws Exception;
}
