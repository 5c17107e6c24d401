package com.BrasaLin.Windows.Wizard;

import com.SoldeBex.Shared.GenericObjectListener;

/// \brief A page of a wizard: the wizard loads it when shown, checks it and saves it before moving on
public interface WizardPage
{
    /// \return whether the page's entries let the wizard go on
    boolean isPageComplete();

    /// \brief Store the page's entries in the wizard's settings
    void saveSettings();

    /// \brief Show the settings in the page's entries
    void loadSettings();

    /// \brief Bring the page's enabled and shown parts up to date
    void refreshVisibility();

    /// \return a listener the wizard joins to hear of changes on the page, or null
    GenericObjectListener getGenericObjectListener();
}
