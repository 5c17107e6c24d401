package com.SoldeBex.Refraction;

/// \brief The refraction-statics project that the plug-in manager serves
public interface IRefractionStaticsProject
{
}
