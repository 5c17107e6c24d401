/*
 * Stacks a SegyFilePage2, a SegyFilePage and a SegyInputPage, all on one SegyWizardSettings, in a
 * modal dialog shown from the constructor. The constructor returns only after the dialog closes.
 * OK saves all three pages into the settings. getBatch then turns the files list, the title and
 * the dictionary into a single SegyImportAction inside an ActionBatch.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.ActionBatch;
import com.BrasaLin.Action.Import.SegyImportAction;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyFilePage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyFilePage2;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyInputPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyWizardSettings;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

/// \brief Modal dialog merging several SEG-Y files into one new project: the files, their dictionary and the project's name
public class SegyImportDialog extends JDialog implements ActionListener
{
    protected final SegyWizardSettings settings = new SegyWizardSettings();
    protected final SegyFilePage2 filePage = new SegyFilePage2(settings);
    protected final SegyFilePage dictionaryPage = new SegyFilePage(settings);
    protected final SegyInputPage namePage = new SegyInputPage(settings);
    protected final JButton okButton = new JButton("OK");
    protected final JButton cancelButton = new JButton("Cancel");
    /**
     * Set only when OK passes all three checks; getBatch returns null while it is false.
     */
    protected boolean confirmed = false;

    public SegyImportDialog()
    {
        LinearLayoutWidget panel = LinearLayoutWidget.vert(3, null);
        panel.addComponent(filePage, 10);
        panel.addComponent(dictionaryPage, 0);
        panel.addComponent(namePage, 0);
        LinearLayoutWidget buttons = LinearLayoutWidget.horz(3, null);
        buttons.addStretch(10);
        buttons.addComponent(okButton, 0);
        buttons.addComponent(cancelButton, 0);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panel, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(800, 700);
        setLocationRelativeTo(null);
        setVisible(true);
    }

    /// \return the import of all files into one project, or null when the dialog was cancelled
    public ActionBatch getBatch()
    {
        if (!confirmed)
            return null;
        SegyImportAction action = new SegyImportAction();
        // The project is always placed under the statics projects folder.
        action.parameters.string_put(SegyImportAction.PROJECTS_PATH, SharedApplicationData.staticsProjectPath());
        action.parameters.string_put(SegyImportAction.PROJECT_NAME, settings.title);
        // The files list is passed as a whole, so all files go into the one project.
        action.parameters.stringList_put(SegyImportAction.FILES, settings.options);
        // The dictionary is handed over as the settings hold it, not through parameters.
        action.dictionary = settings.dictionary;
        ActionBatch batch = new ActionBatch();
        batch.add(action);
        return batch;
    }

    /// \return the new project's name
    public String getOutputPath()
    {
        // Only the title that the name page saved, not joined to any folder.
        return settings.title;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            if (event.getSource() == okButton)
            {
                // The checks short-circuit: the first incomplete page stops them and keeps the
                // dialog open.
                if (!filePage.isPageComplete() || !dictionaryPage.isPageComplete() || !namePage.isPageComplete())
                    return;
                // Saving waits until every page is complete, so OK never leaves the settings half
                // written.
                filePage.saveSettings();
                dictionaryPage.saveSettings();
                namePage.saveSettings();
                confirmed = true;
            }
            // Cancel closes at once. After a save failure, the catch skips this line and the
            // dialog stays open.
            dispose();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
}
