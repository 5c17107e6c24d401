/*
 * Passed to PaintSettings.setDisplayMode by EnsembleGraph.setDisplayMode.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

/// \brief How a gather display places its traces across: evenly, one trace a step, or at the value of a trace header (offset...)
public enum EnsembleDisplayMode
{
	UniformSpacing, TraceHeader
}
