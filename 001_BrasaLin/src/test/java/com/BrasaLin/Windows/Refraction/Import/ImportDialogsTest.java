package com.BrasaLin.Windows.Refraction.Import;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

/// The dialogs are modal and show themselves in their constructor: each is built on a thread of its own, as
/// Launcher builds it, and filled and confirmed on the event thread. They need a display (xvfb-run where there is none).
class ImportDialogsTest
{
    @TempDir
    static Path home;

    @BeforeAll
    static void projectsFolder() throws Exception
    {
        assumeFalse(GraphicsEnvironment.isHeadless());
        SharedApplicationData.singleton().setHomePath(home.toString());
        Files.createDirectories(Path.of(SharedApplicationData.staticsProjectPath(), "LineA"));
    }

    static <T extends Window> T open(Class<T> type, Callable<T> create, AtomicReference<T> made, Thread[] thread) throws Exception
    {
        thread[0] = new Thread(() -> {
            try { made.set(create.call()); } catch (Exception e) { throw new RuntimeException(e); }
        });
        thread[0].start();
        for (int wait = 0; wait < 200; wait++)
        {
            for (Window window : Window.getWindows())
                if (type.isInstance(window) && window.isShowing())
                    return type.cast(window);
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    static <T extends Component> T find(Container container, Class<T> type)
    {
        for (Component child : container.getComponents())
        {
            if (type.isInstance(child))
                return type.cast(child);
            if (child instanceof Container)
            {
                T found = find((Container) child, type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    static void onEventThread(Runnable step) throws Exception
    {
        SwingUtilities.invokeAndWait(step);
    }

    @Test
    void importDialogHandsBackATraceImportForANewProject() throws Exception
    {
        Path input = home.resolve("line.txt");
        Files.writeString(input, "P 1 0 0 0 0 0\n");

        AtomicReference<ImportDialog> made = new AtomicReference<>();
        Thread[] thread = new Thread[1];
        ImportDialog dialog = open(ImportDialog.class, ImportDialog::new, made, thread);

        onEventThread(() -> {
            // a project name that is taken, and no file: OK keeps the dialog open
            find(dialog.locationWidget, JComboBox.class).setSelectedItem("LineA");
            dialog.okButton.doClick();
            assertNull(dialog.result);
            assertTrue(dialog.isShowing());

            find(dialog.locationWidget, JComboBox.class).setSelectedItem("LineB");
            dialog.okButton.doClick();
            assertNull(dialog.result);

            @SuppressWarnings("unchecked")
            DefaultListModel<String> files = (DefaultListModel<String>) find(dialog.listWidget, JList.class).getModel();
            files.addElement(input.toString());
            find(dialog.nameWidget, JComboBox.class).setSelectedItem("25");
            dialog.okButton.doClick();
        });
        thread[0].join(5000);

        assertSame(dialog, made.get());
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
        assertFalse(Files.exists(Path.of(SharedApplicationData.staticsProjectPath(), "LineB")));
    }

    @Test
    void importDialogCancelledHandsBackNothing() throws Exception
    {
        AtomicReference<ImportDialog> made = new AtomicReference<>();
        Thread[] thread = new Thread[1];
        ImportDialog dialog = open(ImportDialog.class, ImportDialog::new, made, thread);

        onEventThread(() -> dialog.cancelButton.doClick());
        thread[0].join(5000);

        assertSame(dialog, made.get());
        assertNull(dialog.result);
    }

    @Test
    void importSettingsDialogHandsBackItsActionForAnExistingDirectory() throws Exception
    {
        Path picks = Files.createDirectories(home.resolve("picks"));

        AtomicReference<ImportSettingsDialog> made = new AtomicReference<>();
        Thread[] thread = new Thread[1];
        ImportSettingsDialog dialog = open(ImportSettingsDialog.class, ImportSettingsDialog::new, made, thread);

        onEventThread(() -> {
            find(dialog.modeField, JComboBox.class).setSelectedItem("LineC");
            find(dialog.pathField, JTextField.class).setText(picks.resolve("missing").toString());
            dialog.okButton.doClick();
            assertNull(dialog.importSettings);

            find(dialog.pathField, JTextField.class).setText(picks.toString());
            dialog.nameField.setText("first");
            dialog.okButton.doClick();
        });
        thread[0].join(5000);

        assertSame(dialog, made.get());
        assertFalse(dialog.isShowing());
        assertNotNull(dialog.importSettings);
        assertEquals(1024, dialog.importSettings.actionFlags);
        assertEquals("LineC", dialog.getMode());
    }
}
