package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.DelayTime.DelayResult;
import com.BrasaLin.Refraction.DelayTime.DelaySettings.DelayType;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.ASCII.TablePanel;
import com.BrasaLin.Windows.Java2D.CanvasWidget;
import com.BrasaLin.Windows.Java2D.UserEventHandler.EventHandler;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayModel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayModelListener;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayTimeDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayTreeModel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ImportDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ListSelectionDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelRow;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.NewModelDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ParameterKind;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.PlotPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelSettingsPage;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.LayerSettingsPage;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.SampleEntry;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.SourceStep;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ReviewStep;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.SampleListPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.TreeLeafNode;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.TreeNodeBase;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.WizardState;
import com.BrasaLin.Windows.Wizard.WizardDialog;
import com.BrasaLin.Windows.Wizard.WizardDialog.WizardStep;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreePath;

public class DelayModelPanel
        extends JSplitPane
        implements
        ApplicationFrame,
        ActionListener,
        Messenger.Listener,
        GenericObjectListener.Listener,
        ItemListener,
        ChangeListener,
        MouseListener,
        DelayModelListener
{
    WizardState wizardState;
    WizardDialog wizard;
    protected CanvasWidget plotOne;
    protected CanvasWidget plotTwo;
    protected JTree modelTree;
    protected PlotPanel upperPanel = new PlotPanel(true, false);
    protected PlotPanel lowerPanel = new PlotPanel(false, true);
    protected EventHandler eventHandler = new EventHandler();
    protected SampleListPanel sampleList = new SampleListPanel(3);
    DelayModel currentModel;
    DelayTreeModel treeModel;
    protected JButton loadButton;
    protected ComboStringListWrapper modelSelector = new ComboStringListWrapper();
    protected boolean suppressEvents = true;
    JScrollPane treeScroll;
    JButton viewAsciiButton;
    JButton wizardButton;
    JButton editButton;
    JButton resetButton;
    protected JButton runButton;
    protected ButtonGroup typeGroup = new ButtonGroup();
    protected JRadioButton firstRadio;
    protected JRadioButton secondRadio;
    protected JRadioButton thirdRadio;
    protected JLabel statusLabel;
    protected JTextField titleField;
    protected JTextField secondField;
    protected JTextField thirdField;
    protected JTextField firstField;
    protected JTextField minField;
    protected JTextField maxField;
    protected JCheckBox showCheck;
    protected JCheckBox zeroMeanCheck;
    protected JTextField offsetField;
    protected JCheckBox flagCheck;
    protected JTextField shiftField;
    protected JRadioButton modeRadioA;
    protected JRadioButton modeRadioB;
    protected ButtonGroup modeGroup;
    protected JTextField scaleField;
    protected int maxCount = 4;
    protected int currentIndex = 0;
    protected JComboBox<String> countCombo = new JComboBox<>();
    protected JCheckBox toggleCheck = new JCheckBox(strings[10]);

    public DelayModelPanel()
    {
        super(HORIZONTAL_SPLIT);

        firstRadio = new JRadioButton(strings[37]);
        secondRadio = new JRadioButton(strings[59]);
        thirdRadio = new JRadioButton(strings[28]);
        statusLabel = new JLabel(" ");
        titleField = new JTextField(strings[42]);
        secondField = new JTextField(strings[12]);
        thirdField = new JTextField(strings[61]);
        firstField = new JTextField(strings[30]);
        minField = new JTextField(strings[23]);
        maxField = new JTextField(strings[50]);
        showCheck = new JCheckBox(strings[17]);
        zeroMeanCheck = new JCheckBox(strings[51]);
        offsetField = new JTextField("");
        flagCheck = new JCheckBox(strings[29]);
        shiftField = new JTextField(strings[52]);
        modeRadioA = new JRadioButton(strings[46]);
        modeRadioB = new JRadioButton(strings[2]);
        modeGroup = new ButtonGroup();
        scaleField = new JTextField(strings[47]);

        try
        {
            setRightComponent(createRightComponent());
            setLeftComponent(createLeftComponent());

            Messenger.singleton().addListener(this);
            reloadModelNames();
            loadSelectedModel();
            sampleList.setPlotCount(countCombo.getSelectedIndex() + 1);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void showAsciiComponent()
            throws Exception
    {
        try
        {
            IComponentManager manager = SharedApplicationData.singleton().getComponentManager();
            manager.showComponent(
                    TablePanel.class.getName(),
                    strings[49],
                    strings[48], false);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void loadSelectedModel()
    {
        try
        {
            String name = modelSelector.getSelectedString();
            if (name == null)
                return;
            if (name.length() < 1)
                return;

            DelayModel model = new DelayModel(name);
            this.setModel(model);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void recalculateAll()
    {
        try
        {
            int count = sampleList.entries.size();

            final double SCALE_FACTOR = 100.0;
            double scale = Tools_Widget.extractDouble(scaleField, SCALE_FACTOR, 1.0, 10000.0);

            for (int n = 0; n < count; n++)
            {
                SampleEntry row = sampleList.entries.get(n);
                try
                {
                    row.calculate(currentModel, row.x1, row.y1, row.x2, row.y2, modeRadioB.isSelected(), scale);
                    sampleList.plots.get(n).getCanvas().refresh();
                }
                catch (Exception ex)
                {
                    throw ex;
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void stepToNextModel()
    {
        try
        {
            while (currentIndex < 0)
                currentIndex++;
            if (currentIndex > countCombo.getSelectedIndex())
                currentIndex = 0;

            SampleEntry row = sampleList.entries.get(currentIndex);
            final double SCALE_FACTOR = 100.0;
            double scale = Tools_Widget.extractDouble(scaleField, SCALE_FACTOR, 1.0, 10000.0);

            row.calculate(currentModel,
                    eventHandler.pivotX,
                    eventHandler.pivotY,
                    eventHandler.x2,
                    eventHandler.y2,
                    modeRadioB.isSelected(),
                    scale);

            sampleList.plots.get(currentIndex).getCanvas().refresh();

            updateSelectedSamples();
            currentIndex++;

            upperPanel.plot.getCanvas().repaint();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void handleGenericObjectListener(Object source, Object extra)
    {
        try
        {
            if (source == modelSelector)
            {
                if (suppressEvents)
                    return;
                loadSelectedModel();
            }

            if (source != eventHandler)
                return;
            if (eventHandler.dragging)
                return;
            if (eventHandler.cancelled)
                return;

            this.stepToNextModel();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    void loadLastProject()
    {
        try
        {
            new ListSelectionDialog(null, strings[25]);

            String filename = (String) SharedApplicationData.singleton().userData;
            if (DelayModel.exists(filename))
            {
                DelayModel model = new DelayModel(filename);
                this.setModel(model);
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void setModel(DelayModel model)
    {
        try
        {
            if (model == currentModel)
                return;

            try
            {
                if (currentModel != null)
                    currentModel.close();
            }
            catch (Exception ex)
            {
                throw ex;
            }

            wizard = null;
            wizardState = null;

            currentModel = model;
            treeModel = new DelayTreeModel(currentModel);
            currentModel.setFlag(0, true);
            currentModel.addListener(this);

            modelTree.setModel(treeModel);

            upperPanel.setModel(model);
            lowerPanel.setModel(model);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void importModel()
    {
        try
        {
            NewModelDialog dialog = new NewModelDialog();
            dialog.showDialog();
            if (dialog.isConfirmed() == false)
                return;
            DelayModel model = new DelayModel(dialog.getModelName());
            reloadModelNames();

            suppressEvents = true;
            modelSelector.setPreferredSelected(model.getName());
            suppressEvents = false;

            setModel(model);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void stateChanged(ChangeEvent e)
    {

    }

    protected void updateSelectedSamples()
    {
        try
        {
            ArrayList<SampleEntry> selected = new ArrayList<>();
            for (int n = 0; n <= countCombo.getSelectedIndex(); n++)
            {
                SampleEntry row = sampleList.entries.get(n);
                try
                {
                    selected.add(row);
                }
                catch (Exception ex)
                {
                    throw ex;
                }
            }

            upperPanel.setSamples(selected);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent ev)
    {
        try
        {
            Object source = ev.getSource();
            if (source != countCombo)
                return;

            currentIndex = 0;
            sampleList.setPlotCount(countCombo.getSelectedIndex() + 1);
            updateSelectedSamples();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected DatabaseConnection getProjectData()
    {
        try
        {
            RefractionSession session = RefractionSession.getInstance();
            return session.getDatabase();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
        return null;
    }

    @Override
    public void handleMessenger(Messenger.Message message, Object origin, Object extra)
    {
        try
        {
            if (message == Messenger.Message.ProjectPolygonModified)
            {
                upperPanel.refresh();
                lowerPanel.refresh();
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent ev)
    {
        try
        {
            if (loadButton == ev.getSource())
            {
                importModel();
                return;
            }

            if (ev.getSource() == viewAsciiButton)
            {
                this.showAsciiComponent();
            }

            if (ev.getSource() == wizardButton)
            {
                this.runWizard();
            }

            if (ev.getSource() == resetButton)
            {
                RefractionSession.getInstance().getPolygon().clear();
                RefractionSession.getInstance().polygonModified();
                Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, null);
            }

            if (ev.getSource() == toggleCheck)
            {
                sampleList.setOptionEnabled(toggleCheck.isSelected());
            }

            if (ev.getSource() == editButton)
            {
                ImportDialog dialog = new ImportDialog(currentModel);

                dialog.showDialog();
                if (dialog.isConfirmed())
                {
                    String text = dialog.getText();
                    String filename = dialog.getFilename();
                    currentModel.saveAs(text, filename);
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected JComponent createLeftComponent()
    {
        try
        {
            JTabbedPane leftTabs = new JTabbedPane();

            leftTabs.addTab(strings[39], createTreePanel());
            leftTabs.addTab(strings[21], createSampleTabPanel());

            return leftTabs;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
        return null;
    }

    protected JComponent createRightComponent()
    {
        try
        {
            JTabbedPane rightTabs = new JTabbedPane();
            rightTabs.addTab(strings[62], lowerPanel);
            lowerPanel.plot.getCanvas().resetView();

            sampleList = new SampleListPanel(4);
            rightTabs.addTab(strings[0], sampleList);
            return rightTabs;

        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
        return null;
    }

    protected JComponent createParametersPanel()
    {
        try
        {
            LinearLayoutWidget linear = LinearLayoutWidget.vert(0, null);

            typeGroup.add(firstRadio);
            typeGroup.add(secondRadio);
            typeGroup.add(thirdRadio);
            firstRadio.setSelected(true);

            firstRadio.addActionListener(this);
            secondRadio.addActionListener(this);
            thirdRadio.addActionListener(this);

            GridLayoutWidget linearType =
                    linear.createGridLayoutWidget(3, strings[9], 0);
            int x = 0;
            linearType.addSimple(x++, firstRadio, firstField);
            linearType.addSimple(x++, secondRadio, secondField);
            linearType.addSimple(x++, thirdRadio, thirdField);

            firstField.setEnabled(firstRadio.isSelected());
            secondField.setEnabled(secondRadio.isSelected());
            thirdField.setEnabled(thirdRadio.isSelected());

            GridLayoutWidget linearRange =
                    linear.createGridLayoutWidget(0, strings[55], 0);
            x = 0;
            linearRange.addSimple(x++, new JLabel(strings[54]), minField);
            linearRange.addSimple(x++, new JLabel(strings[56]), maxField);

            String text = strings[38];
            LinearLayoutWidget subLinear =
                    linear.createVertical(0, strings[43], 0);
            subLinear.addComponent(new JLabel(text, JLabel.CENTER), 0);
            subLinear.addComponent(this.zeroMeanCheck, 0);
            zeroMeanCheck.setSelected(true);
            subLinear.addHorzPair(new JLabel(strings[33]), 0, offsetField, 10);

            text = strings[27];
            subLinear = linear.createVertical(0, strings[1], 0);
            subLinear.addComponent(new JLabel(text, JLabel.CENTER), 0);
            subLinear.addComponent(flagCheck, 0);
            this.flagCheck.setSelected(false);
            subLinear.addHorzPair(new JLabel(strings[22]), 0, shiftField, 10);

            linear.addHorzPair(new JLabel(strings[20]), 0, titleField, 10);
            linear.addComponent(this.showCheck, 0);

            this.runButton = linear.createButton(strings[45], this, 0);
            linear.addComponent(statusLabel, 0);

            linear.addStretch(10);
            return linear;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
        return null;
    }

    protected JComponent createSampleTabPanel()
    {
        try
        {
            JPanel panel = new JPanel();
            panel.setLayout(new BorderLayout());
            LinearLayoutWidget linearLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            for (int n = 1; n <= maxCount; n++)
            {
                try
                {
                    String str = Integer.toString(n) + strings[3];
                    countCombo.addItem(str);
                }
                catch (Exception ex)
                {
                    throw ex;
                }
            }
            countCombo.setSelectedIndex(2);
            countCombo.addItemListener(this);
            linearLayout.addComponent(countCombo, 0);

            linearLayout.addComponent(toggleCheck, 0);
            toggleCheck.setSelected(true);
            toggleCheck.addActionListener(this);

            GridLayoutWidget gridLayout = linearLayout.createGridLayoutWidget(3, strings[26], 0);
            int x = 0;
            gridLayout.addSimple(x++, modeRadioA, modeRadioB);
            gridLayout.addSimple(x++, new JLabel(strings[57]), scaleField);

            modeGroup.add(modeRadioA);
            modeGroup.add(modeRadioB);
            modeRadioB.setSelected(true);

            Tools_FontChanger.changeSizeOfFont(linearLayout, -2, null, true);
            panel.add(linearLayout, strings[7]);
            return panel;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
        return null;
    }

    protected JComponent createTreePanel()
    {
        try
        {
            JSplitPane splitTree = new JSplitPane(VERTICAL_SPLIT);
            LinearLayoutWidget linear = LinearLayoutWidget.vert(0, null);

            LinearLayoutWidget linearSelect = linear.createHorizontal(0, strings[14], 0);
            linearSelect.addComponent(modelSelector, 10);
            modelSelector.listener().addListener(this);
            this.loadButton = linearSelect.createButton(strings[53], this, 0);

            LinearLayoutWidget actionButtonLinear = LinearLayoutWidget.horz(0, null);
            viewAsciiButton = actionButtonLinear.createButton(strings[24], this, 1);
            wizardButton = actionButtonLinear.createButton(strings[32], this, 1);
            editButton = actionButtonLinear.createButton(strings[5], this, 1);
            resetButton = actionButtonLinear.createButton(strings[15], this, 0);
            linear.addComponent(actionButtonLinear, 0);

            JLabel label = new JLabel(strings[34]);
            label.setHorizontalAlignment(JLabel.LEFT);
            label.setForeground(Color.blue);
            label.setBorder(BorderFactory.createRaisedBevelBorder());
            linear.addComponent(label, 0);

            label = new JLabel(strings[13]);
            label.setHorizontalAlignment(JLabel.LEFT);
            label.setForeground(Color.blue);
            label.setBorder(BorderFactory.createRaisedBevelBorder());
            linear.addComponent(label, 0);

            DelayModel blankModel = new DelayModel();
            DelayTreeModel blankTreeModel = new DelayTreeModel(blankModel);
            modelTree = new JTree();
            modelTree.setModel(blankTreeModel);
            modelTree.addMouseListener(this);
            treeScroll = new JScrollPane(modelTree);
            linear.addComponent(treeScroll, 10);

            splitTree.setTopComponent(linear);
            splitTree.setBottomComponent(upperPanel);
            splitTree.setOneTouchExpandable(true);
            splitTree.setDividerLocation(0.5);

            upperPanel.plot.getCanvas().resetView();
            upperPanel.plot.getCanvas().addEventHandler(eventHandler);

            eventHandler.addListener(this);

            return splitTree;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

        return null;
    }

    protected void reloadModelNames()
    {
        try
        {
            this.suppressEvents = true;
            ArrayList<String> names = DelayModel.listNames();
            modelSelector.setStringArray(names);
            this.suppressEvents = false;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void runWizard()
    {
        try
        {
            if (wizard == null)
            {
                if (currentModel == null)
                    setModel(new DelayModel());
                wizardState = new WizardState(this.currentModel);
                ArrayList<WizardStep> steps = new ArrayList<>();

                SourceStep sourcePage = new SourceStep(wizardState);
                LayerSettingsPage layerSettingsPage = new LayerSettingsPage(wizardState);
                ModelSettingsPage modelSettingsPage = new ModelSettingsPage(wizardState);

                ReviewStep reviewPage = new ReviewStep(wizardState);

                steps.add(new WizardStep(sourcePage, strings[4], strings[44]));
                steps.add(new WizardStep(layerSettingsPage, strings[36], strings[41]));
                steps.add(new WizardStep(modelSettingsPage, strings[8], strings[58]));
                steps.add(new WizardStep(new com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ParameterTablePanel(this.currentModel), "", ""));
                steps.add(new WizardStep(reviewPage, strings[19], strings[31]));

                wizard = new WizardDialog(steps, strings[35], 600, 550);
            }
            else
            {
                wizardState.reset();
                wizardState.reloadPages();
            }
            wizard.run();

            if (wizard.completed == false)
                return;

            wizardState.apply();

            lowerPanel.setModel(this.currentModel);
            upperPanel.setModel(currentModel);
            currentModel.saveAs(wizardState.modelName, wizardState.modelName);
            RefractionSession.getInstance().project().history().addWithTime(strings[6] + wizardState.modelName);
            RefractionSession.getInstance().project().history().add(wizardState.describeSource());
            RefractionSession.getInstance().project().history().add(wizardState.describeLayers());
            RefractionSession.getInstance().project().history().add(wizardState.describeSettings());
            if (wizardState.delayType == DelayType.ZeroMean)
            {
                RefractionSession.getInstance().project().history().add(strings[18]);
            }
            if (wizardState.delayType == DelayType.TieToAnother)
            {
                RefractionSession.getInstance().project().history().add(strings[40] + wizardState.tieTarget);
            }

            RefractionSession.getInstance().project().history().save();

        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void mouseClicked(MouseEvent ev)
    {
        try
        {
            // obtain view coordinates for mouse event position
            Point pt = ev.getLocationOnScreen();
            pt = ev.getPoint();

            TreeNodeBase node = null;

            // Locate the tree row for specified view coordinates
            TreePath path = modelTree.getClosestPathForLocation(
                    pt.x, pt.y
            );

            // Validate tree path
            Object obj = path.getLastPathComponent();
            if (obj == null)
                return;

            if (obj instanceof TreeNodeBase)
                node = (TreeNodeBase) obj;

            if (obj instanceof TreeLeafNode)
            {
                TreeLeafNode leaf = (TreeLeafNode) obj;
                node = leaf.getNode();
            }

            if (node == null)
                return;

            if (node.getKind() != ParameterKind.Elevation)
            {
                if (node.getKind() != ParameterKind.Velocity)
                    return;
            }

            DelayTimeDialog dialog =
                    new DelayTimeDialog(node, currentModel);
            dialog.showDialog();

            if (!dialog.isConfirmed())
                return;

            double value = dialog.getValue();
            ModelRow row = node.getRow();
            DelayResult delayResult = dialog.getResult();
            currentModel.applyValue(delayResult, row, node, value);

            this.lowerPanel.plot.repaint();
            upperPanel.plot.repaint();

            this.recalculateAll();

            currentModel.saveModel(currentModel.getName(), true);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void mousePressed(MouseEvent e)
    {

    }

    @Override
    public void mouseReleased(MouseEvent e)
    {

    }

    @Override
    public void mouseEntered(MouseEvent e)
    {

    }

    @Override
    public void mouseExited(MouseEvent e)
    {

    }

    @Override
    public void expandAllRows(Object source, String text)
    {
        try
        {
            modelTree.setModel(treeModel);
            int count = modelTree.getRowCount();
            for (int n = 0; n < count; n++)
            {
                try
                {
                    modelTree.expandRow(n);
                }
                catch (Exception ex)
                {
                    throw ex;
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

    }

    @Override
    public String getTitle()
    {
        return strings[11];
    }

    @Override
    public String getSubtitle()
    {
        return strings[60];
    }

    @Override
    public String getIconName()
    {
        return strings[16];
    }

    @Override
    public boolean isFrameEnabled()
    {
        return false;
    }

    private static final String[] strings;

    // Decodes the string table used by this panel
    static
    {
        String[] decodedStrings = new String[63];
        int decodedIndex = 0;
        String encoded = "";
        int length = "".length();
        char chunkLength = '\u0007';
        int offset = -1;
        decode:
        while (true)
        {
            int key = 29;
            offset++;
            if (offset + chunkLength > encoded.length()) { strings = decodedStrings; break decode; }
            String chunk = encoded.substring(offset, offset + chunkLength);
            int mode = -1;
            while (true)
            {
                int state = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int currentKey = key;
                int n = 0;
                while (true)
                {
                    if (charCount <= n)
                    {
                        String decodedString = new String(chars).intern();
                        switch (state)
                        {
                            case 0:
                                decodedStrings[decodedIndex++] = decodedString;
                                if ((offset += chunkLength) < length)
                                {
                                    chunkLength = encoded.charAt(offset);
                                    break;
                                }
                                strings = decodedStrings;
                                break decode;
                            default:
                                decodedStrings[decodedIndex++] = decodedString;
                                if ((offset += chunkLength) < length)
                                {
                                    chunkLength = encoded.charAt(offset);
                                    continue decode;
                                }
                                encoded = "";
                                length = "".length();
                                chunkLength = '\u0004';
                                offset = -1;
                                break;
                        }

                        key = 57;
                        offset++;
                        chunk = encoded.substring(offset, offset + chunkLength);
                        mode = 0;
                        break;
                    }

                    char encodedChar = chars[n];
                    int mask;
                    switch (n % 7)
                    {
                        case 0:
                            mask = 115;
                            break;
                        case 1:
                            mask = 96;
                            break;
                        case 2:
                            mask = 11;
                            break;
                        case 3:
                            mask = 11;
                            break;
                        case 4:
                            mask = 32;
                            break;
                        case 5:
                            mask = 25;
                            break;
                        default:
                            mask = 58;
                            break;
                    }

                    chars[n] = (char) (encodedChar ^ (currentKey ^ mask));
                    n++;
                }
            }
        }
    }
}
