/*
 * Gives EchosPositionPage the receiver group, so the X and Y headers and range it saves go under
 * Tools_Ensemble.GROUP_RECEIVER.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Ensemble.Tools_Ensemble;

/// \brief Wizard page for the receivers of an Echos import: the headers of their X and Y, and a range limit
public class EchosReceiverPage extends EchosPositionPage
{
    public EchosReceiverPage(EchosWizardModel newState)
    {
        super(newState, Tools_Ensemble.GROUP_RECEIVER);
    }
}
