/*
 * Drives the launcher's entry points the way the start dialog would: choosing a start mode,
 * opening a project frame, and running each import flow through to its frame. Each test points the
 * shared home path at a fresh temporary folder and disposes whatever frame it opened. Dialogs that
 * block their caller are started with Gui.start, found with Gui.waitFor, answered through
 * Gui.click or on the EDT, and then joined with a timeout. Project-menu items are found by their
 * text and clicked on the EDT, and the tests check the tabs and session state that result.
 */
package com.BrasaLin.Application;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Gui;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Volume.VolumeProject;
import com.BrasaLin.Windows.ApplicationFrames.ChangeLogTabs;
import com.BrasaLin.Windows.Refraction.RefractionFrame;
import com.BrasaLin.Windows.Refraction.Import.ImportDialog;
import com.BrasaLin.Windows.Refraction.Import.SegyImportDialog;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyFilePage2;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyGeometryPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyInputPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyWizardSettings;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.BrasaLin.Windows.Synthetic.MainFrame;
import com.BrasaLin.Windows.Stack.SeismicRunDialog;
import com.BrasaLin.Windows.Wizard.WizardDialog2;

/// The start dialog's choices behind the licence, as Launcher runs them
class LauncherTest
{
    /**
     * A new folder for every test. It becomes the shared home path in home(), so files from one
     * test never reach another.
     */
    @TempDir
    Path home;
    /**
     * The frame under test, or null. close() disposes it so frames do not pile up across tests.
     */
    JFrame opened;

    @BeforeEach
    void home()
    {
        SharedApplicationData.singleton().setHomePath(home.toString());
    }

    @AfterEach
    void close()
    {
        if (opened != null)
            opened.dispose();
    }

    @Test
    void startDialogHandsBackTheChoiceClicked() throws Exception
    {
        // The dialog's constructor blocks until a choice is made, so it runs through Gui.start;
        // run.get then returns the dialog once the click has closed it.
        FutureTask<StartDialog> run = Gui.start(() -> new StartDialog("start"));
        StartDialog dialog = Gui.waitFor(StartDialog.class);
        Gui.click(dialog, StartDialog.StartChoice.Synthetic2D.label);
        assertEquals(StartDialog.StartChoice.Synthetic2D, run.get(20, TimeUnit.SECONDS).choice);
    }

    @Test
    void openedProjectFrameManagesThePanelsItShows() throws Exception
    {
        // The project name given here becomes the session's name, and the frame registers itself
        // as the shared component manager.
        opened = Launcher.openFrame("line1", null);
        assertTrue(opened.isShowing());
        assertEquals("line1", RefractionSession.getInstance().getName());
        IComponentManager manager = SharedApplicationData.singleton().getComponentManager();
        assertSame(opened, manager);
        JTabbedPane tabs = Gui.find(opened.getContentPane(), JTabbedPane.class, null);
        Gui.onEdt(() -> manager.showComponent(ChangeLogTabs.class.getName(), "log", "", false));
        // A second request for the same class with false as the last argument adds no tab.
        Gui.onEdt(() -> manager.showComponent(ChangeLogTabs.class.getName(), "log", "", false));
        assertEquals(1, tabs.getTabCount());
        // With true, the same class gets a second tab.
        Gui.onEdt(() -> manager.showComponent(ChangeLogTabs.class.getName(), "log", "", true));
        assertEquals(2, tabs.getTabCount());
        // closeSelectedComponent drops one tab; closeAllComponents then drops the rest.
        Gui.onEdt(manager::closeSelectedComponent);
        assertEquals(1, tabs.getTabCount());
        Gui.onEdt(manager::closeAllComponents);
        assertEquals(0, tabs.getTabCount());
    }

    /// \return the item of the opened main window's Project menu that has the text
    javax.swing.JMenuItem projectItem(String text)
    {
        // Finds the item by its text under the "Project" menu of the opened frame.
        return Gui.menuItem(opened, "Project", text);
    }

    /// The main window's own menus open what their items name: a panel as a tab, once
    @Test
    void projectMenuOfTheFrameShowsThePanelItNames() throws Exception
    {
        opened = Launcher.openFrame("line1", null);
        javax.swing.JMenuItem item = projectItem("VolumeWindow");
        JTabbedPane tabs = Gui.find(opened.getContentPane(), JTabbedPane.class, null);
        Gui.onEdt(item::doClick);
        // The second click reuses the open tab, so the count stays at 1.
        Gui.onEdt(item::doClick);
        assertEquals(1, tabs.getTabCount());
        assertEquals("com.BrasaLin.Windows.Volume.VolumeWindow", tabs.getComponentAt(0).getClass().getName());
    }

    /// On a project where they were never saved, the converted-wave dialog and the shear panel read no settings file and show
    @Test
    void settingsWindowsOpenOnAProjectThatNeverSavedThem() throws Exception
    {
        opened = Launcher.openFrame("line1", null);
        javax.swing.JMenuItem wave = projectItem("WaveSettingsDialog");
        // The click opens a modal dialog and does not return until that dialog is disposed, so it
        // runs through Gui.start and is joined only after dispose.
        FutureTask<Object> shown = Gui.start(() -> { wave.doClick(); return null; });
        com.BrasaLin.Windows.ConvertedWave.WaveSettingsDialog dialog = Gui.waitFor(com.BrasaLin.Windows.ConvertedWave.WaveSettingsDialog.class);
        Gui.onEdt(dialog::dispose);
        shown.get(20, TimeUnit.SECONDS);

        Gui.onEdt(projectItem("ShearAnalysisPanel")::doClick);
        JTabbedPane tabs = Gui.find(opened.getContentPane(), JTabbedPane.class, null);
        // Tab 0 is the shear panel; both sides being built shows it opened without a settings
        // file.
        javax.swing.JSplitPane shear = (javax.swing.JSplitPane) tabs.getComponentAt(0);
        assertNotNull(shear.getLeftComponent());
        assertNotNull(shear.getRightComponent());
    }

    /// \brief Click New on the volume window and give the name in its input dialog
    FutureTask<Object> newVolumeProject(JButton newButton, String name) throws Exception
    {
        // The New button opens a modal input dialog. Running the click with invokeAndWait inside
        // Gui.start keeps the test thread free to fill in that dialog, and the returned task ends
        // only when the click handler returns.
        FutureTask<Object> run = Gui.start(() -> { javax.swing.SwingUtilities.invokeAndWait(newButton::doClick); return null; });
        javax.swing.JDialog input = Gui.waitFor(javax.swing.JDialog.class);
        Gui.onEdt(() -> Gui.find(input, JTextField.class, null).setText(name));
        Gui.click(input, "OK");
        return run;
    }

    /// The Project menu's volume window: New of a name whose folder cannot be made (a file has the name) fails with a
    /// message and names no project; New "vol1" then makes the project's folder under the volume projects' path and
    /// opens the project there
    @Test
    void volumeWindowsNewMakesTheProjectsFolder() throws Exception
    {
        // Clears VolumeProject's static instance through reflection, so no volume project left by
        // another test is current.
        java.lang.reflect.Field instance = VolumeProject.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // A plain file named "taken" already sits where the project folder "taken" would go.
        assertTrue(new File(SharedApplicationData.volumeProjectPath(), "taken").createNewFile());
        opened = Launcher.openFrame("line1", null);
        Gui.onEdt(projectItem("VolumeWindow")::doClick);
        JButton newButton = Gui.field(Gui.find(opened.getContentPane(), JTabbedPane.class, null).getComponentAt(0), "newButton");

        FutureTask<Object> failed = newVolumeProject(newButton, "taken");
        // The failure's message dialog has to be dismissed before the click handler can return.
        Gui.click(Gui.waitFor(javax.swing.JDialog.class), "OK");
        failed.get(20, TimeUnit.SECONDS);
        assertNull(VolumeProject.getInstance().getVolumePath());

        newVolumeProject(newButton, "vol1").get(20, TimeUnit.SECONDS);
        File folder = new File(SharedApplicationData.volumeProjectPath(), "vol1");
        assertTrue(folder.isDirectory());
        assertEquals(folder, new File(VolumeProject.getInstance().getVolumePath()));
        // The first sub path lies inside the new project's folder.
        assertTrue(VolumeProject.getInstance().getFirstSubPath().startsWith(VolumeProject.getInstance().getVolumePath()));
    }

    /// The Project menu's stack line runs between the first and the last point clicked on the map; its start stops where the
    /// new line names its point files from a hidden pattern, and the dialog closes with no line
    @Test
    void stackLineRunsBetweenTheMapsFirstAndLastPoint() throws Exception
    {
        opened = Launcher.openFrame("line1", null);
        RefractionSession.getInstance().setModelSize(3, 100.0, 5);
        RefractionSession.getInstance().execute(new com.BrasaLin.Action.TraceTable.AddTraceTableAction());
        com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable2 points = RefractionSession.getInstance().getPolygon();
        // Three map points. The dialog takes its start from the first point (100, 0) and its end
        // from the last point (900, 300); the middle point is not used for either.
        points.x = new double[] { 100, 400, 900 };
        points.y = new double[] { 0, 50, 300 };
        javax.swing.JMenuItem run = projectItem("SeismicRunDialog");
        FutureTask<Object> shown = Gui.start(() -> { run.doClick(); return null; });
        SeismicRunDialog dialog = Gui.waitFor(SeismicRunDialog.class);
        assertEquals(100.0, (double) Gui.field(dialog, "startX"));
        assertEquals(300.0, (double) Gui.field(dialog, "endY"));
        // Cleared so that entry 0 below is the exception raised by this click.
        com.SoldeBex.Shared.ExceptionMonitor.clear();
        // Gui.field throws a checked exception, which the EDT lambda cannot throw, so it is
        // wrapped.
        Gui.onEdt(() -> { try { Gui.<JButton>field(dialog, "startButton").doClick(); } catch (Exception e) { throw new RuntimeException(e); } });
        shown.get(20, TimeUnit.SECONDS);
        assertFalse(dialog.isShowing());
        assertNull(dialog.result);
        Throwable stop = com.SoldeBex.Shared.ExceptionMonitor.exceptions().get(0);
        // The stop must come from inside SeismicLine; the failure message shows the exception.
        assertTrue(java.util.Arrays.stream(stop.getStackTrace()).anyMatch(f -> f.getClassName().equals("com.BrasaLin.Seismic.SeismicLine")), stop.toString());
    }

    @Test
    void synthetic2DShowsItsFrame() throws Exception
    {
        opened = Launcher.openSynthetic2D();
        assertTrue(opened instanceof MainFrame);
        assertTrue(opened.isShowing());
    }

    @Test
    void cancelledMergeOpensNothing() throws Exception
    {
        // Cancel in the import dialog makes importRefraction return null and open no frame.
        FutureTask<JFrame> run = Gui.start(() -> Launcher.importRefraction(null));
        SegyImportDialog dialog = Gui.waitFor(SegyImportDialog.class);
        Gui.click(dialog, "Cancel");
        assertNull(run.get(20, TimeUnit.SECONDS));
    }

    /// The import's parameters are put under hidden keys, so the action stops with an error; the flow still ends in the project's frame
    @Test
    void segyWizardImportRunsThroughToTheProjectFrame() throws Exception
    {
        FutureTask<JFrame> run = Gui.start(() -> Launcher.importSegy(true, null));
        WizardDialog2 wizard = Gui.waitFor(WizardDialog2.class);
        SegyFilePage2 files = Gui.find(wizard.getContentPane(), SegyFilePage2.class, null);
        // The file is only listed, never created; the wizard accepts it onto its list.
        Gui.onEdt(() -> Gui.find(files, com.BrasaLin.Windows.Shared.FileListPanel.class, null).addFiles(new File[] { home.resolve("none.sgy").toFile() }));
        Gui.click(wizard, "Next >");
        // Two Next presses move past the file page and reach the input page.
        Gui.click(wizard, "Next >");
        SegyInputPage input = Gui.find(wizard.getContentPane(), SegyInputPage.class, null);
        Gui.onEdt(() -> Gui.find(input, JTextField.class, null).setText("line2"));
        Gui.click(wizard, "Next >");
        // the dictionary's file is chosen in a file dialog: the test names it on the page's settings
        SegyGeometryPage geometry = Gui.find(wizard.getContentPane(), SegyGeometryPage.class, null);
        // The geometry page keeps its settings in its private model field; the test fills that
        // field's dictionary in place of the file dialog.
        Segy_Dictionary dictionary = Gui.<SegyWizardSettings>field(geometry, "model").dictionary;
        dictionary.addDefaultEntries();
        dictionary.setFileName(home.resolve("line2" + Segy_Dictionary.FILE_EXTENSION).toString());
        Gui.click(wizard, "Finish");
        opened = run.get(60, TimeUnit.SECONDS);
        assertTrue(opened instanceof RefractionFrame);
        assertEquals("line2", RefractionSession.getInstance().getName());
    }

    @Test
    void gliImportRunsItsTraceImportThenOpensTheProject() throws Exception
    {
        java.nio.file.Path input = home.resolve("line.txt");
        // A one-line input file for the import to read.
        java.nio.file.Files.writeString(input, "P 1 0 0 0 0 0\n");
        FutureTask<JFrame> run = Gui.start(() -> Launcher.importGli(null));
        ImportDialog dialog = Gui.waitFor(ImportDialog.class);
        javax.swing.JComboBox<?> location = Gui.find(Gui.<java.awt.Container>field(dialog, "locationWidget"), javax.swing.JComboBox.class, null);
        // The text chosen here becomes the project's name, as the assertion below checks.
        Gui.onEdt(() -> location.setSelectedItem("line3"));
        @SuppressWarnings("unchecked")
        javax.swing.DefaultListModel<String> files = (javax.swing.DefaultListModel<String>) Gui.find(Gui.<java.awt.Container>field(dialog, "listWidget"), javax.swing.JList.class, null).getModel();
        Gui.onEdt(() -> files.addElement(input.toString()));
        javax.swing.JComboBox<?> name = Gui.find(Gui.<java.awt.Container>field(dialog, "nameWidget"), javax.swing.JComboBox.class, null);
        Gui.onEdt(() -> name.setSelectedItem("25"));
        JButton ok = Gui.field(dialog, "okButton");
        Gui.onEdt(ok::doClick);
        opened = run.get(60, TimeUnit.SECONDS);
        assertTrue(opened instanceof RefractionFrame);
        assertEquals("line3", RefractionSession.getInstance().getName());
    }

    @Test
    void sei2DImportReadsTheChosenFileThenOpensTheProject() throws Exception
    {
        java.nio.file.Path segy = home.resolve("sei.sgy");
        java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate(3600 + 256);
        // allocate zero-fills the buffer. The absolute puts write big-endian shorts and leave the
        // position at 0, so array() returns all 3856 bytes.
        buffer.putShort(3216, (short) 2000).putShort(3220, (short) 4).putShort(3224, (short) 5);
        java.nio.file.Files.write(segy, buffer.array());
        FutureTask<JFrame> run = Gui.start(() -> Launcher.importSei2D(null));
        javax.swing.JDialog chooserDialog = Gui.waitFor(javax.swing.JDialog.class);
        javax.swing.JFileChooser chooser = Gui.find(chooserDialog.getContentPane(), javax.swing.JFileChooser.class, null);
        // Selecting the file and approving it closes the chooser and lets the import go on with
        // this file.
        Gui.onEdt(() -> { chooser.setSelectedFile(segy.toFile()); chooser.approveSelection(); });
        opened = run.get(60, TimeUnit.SECONDS);
        assertTrue(opened instanceof RefractionFrame);
        assertTrue(opened.isShowing());
        // Only the end of the derived project name is checked.
        assertTrue(RefractionSession.getInstance().getName().endsWith("1"));
    }

    @Test
    void pluginImportOpensNothingWithoutAPlugin() throws Exception
    {
        // With no plugin present, importPlugin returns null straight away and shows nothing.
        assertNull(Launcher.importPlugin(null));
    }
}
