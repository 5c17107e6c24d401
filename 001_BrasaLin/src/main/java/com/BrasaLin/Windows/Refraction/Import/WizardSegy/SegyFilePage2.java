/*
 * Lets the user choose input files with a FileListPanel and keeps the list in the settings'
 * options. Loading shows the current list, and saving replaces it with the panel's list.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileListPanel;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.util.ArrayList;

/// \brief Wizard page choosing the input files of an import; they go to the settings' options
public class SegyFilePage2 extends LinearLayoutWidget implements WizardPage
{
    protected SegyWizardSettings model;
    protected FileListPanel files = new FileListPanel(null);

    public SegyFilePage2(SegyWizardSettings model)
    {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);
        this.model = model;
        addComponent(files, 10);
    }

    @Override
    public boolean isPageComplete()
    {
        // Complete once at least one file is listed.
        return !files.getFileNames().isEmpty();
    }

    @Override
    public void saveSettings()
    {
        model.options = files.getFileNames();
    }

    @Override
    public void loadSettings()
    {
        // Null options show as an empty list.
        files.setFiles(model.options == null ? new ArrayList<>() : model.options);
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
