/*
 * Runs a two-page SEG-Y import wizard, with a files page and a project page, on a thread of its
 * own. The test clicks through it by button label. Both pages write into one SegyWizardSettings,
 * which the test reads once the wizard's future returns completed. The steps show that the wizard
 * will not move past a page that is incomplete.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Gui;
import com.BrasaLin.Windows.Wizard.WizardDialog.WizardStep;
import com.BrasaLin.Windows.Wizard.WizardDialog2;

class SegyWizardTest
{
    @Test
    void pagesCarryTheirEntriesIntoTheSettingsAndAnIncompletePageHoldsTheWizard(@TempDir Path home) throws Exception
    {
        // Points the shared home path at this test's temp directory before any page is built.
        SharedApplicationData.singleton().setHomePath(home.toString());
        SegyWizardSettings settings = new SegyWizardSettings();
        SegyFilePage2 files = new SegyFilePage2(settings);
        SegyInputPage input = new SegyInputPage(settings);
        ArrayList<WizardStep> steps = new ArrayList<>();
        steps.add(new WizardStep(files, "Files", ""));
        steps.add(new WizardStep(input, "Project", ""));
        WizardDialog2 wizard = new WizardDialog2(steps, "Import", 600, 400);
        // The future yields completed after run returns, so true means Finish closed the wizard.
        FutureTask<Boolean> run = Gui.start(() -> { wizard.run(); return wizard.completed; });
        Gui.waitFor(WizardDialog2.class);

        // With no files chosen, Next stays on the files page, so the project page is not showing.
        Gui.click(wizard, "Next >");
        assertFalse(input.isShowing());
        // Adds the file through the FileListPanel found inside the files page, on the event
        // thread.
        Gui.onEdt(() -> Gui.find(files, com.BrasaLin.Windows.Shared.FileListPanel.class, null).addFiles(new File[] { new File("/data/line1.sgy") }));
        Gui.click(wizard, "Next >");
        assertTrue(input.isShowing());
        Gui.onEdt(() -> input.nameField.setText("line 1"));
        Gui.click(wizard, "Finish");

        assertTrue(run.get(20, TimeUnit.SECONDS));
        assertEquals(List.of("/data/line1.sgy"), settings.options);
        // The title is the file's name without its extension, not the text typed into nameField.
        assertEquals("line1", settings.title);
    }
}
