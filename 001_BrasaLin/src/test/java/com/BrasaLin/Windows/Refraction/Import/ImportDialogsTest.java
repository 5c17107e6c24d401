/*
 * Drives the import dialogs the way Launcher does. Gui.start builds each modal dialog on a thread
 * of its own and returns a FutureTask whose result is the dialog. The test gets the showing dialog
 * from Gui.waitFor, then fills it in and clicks through Gui.onEdt. The shared home path is a
 * per-class temp directory that already holds one project, LineA. That makes LineA a taken name
 * and lets each test check which project folders exist afterwards.
 */
package com.BrasaLin.Windows.Refraction.Import;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Gui;

/// The dialogs are modal and show themselves in their constructor: each is built on a thread of its own, as
/// Launcher builds it, and filled and confirmed on the event thread. They need a display (xvfb-run where there is none).
class ImportDialogsTest
{
    @TempDir
    static Path home;

    @BeforeAll
    static void projectsFolder() throws Exception
    {
        // Skips the whole class instead of failing it when there is no display.
        assumeFalse(GraphicsEnvironment.isHeadless());
        SharedApplicationData.singleton().setHomePath(home.toString());
        // An existing LineA folder makes that project name taken.
        Files.createDirectories(Path.of(SharedApplicationData.staticsProjectPath(), "LineA"));
    }

    @Test
    void importDialogHandsBackATraceImportForANewProject() throws Exception
    {
        Path input = home.resolve("line.txt");
        Files.writeString(input, "P 1 0 0 0 0 0\n");

        // The future's get returns only after the constructor returns, which for a modal dialog is
        // after it closes.
        FutureTask<ImportDialog> run = Gui.start(ImportDialog::new);
        // Gets the dialog while its constructor is still blocked on the other thread, so the test
        // can drive it.
        ImportDialog dialog = Gui.waitFor(ImportDialog.class);

        Gui.onEdt(() -> {
            // a project name that is taken, and no file: OK keeps the dialog open
            Gui.find(dialog.locationWidget, JComboBox.class, null).setSelectedItem("LineA");
            dialog.okButton.doClick();
            assertNull(dialog.result);
            assertTrue(dialog.isShowing());

            Gui.find(dialog.locationWidget, JComboBox.class, null).setSelectedItem("LineB");
            dialog.okButton.doClick();
            // LineB is free but the file list is still empty, so OK again hands back nothing.
            assertNull(dialog.result);

            @SuppressWarnings("unchecked")
            DefaultListModel<String> files = (DefaultListModel<String>) Gui.find(dialog.listWidget, JList.class, null).getModel();
            files.addElement(input.toString());
            // Fills in the last entry; after this OK closes the dialog.
            Gui.find(dialog.nameWidget, JComboBox.class, null).setSelectedItem("25");
            dialog.okButton.doClick();
        });
        // The 20-second bound makes the test fail if the dialog never closes, instead of hanging
        // the run.
        assertSame(dialog, run.get(20, TimeUnit.SECONDS));
        assertFalse(dialog.isShowing());
        assertNotNull(dialog.result);
        assertEquals("LineB", dialog.getProjectPath());

        // its keys are hidden (null), so the last text stored (the radio choice's blank label) stands for the
        // run name, too short: the import stops there and writes nothing
        assertFalse(dialog.result.execute(new IProgressMonitor() {
            public void setPercentDone(double percent) {}
            public void setMessage_Level1(String message) {}
            public void setMessage_Level2(String message) {}
        }));
        assertTrue(dialog.result.hasError);
        // The failed import left no LineB project folder behind.
        assertFalse(Files.exists(Path.of(SharedApplicationData.staticsProjectPath(), "LineB")));
    }

    @Test
    void importDialogCancelledHandsBackNothing() throws Exception
    {
        FutureTask<ImportDialog> run = Gui.start(ImportDialog::new);
        ImportDialog dialog = Gui.waitFor(ImportDialog.class);

        // Cancel alone closes the dialog; result stays null, as asserted below.
        Gui.onEdt(() -> dialog.cancelButton.doClick());
        assertSame(dialog, run.get(20, TimeUnit.SECONDS));
        assertNull(dialog.result);
    }

    @Test
    void importSettingsDialogHandsBackItsActionForAnExistingDirectory() throws Exception
    {
        // An existing directory; only this path is accepted, and a path inside it that does not
        // exist is refused.
        Path picks = Files.createDirectories(home.resolve("picks"));

        FutureTask<ImportSettingsDialog> run = Gui.start(ImportSettingsDialog::new);
        ImportSettingsDialog dialog = Gui.waitFor(ImportSettingsDialog.class);

        Gui.onEdt(() -> {
            Gui.find(dialog.modeField, JComboBox.class, null).setSelectedItem("LineC");
            Gui.find(dialog.pathField, JTextField.class, null).setText(picks.resolve("missing").toString());
            dialog.okButton.doClick();
            // The missing directory keeps importSettings null, so the dialog stays open for the
            // second try.
            assertNull(dialog.importSettings);

            Gui.find(dialog.pathField, JTextField.class, null).setText(picks.toString());
            dialog.nameField.setText("first");
            dialog.okButton.doClick();
        });
        assertSame(dialog, run.get(20, TimeUnit.SECONDS));
        assertFalse(dialog.isShowing());
        assertNotNull(dialog.importSettings);
        // The flags value the dialog builds from these entries.
        assertEquals(1024, dialog.importSettings.actionFlags);
        assertEquals("LineC", dialog.getMode());
    }
}
