/*
 * Builds a horizontal split-pane window for the session's current FWI project. The left side holds
 * tabs for picking and running a project, grid and offset settings, a frequency setting and a file
 * list. The right side holds a map tab and a two-pane model chart. Choosing a project creates an
 * FwiProject and stores it in RefractionSession; refreshInfo then fills the info labels and makes
 * each map panel rebuild its index list and redraw. Most actions read the current project back
 * from the session instead of keeping a copy, and the updating flag stops combo events fired by
 * code from reloading a project. Saving writes a computed travel time per row into a new column of
 * the shot and receiver tables and logs the settings to the project history.
 */
package com.BrasaLin.Windows.Refraction.FWI;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.SurveyGrid;
import com.BrasaLin.Refraction.FlowControl;
import com.BrasaLin.Refraction.FWI.FwiProject;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Tomography.TomographyGrid;
import com.BrasaLin.Refraction.Tomography.TomographyModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.ChartCanvas;
import com.BrasaLin.Windows.Java2D.ChartOptions.AxisMode;
import com.BrasaLin.Windows.Java2D.CanvasWidget;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.UserEventHandler.EventHandler;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyDialog;
import com.BrasaLin.Windows.Shared.SelectionSource;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;


public class FwiPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ItemListener, Messenger.Listener, SelectionSource.Listener, ApplicationFrame {

    @Override
    public String getTitle()
    {
        // The title, the subtitle and the icon name are entries of the decoded strings table, so
        // they are fixed once the class has loaded.
        return strings[54];
    }


    @Override
    public String getSubtitle()
    {
        return strings[65];
    }


    @Override
    public String getIconName()
    {
        return strings[79];
    }

    @Override
    public boolean isFrameEnabled()
    {
        return true;
    }


    /**
     * A map tab with a slice chooser, an index list, a frequency field, two layer checkboxes and
     * an export button above a canvas. There are two instances, one on each side of the split;
     * each has its own controls, but both draw from the session's current project.
     */
    protected class MapOptionsPanel extends LinearLayoutWidget  implements ActionListener, ItemListener {

        /**
         * Field initializers for the combos, the text field and the checkboxes run before this
         * body, so those components already exist when they are added here. The enable rules set
         * below match the ones in itemStateChanged: the value field is enabled only for choice 3,
         * and the index combo only for choices 1 and 2.
         */
        public MapOptionsPanel(boolean shot) {
            super(Direction.Vertical, 0, null);

            try {
                LinearLayoutWidget optionForm = createHorizontal(0, null, 0);

                optionForm.addComponent(optionCombo, 0);
                optionForm.addComponent(new JLabel(panelStrings[10]), 0);

                optionForm.addComponent(indexCombo, 2);
                optionForm.addComponent(new JLabel(panelStrings[9]), 0);
                optionForm.addComponent(valueField, 2);

                // The order of these four items fixes the indexes that updateView and
                // itemStateChanged test: 0 is the whole slice, 1 a shot slice, 2 a receiver slice
                // and 3 a frequency slice.
                optionCombo.addItem(panelStrings[5]);
                optionCombo.addItem(panelStrings[3]);
                optionCombo.addItem(panelStrings[8]);
                optionCombo.addItem(panelStrings[2]);

                optionCombo.setSelectedIndex(0);

                // Listeners are attached after the first item is already selected, so building the
                // panel does not trigger a redraw before a project exists.
                optionCombo.addItemListener(this);
                indexCombo.addItemListener(this);
                valueField.addActionListener(this);

                valueField.setEnabled(optionCombo.getSelectedIndex() == 3);
                indexCombo.setEnabled(optionCombo.getSelectedIndex() == 1 || optionCombo.getSelectedIndex() == 2);

                LinearLayoutWidget layerForm = createHorizontal(0, null, 0);

                layerForm.addComponent(basemapCheck, 0);
                basemapCheck.addActionListener(this);

                layerForm.addComponent(overlayCheck, 0);
                overlayCheck.addActionListener(this);

                // The export button reports to this panel's actionPerformed, which only redraws,
                // just as the checkboxes and the value field do.
                exportButton = layerForm.createButton(panelStrings[0], this, 0);
                layerForm.addStretch(10);

                Tools_FontChanger.changeSizeOfFont(optionForm, -2, null, true);
                Tools_FontChanger.changeSizeOfFont(layerForm, -2, null, true);

                mapView = new CanvasWidget(true);
                mapView.setLayoutFlags(true, true);
                mapView.setInteractive(true, true);

                addComponent(mapView, 10);
            }
            catch (Exception ex){
                ExceptionMonitor.add(ex);
            }
        }


        public CanvasWidget mapView;
        public JComboBox <String>optionCombo = new JComboBox<>();
        public JComboBox<String> indexCombo = new JComboBox<>();
        public JTextField valueField = new JTextField("");

        public JCheckBox overlayCheck = new JCheckBox(panelStrings[1]);
        public JCheckBox basemapCheck = new JCheckBox(panelStrings[6]);

        public JButton exportButton;
        /**
         * itemStateChanged checks this first; while it is true, combo changes neither update the
         * enable states nor redraw.
         */
        public boolean suppressEvents = false;

        private static final String[] panelStrings;

        // The labels are stored encoded: each entry is prefixed by its length and XOR-masked.
        static {
            // Entries are read one after another from packed. The first length is given here, and
            // each later length is the character that follows the previous entry. When one segment
            // runs out, the loop switches once to a second segment with its own key and first
            // length.
            String[] table = new String[11];
            int count = 0;
            String packed = "";
            int key = 23;
            int length = 11;
            int position = 0;
            boolean secondPart = false;

            while (true) {
                // Decoding stops as soon as the next entry would run past the end of the current
                // segment.
                if (position + length > packed.length()) break;
                char[] chars = packed.substring(position, position + length).toCharArray();

                for (int i = 0; i < chars.length; i++) {
                    int mask;

                    switch (i % 7) {
                        case 0:
                            mask = 7;
                            break;
                        case 1:
                            mask = 50;
                            break;
                        case 2:
                            mask = 6;
                            break;
                        case 3:
                            mask = 56;
                            break;
                        case 4:
                            mask = 52;
                            break;
                        case 5:
                            mask = 107;
                            break;
                        default:
                            mask = 8;
                            break;
                    }

                    // Each character is XORed with key ^ mask, and mask cycles through seven
                    // values by position within the entry. The same stored character therefore
                    // decodes differently at different positions and in different segments.
                    chars[i] = (char) (chars[i] ^ (key ^ mask));
                }

                table[count++] = new String(chars).intern();
                position += length;

                // When characters remain, the next one is a length prefix rather than data, so
                // position steps past it before the next entry is read.
                if (position < packed.length()) {
                    length = packed.charAt(position);
                    position++;
                    continue;
                }

                // The second time a segment ends, decoding is finished.
                if (secondPart) {
                    break;
                }

                packed = "";
                key = 38;
                length = 6;
                position = 0;
                secondPart = true;
            }

            panelStrings = table;
        }

        /**
         * Rebuilds the index combo from the current project's frequency axis, where entry i is
         * frequencyStart + i * frequencyStep. A start of 2.0, a step of 0.5 and three samples give
         * "2.0", "2.5" and "3.0". With no project, the combo is left empty.
         */
        public void clearAll(){
            try {
                FwiProject fwi = RefractionSession.getInstance().currentFwi();

                // Emptying happens before the null check, so a missing project leaves no stale
                // entries from the previous one.
                indexCombo.removeAllItems();

                if (fwi == null){
                    return;
                }

                for (int i = 0; i < fwi.sampleCount(); i++) {
                    double frequency = fwi.frequencyStart() + i * fwi.frequencyStep();
                    indexCombo.addItem(Double.toString(frequency));
                }

                // With a sample count of zero the combo is empty, so this call throws
                // IllegalArgumentException, which the catch records.
                indexCombo.setSelectedIndex(0);
            }
            catch (Exception ex){
                ExceptionMonitor.add(ex);
            }
        }


        /**
         * Redraws the canvas from scratch. The chosen slice of the current project goes in first,
         * then the optional overlay and basemap layers, all at z-order 0. The axes are switched to
         * basemap mode before the refresh.
         */
        public void updateView(){
            try{
                FwiProject fwi = RefractionSession.getInstance().currentFwi();

                PlotCanvas plot = mapView.getCanvas();

                // Clearing on every call means unticked layers disappear and repeated redraws
                // never stack copies of the same grid.
                plot.clearPaintables();

                if (fwi == null){
                    // Even with no project the cleared canvas is refreshed, so the old picture
                    // does not stay on screen.
                    plot.refresh();
                    return;
                }

                SurveyGrid grid = null;

                if (optionCombo.getSelectedIndex() == 0){
                    grid = fwi.fullSlice();
                }


                if (optionCombo.getSelectedIndex() == 1){

                    // The selected position in the index combo, not its text, is the slice index
                    // passed to the project.
                    int index = indexCombo.getSelectedIndex();
                    grid = fwi.shotSlice(index);
                }


                if (optionCombo.getSelectedIndex() == 2){
                    int index = indexCombo.getSelectedIndex();
                    grid = fwi.receiverSlice(index);
                }

                if (optionCombo.getSelectedIndex() == 3){

                    // The frequency text is parsed through extractDouble and narrowed to float for
                    // frequencySlice.
                    float frequency = (float)Tools_Widget.extractDouble(valueField, 0.0, 0.0, 100000.0);
                    grid = fwi.frequencySlice(frequency);
                }


                // A null grid is simply left out. The grid is marked visible before it is added so
                // that it is painted.
                if (grid != null){
                    grid.visible = true;
                    plot.addPaintable(grid, 0);
                }


                if (overlayCheck.isSelected()){

                    // Each layer load has its own try block, so a layer that fails to load is
                    // printed and skipped while the slice and the other layer are still drawn.
                    try{
                        plot.addPaintable(FlowControl.loadLayer(panelStrings[7]), 0);
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

                if (basemapCheck.isSelected()){
                    try{
                        plot.addPaintable(FlowControl.loadLayer(panelStrings[4]), 0);
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

                plot.getOptions().setAxisMode(AxisMode.Basemap);
                plot.refresh();
            }
            catch (Exception ex){
                ExceptionMonitor.add(ex);
            }
        }




        @Override
        public void itemStateChanged(ItemEvent e) {
            try {

                if (suppressEvents){
                    return;
                }

                valueField.setEnabled(optionCombo.getSelectedIndex() == 3);
                indexCombo.setEnabled(optionCombo.getSelectedIndex() == 1 || optionCombo.getSelectedIndex() == 2);

                if (e.getSource() == optionCombo){
                    updateView();
                }

                if (e.getSource() == indexCombo){
                    updateView();
                }
            }
            catch (Exception ex){
                ExceptionMonitor.add(ex);
            }
        }


        @Override
        public void actionPerformed(ActionEvent e) {
            try{
                updateView();
            }
            catch (Exception ex){
                ExceptionMonitor.add(ex);
            }
        }
    }

    /**
     * Both map panels are built during field initialization, before the FwiPanel constructor body
     * runs. The first is placed on the project tab and wired to the selection handler; the second
     * becomes the first tab on the right.
     */
    protected MapOptionsPanel shotPanel = new MapOptionsPanel(true);
    protected MapOptionsPanel receiverPanel = new MapOptionsPanel(false);
    protected ChartCanvas modelPanel;

    /**
     * This handler is shared by the project tab's map canvas and updateTomography, which reads its
     * pivot and second corner.
     */
    protected EventHandler selectionHandler = new EventHandler();
    protected JButton runButton;

    protected ComboStringListWrapper projectCombo = new ComboStringListWrapper();
    /**
     * Starts true so that combo events fired while the UI is built and the list is first filled
     * are ignored by handleGenericObjectListener; loadProjects clears it once the list is set.
     */
    protected boolean updating = true;
    protected JLabel spacingXLabel = new JLabel("", JLabel.RIGHT);
    protected JLabel spacingYLabel = new JLabel("", JLabel.RIGHT);
    protected JLabel shotCountLabel = new JLabel("", JLabel.RIGHT);
    protected JLabel receiverCountLabel = new JLabel("", JLabel.RIGHT);
    protected JLabel sampleCountLabel = new JLabel("", JLabel.RIGHT);
    protected JLabel memoryLabel = new JLabel("", JLabel.RIGHT);


    public FwiPanel(){

        super(JSplitPane.HORIZONTAL_SPLIT);

        try {

            setLeftComponent(createLeftPanel());
            setRightComponent(createRightPanel());

            Messenger.singleton().addListener(this);
            // Combo events from filling the list are suppressed, so the project the combo now
            // shows is loaded explicitly afterwards.
            loadProjects();
            loadSelectedProject();
        }
        catch (Exception ex){
            ExceptionMonitor.add(ex);
        }
    }


    /**
     * Lists the trace table's columns for the strings[72] selector and registers this panel as a
     * listener. handleGenericObjectListener ignores those events, because it only reacts to the
     * selection handler and the project combo. Returns null after recording the error if any step
     * throws.
     */
    protected ComboStringListWrapper createColumnCombo() {

        try {
            ComboStringListWrapper combo = new ComboStringListWrapper(strings[42]);

            ITraceTable table = RefractionSession.getInstance().getTraceSource().traceTable();
            ArrayList<String> array = table.columns(strings[72]);
            combo.setStringArray(array);
            combo.listener().addListener(this);
            return combo;
        }
        catch (Exception ex){
            ExceptionMonitor.add(ex);
        }

        return null;
    }


    protected JComponent createRightPanel() {

        try {
            JTabbedPane panel = new JTabbedPane();

            panel.addTab(strings[21], receiverPanel);
            // The chart gets two panes, which updateTomography fills as panes 0 and 1.
            modelPanel = new ChartCanvas(2);
            panel.addTab(strings[17], modelPanel);


            return panel;
        }
        catch (Exception ex){
            ExceptionMonitor.add(ex);
        }

        return null;
    }



    /**
     * Called after loading project info, applying a frequency and saving, so those actions start
     * with an empty list.
     */
    protected void clearFileList(){
        try{

            listModel.clear();
        }
        catch (Exception ex){
            ExceptionMonitor.add(ex);
        }
    }



    /**
     * Builds the five left tabs in display order. createProjectPanel places shotPanel and wires
     * the selection handler, and createGridPanel creates columnCombo. A failure in this method is
     * recorded and the left side becomes null.
     */
    protected JComponent createLeftPanel(){
        try {
            JTabbedPane tabs = new JTabbedPane();

            tabs.addTab(strings[41], createProjectPanel());
            tabs.addTab(strings[48], createGridPanel());
            tabs.addTab(strings[64], createOffsetPanel());
            tabs.addTab(strings[26], createFrequencyPanel());
            tabs.addTab(strings[66], createFileListPanel());

            return tabs;
        }
        catch (Exception ex){
            ExceptionMonitor.add(ex);
            return null;
        }
    }
    
    
    
    protected JButton clearButton;
    protected DefaultListModel<String> listModel = new DefaultListModel<>();
    protected JList<String> fileList = new JList<>();
    
    

    protected JComponent createFileListPanel(){
        try {

            LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);

            // The only button here; actionPerformed answers it by emptying the list model.
            clearButton = layout.createButton(strings[91], this, 0);

            layout.addComponent(new JScrollPane(fileList), 10);

            return layout;
        }
        catch (Exception ex){
            ExceptionMonitor.add(ex);
            return null;
        }
    }


    protected ButtonGroup timeGroup = new ButtonGroup();
    protected JRadioButton timeRangeRadio = new JRadioButton(strings[57]);
    protected JRadioButton offsetRadio = new JRadioButton(strings[6]);

    protected JCheckBox exportCheck = new JCheckBox(strings[93]);


    /**
     * Builds the settings that fillOutputColumn reads: a radio pair choosing a fixed start time or
     * a per-row offset from z, the minimum offset and velocity, optional weighting and scaling,
     * the output column name, the export toggle and the save button.
     */
    protected JComponent createOffsetPanel() {

        try {
            LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);


            // Grouping makes the two radios exclusive. Time range starts selected, so the offset
            // field starts disabled, and actionPerformed repeats these enable calls whenever
            // either radio fires.
            timeGroup.add(timeRangeRadio);
            timeGroup.add(offsetRadio);
            timeRangeRadio.setSelected(true);
            timeRangeRadio.addActionListener(this);
            offsetRadio.addActionListener(this);

            GridLayoutWidget topGrid = layout.createGridLayoutWidget(3, strings[28], 0);

            int n = 0;

            topGrid.addSimple(n++, timeRangeRadio, startTimeField);

            topGrid.addSimple(n++, offsetRadio, offsetField);

            startTimeField.setEnabled(timeRangeRadio.isSelected());
            offsetField.setEnabled(offsetRadio.isSelected());


            GridLayoutWidget lowerGrid = layout.createGridLayoutWidget(0, strings[45], 0);
            n = 0;
            lowerGrid.addSimple(n++, new JLabel(strings[43]), minOffsetField);
            lowerGrid.addSimple(n++, new JLabel(strings[33]), velocityField);




            String labelText = strings[34];
            LinearLayoutWidget gradientPanel = layout.createVertical(0, strings[59], 0);
            gradientPanel.addComponent(new JLabel(labelText, SwingConstants.CENTER), 0);



            gradientPanel.addComponent(weightCheck, 0);
            // Weighting starts switched on and scaling starts switched off.
            weightCheck.setSelected(true);

            gradientPanel.addHorzPair(new JLabel(strings[12]), 0, weightField, 10);


            labelText = strings[84];
            LinearLayoutWidget scalePanel = layout.createVertical(0, strings[90], 0);
            scalePanel.addComponent(new JLabel(labelText, SwingConstants.CENTER), 0);

            scalePanel.addComponent(scaleCheck, 0);
            scaleCheck.setSelected(false);

            scalePanel.addHorzPair(new JLabel(strings[74]), 0, scaleField, 10);



            layout.addHorzPair(new JLabel(strings[49]), 0, outputNameField, 10);
            layout.addComponent(exportCheck, 0);

            // The save button leads to saveResults through actionPerformed.
            saveButton = layout.createButton(strings[0], this, 0);

            layout.addComponent(statusLabel, 0);
            layout.addStretch(10);

            return layout;
        }
        catch (Exception ex){
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    protected JTextField gridWidthField = new JTextField(strings[9]);
    protected JTextField gridHeightField = new JTextField(strings[35]);
    protected JTextField gridDepthField = new JTextField(strings[78]);
    protected JTextField cellSizeField = new JTextField(strings[10]);
    protected JButton loadButton;
    protected JTextField threadsField = new JTextField("");
    protected JButton refreshButton;
    protected ComboStringListWrapper columnCombo;
    protected JTextField dampingField = new JTextField(strings[5]);
    protected JTextField lowPassField = new JTextField(strings[39]);
    protected JCheckBox smoothCheck = new JCheckBox(strings[18]);


    protected JComponent createGridPanel(){

        try {
            LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);

            loadButton = new JButton(strings[31]);
            loadButton.addActionListener(this);

            refreshButton = new JButton(strings[32]);
            refreshButton.addActionListener(this);


            // columnCombo is null if createColumnCombo failed, and that value is still handed to
            // the grid.
            columnCombo = createColumnCombo();

            GridLayoutWidget grid = layout.createGridLayoutWidget(3, strings[36], 0);

            int n = 0;

            grid.addSimple(n++, new JLabel(" "), smoothCheck);
            grid.addSimple(n++, new JLabel(strings[80]), dampingField);
            grid.addSimple(n++, new JLabel(strings[82]), lowPassField);

            grid = layout.createGridLayoutWidget(3, strings[75], 0);
            n = 0;

            grid.addSimple(n++, new JLabel(strings[76]), gridWidthField);
            grid.addSimple(n++, new JLabel(strings[63]), gridHeightField);
            grid.addSimple(n++, new JLabel(strings[51]), gridDepthField);
            grid.addSimple(n++, new JLabel(strings[3]), cellSizeField);
            grid.addSimple(n++, new JLabel(strings[70]), columnCombo);
            grid.addSimple(n++, new JLabel(" "), loadButton);

            grid.addSimple(n++, new JLabel(strings[11]), threadsField);
            grid.addSimple(n++, new JLabel(" "), refreshButton);


            // On a machine reporting two or fewer processors, the refresh button and the thread
            // field are disabled and a red warning row is added. With four processors nothing is
            // disabled.
            int cores = Runtime.getRuntime().availableProcessors();

            if (cores <= 2){

                refreshButton.setEnabled(false);
                threadsField.setEnabled(false);

                JLabel warningLabel = new JLabel(strings[24]);
                warningLabel.setForeground(Color.red);

                grid.addComponent(warningLabel, n++, 0, 1.0, 1.0, 1, 2);
            }



            layout.addStretch(10);

            return layout;

        }
        catch (Exception ex){
            ExceptionMonitor.add(ex);
            return null;
        }
    }



    protected JTextField frequencyField = new JTextField(strings[7]);
    protected JCheckBox normalizeCheck = new JCheckBox(strings[69]);
    protected JButton applyButton;


    /**
     * Holds the frequency field, a normalize checkbox that starts ticked, and an apply button that
     * runs applyFrequency. Fonts in the whole panel are reduced by two points.
     */
    protected JComponent createFrequencyPanel() {
        try {


            LinearLayoutWidget sensitivityPanel = LinearLayoutWidget.vert(3, null);

            LinearLayoutWidget f1Panel = sensitivityPanel.createVertical(0, strings[13], 0);

            JLabel warningLabel = new JLabel(strings[56], SwingConstants.CENTER);
            warningLabel.setForeground(Color.red);

            f1Panel.addComponent(warningLabel, 0);

            f1Panel.addHorzPair(new JLabel(strings[61]), 0, frequencyField, 10);
            f1Panel.addComponent(normalizeCheck, 0);
            normalizeCheck.setSelected(true);

            applyButton = f1Panel.createButton(strings[44], this, 0);


            Tools_FontChanger.changeSizeOfFont(sensitivityPanel, -2, null, true);

            sensitivityPanel.addStretch(10);


            return sensitivityPanel;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);

            return null;
        }
    }


    protected JLabel statusLabel = new JLabel(" ");

    protected JTextField outputNameField = new JTextField(strings[19]);
    protected JTextField scaleField = new JTextField(strings[27]);
    protected JCheckBox scaleCheck = new JCheckBox(strings[85]);

    protected JTextField weightField = new JTextField("");
    protected JCheckBox weightCheck = new JCheckBox(strings[40]);

    /**
     * The project combo sits beside the run button, followed by six value labels that refreshInfo
     * fills, an info banner, and shotPanel with the largest weight so the map takes the spare
     * height.
     */
    protected JComponent createProjectPanel(){

        try {
            LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);

            LinearLayoutWidget comboLayout = layout.createHorizontal(0, strings[86], 0);
            comboLayout.addComponent(projectCombo, 10);
            // Changes in the project combo reach handleGenericObjectListener, which loads the
            // project unless updating is set.
            projectCombo.listener().addListener(this);

            runButton = comboLayout.createButton(strings[50], this, 0);

            GridLayoutWidget proGrid = layout.createGridLayoutWidget(0, strings[22], 0);

            int n = 0;

            proGrid.addSimple(n++, new JLabel(strings[8]), spacingXLabel);
            proGrid.addSimple(n++, new JLabel(strings[92]), spacingYLabel);
            proGrid.addSimple(n++, new JLabel(strings[38]), shotCountLabel);
            proGrid.addSimple(n++, new JLabel(strings[53]), receiverCountLabel);
            proGrid.addSimple(n++, new JLabel(strings[88]), sampleCountLabel);
            proGrid.addSimple(n++, new JLabel(strings[77]), memoryLabel);

            JLabel infoLabel = new JLabel(strings[29], SwingConstants.CENTER);
            infoLabel.setForeground(Color.blue);
            infoLabel.setBorder(BorderFactory.createRaisedBevelBorder());
            layout.addComponent(infoLabel, 0);

            layout.addComponent(shotPanel, 11);

            // The project tab's map uses the shared selection handler for user events. This panel
            // listens to that handler, so a selection on the map redraws the tomography chart.
            shotPanel.mapView.getCanvas().clearPaintables();
            shotPanel.mapView.getCanvas().setUserEventHandler(selectionHandler);

            selectionHandler.addListener(this);

            return layout;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);

            return null;
        }
    }

    private static final String[] strings;

    // The labels are stored encoded: each entry is prefixed by its length and XOR-masked.
    static {
        // Decoded once at class load, using the same scheme as the map panel's table with
        // different keys and masks. Static initialization finishes before any instance field
        // initializer, so the label-bearing fields above can read it.
        String[] table = new String[96];
        int count = 0;
        String packed = "";
        int key = 12;
        int length = 15;
        int position = 0;
        boolean secondPart = false;

        while (true) {
            if (position + length > packed.length()) break;
            char[] chars = packed.substring(position, position + length).toCharArray();

            for (int i = 0; i < chars.length; i++) {
                int mask;

                switch (i % 7) {
                    case 0:
                        mask = 100;
                        break;
                    case 1:
                        mask = 99;
                        break;
                    case 2:
                        mask = 71;
                        break;
                    case 3:
                        mask = 39;
                        break;
                    case 4:
                        mask = 31;
                        break;
                    case 5:
                        mask = 25;
                        break;
                    default:
                        mask = 45;
                        break;
                }

                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }

            table[count++] = new String(chars).intern();
            position += length;

            if (position < packed.length()) {
                length = packed.charAt(position);
                position++;
                continue;
            }

            if (secondPart) {
                break;
            }

            packed = "";
            key = 54;
            length = 17;
            position = 0;
            secondPart = true;
        }

        strings = table;
    }


    /**
     * Fills the project combo with the names of subdirectories under the session's project path,
     * skipping the one that matches strings[1] case-insensitively. updating is raised around the
     * update so the combo's events do not load a project; the callers decide whether to load one.
     */
    protected void loadProjects(){

        try {
            updating = true;

            String dir = RefractionSession.getInstance().projectPath();
            ArrayList<String> array = Tools_FileSystem.subdirectories(dir, false);
            ArrayList<String> projects = new ArrayList<>();

            for (String path: array) {

                if (path.equalsIgnoreCase(strings[1])){
                    continue;
                }

                projects.add(path);
            }

            projectCombo.setStringArray(projects);
            updating = false;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }



    protected void refreshInfo() {

        try {
            FwiProject fwi = RefractionSession.getInstance().currentFwi();

            // Both map panels and the file list are reset first, so they never show data from the
            // previous project, including when the project is null.
            shotPanel.clearAll();
            receiverPanel.clearAll();
            clearFileList();

            if (fwi == null){

                spacingXLabel.setText("");
                spacingYLabel.setText("");
                shotCountLabel.setText("");
                receiverCountLabel.setText("");
                sampleCountLabel.setText("");
                memoryLabel.setText("");
                return;
            }

            spacingXLabel.setText(Double.toString(fwi.spacingX()));
            spacingYLabel.setText(Double.toString(fwi.frequencyStep()));
            shotCountLabel.setText(Integer.toString(fwi.shotCount()));
            receiverCountLabel.setText(Integer.toString(fwi.receiverCount()));
            sampleCountLabel.setText(Integer.toString(fwi.sampleCount()));

            // memory of the volume as doubles, in megabytes
            double bytesNeeded = (double)fwi.shotCount() *
                    fwi.receiverCount() *
                    fwi.sampleCount() * 8;

            // The first factor is cast to double before multiplying, so large counts cannot
            // overflow int. For example, 100 shots × 50 receivers × 1000 samples × 8 = 40,000,000
            // bytes, which is scaled here to 40.0.
            bytesNeeded *= 0.000001;

            // Truncating and adding one turns 40.0 into 41, and an empty volume still shows 1.
            int megabytesNeeded = 1 + (int)bytesNeeded;

            memoryLabel.setText(Integer.toString(megabytesNeeded));


            // The maps are redrawn only after clearAll has rebuilt their index lists for the new
            // project.
            shotPanel.updateView();
            receiverPanel.updateView();
        }
        catch (Exception ex){
            ExceptionMonitor.add(ex);
        }
    }



    /**
     * A null or empty selection leaves the session's current project unchanged. Otherwise a new
     * FwiProject is built from the name, even if the same project is already current, and stored
     * in the session before refreshInfo reads it back.
     */
    protected void loadSelectedProject() {

        try {
            String name = projectCombo.getSelectedString();

            if (name == null){
                return;
            }

            if (name.length() < 1){
                return;
            }

            FwiProject fwi = new FwiProject(name);

            RefractionSession.getInstance().setCurrentFwi(fwi);
            refreshInfo();
        }
        catch (Exception ex){
            ExceptionMonitor.add(ex);
        }
    }


    protected TomographyDialog tomographyDialog;

    /**
     * The dialog is created once in FWI3D mode with the Linear method, then reused, and refresh is
     * called on every run. Only when its changed flag is set is the project list reloaded and the
     * session's project reselected by name under the updating guard, so reselecting does not build
     * another FwiProject through loadSelectedProject. refreshInfo then redraws.
     */
    protected void runTomography(){

        try {
            if (tomographyDialog == null){
                tomographyDialog = new TomographyDialog(TomographyDialog.Mode.FWI3D, TomographyDialog.Method.Linear);
            }

            tomographyDialog.refresh();

            if (tomographyDialog.changed){
                loadProjects();

                FwiProject fwi = RefractionSession.getInstance().currentFwi();

                if (fwi != null){
                    updating = true;
                    projectCombo.setPreferredSelected(fwi.name());
                    updating = false;
                }

                refreshInfo();
            }
        }
        catch (Exception ex){
            ExceptionMonitor.add(ex);
        }
    }




    /**
     * Needs a current project and at least one row in the session's shot table. If either is
     * missing, an error dialog with no parent window is shown and nothing changes. Otherwise the
     * frequency and the normalize flag are handed to the project and the file list is emptied.
     */
    protected void applyFrequency() {
        try {

            RefractionSession session = RefractionSession.getInstance();

            FwiProject fwi = session.currentFwi();

            if (fwi == null){
                JOptionPane.showMessageDialog(null, strings[4], strings[94], JOptionPane.ERROR_MESSAGE);
                return;
            }

            int shotCount = RefractionSession.getInstance().shotTable().row_count();

            if (shotCount < 1){
                JOptionPane.showMessageDialog(null, strings[16], strings[58], JOptionPane.ERROR_MESSAGE);
                return;
            }

            double value = Tools_Widget.extractDouble(frequencyField, 100.0, 1.0, 1000.0);

            boolean normalize = normalizeCheck.isSelected();

            // The parsed value is narrowed to float because setFrequency takes it in that form.
            fwi.setFrequency((float)(value), normalize);
            clearFileList();
        }
        catch (Exception ex){
            ExceptionMonitor.add(ex);
        }
    }



    protected JButton saveButton;
    protected JTextField minOffsetField = new JTextField(strings[89]);
    protected JTextField velocityField = new JTextField(strings[2]);



    /**
     * The shot table is filled with the project's shots map and no history, then the receiver
     * table with the receivers map and a history entry. The export uses the outputColumn field as
     * left by the second call.
     */
    protected void saveResults() {
        try {
            RefractionSession session = RefractionSession.getInstance();

            FwiProject fwi = session.currentFwi();

            if (fwi == null){
                return;
            }

            fillOutputColumn(fwi.shots, session.shotTable(), strings[30], false);
            fillOutputColumn(fwi.receivers, session.receiverTable(), strings[62], true);

            if (exportCheck.isSelected()){
                FlowControl.export(outputColumn);
            }

            clearFileList();
        }
        catch (Exception ex){
            ExceptionMonitor.add(ex);
        }
    }


    protected JTextField startTimeField = new JTextField(strings[46]);


    /**
     * Writes one value per row of the given table into a new Double column. Each value is the
     * travel time computed from the row's x, y and z (less elevation when that column exists),
     * plus optional scale and weight terms. History is written only when showOutput is set.
     */
    protected void fillOutputColumn(HashMap_Integers <FwiProject.ReceiverInfo> shots, Table_Abstract table, String primaryColumn, boolean showOutput) {
        try{
            RefractionSession session = RefractionSession.getInstance();

            FwiProject fwi = session.currentFwi();

            if (fwi == null){
                return;
            }

            outputColumn = outputNameField.getText();
            outputColumn = Tools_Strings.removeCrap(outputColumn, true);

            // A name shorter than two characters after cleaning stops the method before any column
            // is added; for example, "a" writes nothing.
            if (outputColumn.length() < 2){
                return;
            }

            outputColumn = strings[67] + outputColumn;


            boolean useScale = scaleCheck.isSelected();
            double scale = Tools_Widget.extractDouble(scaleField, 1, -10.0, 10.0);
            double weight = Tools_Widget.extractDouble(weightField, 1, -10.0, 10.0);
            boolean useWeights = weightCheck.isSelected();

            boolean timeRange = timeRangeRadio.isSelected();
            double startTime = Tools_Widget.extractDouble(startTimeField, 0, -30000.0, 30000.0);
            // In time-range mode offset keeps 100.0, but it is only used and logged in offset
            // mode.
            double offset = 100.0;

            if (!timeRange) {
                offset = Tools_Widget.extractDouble(offsetField, 100.0, 1.0, 30000.0);
            }

            double minimumOffset = Tools_Widget.extractDouble(minOffsetField, 0, -30000.0, 30000.0);
            double velocity = Tools_Widget.extractDouble(velocityField, 1000.0, 100.0, 30000.0);

            // column_append returns the index of the new column; the other columns are found by
            // name.
            int col1 = table.column_append(outputColumn, DataType.Double);
            int col2 = table.column_indexOfColumn(primaryColumn);
            int col3 = table.column_indexOfColumn(strings[52]);

            int col4 = table.column_indexOfColumn(strings[87]);
            int col5 = table.column_indexOfColumn(strings[14]);
            int col6 = table.column_indexOfColumn(strings[25]);
            // -9999 marks the absence of an elevation column, so elevation stays 0 for every row.
            int col7 = -9999;

            if (table.column_exists(strings[68])){
                col7 = table.column_indexOfColumn(strings[83]);
            }


            for (int i = 0; i < table.row_count(); i++){
                double x = table.getDouble(i, col4);
                double y = table.getDouble(i, col5);
                double z = table.getDouble(i, col6);

                double elevation = 0;

                if (col7 >= 0){
                    elevation = table.getDouble(i, col7);
                }

                int rfid = table.getInt(i, col2);

                double startTime2 = startTime;

                // In offset mode the start time comes from the row itself: z of 250 and an offset
                // of 100 give 150.
                if (!timeRange){
                    startTime2 = z - offset;
                }


                // computeTravelTime leaves its result in fwi.travelTime, which must be read
                // straight after the call, before the next row overwrites it.
                fwi.computeTravelTime(x, y, z - elevation, startTime2, minimumOffset, velocity);
                double value = fwi.travelTime;

                // Scaling adds scale times the row's col3 value: a travel time of 0.8, a scale of
                // 2 and a value of 0.1 give 1.0.
                if (useScale){
                    double t = table.getDouble(i, col3);
                    value += (scale * t);
                }


                // The weight term applies only to rows whose id in the primary column is a key of
                // the map. With a weight of 0.5 and an info weight of 2, the value rises by 1.0;
                // rows without an entry keep the unweighted value.
                if (useWeights && shots.containsKey(rfid)){

                    FwiProject.ReceiverInfo info = shots.get(rfid);
                    value += weight * info.weight;

                }

                table.putDouble(i, col1, value);
            }

            // The editor is notified once per table, after all rows are written.
            session.getEditor().columnModified(table, outputColumn);


            if (showOutput){

                // The history records a timed header, the column name, the weight if used, an
                // export note, the start time or offset, the minimum offset and the velocity, then
                // saves. If this fails, the error is printed and the column already written stays
                // in place.
                try{
                    fwi.history().addWithTime(strings[60]);
                    fwi.history().add(strings[71] + outputColumn);

                    if (useWeights){
                        fwi.history().add(strings[73] + Double.toString(weight));
                    }

                    if (exportCheck.isSelected()){
                        fwi.history().add(strings[95]);
                    }

                    if (timeRange){
                        fwi.history().add(strings[37] + Double.toString(startTime));
                    }
                    else {
                        fwi.history().add(strings[47] + Double.toString(offset));
                    }

                    fwi.history().add(strings[20] + Double.toString(minimumOffset));
                    fwi.history().add(strings[23] + Double.toString(velocity));

                    fwi.history().save();
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }

        }
        catch (Exception ex){
            ExceptionMonitor.add(ex);
        }
    }


    protected JTextField offsetField = new JTextField(strings[15]);
    protected String outputColumn;

    @Override
    public void actionPerformed(ActionEvent e) {
        try{

            RefractionSession session = RefractionSession.getInstance();

            if (e.getSource() == clearButton){
                clearFileList();
                return;
            }

            if (e.getSource() == applyButton){
                applyFrequency();
                return;
            }

            if (e.getSource() == saveButton){
                saveResults();
                return;
            }

            // Either radio changes both selection states, so each branch recomputes the enable
            // state of both fields.
            if (e.getSource() == offsetRadio){
                startTimeField.setEnabled(timeRangeRadio.isSelected());
                offsetField.setEnabled(offsetRadio.isSelected());
                return;
            }



            if (e.getSource() == timeRangeRadio){
                startTimeField.setEnabled(timeRangeRadio.isSelected());
                offsetField.setEnabled(offsetRadio.isSelected());
                return;
            }

            if (e.getSource() == runButton){
                runTomography();
                return;
            }

        }
        catch (Exception ex){
            ExceptionMonitor.add(ex);
        }
    }


    @Override
    public void onSelectionChanged(SelectionSource sender, String query){

    }

    @Override
    public void itemStateChanged(ItemEvent e) {

    }

    @Override
    public void handleMessenger(Messenger.Message m, Object messageData, Object messageCode){

    }


    /**
     * The chart is cleared first, so it stays empty when there is no tomography model. The model
     * is queried at the pivot and at the second corner, and lastResult is read right after each
     * setRange because the next call replaces it; the two results become the grid's minimum and
     * maximum.
     */
    protected void updateTomography(){

        try{
            modelPanel.clear();

            RefractionSession session = RefractionSession.getInstance();

            TomographyModel tomography = session.tomography();

            if (tomography == null){
                return;
            }


            double x1 = selectionHandler.pivotX;
            double y1 = selectionHandler.pivotY;
            double x2 = selectionHandler.x2;
            double y2 = selectionHandler.y2;

            tomography.setRange(x1, y1, true, true);
            double minimumValue = tomography.lastResult;

            tomography.setRange(x2, y2, true, true);
            double maximumValue = tomography.lastResult;

            TomographyGrid grid = tomography.createGrid();

            tomography.fillGrid(grid, x1, y1, x2, y2);

            grid.setMinValue((float)(minimumValue));
            grid.setMaxValue((float)(maximumValue), 1000.0F);

            // The same grid goes into both panes, at z-orders 1000 and 1002. The map is then
            // repainted so the current selection shows.
            modelPanel.getPlotCanvas(0).addPaintable(grid, 1000);
            modelPanel.getPlotCanvas(1).addPaintable(grid, 1002);

            modelPanel.setPaneTitle(0, strings[55]);
            modelPanel.setPaneTitle(1, strings[81]);
            modelPanel.setAxisMode(AxisMode.Normal);
            modelPanel.refresh();
            shotPanel.mapView.getCanvas().repaint();
        }
        catch (Exception ex){
            ExceptionMonitor.add(ex);
        }
    }



    /**
     * Two senders matter. The selection handler redraws the tomography chart, and the project
     * combo loads the selected project unless updating is set. Events from columnCombo or any
     * other source fall through to the return.
     */
    public void handleGenericObjectListener(Object sender, Object message){
        try {

            if (sender == selectionHandler){
                updateTomography();
            }

            if (sender != projectCombo){
                return;
            }

            if (updating){
                return;
            }



            loadSelectedProject();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

}
