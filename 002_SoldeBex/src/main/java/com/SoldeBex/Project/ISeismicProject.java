package com.SoldeBex.Project;

/// \brief A seismic project that an import plug-in reads
public interface ISeismicProject
{
}
