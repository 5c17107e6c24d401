/*
 * Gives EchosPositionPage the source group, so the X and Y headers and range it saves go under
 * Tools_Ensemble.GROUP_SOURCE.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Ensemble.Tools_Ensemble;

/// \brief Wizard page for the sources of an Echos import: the headers of their X and Y, and a range limit
public class EchosSourcePage extends EchosPositionPage
{
    public EchosSourcePage(EchosWizardModel newState)
    {
        super(newState, Tools_Ensemble.GROUP_SOURCE);
    }
}
