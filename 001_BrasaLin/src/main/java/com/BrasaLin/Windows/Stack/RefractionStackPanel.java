package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.Amplitude.AgcWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.AmplitudeWorker;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.CmpGeometry;
import com.BrasaLin.Refraction.FlowControl;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Stack.ProcessSettings;
import com.BrasaLin.Stack.ProcessingParameters;
import com.BrasaLin.Stack.StackCatalog;
import com.BrasaLin.Tools.ButtonType;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Ensemble.Sequence.SequencePanel;
import com.BrasaLin.Windows.Java2D.CanvasWidget;
import com.BrasaLin.Windows.Java2D.ChartOptions;
import com.BrasaLin.Windows.Java2D.LabeledValueWidget;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.Paintables.GatherPainter;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyEventHandler;
import com.BrasaLin.Windows.Shared.SettingsStore;
import com.BrasaLin.Windows.Shared.TabbedPanelWidget;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

/** @brief Used to view the refraction stack
 
 @ingroup ENSEMBLE_LIB_WINDOWS_STACK*/
public class RefractionStackPanel extends JSplitPane implements ActionListener,
        GenericObjectListener.Listener, ItemListener, Messenger.Listener,
        StackCatalog.StackListener, ApplicationFrame {
    protected TabbedPanelWidget tabs = new TabbedPanelWidget();
    
    protected SequencePanel sequenceSelector;
    
    protected JButton runButton;
    
    protected EnsembleOptionsWidget gatherWidget;
    protected EnsembleWorker_Sequence worker;
    protected JCheckBox firstOptionBox, secondOptionBox;
    
    protected ParameterTree parameters = new ParameterTree();
    protected String parameterFile;
    
    protected SettingsStore fieldBinder = new SettingsStore();
    
    protected GridLayoutWidget layoutWidget;
    
    protected JTextField minOffsetField;
    
    protected JTextField maxOffsetField;
    
    protected JTextField traceCountField;
    
    protected JTextField minDistanceField;
    
    protected JTextField maxDistanceField;
    
    protected JTextField binSizeField;
    
    protected JTextField firstRangeField;
    protected JTextField secondRangeField;
    
    protected JTextField spacingField;
    
    protected JCheckBox optionCheckBox;
    
    protected StackDisplay viewPanel;
    
    protected CanvasWidget stackView;
    
    protected JButton previousButton, cancelButton;
    
    protected JComboBox<String> methodChooser;
    protected JCheckBox showPaintablesBox;
    
    protected JButton openButton;
    
    protected StackVersionPanel layerChooser;
    
    protected LabeledValueWidget primaryLayer, secondaryLayer;
    
    protected Ensemble ensemble;
    protected Ensemble workingEnsemble, resultEnsemble;
    protected String sessionKey;
    
    protected StackCatalog stackManager;
    
    protected ClickEventHandler selectionHandler;
    protected KeyEventHandler dragHandler;
    
    protected boolean hasPaintables;
    
    private static final String[] STRINGS;
    
    // Decodes the panel's texts once when the class is loaded
    static {
        String[] decoded = new String[64];
        int count = 0;
        String source = "";
        int sourceLength = ""
                .length();
        char partLength = '\u001c';
        int position = -1;
        outer: while (true) {
            int key = 60;
            position++;
            if (position + partLength > sourceLength) { STRINGS = decoded; break outer; }
            String part = source.substring(position, position + partLength);
            int stage = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String text = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                decoded[count++] = text;
                                if ((position += partLength) < sourceLength) {
                                    partLength = source.charAt(position);
                                    break;
                                }
                                STRINGS = decoded;
                                break outer;
                            default:
                                decoded[count++] = text;
                                if ((position += partLength) < sourceLength) {
                                    partLength = source.charAt(position);
                                    continue outer;
                                }
                                source = "";
                                sourceLength = ""
                                        .length();
                                partLength = '\u000e';
                                position = -1;
                                break;
                        }
                        key = 72;
                        position++;
                        part = source.substring(position, position + partLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 68;
                            break;
                        case 1:
                            mask = 58;
                            break;
                        case 2:
                            mask = 30;
                            break;
                        case 3:
                            mask = 22;
                            break;
                        case 4:
                            mask = 123;
                            break;
                        case 5:
                            mask = 112;
                            break;
                        default:
                            mask = 121;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }
    
    public EnsembleWorker_Sequence getWorker() {
        return worker;
    }
    
    @Override
    public String getTitle() {
        return STRINGS[20];
    }
    
    @Override
    public String getSubtitle() {
        return STRINGS[62];
    }
    
    @Override
    public String getIconName() {
        return STRINGS[16];
    }
    
    @Override
    public boolean isFrameEnabled() {
        return true;
    }
    
    /**
     Create the default RefractionStackPanel
     
     @ingroup GUI_FUNCTIONS
     */
    public RefractionStackPanel() {
        super(HORIZONTAL_SPLIT);
        minOffsetField = new JTextField(STRINGS[19]);
        maxOffsetField = new JTextField(STRINGS[35]);
        traceCountField = new JTextField(STRINGS[58]);
        minDistanceField = new JTextField("");
        maxDistanceField = new JTextField(STRINGS[31]);
        binSizeField = new JTextField("");
        firstRangeField = new JTextField(STRINGS[13]);
        secondRangeField = new JTextField(STRINGS[59]);
        spacingField = new JTextField(STRINGS[23]);
        optionCheckBox = new JCheckBox(STRINGS[57]);
        stackView = new CanvasWidget(false);
        methodChooser = new JComboBox<>();
        showPaintablesBox = new JCheckBox(STRINGS[47]);
        ensemble = new Ensemble();
        workingEnsemble = new Ensemble();
        selectionHandler = new ClickEventHandler(1);
        dragHandler = new KeyEventHandler();
        hasPaintables = false;
        
        try {
            RefractionSession session = RefractionSession.getInstance();
            stackManager = RefractionSession.getInstance().getStackCatalog();
            stackManager.addListener(this);
            
            setLeftComponent(createLeftPanel());
            setRightComponent(createViewPanel());
            
            parameterFile = session.projectPath()
                    + "" + STRINGS[29];
            parameters.read(parameterFile);
            
            fieldBinder.registerTextField(STRINGS[38], minOffsetField, STRINGS[17]);
            fieldBinder.registerTextField(STRINGS[10], maxOffsetField, STRINGS[41]);
            fieldBinder.registerTextField(STRINGS[44], traceCountField, STRINGS[50]);
            fieldBinder.registerTextField(STRINGS[24], minDistanceField, "");
            fieldBinder.registerTextField(STRINGS[11], maxDistanceField, STRINGS[45]);
            fieldBinder.registerTextField(STRINGS[21], binSizeField, "");
            fieldBinder.registerTextField(STRINGS[7], firstRangeField, STRINGS[48]);
            fieldBinder.registerTextField(STRINGS[14], secondRangeField, STRINGS[51]);
            
            fieldBinder.registerTextField(STRINGS[49], spacingField, STRINGS[15]);
            
            fieldBinder.loadFrom(parameters.ParameterTree_get(STRINGS[9]));
            gatherWidget.loadSettings(parameters);
            Messenger.singleton().addListener(this);
            
            refreshView();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     Stores the current field values and saves the parameters to the parameter file
     
     @ingroup GUI_FUNCTIONS
     */
    public void saveParameters() {
        try {
            fieldBinder.storeValues();
            
            gatherWidget.store();
            parameters.save(parameterFile);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override
    public void onStackEvent(String layerCode,
            StackCatalog.StackEvent event) {
    }
    
    /**
     Creates and prepares the right panel containing the stack view
     
     @return Reference to the JComponent containing the view panel
     
     @ingroup GUI_FUNCTIONS
     */
    protected JComponent createViewPanel() {
        try {
            viewPanel = new StackDisplay(this);
            viewPanel.setVersion(layerChooser.getSelectedVersion());
            System.out.println(STRINGS[2]
                    + layerChooser.getSelectedVersion());
            viewPanel.setOptionsWidget(gatherWidget);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
        
        return viewPanel;
    }
    
    /**
     Creates and prepares the parameter form
     
     @return Reference to the JComponent containing the parameter form
     
     @ingroup GUI_FUNCTIONS
     */
    protected JComponent createParameterForm() {
        try {
            GridLayoutWidget panelA = new GridLayoutWidget(0,
                    STRINGS[33]);
            
            int rowPosition = 0;
            panelA.addSimple(rowPosition++, new JLabel(STRINGS[8]),
                    minOffsetField);
            panelA.addSimple(rowPosition++, new JLabel(STRINGS[53]),
                    maxOffsetField);
            panelA.addSimple(rowPosition++, new JLabel(STRINGS[1]),
                    traceCountField);
            panelA.addSimple(rowPosition++, new JLabel(STRINGS[43]),
                    minDistanceField);
            panelA.addSimple(rowPosition++, new JLabel(STRINGS[3]),
                    maxDistanceField);
            panelA.addSimple(rowPosition++, new JLabel(STRINGS[37]),
                    binSizeField);
            
            panelA.addSimple(rowPosition++, new JLabel(STRINGS[40]),
                    spacingField);
            
            panelA.addSimple(rowPosition++, new JLabel(STRINGS[27]),
                    firstRangeField);
            panelA.addSimple(rowPosition++, new JLabel(STRINGS[28]),
                    secondRangeField);
            
            optionCheckBox.addActionListener(this);
            
            minOffsetField.addActionListener(this);
            maxOffsetField.addActionListener(this);
            traceCountField.addActionListener(this);
            minDistanceField.addActionListener(this);
            maxDistanceField.addActionListener(this);
            binSizeField.addActionListener(this);
            
            firstRangeField.addActionListener(this);
            secondRangeField.addActionListener(this);
            
            spacingField.addActionListener(this);
            
            return panelA;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        
        return null;
    }
    
    /**
     Creates and prepares the control panel for the refraction view
     
     @return Reference to the JComponent containing the control panel
     
     @ingroup GUI_FUNCTIONS
     */
    protected JComponent createControlPanel() {
        try {
            LinearLayoutWidget panelA = new LinearLayoutWidget(
                    LinearLayoutWidget.Direction.Vertical, 0, null);
            layerChooser = new StackVersionPanel(this);
            
            panelA.addComponent(layerChooser, 0);
            sessionKey = layerChooser.getSelectedVersion();
            
            panelA.addComponent(createParameterForm(), 0);
            
            openButton = panelA.createButton(STRINGS[36], this, 0);
            
            panelA.addComponent(showPaintablesBox, 0);
            showPaintablesBox.addActionListener(this);
            
            LinearLayoutWidget horizParent = panelA.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, STRINGS[54], 0);
            
            methodChooser.addItem(STRINGS[39]);
            
            // Node sizes 3, 5 and 7
            if (RefractionSession.getInstance().isThreeDimensional()) {
                for (int j = 1; j <= 3; j++) {
                    int n = 2 * j + 1;
                    String cmdName = String.format(
                            STRINGS[42], n, n);
                    methodChooser.addItem(cmdName);
                }
            } else {
                for (int j = 1; j <= 3; j++) {
                    int n = 2 * j + 1;
                    String cmdName = String.format(
                            STRINGS[56], n);
                    methodChooser.addItem(cmdName);
                }
            }
            methodChooser.setSelectedIndex(0);
            horizParent.addComponent(methodChooser, 10);
            
            panelA.addComponent(new JLabel(STRINGS[46]), 0);
            
            stackView.setButtonGroups(false, false);
            stackView.setToolbarVisible(false);
            panelA.addComponent(stackView, 10);
            
            selectionHandler.addListener(this);
            dragHandler.addListener(this);
            
            LinearLayoutWidget panelB = panelA.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
            previousButton = panelB.createButton(STRINGS[32], this, 0);
            cancelButton = panelB.createButton(STRINGS[30], this, 0);
            panelB.addStretch(10);
            
            Tools_FontChanger.changeSizeOfFont(panelA, -2, null, true);
            
            return panelA;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return null;
    }
    
    /**
     Creates and prepares the module's side panel
     
     @return Reference to the JComponent containing the side panel
     
     @ingroup GUI_FUNCTIONS
     */
    protected JComponent createSidePanel() {
        try {
            LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            
            firstOptionBox = new JCheckBox(STRINGS[34]);
            secondOptionBox = new JCheckBox(STRINGS[25]);
            
            firstOptionBox.setSelected(true);
            secondOptionBox.setSelected(false);
            
            firstOptionBox.addActionListener(this);
            secondOptionBox.addActionListener(this);
            
            panel.addComponent(firstOptionBox, 0);
            panel.addComponent(secondOptionBox, 0);
            
            panel.createGapLabel(20);
            
            gatherWidget = new EnsembleOptionsWidget(STRINGS[63]);
            panel.addComponent(gatherWidget, 0);
            
            panel.addStretch(10);
            
            return panel;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }
    
    /**
     Creates and prepares the left panel for the module
     
     @return Reference to the JComponent containing the left panel
     
     @ingroup GUI_FUNCTIONS
     */
    protected JComponent createLeftPanel() {
        try {
            String baseFolder = RefractionSession.getInstance().projectPath();
            String seqFile = baseFolder + ""
                    + STRINGS[4] + STRINGS[26];
            
            LinearLayoutWidget panelA = LinearLayoutWidget.vert(3, null);
            runButton = panelA.createButton(STRINGS[5], this, 0);
            
            sequenceSelector = new SequencePanel(STRINGS[55],
                    EnsembleWorker_Sequence.SequenceType.Interactive);
            sequenceSelector.load(seqFile);
            panelA.addComponent(sequenceSelector, 10);
            worker = sequenceSelector.getWorker();
            worker.addListener(this);
            
            if (worker.size() < 1) {
                worker.add(new AgcWorker());
                
                worker.add(new AmplitudeWorker());
            }
            
            tabs.addPanel(ButtonType.Basemap, createControlPanel(), STRINGS[52]);
            
            tabs.addPanel(ButtonType.Sequence, panelA, STRINGS[0]);
            
            tabs.addPanel(ButtonType.Wiggle, createSidePanel(), STRINGS[6]);
            
            tabs.setPreferredSize(new Dimension(300, 500));
            
            Tools_FontChanger.changeSizeOfFont(runButton, 2);
            return tabs;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }
    
    /**
     Apply the parameters from their respective text fields
     
     @ingroup GUI_FUNCTIONS
     */
    protected void applyParameters() {
        try {
            ProcessingParameters params = viewPanel.getParameters();
            params.autoScale = optionCheckBox.isSelected();
            
            double rangeMin = Tools_Widget.extractDouble(firstRangeField, 0.0, 0.0, 25000.0);
            double rangeMax = Tools_Widget.extractDouble(secondRangeField, 0.0, rangeMin + 100.0, 30000.0);
            
            params.setFirstRange(rangeMin, rangeMax);
            
            viewPanel.setRange(rangeMin, rangeMax);
            
            double minOffset = Tools_Widget.extractDouble(minOffsetField, 1000.0, 10.0, 25000.0);
            double maxOffset = Tools_Widget.extractDouble(maxOffsetField, 7000.0, minOffset + 100.0, 30000.0);
            int traceCount = Tools_Widget.extractInteger(traceCountField, 50, 20, 200);
            
            params.setDiagramRange(minOffset, maxOffset);
            params.setCount(traceCount);
            
            double minDistance = Tools_Widget.extractDouble(minDistanceField, 100.0, 0.0, 3000.0);
            double maxDistance = Tools_Widget.extractDouble(maxDistanceField, 2000.0, minDistance + 100.0, 100000.0);
            double binSize = Tools_Widget.extractDouble(binSizeField, 8.0, 1.0, 32.0);
            
            params.setSecondRange(minDistance, maxDistance);
            params.setStep(binSize);
            
            double lineSpacing = Tools_Widget.extractDouble(spacingField, 25.0, 5.0, 200.0);
            params.setSmoothing(lineSpacing);
            
            saveParameters();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     Rebuilds the basemap view with its layers and event handlers
     
     @ingroup GUI_FUNCTIONS
     */
    protected void refreshView() {
        try {
            RefractionSession session = RefractionSession.getInstance();
            PlotCanvas canvas = stackView.getCanvas();
            canvas.clearPaintables();
            canvas.resetView();
            
            canvas.addPaintable(FlowControl.loadLayer(STRINGS[18]), -9999);
            canvas.addPaintable(FlowControl.loadLayer(STRINGS[61]), -9999);
            
            ProcessSettings settings = stackManager.settings(sessionKey);
            
            hasPaintables = false;
            if (showPaintablesBox.isSelected()) {
                SparseCmpGatherManager gatherManager = session.getGatherManager();
                
                if (gatherManager.size() > 0) {
                    GatherPainter painter = new GatherPainter(gatherManager);
                    canvas.addPaintable(painter, -9999);
                    hasPaintables = true;
                }
            }
            
            canvas.addPaintable(settings, -9999);
            
            canvas.getOptions().setAxisMode(ChartOptions.AxisMode.Basemap);
            
            canvas.resetAxes();
            canvas.resetView();
            canvas.refresh();
            
            canvas.addEventHandler(selectionHandler);
            canvas.addEventHandler(dragHandler);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    public void handleMessenger(Messenger.Message message, Object src, Object param) {
        try {
            int i = 0;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     Convenience function for loading the database from the Session
     
     @return Reference to the session DBConnection
     
     @ingroup GUI_FUNCTIONS
     */
    protected DatabaseConnection getDataStore() {
        try {
            return RefractionSession.getInstance().getDatabase();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }
    
    @Override
    public void itemStateChanged(ItemEvent itemEvent) {
    }
    
    /**
     Display an open file dialog and load the chosen file into the current stack settings
     
     @ingroup GUI_FUNCTIONS
     */
    protected void loadFile() {
        try {
            String path = Tools_Chooser.getFileName();
            if (path.length() < 3) {
                return;
            }
            
            ProcessSettings settings = stackManager.settings(sessionKey);
            settings.load(path);
            stackManager.reload(sessionKey);
            
            refreshView();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     Handles any action related events related to the panel
     
     @param actionEvent - Action Event
     
     @ingroup GUI_FUNCTIONS
     */
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            if (actionEvent.getSource() == openButton) {
                loadFile();
                return;
            }
            
            if (actionEvent.getSource() == showPaintablesBox) {
                refreshView();
                return;
            }
            
            if (actionEvent.getSource() == runButton) {
                runButton.setForeground(Color.BLACK);
                
                runWorker(false);
            }
            
            if (actionEvent.getSource() == firstOptionBox) {
                viewPanel.setFirstOption(firstOptionBox.isSelected());
                return;
            }
            if (actionEvent.getSource() == secondOptionBox) {
                viewPanel.setSecondOption(secondOptionBox.isSelected());
                return;
            }
            
            if (actionEvent.getSource() == minOffsetField
                    || actionEvent.getSource() == maxOffsetField
                    || actionEvent.getSource() == traceCountField
                    || actionEvent.getSource() == minDistanceField
                    || actionEvent.getSource() == maxDistanceField
                    || actionEvent.getSource() == firstRangeField
                    || actionEvent.getSource() == secondRangeField
                    || actionEvent.getSource() == binSizeField
                    || actionEvent.getSource() == spacingField) {
                applyParameters();
                
                viewPanel.compute();
                viewPanel.updatePlot();
                viewPanel.repaintPlot();
                
                return;
            }
            
            if (actionEvent.getSource() == optionCheckBox) {
            }
            
            if (actionEvent.getSource() == cancelButton) {
                refreshView();
                return;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     Moves the stack to the clicked location, either via the nearest CMP gather
     or via the clicked pixel, and repaints the basemap
     */
    public void updateSelection() {
        try {
            ProcessSettings settings = stackManager.settings(sessionKey);
            
            if (hasPaintables) {
                RefractionSession session = RefractionSession.getInstance();
                SparseCmpGatherManager gatherManager = session.getGatherManager();
                
                gatherManager.selectNearestCMP(selectionHandler.worldX,
                        selectionHandler.worldY, ensemble);
                
                session.getTraceSource().traceTable().fillEnsembleHeaders(ensemble);
                session.loadEnsembleTraces(ensemble, true, true);
                session.loadEnsemblePicks(ensemble);
                
                int ix = stackView.toPixelX(gatherManager.selectedX);
                int iy = stackView.toPixelY(gatherManager.selectedY);
                settings.selectPixel(ix, iy);
                
                runWorker(true);
            } else if (settings.selectPixel(selectionHandler.screenX, selectionHandler.screenY)) {
                binEnsemble();
            }
            
            PlotCanvas plot = stackView.getCanvas();
            plot.refresh();
            plot.repaint();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    public void handleGenericObjectListener(Object source, Object param) {
        
        try {
            if (source == viewPanel) {
            }
            
            if (source == layerChooser) {
                System.out.println(STRINGS[60]);
                sessionKey = layerChooser.getSelectedVersion();
                
                viewPanel.setVersion(sessionKey);
                
                viewPanel.setEnsemble((Ensemble) null);
                refreshView();
                
                return;
            }
            if (source == dragHandler) {
                if (dragHandler.keyCode != 'R') {
                    return;
                }
                
                ProcessSettings settings = stackManager.settings(sessionKey);
                
                settings.moveTo(dragHandler.cursorX, dragHandler.cursorY);
                
                if (settings.position == null) {
                    prepareEnsemble();
                }
                
                stackManager.update(sessionKey);
                
                stackView.getCanvas().repaint();
            } else if (source == worker) {
                runButton.setForeground(Color.red);
                return;
            }
            if (source != selectionHandler) {
                return;
            }
            updateSelection();
            
            return;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     Runs the worker sequence on a copy of the current ensemble and updates the stack display
     */
    protected void runWorker(boolean forceFullCreation) {
        try {
            if (ensemble == null) {
                resultEnsemble = null;
            } else {
                ensemble.copyToOtherEnsemble(workingEnsemble);
                
                resultEnsemble = worker.work(workingEnsemble);
            }
            
            applyParameters();
            viewPanel.setEnsemble(resultEnsemble);
            
            long then_ms = System.currentTimeMillis();
            viewPanel.compute();
            long now_ms = System.currentTimeMillis();
            long dms = now_ms - then_ms;
            
            System.out.println(STRINGS[12] + dms
                    + STRINGS[22] + resultEnsemble.traceCount());
            
            viewPanel.updatePlot();
            viewPanel.repaintPlot();
            
            runButton.setForeground(Color.BLACK);
            runButton.repaint();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     Bins the traces at the stack location into the ensemble and runs the worker sequence
     */
    protected void binEnsemble() {
        try {
            prepareEnsemble();
            
            ProcessSettings settings = stackManager.settings(sessionKey);
            
            if (RefractionSession.getInstance().isThreeDimensional()) {
                Grid3D_Conversion converter = RefractionSession.getInstance().getGridConversion();
                
                int n = methodChooser.getSelectedIndex();
                
                converter.setWorldLocation(settings.position.x, settings.position.y);
                
                ensemble.clearTraces(false);
                RefractionSession.getInstance().ensemble_Bin3D(ensemble, converter.inline, converter.crossline, n, true);
            } else {
                CmpGeometry converter = RefractionSession.getInstance().getCmpGeometry();
                
                int n = methodChooser.getSelectedIndex();
                
                int cmp2d = converter.nearestIndex(settings.position.x, settings.position.y);
                
                ensemble.clearTraces(false);
                RefractionSession.getInstance().ensemble_Bin2D(ensemble, cmp2d, n, true);
            }
            
            runWorker(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    public void prepareEnsemble() {
    }
}
