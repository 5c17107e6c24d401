package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/// \brief A row of the parameter page's table (ParameterTablePanel); the page keeps a list of them and reads none
public class ParameterEntry
{
}
