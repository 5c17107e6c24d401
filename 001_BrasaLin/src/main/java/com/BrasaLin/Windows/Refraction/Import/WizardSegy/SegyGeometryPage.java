package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import javax.swing.JCheckBox;

/// \brief Wizard page of the line geometry: whether the traces run against the line's direction
public class SegyGeometryPage extends LinearLayoutWidget implements WizardPage
{
    protected SegyWizardSettings model;
    protected JCheckBox reverseCheck = new JCheckBox("Reverse the line direction");

    public SegyGeometryPage(SegyWizardSettings model)
    {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);
        this.model = model;
        addComponent(reverseCheck, 0);
        addStretch(10);
    }

    @Override
    public boolean isPageComplete()
    {
        return true;
    }

    @Override
    public void saveSettings()
    {
        model.reverse = reverseCheck.isSelected();
    }

    @Override
    public void loadSettings()
    {
        reverseCheck.setSelected(model.reverse);
    }

    @Override
    public void refreshVisibility()
    {
    }

    @Override
    public GenericObjectListener getGenericObjectListener()
    {
        return null;
    }
}
