package com.BrasaLin.Windows.Refraction.GLI;

/// \brief The GLI configuration as the GLI windows name it without an import: the one of com.BrasaLin.Refraction.GLI
public class GliConfig extends com.BrasaLin.Refraction.GLI.GliConfig
{
}
