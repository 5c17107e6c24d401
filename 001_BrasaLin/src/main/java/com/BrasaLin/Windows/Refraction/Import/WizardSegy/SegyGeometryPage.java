/*
 * Puts a SegyFilePage, which edits the dictionary, above a reverse-direction check box. Every
 * WizardPage call goes to the embedded page, and saving and loading also carry model.reverse.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import javax.swing.JCheckBox;

/// \brief Wizard page of the line geometry: the dictionary that says where the trace headers hold the coordinates,
/// and whether the traces run against the line's direction
public class SegyGeometryPage extends LinearLayoutWidget implements WizardPage
{
    protected SegyWizardSettings model;
    protected SegyFilePage dictionaryPage;
    protected JCheckBox reverseCheck = new JCheckBox("Reverse the line direction");

    public SegyGeometryPage(SegyWizardSettings model)
    {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);
        this.model = model;
        dictionaryPage = new SegyFilePage(model);
        addComponent(dictionaryPage, 10);
        addComponent(reverseCheck, 0);
    }

    @Override
    public boolean isPageComplete()
    {
        // Only the embedded page decides completeness; the reverse check can't block the wizard.
        return dictionaryPage.isPageComplete();
    }

    @Override
    public void saveSettings()
    {
        dictionaryPage.saveSettings();
        // Saved after the embedded page, from the check box alone.
        model.reverse = reverseCheck.isSelected();
    }

    @Override
    public void loadSettings()
    {
        dictionaryPage.loadSettings();
        reverseCheck.setSelected(model.reverse);
    }

    @Override
    public void refreshVisibility()
    {
        dictionaryPage.refreshVisibility();
    }

    @Override
    public GenericObjectListener getGenericObjectListener()
    {
        // The embedded page's listener, so toggling the reverse check sends no notice.
        return dictionaryPage.getGenericObjectListener();
    }
}
