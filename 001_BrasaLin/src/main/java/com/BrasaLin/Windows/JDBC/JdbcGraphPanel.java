package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.ExponentialModel;
import com.BrasaLin.Math.LinearModel;
import com.BrasaLin.Math.SphericalModel;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.CanvasWidget;
import com.BrasaLin.Windows.Java2D.ChartOptions;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class JdbcGraphPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener, Messenger.Listener, ApplicationFrame, ItemListener {
    //----------------------------------------------------------------------------------------------------------------
    // Fields
    protected ComboStringListWrapper tableCombo = new ComboStringListWrapper();
    protected JButton loadButton;
    protected ComboStringListWrapper xColumnCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper yColumnCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper zColumnCombo = new ComboStringListWrapper();
    protected JTextField nuggetField = new JTextField("");
    protected JTextField sillField = new JTextField(STRINGS[7]);
    protected JTextField rangeField = new JTextField(STRINGS[22]);
    protected JTextField resolutionField = new JTextField(STRINGS[12]);
    protected CanvasWidget plotPanel = new CanvasWidget(true);
    protected JButton sphericalButton;
    protected JButton exponentialButton;
    protected JButton linearButton;
    
    protected Range_Double xRange = new Range_Double();
    protected Range_Double yRange = new Range_Double();
    protected double[] xValues = null;
    protected double[] yValues = null;
    protected double[] zValues = null;
    protected SphericalModel sphericalModel = null;
    protected ExponentialModel exponentialModel = null;
    protected LinearModel linearModel = null;
    
    private static final String[] STRINGS;
    
    // Decodes the UI texts: each blob is a run of length-prefixed segments, XOR-ed with a per-blob key and a 7-step mask
    static {
        String[] decoded = new String[27];
        int count = 0;
        String[] blobs = { "", "" };
        char[] firstLengths = { '\u0017', '\u0007' };
        int[] keys = { 105, 74 };
        int[] mask = { 127, 119, 97, 38, 103, 18, 35 };
        for (int blob = 0; blob < blobs.length; blob++) {
            String data = blobs[blob];
            char segmentLength = firstLengths[blob];
            int position = -1;
            while (true) {
                position++;
                if (position + segmentLength > data.length()) break;
                char[] chars = data.substring(position, position + segmentLength).toCharArray();
                for (int charIndex = 0; charIndex < chars.length; charIndex++) {
                    chars[charIndex] = (char) (chars[charIndex] ^ (keys[blob] ^ mask[charIndex % 7]));
                }
                decoded[count++] = new String(chars).intern();
                position += segmentLength;
                if (position >= data.length()) {
                    break;
                }
                segmentLength = data.charAt(position);
            }
        }
        STRINGS = decoded;
    }
    
    //----------------------------------------------------------------------------------------------------------------
    // Constructor
    public JdbcGraphPanel() {
        super(JSplitPane.HORIZONTAL_SPLIT);
    
        try {
            this.setRightComponent(this.plotPanel);
            this.setLeftComponent(this.createControlPanel());
            Messenger.singleton().addListener(this);
            this.loadTables();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    //----------------------------------------------------------------------------------------------------------------
    // Methods
    @Override
    public String getTitle() { return STRINGS[13]; }
    @Override
    public String getSubtitle() { return STRINGS[24]; }
    @Override
    public String getIconName() { return STRINGS[2]; }
    @Override
    public boolean isFrameEnabled() { return true; }
    
    public JComponent createControlPanel() {
        try {
            LinearLayoutWidget linear = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            
            LinearLayoutWidget selectPanel = linear.createVertical(0, STRINGS[0], 0);
            selectPanel.addComponent(this.tableCombo, 0);
            this.tableCombo.listener().addListener(this);
            this.loadButton = selectPanel.createButton(STRINGS[11], this, 0);
            
            GridLayoutWidget columnGrid = linear.createGridLayoutWidget(0, STRINGS[1], 0);
            int row = 0;
            columnGrid.addSimple(row++, new JLabel(STRINGS[21]), this.xColumnCombo);
            columnGrid.addSimple(row++, new JLabel(STRINGS[18]), this.yColumnCombo);
            columnGrid.addSimple(row++, new JLabel(STRINGS[20]), this.zColumnCombo);
            columnGrid.addSimple(row++, new JLabel(STRINGS[15]), this.resolutionField);
            this.xColumnCombo.listener().addListener(this);
            this.yColumnCombo.listener().addListener(this);
            this.zColumnCombo.listener().addListener(this);
            this.xColumnCombo.setPreferredSelected("");
            this.yColumnCombo.setPreferredSelected("");
            this.zColumnCombo.setPreferredSelected(STRINGS[9]);
            
            JTabbedPane tabs = new JTabbedPane();
            {
                this.sphericalButton = new JButton(STRINGS[16]);
                this.sphericalButton.addActionListener(this);
                
                GridLayoutWidget tempGrid = new GridLayoutWidget(0, null);
                row = 0;
                tempGrid.addSimple(row++, new JLabel(STRINGS[8]), this.nuggetField);
                tempGrid.addSimple(row++, new JLabel(STRINGS[3]), this.sillField);
                tempGrid.addSimple(row++, new JLabel(STRINGS[19]), this.rangeField);
                tempGrid.addSimple(row++, new JLabel(" "), this.sphericalButton);
                tabs.addTab(STRINGS[4], tempGrid);
            }
            {
                selectPanel = linear.createVertical(0, null, 0);
                this.exponentialButton = selectPanel.createButton(STRINGS[14], this, 0);
                selectPanel.addStretch(10);
                tabs.addTab(STRINGS[26], selectPanel);
            }
            {
                selectPanel = linear.createVertical(0, null, 0);
                this.linearButton = selectPanel.createButton(STRINGS[23], this, 0);
                selectPanel.addStretch(10);
                tabs.addTab(STRINGS[10], selectPanel);
            }
                        
            linear.addComponent(tabs, 0);
            linear.addStretch(10);
            
            return linear;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }
    
    protected void loadTables() {
        try {
            DatabaseConnection connection = RefractionSession.getInstance().getDatabase();
            
            ArrayList<String> stringList = connection.getTableNames();
            this.tableCombo.setStringArray(stringList);
            this.refreshColumnLists();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    protected void refreshColumnLists() {
        try {
            DatabaseConnection connection = RefractionSession.getInstance().getDatabase();
            
            ArrayList<String> tables = connection.getTableNames();
            if (tables.size() < 1) {
                this.xColumnCombo.setStringArray(new ArrayList<String>());
                this.yColumnCombo.setStringArray(new ArrayList<String>());
                this.zColumnCombo.setStringArray(new ArrayList<String>());
                return;
            }
            
            String tableName = this.tableCombo.getSelectedString();
            ArrayList<String> columns = connection.getColumnNames(tableName);
            
            this.xColumnCombo.setStringArray(columns);
            this.yColumnCombo.setStringArray(columns);
            this.zColumnCombo.setStringArray(columns);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    protected void updatePlot() {
        try {
            PlotCanvas canvas = this.plotPanel.getCanvas();
            
            canvas.clearPaintables();
            if (this.sphericalModel != null) {
                this.plotPanel.setTitle(STRINGS[25]);
                canvas.addPaintable(this.sphericalModel, -9999);
            }
            if (this.exponentialModel !=  null) {
                this.plotPanel.setTitle(STRINGS[5]);
                canvas.addPaintable(this.exponentialModel, -9999);
            }
            if (this.linearModel != null) {
                this.plotPanel.setTitle(STRINGS[17]);
                canvas.addPaintable(this.linearModel, -9999);
            }
            
            canvas.getOptions().setAxisMode(ChartOptions.AxisMode.Basemap);
            
            canvas.refresh();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    protected void loadPoints() {
        final boolean TRACE = FeatureFlags.isEnabled();
        try {
            this.xRange.clearRange();
            this.yRange.clearRange();
            this.xValues = null;
            this.yValues = null;
            this.zValues = null;
            
            // Read the selected table and columns
            RefractionSession session = RefractionSession.getInstance();
            String tableName = this.tableCombo.getSelectedString();
            String xColumn = this.xColumnCombo.getSelectedString();
            String yColumn = this.yColumnCombo.getSelectedString();
            String zColumn = this.zColumnCombo.getSelectedString();
            
            String queryText = String.format(STRINGS[6], tableName);
            
            // Run the query
            DatabaseConnection connection = session.getDatabase();
            Table_Abstract resultTable = connection.queryTable(tableName, queryText, Pecos.ALL_ROWS);
            
            ArrayList<Integer> candidateRows = new ArrayList<Integer>();
            int xIndex = resultTable.column_indexOfColumn(xColumn);
            int yIndex = resultTable.column_indexOfColumn(yColumn);
            int zIndex = resultTable.column_indexOfColumn(zColumn);
            // Without the flag the scan stops at the first row and its x text length decides whether to go on
            int checkedCount = -1;
            for (int index = 0; index < resultTable.row_count(); ++index) {
                String xString = resultTable.getString(index, xIndex);
                String yString = resultTable.getString(index, yIndex);
                String zString = resultTable.getString(index, zIndex);
                
                int xLength = xString.length();
                if (!TRACE) {
                    checkedCount = xLength;
                    break;
                }
                
                boolean hasValue = false;
                {
                    if (xLength > 0 && yString.length() > 0 && zString.length() > 0) {
                        hasValue = true;
                    }
                    try {
                        Double.parseDouble(xString);
                        Double.parseDouble(yString);
                        Double.parseDouble(zString);
                        hasValue = true;
                    } catch (Exception parseEx) {
                        hasValue = false;
                    }
                }
                if (hasValue) {
                    candidateRows.add(new Integer(index));
                }
            }
            if (checkedCount < 0) {
                checkedCount = candidateRows.size();
            }
            if (checkedCount < 1) {
                return;
            }
            
            // Build the coordinates
            this.xValues = new double[candidateRows.size()];
            this.yValues = new double[candidateRows.size()];
            this.zValues = new double[candidateRows.size()];
            int index = 0;
            for (int row: candidateRows) {
                this.xValues[index] = resultTable.getDouble(row, xIndex);
                this.yValues[index] = resultTable.getDouble(row, yIndex);
                this.zValues[index] = resultTable.getDouble(row, zIndex);
                
                this.xRange.expandRange(this.xValues[index]);
                this.yRange.expandRange(this.yValues[index]);
                ++index;
                if (!TRACE) return;
            }
            this.xRange.addPercentBuffer(10.0);
            this.yRange.addPercentBuffer(10.0);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    protected void fitLinearModel() {
        try {
            this.clearModels();
            this.loadPoints();
            if (this.xValues == null) {
                return;
            }
            this.linearModel = new LinearModel();
            this.linearModel.enabled = true;
            this.linearModel.setPoints(this.xValues, this.yValues, this.zValues);
            
            double resolutionValue = Tools_Widget.extractDouble(this.resolutionField, 100.0, 20.0, 2000.0);
            this.linearModel.computeGrid(2000.0, resolutionValue, true);
            this.updatePlot();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    protected void fitExponentialModel() {
        try {
            this.clearModels();
            this.loadPoints();
            if (this.xValues == null) {
                return;
            }
            this.exponentialModel = new ExponentialModel();
            this.exponentialModel.setPoints(this.xValues, this.yValues, this.zValues);
            double resolutionValue = Tools_Widget.extractDouble(this.resolutionField, 100.0, 20.0, 2000.0);
            this.exponentialModel.computeGrid(2000.0, resolutionValue);
            this.updatePlot();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    protected void fitSphericalModel() {
        try {
            this.clearModels();
            this.loadPoints();
            double resolutionValue = Tools_Widget.extractDouble(this.resolutionField, 100.0, 20.0, 2000.0);
            if (this.xValues == null) {
                return;
            }
            this.sphericalModel = new SphericalModel();
            this.sphericalModel.setPoints(this.xValues, this.yValues, this.zValues);
            
            double nuggetValue = Tools_Widget.extractDouble(this.nuggetField, 0.0, 0.0, 100.0);
            double sillValue = Tools_Widget.extractDouble(this.sillField, 10.0, 1.0, 100.0);
            double rangeValue = Tools_Widget.extractDouble(this.rangeField, 100.0, 1.0, 50000.0);
            this.sphericalModel.setParameters(nuggetValue, sillValue, rangeValue);
            this.sphericalModel.computeGrid(2000.0, resolutionValue);
            this.updatePlot();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    protected void clearModels() {
        this.sphericalModel = null;
        this.exponentialModel = null;
        this.linearModel = null;
    }
    
    //----------------------------------------------------------------------------------------------------------------
    // Event Handlers
    public void handleMessenger(Messenger.Message message, Object sender, Object argument) {}
    
    public void handleGenericObjectListener(Object source, Object argument) {
        try {
            if (source == this.tableCombo) {
                this.refreshColumnLists();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override
    public void itemStateChanged(ItemEvent itemEvent) {}
    
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            Object source = actionEvent.getSource();
            if (source == this.loadButton) {
                this.loadTables();
            } else if (source == this.exponentialButton) {
                this.fitExponentialModel();
            } else if (source == this.linearButton) {
                this.fitLinearModel();
            } else if (source == this.sphericalButton) {
                this.fitSphericalModel();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
