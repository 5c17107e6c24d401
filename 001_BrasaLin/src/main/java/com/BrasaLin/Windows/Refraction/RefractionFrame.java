/*
 * Builds the application's main frame for a refraction project. It registers itself as
 * SharedApplicationData's component manager and hands one shared menu bar to each menu class, then
 * adds its own Project and Database menus, whose items open panels, dialogs and session actions.
 * Panels are opened by class name through showComponent, which calls the class's no-argument
 * constructor by reflection and adds the result as a tab in the area currentTabs chooses. Every
 * menu item runs through addItem, which sends whatever it throws to the ExceptionMonitor instead
 * of letting it escape the event thread.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationMenu;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.Geometry.GeometryExporter;
import com.BrasaLin.Action.Import.SegyImport2;
import com.BrasaLin.Action.JDBC.ColumnValueRefreshAction;
import com.BrasaLin.Action.JDBC.TraceTableExportAction;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeGridder;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeShared;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeSegyExport;
import com.BrasaLin.Action.Sort.ExternalTraceSort;
import com.BrasaLin.Action.Sort.SortAction;
import com.BrasaLin.Action.Tomography.VNS.VnsSegyExport;
import com.BrasaLin.Refraction.Tomography.VNS.TravelTimeCalculator;
import com.BrasaLin.Refraction.ProjectData;
import com.BrasaLin.Windows.Refraction.Import.StaticsImportDialog;
import com.BrasaLin.Windows.Synthetic.ExportSettingsDialog;
import com.BrasaLin.Refraction.RefractionProject;
import com.BrasaLin.Windows.JavaSeis.JavaSeisInfoPane;
import com.BrasaLin.Windows.JDBC.AddColumnDialog;
import com.BrasaLin.Windows.JDBC.ColumnMappingDialog;
import com.BrasaLin.Windows.JDBC.GroupBrowserPanel;
import com.BrasaLin.Windows.JDBC.JdbcGraphPanel;
import com.BrasaLin.Windows.JDBC.ListPickerDialog;
import com.BrasaLin.Windows.JDBC.QueryChartPanel;
import com.BrasaLin.Windows.JDBC.SqlQueryDialog;
import com.BrasaLin.Windows.JDBC.TableImportDialog;
import com.BrasaLin.Windows.JDBC.ValueMatchDialog;
import com.BrasaLin.Windows.Segy.SegyFilterDialog;
import com.BrasaLin.Windows.Shared.MemoryMonitorPanel;
import com.BrasaLin.Windows.Spreadsheet.SpreadsheetSplitPane;
import com.BrasaLin.Windows.ConvertedWave.WaveSettingsDialog;
import com.BrasaLin.Windows.Echos.ComparisonWizard;
import com.BrasaLin.Windows.Echos.ProjectDataSource;
import com.BrasaLin.Windows.Extra.ExtraMenu;
import com.BrasaLin.Windows.Geometry.SplitTabPane;
import com.BrasaLin.Windows.LWRS.SemblanceWorkPanel;
import com.BrasaLin.Windows.Menus.RefractionMenu;
import com.BrasaLin.Windows.Segy.SegyBatchDialog;
import com.BrasaLin.Windows.Segy.SegyViewerDialog;
import com.BrasaLin.Windows.Shear.ShearAnalysisPanel;
import com.BrasaLin.Windows.Volume.VolumeWindow;
import com.BrasaLin.Windows.GLI.GLIMenu;
import com.BrasaLin.Windows.Refraction.Database.InterpolationDialog;
import com.BrasaLin.Windows.Refraction.Database.ReceiverShotDialog;
import com.BrasaLin.Windows.Refraction.Database.SubdirectoryChooserDialog;
import com.BrasaLin.Windows.Refraction.Database.TraceTableColumnsDialog;
import com.BrasaLin.Windows.Refraction.FWI.FwiPanel;
import com.BrasaLin.Windows.Refraction.HybridGliDt.HybridGliMenu;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyPanel;
import com.BrasaLin.Windows.Refraction.Uphole.UpholeRefractionPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.MenuBarController;
import com.BrasaLin.Windows.Refraction.Picking.PickingMenu;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable2;
import com.BrasaLin.Windows.Stack.SeismicRunDialog;
import com.BrasaLin.AVO.SeismicProject;
import com.BrasaLin.Job.JobTableModel;
import com.BrasaLin.Windows.Refraction.Picking.PickTraceWidget;
import com.BrasaLin.Windows.Refraction.Uphole.ColumnSelectDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

/// \brief The main window of a refraction-statics project: its menus, and the program's panels in tabs
/// In the compact layout the tabs stand in a left and a right area, otherwise in one.
/// It is the component manager that the menus and panels reach through SharedApplicationData.
public class RefractionFrame extends JFrame implements IComponentManager
{
    /**
     * The right area is placed in the frame only in the compact layout; otherwise it has no parent
     * and currentTabs always answers the left one.
     */
    protected final JTabbedPane leftTabs = new JTabbedPane();
    protected final JTabbedPane rightTabs = new JTabbedPane();
    protected final JMenuBar menuBar = new JMenuBar();

    /// \param rememberChoice : the project was chosen with "remember this choice"
    /// \param locked : open the project without changing it
    public RefractionFrame(boolean rememberChoice, boolean locked)
    {
        super(RefractionSession.getInstance().getName());
        // The frame is registered before any menu is built, so menu code reaching the component
        // manager through SharedApplicationData during construction already finds this frame.
        SharedApplicationData.singleton().setComponentManager(this);
        setJMenuBar(menuBar);
        // These objects are built only for their effect on the shared bar, as no reference to them
        // is kept; Project and Database are added after them.
        new ApplicationMenu(menuBar);
        new PickingMenu(menuBar);
        new MenuBarController(menuBar);
        new GLIMenu(menuBar);
        new HybridGliMenu(menuBar);
        new ExtraMenu(menuBar);
        new com.BrasaLin.Windows.Stack.ApplicationMenu(menuBar);
        new RefractionMenu(menuBar);
        menuBar.add(createProjectMenu());
        menuBar.add(createDatabaseMenu());
        getContentPane().setLayout(new BorderLayout());
        if (SharedApplicationData.singleton().windowLayout() == SharedApplicationData.layoutCompact)
            getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, leftTabs, rightTabs), BorderLayout.CENTER);
        else
            getContentPane().add(leftTabs, BorderLayout.CENTER);
        // The memory monitor sits below the tabs in both layouts.
        getContentPane().add(new MemoryMonitorPanel(1), BorderLayout.SOUTH);
        // Closing this window ends the whole application.
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setSize(1400, 900);
        setLocationRelativeTo(null);
    }

    /// \return the menu of the panels, dialogs and actions of the project's models, data, geometry and seismic files that no
    /// other menu opens, each item named after the class it opens: the panels through showComponent, the dialogs shown as
    /// they show themselves, the actions run by the session
    protected JMenu createProjectMenu()
    {
        JMenu menu = new JMenu("Project");
        // Each class here must be a Component with a no-argument constructor, since showComponent
        // builds it by reflection; one that is already open is selected instead of opened again.
        addPanelItems(menu, TomographyPanel.class, FwiPanel.class, UpholeRefractionPanel.class, SplitTabPane.class, VolumeWindow.class,
                SemblanceWorkPanel.class, ShearAnalysisPanel.class, JavaSeisInfoPane.class, PickTraceWidget.class, TravelTimeWidget.class);
        menu.addSeparator();
        addItem(menu, InterpolationDialog.class.getSimpleName(), InterpolationDialog::new);
        addItem(menu, ReceiverShotDialog.class.getSimpleName(), ReceiverShotDialog::new);
        addItem(menu, SubdirectoryChooserDialog.class.getSimpleName(), SubdirectoryChooserDialog::new);
        addItem(menu, TraceTableColumnsDialog.class.getSimpleName(), () -> new TraceTableColumnsDialog().showDialog());
        addItem(menu, ColumnFillDialog.class.getSimpleName(), () -> new ColumnFillDialog().showDialog());
        addItem(menu, ProjectSetupDialog.class.getSimpleName(), ProjectSetupDialog::new);
        addItem(menu, RefractionRunDialog.class.getSimpleName(), RefractionRunDialog::new);
        addItem(menu, ColumnSelectDialog.class.getSimpleName(), () -> new ColumnSelectDialog().showDialog());
        addItem(menu, SegyFilterDialog.class.getSimpleName(), SegyFilterDialog::new);
        addItem(menu, SegyBatchDialog.class.getSimpleName(), SegyBatchDialog::new);
        addItem(menu, SegyViewerDialog.class.getSimpleName(), () -> new SegyViewerDialog(false));
        addItem(menu, WaveSettingsDialog.class.getSimpleName(), WaveSettingsDialog::new);
        addItem(menu, ExportSettingsDialog.class.getSimpleName(), ExportSettingsDialog::new);
        addItem(menu, StaticsImportDialog.class.getSimpleName(), StaticsImportDialog::new);
        // The import runs only after the dialog closes accepted, so a cancel imports nothing.
        addItem(menu, SegyImportDialog.class.getSimpleName(), () -> {
            SegyImportDialog dialog = new SegyImportDialog();
            dialog.showDialog();
            if (dialog.accepted)
                dialog.importFiles();
        });
        addItem(menu, ComparisonWizard.class.getSimpleName(), () -> new ComparisonWizard("", "", "", 0, new ProjectDataSource(RefractionSession.getInstance())).run());
        addItem(menu, SeismicRunDialog.class.getSimpleName(), () -> {
            // the 2D stack line between the first and the last point clicked on the map (the project's polygon)
            DataSeriesPaintable2 points = RefractionSession.getInstance().getPolygon();
            // The dialog needs at least two points: with one point last is 0, with none it is -1,
            // and either way no dialog opens.
            int last = points.x.length - 1;
            if (last > 0)
                new SeismicRunDialog(points.x[0], points.y[0], points.x[last], points.y[last], false, 0.0, 1);
        });
        addItem(menu, SeismicProject.class.getSimpleName(), () -> {
            // one of the AVO projects' folders, opened, and its default actions queued on their panel
            Object name = JOptionPane.showInputDialog(this, null, SeismicProject.class.getSimpleName(), JOptionPane.QUESTION_MESSAGE, null,
                    new File(SharedApplicationData.avoProjectPath()).list(), null);
            // The choices are the entries of the AVO project folder; a cancel gives null and
            // nothing is opened.
            if (name == null)
                return;
            SeismicProject.getInstance().openProject((String) name);
            SeismicProject.getInstance().addDefaultActions();
        });
        addItem(menu, JobTableModel.class.getSimpleName(), () -> {
            // The job table is added directly as a new tab on each click, so unlike with
            // showComponent several may be open; the new tab is selected.
            JTabbedPane tabs = currentTabs();
            tabs.addTab(JobTableModel.class.getSimpleName(), new JScrollPane(new JTable(new JobTableModel())));
            tabs.setSelectedIndex(tabs.getTabCount() - 1);
        });
        JMenu actions = new JMenu("Actions");
        menu.add(actions);
        // Each action class needs an accessible no-argument constructor. A fresh instance is made
        // on each click and handed to the session, and a failing construction goes to the
        // ExceptionMonitor.
        for (Class<? extends ActionBase> action : List.of(SortAction.class, GeometryExporter.class, SegyImport2.class,
                DelayTimeSegyExport.class, ColumnValueRefreshAction.class, TraceTableExportAction.class))
            addItem(actions, action.getSimpleName(), () -> RefractionSession.getInstance().execute(action.getDeclaredConstructor().newInstance()));
        addItem(actions, DelayTimeGridder.class.getSimpleName(), () -> {
            // the columns of the line number, the delay time and the mute flag, which no code names, chosen among the trace
            // table's columns; the gridder's other inputs are taken from the open project
            Object[] columns = RefractionSession.getInstance().traceTable().columns().toArray();
            String[] chosen = { "lineColumn", "delayTimeColumn", "muteColumn" };
            // Each prompt shows the slot's current text, then the same slot takes the chosen
            // column. A cancel at any prompt returns before DelayTimeShared is opened, so nothing
            // runs with a partial choice.
            for (int c = 0; c < chosen.length; c++)
                if ((chosen[c] = (String) JOptionPane.showInputDialog(this, chosen[c], DelayTimeGridder.class.getSimpleName(), JOptionPane.QUESTION_MESSAGE, null, columns, null)) == null)
                    return;
            // The chosen columns go to DelayTimeShared first, and the gridder is run after that
            // with no arguments of its own.
            DelayTimeShared.open(RefractionSession.getInstance(), chosen[0], chosen[1], chosen[2]);
            RefractionSession.getInstance().execute(new DelayTimeGridder());
        });
        addItem(actions, VnsSegyExport.class.getSimpleName(), () -> {
            // the session's VNS model written to the file chosen, as velocities (1000 / slowness) from its highest surface
            // elevation down to the elevation of its deepest level
            String path = Tools_Chooser.getSaveFileName();
            if (path == null)
                return;
            VnsSegyExport export = new VnsSegyExport();
            export.outputFileName = path;
            export.exportSlowness = true;
            TravelTimeCalculator model = RefractionSession.getInstance().getCalculator();
            // The bounds start at the opposite extremes so the first elevation replaces both. For
            // elevations 120 and 95 with a deepest level of 300, maxDepth ends at 120 and minDepth
            // at -205.
            export.maxDepth = -Double.MAX_VALUE;
            export.minDepth = Double.MAX_VALUE;
            for (float[] line : model.getSurfaceElevations())
                for (float elevation : line)
                {
                    export.maxDepth = Math.max(export.maxDepth, elevation);
                    export.minDepth = Math.min(export.minDepth, elevation - model.getDepths()[model.getDepths().length - 1]);
                }
            RefractionSession.getInstance().execute(export);
        });
        addItem(actions, ExternalTraceSort.class.getSimpleName(), () -> {
            // the sort keys, chosen among the trace table's columns: the second may be left out
            Object[] columns = RefractionSession.getInstance().traceTable().columns().toArray();
            Object primary = JOptionPane.showInputDialog(this, null, ExternalTraceSort.class.getSimpleName(), JOptionPane.QUESTION_MESSAGE, null, columns, null);
            if (primary == null)
                return;
            // A cancel of the second prompt leaves secondary null, which is passed on as the
            // sort's second key; a cancel of the first prompt stops the sort.
            Object secondary = JOptionPane.showInputDialog(this, null, ExternalTraceSort.class.getSimpleName(), JOptionPane.QUESTION_MESSAGE, null, columns, null);
            RefractionSession.getInstance().execute(new ExternalTraceSort((String) primary, (String) secondary));
        });
        return menu;
    }

    /// \return the menu of the project database's windows that no other menu opens, each item named after the class it
    /// opens; the dialogs that work on one table are given the shot table (with the receiver table as the second of a
    /// pair), the session's database, and the main window as their owner
    protected JMenu createDatabaseMenu()
    {
        JMenu menu = new JMenu("Database");
        RefractionSession session = RefractionSession.getInstance();
        addPanelItems(menu, QueryChartPanel.class, JdbcGraphPanel.class, SpreadsheetSplitPane.class);
        menu.addSeparator();
        // The session is fetched when the menu is built, while its tables and database are read
        // when an item is clicked.
        addItem(menu, SqlQueryDialog.class.getSimpleName(), () -> new SqlQueryDialog(session.shotTable().name(), this, SqlQueryDialog.class.getSimpleName(), session.getDatabase()));
        addItem(menu, ListPickerDialog.class.getSimpleName(), () -> new ListPickerDialog(this, ListPickerDialog.class.getSimpleName(), session.getDatabase()));
        addItem(menu, AddColumnDialog.class.getSimpleName(), () -> new AddColumnDialog(session.shotTable().name(), this, AddColumnDialog.class.getSimpleName(), session.getDatabase(), session.shotTable(), session.receiverTable()));
        // This dialog alone takes its database from RefractionProject rather than from the
        // session.
        addItem(menu, TableImportDialog.class.getSimpleName(), () -> new TableImportDialog(this, TableImportDialog.class.getSimpleName(), RefractionProject.getInstance().getDatabase(), false));
        addItem(menu, ColumnMappingDialog.class.getSimpleName(), () -> new ColumnMappingDialog(ProjectData.Geometry, session.shotTable().name()));
        addItem(menu, ValueMatchDialog.class.getSimpleName(), () -> new ValueMatchDialog(session.shotTable().name()).showDialog());
        addItem(menu, GroupBrowserPanel.class.getSimpleName(), () -> {
            JTabbedPane tabs = currentTabs();
            // The browser is added directly as a tab, like the job table, so each click adds
            // another one.
            tabs.addTab(GroupBrowserPanel.class.getSimpleName(), new GroupBrowserPanel(session.getDatabase(), session.shotTable().name(), ProjectData.Geometry));
            tabs.setSelectedIndex(tabs.getTabCount() - 1);
        });
        return menu;
    }

    /// \brief What a menu item does; what it throws goes to the ExceptionMonitor
    protected interface MenuAction
    {
        /**
         * Unlike Runnable, this may throw checked exceptions, so dialog constructors and
         * reflective calls can be passed straight in as method references and lambdas.
         */
        void run() throws Exception;
    }

    protected static void addItem(JMenu menu, String text, MenuAction action)
    {
        JMenuItem item = new JMenuItem(text);
        // Every item runs its action on the event thread inside this try, so a failing item is
        // reported and the menu keeps working.
        item.addActionListener(event -> {
            try
            {
                action.run();
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }
        });
        menu.add(item);
    }

    /// \brief Items that show the panels through showComponent, one at a time each
    protected void addPanelItems(JMenu menu, Class<?>... panels)
    {
        // The lambda captures this iteration's class, so each item opens its own panel; false asks
        // showComponent to reuse an open one.
        for (Class<?> panel : panels)
            addItem(menu, panel.getSimpleName(), () -> showComponent(panel.getName(), panel.getSimpleName(), null, false));
    }

    /// \return the tabbed area that new panels go to: the right one in the compact layout when it has the selected panel
    protected JTabbedPane currentTabs()
    {
        // All three conditions must hold: the right area is in the frame, has a selected panel and
        // holds the focus itself. In any other case, including the non-compact layout, the left
        // area is used.
        return rightTabs.getParent() != null && rightTabs.getSelectedComponent() != null && rightTabs.isFocusOwner() ? rightTabs : leftTabs;
    }

    @Override
    public void showComponent(String className, String title, String tooltip, boolean allowSeveral)
    {
        try
        {
            // Both areas are searched by exact class name, and the first open instance found is
            // selected even if it was opened under another title; with allowSeveral a new instance
            // is always made.
            if (!allowSeveral)
                for (JTabbedPane tabs : new JTabbedPane[] { leftTabs, rightTabs })
                    for (int i = 0; i < tabs.getTabCount(); i++)
                        if (tabs.getComponentAt(i).getClass().getName().equals(className))
                        {
                            tabs.setSelectedIndex(i);
                            return;
                        }
            // The class must have a no-argument constructor and be a Component; anything else
            // fails here and is reported, and no tab is added.
            Component component = (Component) Class.forName(className).getDeclaredConstructor().newInstance();
            JTabbedPane tabs = currentTabs();
            tabs.addTab(title, null, component, tooltip);
            // Selecting the added panel brings it to the front even when its area already had
            // tabs.
            tabs.setSelectedComponent(component);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected static void closeSelected(JTabbedPane tabs)
    {
        // An empty area has selected index -1, so closing in it does nothing.
        if (tabs.getSelectedIndex() >= 0)
            tabs.removeTabAt(tabs.getSelectedIndex());
    }

    @Override
    public void closeSelectedComponent()
    {
        // The tab is closed in whichever area currentTabs picks, so in the non-compact layout it
        // is always the left one.
        closeSelected(currentTabs());
    }

    @Override
    public void closeLeftSelectedComponent()
    {
        closeSelected(leftTabs);
    }

    @Override
    public void closeRightSelectedComponent()
    {
        closeSelected(rightTabs);
    }

    @Override
    public void closeAllLeftComponents()
    {
        // removeAll on a tabbed pane also removes its tabs, leaving the area empty.
        leftTabs.removeAll();
    }

    @Override
    public void closeAllRightComponents()
    {
        rightTabs.removeAll();
    }

    @Override
    public void closeAllComponents()
    {
        // Both areas are emptied while the frame itself stays open.
        leftTabs.removeAll();
        rightTabs.removeAll();
    }
}
