package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/// \brief The kind of a delay-model layer (ModelRow): a free layer above the refractors, a refracting layer, or the
/// base (half-space) below the deepest refractor
public enum ColumnType
{
	Free,
	Refracting,
	Base
}
