package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.ChartCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.ChartSpacer;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;
import com.BrasaLin.Windows.Java2D.ChartOptions.AxisMode;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.RangeInput;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

public class QueryChartPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ItemListener, ApplicationFrame
{
    protected ArrayList<SeriesRow> seriesRows = new ArrayList<SeriesRow>();
    protected RangeInput blueRange = new RangeInput();
    protected RangeInput redRange = new RangeInput();
    protected JTextField sizeField = new JTextField("");
    protected JComboBox<String> seriesCombo = new JComboBox<String>();
    protected ComboStringListWrapper tableList = new ComboStringListWrapper();
    protected JButton loadButton, drawButton;

    protected int seriesCount = 5;
    protected ChartCanvas chartPane;

    @Override
    public String getTitle()
    {
        return labels[2];
    }

    @Override
    public String getSubtitle()
    {
        return labels[1];
    }

    @Override
    public String getIconName()
    {
        return labels[4];
    }

    @Override
    public boolean isFrameEnabled()
    {
        return false;
    }

    public QueryChartPanel()
    {
        super(HORIZONTAL_SPLIT);

        try
        {
            chartPane = new ChartCanvas(seriesCount);
            chartPane.setPlotCount(3);
            chartPane.setEditable(false);
            setLeftComponent(createControlPanel());
            setRightComponent(chartPane);
            loadData();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected JComponent createControlPanel()
    {
        LinearLayoutWidget theLayout;
        GridLayoutWidget theGrid;
        int rowId;
        boolean isEnabled = FeatureFlags.isEnabled();

        try
        {
            theLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            loadButton = theLayout.createButton(labels[11], this, 0);
            drawButton = theLayout.createButton(labels[19], this, 0);
            theGrid = theLayout.createGridLayoutWidget(0, labels[16], 0);

            rowId = 0;
            theGrid.addSimple(rowId++, new JLabel(labels[15]), seriesCombo);
            theGrid.addSimple(rowId++, new JLabel(labels[12]), tableList);
            theGrid.addSimple(rowId++, new JLabel(labels[7]), sizeField);
            theGrid.addSimple(rowId++, new JLabel(labels[5]), blueRange);
            theGrid.addSimple(rowId++, new JLabel(labels[0]), redRange);
            tableList.setPreferredSelected(labels[8]);
            tableList.listener().addListener(this);
            seriesCombo.addItemListener(this);

            theGrid = theLayout.createGridLayoutWidget(0, labels[6], 0);
            for (int i = 0; i < seriesCount; i++)
            {
                seriesCombo.addItem(Integer.toString(i + 1));
                SeriesRow theRow = new SeriesRow(this, this);
                theGrid.addSimple(i, theRow.columnList, theRow.redCheck, theRow.blueCheck, 10, 0, 0);
                theRow.blueCheck.setSelected(true);
                theRow.redCheck.setSelected(true);
                seriesRows.add(theRow);

                if (!isEnabled)
                {
                    return theLayout;
                }
            }
            seriesCombo.setSelectedIndex(2);
            theLayout.addStretch(10);
            Tools_FontChanger.changeSizeOfFont(theLayout, -2, null, true);
            return theLayout;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

        return null;
    }

    protected void drawCharts()
    {
        boolean isEnabled = FeatureFlags.isEnabled();

        try
        {
            for (int i=0; i<=seriesCombo.getSelectedIndex(); i++)
            {
                drawSeries(i);

                if (!isEnabled)
                {
                    return;
                }
            }

            chartPane.refresh();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void drawSeries(int seriesId)
    {
        SeriesRow theRow;
        PlotCanvas thePlot;
        Table_Abstract theTable;
        String tableName, columnName;
        String selectTemplate = labels[13];
        String selectSort = labels[14];
        String selectSQL;
        RefractionSession theSession;

        try
        {
            theSession = RefractionSession.getInstance();
            theRow = seriesRows.get(seriesId);
            thePlot = chartPane.getPlotCanvas(seriesId);
            thePlot.getOptions().setAxisMode(AxisMode.Normal);
            thePlot.clearPaintables();

            tableName = tableList.getSelectedString();
            columnName = theRow.columnList.getSelectedString();

            if (theRow.redCheck.isSelected())
            {
                thePlot.addPaintable(new ChartSpacer(), -9999);
                selectSQL = String.format(selectTemplate, tableName, columnName, selectSort, labels[17]);
                theTable = theSession.getDatabase().queryTable(labels[18], selectSQL, Pecos.ALL_ROWS);
                theRow.redSeries = new DataSeriesPaintable();
                theRow.redSeries.visible = true;
                theRow.redSeries.setTable(theTable);
                theRow.redSeries.setTableName(tableName);
                theRow.redSeries.setColumnName(columnName);
                theRow.redSeries.symbolSize = Tools_Widget.extractInteger(sizeField, 3, 1, 500);
                theRow.redSeries.symbol = redRange.getSymbol();
                theRow.redSeries.symbolColor = Color.RED;
                thePlot.addPaintable(theRow.redSeries, -9999);
            }

            if (theRow.blueCheck.isSelected())
            {
                selectSQL = String.format(labels[20], tableName, columnName, labels[3], labels[9]);
                theTable = theSession.getDatabase().queryTable(labels[10], selectSQL, Pecos.ALL_ROWS);
                theRow.blueSeries = new DataSeriesPaintable();
                theRow.blueSeries.visible = true;
                theRow.blueSeries.setTable(theTable);
                theRow.blueSeries.setTableName(tableName);
                theRow.blueSeries.setColumnName(columnName);
                theRow.blueSeries.symbolSize = Tools_Widget.extractInteger(sizeField, 3, 3, 21);
                theRow.blueSeries.symbol = blueRange.getSymbol();
                theRow.blueSeries.symbolColor = Color.BLUE;
                thePlot.addPaintable(theRow.blueSeries, -9999);
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
//
// TABLE SOURCE START
//

    protected void loadData()
    {
        ArrayList<String> columnNames;
        boolean isEnabled = FeatureFlags.isEnabled();

        try
        {
            columnNames = RefractionSession.getInstance().getDatabase().getSharedColumnNames(labels[10], labels[18]);

            for (SeriesRow theRow : seriesRows)
            {
                theRow.columnList.setStringArray(columnNames);

                if (!isEnabled)
                {
                    return;
                }
            }

            tableList.setStringArray(columnNames);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

//
// EVENT HANDLING START
//
    @Override
    public void handleGenericObjectListener(Object thePublisher, Object theData)
    {
    }

    @Override
    public void itemStateChanged(ItemEvent theEvent)
    {
        try
        {
            if (theEvent.getSource() == seriesCombo)
            {
                chartPane.setPlotCount(seriesCombo.getSelectedIndex() + 1);
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent theEvent)
    {
        try
        {
            RefractionSession.getInstance();

            if (theEvent.getSource() == loadButton)
            {
                loadData();
            }
            else if (theEvent.getSource() == drawButton)
            {
                drawCharts();
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    private static final String[] labels;

    static
    {
        String[] decoded = new String[21];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u000b';
        int pos = -1;
        int key = 75;
        boolean secondPart = false;

        // The labels are packed in two parts with different keys; each further chunk length is stored before the chunk
        while (true)
        {
            pos++;
            if (pos + chunkLength > packed.length()) break;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();

            for (int i = 0; i < chars.length; i++)
            {
                int mask = switch (i % 7) {
                    case 0 -> 1;
                    case 1 -> 57;
                    case 2 -> 120;
                    case 3 -> 75;
                    case 4 -> 93;
                    case 5 -> 18;
                    default -> 48;
                };
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }

            decoded[count++] = new String(chars).intern();

            if ((pos += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(pos);
            }
            else if (secondPart)
            {
                break;
            }
            else
            {
                packed = "";
                packedLength = "".length();
                chunkLength = '\u000b';
                pos = -1;
                key = 72;
                secondPart = true;
            }
        }

        labels = decoded;
    }

    protected class SeriesRow
    {
        public JCheckBox redCheck, blueCheck;
        public ComboStringListWrapper columnList;
        protected DataSeriesPaintable redSeries;
        protected DataSeriesPaintable blueSeries;

        private static final String[] labels;

        static
        {
            String[] decoded = new String[2];
            int count = 0;
            String packed = "";
            int packedLength = "".length();
            char chunkLength = '\u0003';
            int pos = -1;

            // Each further chunk length is stored before the chunk
            while (true)
            {
                pos++;
                if (pos + chunkLength > packed.length()) break;
                char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();

                for (int i = 0; i < chars.length; i++)
                {
                    int mask = switch (i % 7) {
                        case 0 -> 21;
                        case 1 -> 26;
                        case 2 -> 123;
                        case 3 -> 103;
                        case 4 -> 29;
                        case 5 -> 110;
                        default -> 112;
                    };
                    chars[i] = (char) (chars[i] ^ (23 ^ mask));
                }

                decoded[count++] = new String(chars).intern();

                if ((pos += chunkLength) >= packedLength)
                {
                    break;
                }
                chunkLength = packed.charAt(pos);
            }

            labels = decoded;
        }

        public SeriesRow(ActionListener theAction, GenericObjectListener.Listener theListener)
        {
            redCheck = new JCheckBox(labels[0]);
            blueCheck = new JCheckBox(labels[1]);

            boolean isEnabled = FeatureFlags.isEnabled();

            columnList = new ComboStringListWrapper();
            redCheck.addActionListener(theAction);
            blueCheck.addActionListener(theAction);
            columnList.listener().addListener(theListener);

            if (!(isEnabled))
            {
                int count = RefractionSession.getCounter();
                count += 1;
                RefractionSession.setCounter(count);
            }
        }
    }
}
