/*
 * Adds nothing to WizardDialog; its constructor hands every argument to the parent unchanged.
 */
package com.BrasaLin.Windows.Wizard;

import java.util.ArrayList;

/// \brief The wizard that the import paths of the start dialog run
public class WizardDialog2 extends WizardDialog
{
    public WizardDialog2(ArrayList<WizardStep> steps, String title, int width, int height)
    {
        super(steps, title, width, height);
    }
}
