/*
 * Names the three values a layer's getValue and setValue reach.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/// \brief A parameter of a delay-model layer, as the model tree (DelayTreeModel) shows it under the layer
public enum ParameterKind
{
	Velocity,
	Thickness,
	Elevation
}
