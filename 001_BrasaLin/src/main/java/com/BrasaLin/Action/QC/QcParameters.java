/*
 * A plain holder with no logic: QcPickingDialog fills it, and QualityControlAction copies its
 * three values into a QualityControlTool at the start of each run.
 */
package com.BrasaLin.Action.QC;

import com.SoldeBex.Data.ParameterTree;

/// \brief The settings of the noise QC that QcPickingDialog hands to QualityControlAction
public class QcParameters
{
    /// The noise settings, under the noise QC's own keys (noise window, threshold, noise flagging on)
    public ParameterTree parameters = new ParameterTree();
    /// Whether traces with a DC bias are flagged too, and the shortest window of that check (ms)
    public boolean tertiaryEnabled = true;
    public double tertiaryValue = 150.0;
}
