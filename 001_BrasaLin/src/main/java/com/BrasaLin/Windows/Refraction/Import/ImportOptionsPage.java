/*
 * Stacks a SegyInputPage over a SegyOptionsPage, both on one SegyWizardSettings, and forwards each
 * wizard call to them. Both pages must be complete, and both save and load.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyInputPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyOptionsPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyWizardSettings;
import com.BrasaLin.Windows.Wizard.WizardPage;

/// \brief Wizard page of a plug-in import: the project's name and units, and the import options
public class ImportOptionsPage extends LinearLayoutWidget implements WizardPage
{
    protected final SegyInputPage inputPage;
    protected final SegyOptionsPage optionsPage;

    public ImportOptionsPage(SegyWizardSettings settings)
    {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);
        inputPage = new SegyInputPage(settings);
        optionsPage = new SegyOptionsPage(settings);
        addComponent(inputPage, 0);
        // Weight 10 lets the options page take the spare height.
        addComponent(optionsPage, 10);
    }

    @Override
    public boolean isPageComplete()
    {
        // If the input page is incomplete, the options page is not asked at all, because of
        // short-circuit evaluation.
        return inputPage.isPageComplete() && optionsPage.isPageComplete();
    }

    @Override
    public void saveSettings()
    {
        inputPage.saveSettings();
        optionsPage.saveSettings();
    }

    @Override
    public void loadSettings()
    {
        inputPage.loadSettings();
        optionsPage.loadSettings();
    }

    @Override
    public void refreshVisibility()
    {
        // Only the input page's visibility is refreshed, and only its listener is exposed below.
        inputPage.refreshVisibility();
    }

    @Override
    public GenericObjectListener getGenericObjectListener()
    {
        return inputPage.getGenericObjectListener();
    }
}
