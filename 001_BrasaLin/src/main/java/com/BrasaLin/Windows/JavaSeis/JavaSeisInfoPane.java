package com.BrasaLin.Windows.JavaSeis;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Seismic.JavaSeis.JavaSeisWrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Shared.FileSelectWidget;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import org.javaseis.grid.GridDefinition;
import org.javaseis.io.Seisio;
import org.javaseis.properties.AxisDefinition;
import org.javaseis.properties.DataDefinition;
import org.javaseis.properties.PropertyDescription;
import org.javaseis.properties.TraceProperties;

public class JavaSeisInfoPane extends JTabbedPane implements ItemListener, GenericObjectListener.Listener, ApplicationFrame
{
    //****************************************************
    //                      Constructors
    //****************************************************

    public JavaSeisInfoPane()
    {
        dimension5Label = new JLabel(TR[16], SwingConstants.RIGHT);
        dimension4Label = new JLabel(TR[7], SwingConstants.RIGHT);
        dimension3Label = new JLabel(TR[7], SwingConstants.RIGHT);
        volumeCombo = new JComboBox<>();
        frameCombo = new JComboBox<>();
        sliceCombo = new JComboBox<>();
        seisWrapper = new JavaSeisWrapper();
        ignoreEvents = true;
        try
        {
            addTab(TR[13], createMainPanel());
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    //****************************************************
    //                  Public Methods
    //****************************************************

    @Override
    public String getTitle()
    {
        return TR[9];
    }

    @Override
    public String getSubtitle()
    {
        return TR[32];
    }

    @Override
    public String getIconName()
    {
        return TR[5];
    }

    //****************************************************
    //                  Protected Methods
    //****************************************************

    protected JComponent createMainPanel()
    {
        try
        {
            JSplitPane panel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            LinearLayoutWidget leftPanel = LinearLayoutWidget.vert(0, null);
            panel.setLeftComponent(leftPanel);
  
            fileChooser = new FileSelectWidget(true, false, 0, TR[10], this);
            leftPanel.addComponent(fileChooser, 0);

            JTabbedPane pane = new JTabbedPane();
            leftPanel.addComponent(pane, 10);
            pane.addTab(TR[26], createSummaryPanel());
            pane.addTab(TR[28], new JScrollPane(tracePropertiesTable));
 
            panel.setRightComponent(createRawHeaderPanel());
            return panel;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return null;
    }
 
    protected JComponent createRawHeaderPanel()
    {
        try
        {
            LinearLayoutWidget mainPanel = LinearLayoutWidget.vert(5, null);
       
            LinearLayoutWidget group = mainPanel.createHorizontal(3, null, 0);
            LinearLayoutWidget panel;
            panel = group.createHorizontal(3, TR[24], 10);
            panel.addComponent(dimension5Label, 0);
            panel.addComponent(volumeCombo, 4);
 
            panel = group.createHorizontal(3, TR[18], 10);
            panel.addComponent(dimension4Label, 0);
            panel.addComponent(frameCombo, 4);
 
            panel = group.createHorizontal(3, TR[22], 10);
            panel.addComponent(dimension3Label, 0);
            panel.addComponent(sliceCombo, 4);
 
            volumeCombo.addItemListener(this);
            frameCombo.addItemListener(this);
            sliceCombo.addItemListener(this);

            mainPanel.addComponent(new JScrollPane(rawHeaderTable), 10);

            return mainPanel;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return null;
    }

    protected JComponent createSummaryPanel()
    {
        try
        {
            LinearLayoutWidget panel = LinearLayoutWidget.vert(5, null);
            panel.addComponent(new JScrollPane(summaryTable), 10);
            panel.addComponent(new JScrollPane(axisTable), 10);
            return panel;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return null;
    }

    protected void refreshFileInfo()
    {
        try
        {
            clearSummary();
            if (!Seisio.isJavaSeis(fileChooser.getPath()))
                return;

            Seisio seis = new Seisio(fileChooser.getPath());
            seis.open("");

            GridDefinition grid = seis.getGridDefinition();
            DataDefinition data = seis.getDataDefinition();

            long dimensions = grid.getNumDimensions();

            Table_Abstract table = new Table_Memory();

            int column1 = table.column_append(TR[15], DataType.Text);
            int column2 = table.column_append(TR[38], DataType.Text);

            int row;
            if (dimensions >= 4)
            {
                row = table.row_increment();
                table.putString(row, column1, TR[12]);
                table.putString(row, column2, Long.toString(grid.getNumVolumesPerHypercube()));
            }
            
            row = table.row_increment();
            table.putString(row, column1, TR[20]);
            table.putString(row, column2, Long.toString(grid.getNumFramesPerVolume()));
            
            row = table.row_increment();
            table.putString(row, column1, TR[8]);
            table.putString(row, column2, Long.toString(grid.getNumTracesPerFrame()));
            
            row = table.row_increment();
            table.putString(row, column1, TR[0]);
            table.putString(row, column2, Long.toString(grid.getNumSamplesPerTrace()));
            
            row = table.row_increment();
            table.putString(row, column1, TR[6]);
            table.putString(row, column2, Long.toString(grid.getNumDimensions()));

            row = table.row_increment();
            table.putString(row, column1, TR[11]);
            table.putString(row, column2, data.getByteOrderString());

            row = table.row_increment();
            table.putString(row, column1, TR[29]);
            table.putString(row, column2, data.getDataTypeString());

            row = table.row_increment();
            table.putString(row, column1, TR[40]);
            table.putString(row, column2, data.getTraceFormatString());

            summaryTable.setModel(new TableModelAdapter(table));

            table = new Table_Memory();

            column1 = table.column_append(TR[34], DataType.Text);

            int columns[] = new int[(int) dimensions];
            for (int ii = 0;ii < (int) dimensions;ii++)
                columns[ii] = table.column_append(TR[1] + Integer.toString(ii), DataType.Text);

            row = table.row_increment();
            table.putString(row, column1, TR[27]);
            for (int ii = 0;ii < (int) dimensions;ii++)
                table.putString(row, columns[ii], grid.getAxisDomainString(ii));

            row = table.row_increment();
            table.putString(row, column1, TR[14]);
            for (int ii = 0;ii < (int) dimensions;ii++)
                table.putString(row, columns[ii], grid.getAxisLabelString(ii));

            row = table.row_increment();
            table.putString(row, column1, TR[37]);
            for (int ii = 0;ii < (int) dimensions;ii++)
                table.putString(row, columns[ii], grid.getAxisUnitsString(ii));

            row = table.row_increment();
            table.putString(row, column1, TR[17]);
            for (int ii = 0;ii < (int) dimensions;ii++)
                table.putString(row, columns[ii], Long.toString(grid.getAxisLength(ii)));

            row = table.row_increment();
            table.putString(row, column1, TR[21]);
            for (int ii = 0;ii < (int) dimensions;ii++)
                table.putString(row, columns[ii], Long.toString(grid.getAxisLogicalDelta(ii)));

            row = table.row_increment();
            table.putString(row, column1, TR[3]);
            for (int ii = 0;ii < (int) dimensions;ii++)
                table.putString(row, columns[ii], Long.toString(grid.getAxisLogicalOrigin(ii)));

            row = table.row_increment();
            table.putString(row, column1, TR[19]);
            for (int ii = 0;ii < (int) dimensions;ii++)
                table.putString(row, columns[ii], Double.toString(grid.getAxisPhysicalDelta(ii)));

            row = table.row_increment();
            table.putString(row, column1, TR[2]);
            for (int ii = 0;ii < (int) dimensions;ii++)
                table.putString(row, columns[ii], Double.toString(grid.getAxisPhysicalOrigin(ii)));

            axisTable.setModel(new TableModelAdapter(table));

            ignoreEvents = true;
            volumeCombo.removeAllItems();
            frameCombo.removeAllItems();
            sliceCombo.removeAllItems();

            if (dimensions < 5)
            {
                dimension5Label.setText(TR[4]);
                volumeCombo.setEnabled(false);
            }
            else
            {
                AxisDefinition axis = grid.getAxis(4);
                for (long ii = 0;ii < axis.getLength();++ii)
                {
                    long logical = axis.getLogicalOrigin() + ii * axis.getLogicalDelta();
                    double physical = axis.getPhysicalOrigin() + ii * axis.getPhysicalDelta();
                    String text = String.format(TR[23], (int)logical, (float)physical);
                    volumeCombo.addItem(text);
                }
                volumeCombo.setSelectedIndex(0);
                dimension5Label.setText(grid.getAxisLabelString(4));
                volumeCombo.setEnabled(true);
            }
            if (dimensions < 4)
            {
                dimension4Label.setText(TR[35]);
                frameCombo.setEnabled(false);
            }
            else
            {
                AxisDefinition axis = grid.getAxis(3);
                for (long ii = 0;ii < axis.getLength();++ii)
                {
                    long logical = axis.getLogicalOrigin() + ii * axis.getLogicalDelta();
                    double physical = axis.getPhysicalOrigin() + ii * axis.getPhysicalDelta();
                    String text = String.format(TR[25], (int)logical, (float)physical);
                    frameCombo.addItem(text);
                }
                frameCombo.setSelectedIndex(0);
                dimension4Label.setText(grid.getAxisLabelString(3));
                frameCombo.setEnabled(true);
            }
            if (dimensions < 3)
            {
                dimension3Label.setText(TR[35]);
                sliceCombo.setEnabled(false);
            }
            else
            {
                AxisDefinition axis = grid.getAxis(2);
                for (long ii = 0;ii < axis.getLength();++ii)
                {
                    long logical = axis.getLogicalOrigin() + ii * axis.getLogicalDelta();
                    double physical = axis.getPhysicalOrigin() + ii * axis.getPhysicalDelta();
                    String text = String.format(TR[25], (int)logical, (float)physical);
                    sliceCombo.addItem(text);
                }
                sliceCombo.setSelectedIndex(0);
                dimension3Label.setText(grid.getAxisLabelString(2));
                sliceCombo.setEnabled(true);
            }
            ignoreEvents = false;

            TraceProperties tp = seis.getTraceProperties();
            PropertyDescription desc[] = tp.getTraceProperties();
 
            table = new Table_Memory();

            column1 = table.column_append(TR[39], DataType.Text);
            column2 = table.column_append(TR[31], DataType.Text);
            int column3 = table.column_append(TR[36], DataType.Text);
            int column4 = table.column_append(TR[30], DataType.Text);
            int column5 = table.column_append(TR[33], DataType.Text);

            for (int ii = 0;ii < desc.length;ii++)
            {
                row = table.row_increment();
                table.putInt(row, column1, desc[ii].getCount());
                table.putString(row, column2, desc[ii].getDescription());
                table.putString(row, column3, desc[ii].getFormatString());
                table.putString(row, column4, desc[ii].getLabel());
                table.putInt(row, column5, desc[ii].getOffset());
            }

            tracePropertiesTable.setModel(new TableModelAdapter(table));

            seis.close();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected void updateRawHeaders()
    {
        try
        {
            rawHeaderTable.setModel(new DefaultTableModel());
            seisWrapper.setJavaSeisPath(fileChooser.getPath());
            if (!seisWrapper.valid())
                return;

            if (seisWrapper.numDimensions() >= 3)
            {
                int vol = Math.max(volumeCombo.getSelectedIndex(), 0);
                int frm = Math.max(frameCombo.getSelectedIndex(), 0);
                int slc = sliceCombo.getSelectedIndex();
                seisWrapper.load_Cube_Volume_Frame(vol, frm, slc);
                rawHeaderTable.setModel(new TableModelAdapter(seisWrapper.rawHeaderTable()));
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean isFrameEnabled()
    {
        return true;
    }

    //****************************************************
    //                  ItemListener
    //****************************************************

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        try
        {
            if (ignoreEvents)
                return;
 
            updateRawHeaders();
        }
        catch (Exception ee)
        {
            ExceptionMonitor.add(ee);
        }
    }

    //****************************************************
    //                  Protected Methods
    //****************************************************

    protected void clearSummary()
    {
        try
        {
            summaryTable.setModel(new DefaultTableModel());
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    //****************************************************
    //                      GenericObjectListener
    //****************************************************

    @Override
    public void handleGenericObjectListener(Object source, Object userObject)
    {
        try
        {
            if (source == fileChooser)
            {
                refreshFileInfo();
                updateRawHeaders();
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    //****************************************************
    //                      Protected Data
    //****************************************************

    protected FileSelectWidget fileChooser;
    protected JTable tracePropertiesTable = new JTable();
    protected JTable summaryTable = new JTable();
    protected JTable axisTable = new JTable();
    protected JTable rawHeaderTable = new JTable();
    protected JLabel dimension5Label;
    protected JLabel dimension4Label;
    protected JLabel dimension3Label;
    protected JComboBox<String> volumeCombo;
    protected JComboBox<String> frameCombo;
    protected JComboBox<String> sliceCombo;
    protected JavaSeisWrapper seisWrapper;
    protected boolean ignoreEvents;

    //****************************************************
    //                      Private Data
    //****************************************************

    private static int switchState = 123;
    private static final String TR[];

    // Decodes the packed display strings in two passes, each with its own key.
    static
    {
        String[] decodedTexts = new String[41];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\u0012';
        int seed = 59;
        boolean secondPass = false;
        int index = -1;

        while (true)
        {
            index++;
            if (index + partLength > packedLength) break;
            char[] charArray = packed.substring(index, index + partLength).toCharArray();
            for (int pos = 0; pos < charArray.length; pos++)
            {
                int mask;
                switch (pos % 7)
                {
                    case 0: mask = 37; break;
                    case 1: mask = 1; break;
                    case 2: mask = 3; break;
                    case 3: mask = 41; break;
                    case 4: mask = 33; break;
                    case 5: mask = 104; break;
                    default: mask = 85; break;
                }
                charArray[pos] = (char) (charArray[pos] ^ (seed ^ mask));
            }
            decodedTexts[count++] = new String(charArray).intern();

            index += partLength;
            if (index < packedLength)
            {
                partLength = packed.charAt(index);
                continue;
            }
            if (secondPass)
                break;

            packed = "";
            packedLength = packed.length();
            partLength = '\u0005';
            index = -1;
            seed = 37;
            secondPass = true;
        }

        TR = decodedTexts;
    }

    public static void setSwitchState(int value)
    {
        switchState = value;
    }

    public static int getSwitchState()
    {
        return switchState;
    }

    public static int getFlagValue()
    {
        if (getSwitchState() == 0)
            return 104;
        return 0;
    }
}
