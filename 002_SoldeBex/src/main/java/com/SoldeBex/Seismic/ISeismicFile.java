package com.SoldeBex.Seismic;

/// \brief A seismic data file that an import plug-in reads
public interface ISeismicFile
{
}
