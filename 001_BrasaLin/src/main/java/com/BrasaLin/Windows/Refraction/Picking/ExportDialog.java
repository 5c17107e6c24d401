package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.ExportSettings;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.SettingsWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Dialog that exports values into a trace table column.
 */
public class ExportDialog extends JDialog implements ActionListener, ItemListener, ITraceTableScannerMonitor{

protected ArrayList<ColumnRow>  rows            = new ArrayList<ColumnRow>();
protected JButton               exportButton    = new JButton(labels[13]),
                                cancelButton    = new JButton(labels[27]);
protected JRadioButton          firstRadio      = new JRadioButton(labels[29]),
                                secondRadio     = new JRadioButton(labels[18]);
protected ButtonGroup           radioGroup      = new ButtonGroup();
protected ComboStringListWrapper    columnCombo     = new ComboStringListWrapper();
protected SettingsWidget        optionsPanel    = new SettingsWidget();
protected JCheckBox             checkBox        = new JCheckBox(labels[2]);
protected JTextField            minValueField = new JTextField(""),
                                maxValueField = new JTextField(labels[8]);
protected JProgressBar          progressBar = new JProgressBar();
public boolean                  changed = false;
protected boolean               simpleMode;

/**
 * Public constructor.
 */
public ExportDialog(boolean simpleMode){
    int[] flags = PickControl.getFlags();
    try{
        this.simpleMode = simpleMode;
        getContentPane().setLayout(new BorderLayout());
        //----set up the layout of the main dialog-----------------------//
        LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
        GridLayoutWidget g = mainLayout.createGridLayoutWidget(3, labels[17], 0);
        g.addSimple(0, new JLabel(labels[25]), columnCombo);
        columnCombo.setPreferredSelected(labels[21]);
        //radio buttons
        if(!simpleMode){
            LinearLayoutWidget temp = mainLayout.createVertical(3, labels[28], 0);
            radioGroup.add(secondRadio);
            radioGroup.add(firstRadio);
            secondRadio.addActionListener(this);
            firstRadio.addActionListener(this);
            temp.addComponent(secondRadio, 0);
            temp.addComponent(firstRadio,  0);
            secondRadio.setSelected(true);
        }
        //min max range (simple mode only)
        if(simpleMode){
            g = mainLayout.createGridLayoutWidget(3, labels[0], 0);
            g.addSimple(0, new JLabel(labels[19]), minValueField);
            g.addSimple(1, new JLabel(labels[9]), maxValueField);
        }
        //missing flow flags skip the rest of the table and the progress bar
        buildTable:
        {
            if(!simpleMode){
                LinearLayoutWidget temp = mainLayout.createVertical(3, labels[6], 0);
                temp.addComponent(checkBox, 0);
                mainLayout.addComponent(optionsPanel, 0);
                //table
                g = mainLayout.createGridLayoutWidget(2, labels[35], 0);
                int row = 0, col = 0;

                //heading row
                JLabel headerText = new JLabel(labels[31]);
                headerText.setForeground(Color.blue);
                g.addComponent(headerText, row, col, 1.0, 1.0, 1, 5);
                row++;
                //header row
                col = 0;
                g.addComponent(new JLabel(labels[33]), row, col, 1.0, 1.0); col++;
                g.addComponent(new JLabel(labels[10]), row, col, 1.0, 1.0); col++;
                g.addComponent(new JLabel(labels[30]), row, col, 1.0, 21.0);col++;
                g.addComponent(new JLabel(labels[22]), row, col, 1.0, 1.0); col++;
                g.addComponent(new JLabel(labels[5]), row, col, 1.0, 1.0); col++;
                row++;

                //add rows
                for(int i=0; i<4; i++){
                    ColumnRow columnRow = new ColumnRow();
                    col = 0;
                    g.addComponent(columnRow.enabledCheck, row, col, 1.0, 1.0); col++;
                    g.addComponent(columnRow.typeCombo, row, col, 1.0, 1.0); col++;
                    g.addComponent(columnRow.columnCombo, row, col, 1.0, 21.0);col++;
                    g.addComponent(columnRow.firstValueField, row, col, 1.0, 1.0); col++;
                    g.addComponent(columnRow.secondValueField, row, col, 1.0, 1.0); col++;
                    columnRow.typeCombo.addItemListener(this);
                    rows.add(columnRow);
                    row++;
                    if(flags == null){
                        break buildTable;
                    }
                }
                //end table-------------------------------------------------//

            }
            progressBar.setMaximum(1000);
            mainLayout.addComponent(progressBar, 0);
            mainLayout.addStretch(10);
        }

        //buttons
        LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
        buttonLayout.addComponent(exportButton, 0);
        buttonLayout.addComponent(cancelButton, 0);
        exportButton.addActionListener(this);
        cancelButton.addActionListener(this);
        buttonLayout.addStretch(10);

        getContentPane().add(mainLayout, labels[7]);
        getContentPane().add(buttonLayout, labels[34]);
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        pack();
        setSize(getSize().width+300, getSize().height);
        setTitle(labels[23]);
        setLocationRelativeTo(null);
    }catch(Exception e){ ExceptionMonitor.add(e); }
}
@Override
public void setPercentDone(double percent){
    try{
        percent = Math.max(percent, 0);
        percent = Math.min(percent, 99.99);
        progressBar.setValue((int)(10.0*percent));
        progressBar.paintImmediately(0, 0, 500, 30);
    }catch(Exception e){ ExceptionMonitor.add(e); }
}

public void setMessage(String message){

}
protected DatabaseConnection getDatabase(){
    try{
        RefractionSession session = RefractionSession.getInstance();
        return session.getDatabase();
    }catch(Exception e){ExceptionMonitor.add(e);}
    return null;
}
protected void updateColumnLists(){
    int[] flags = PickControl.getFlags();
    try{
        DatabaseConnection database = getDatabase();
        ArrayList<String> columnNames = database.getColumnNames(labels[24]);
        ArrayList<String> firstTypeNames = getDatabase().getColumnNames(labels[14]);
        ArrayList<String> defaultNames = new ArrayList<String>();
        defaultNames.add(labels[3]);

        for(ColumnRow row : rows){
            if(flags == null){
                return;
            }
            if(row.typeCombo.getSelectedIndex() == 0){
                row.columnCombo.setStringArray(firstTypeNames);
            }else if(row.typeCombo.getSelectedIndex() == 1){
                row.columnCombo.setStringArray(columnNames);
            }else{
                row.columnCombo.setStringArray(defaultNames);
            }
        }
    }catch(Exception e){ ExceptionMonitor.add(e); }
}
@Override
public void itemStateChanged(ItemEvent e){
    try{
        //a row type changed, update lists
        updateColumnLists();
    }catch(Exception ex){ ExceptionMonitor.add(ex); }
}

protected void loadColumns(){
    try{
        RefractionSession session = RefractionSession.getInstance();
        ITraceTable traceTable = session.getTraceSource().traceTable();
        ArrayList<String> columns = null;
        if(secondRadio.isSelected()){
            columns = traceTable.columns(labels[20]);
        }else{
            columns = traceTable.columns();
        }
        columnCombo.setStringArray(columns);
    }catch(Exception e){ ExceptionMonitor.add(e); }
}

/**
 * Method to display dialog to user.
 */
public void showDialog(){
    try{
        changed = false;
        loadColumns();
        optionsPanel.resetOptions();
        updateColumnLists();
        progressBar.setValue(0);
        setVisible(true);//stops here while dialog runs (modal)
        requestFocus();
    }catch(Exception e){ ExceptionMonitor.add(e); }
}
protected boolean canExport(){
    return true;
}
/**
 * ActionListener method for the radio buttons, exportButton and cancelButton.
 */
@Override
public void actionPerformed(ActionEvent e){
    int[] flags = PickControl.getFlags();
    try{
        if((e.getSource() == firstRadio) || (e.getSource() == secondRadio)){
            loadColumns();
        }else if(e.getSource() == exportButton){
            RefractionSession session = RefractionSession.getInstance();
            ITraceTable traceTable = session.getTraceSource().traceTable();
            //column to export
            String typeExport = columnCombo.getSelectedString();
            //reject reserved columns
            boolean bad = false;
            if(typeExport.equalsIgnoreCase(labels[36])){bad = true;}
            if(typeExport.equalsIgnoreCase(labels[32])){bad = true;}
            if(typeExport.equalsIgnoreCase(labels[11])){bad = true;}
            if(typeExport.equalsIgnoreCase(labels[16])){bad = true;}
            if(typeExport.equalsIgnoreCase(labels[15])){bad = true;}
            if(typeExport.equalsIgnoreCase(labels[37])){bad = true;}
            if(bad){
                JOptionPane.showMessageDialog(null, labels[1],
                    labels[26], JOptionPane.ERROR_MESSAGE);
                return;
            }
            //confirm export
            int n = JOptionPane.showConfirmDialog(this, labels[4]+typeExport+"", labels[12],
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
            if(n != JOptionPane.OK_OPTION) return;
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            //set up the export settings, loop through rows, add enabled ones
            ExportSettings exportSettings = new ExportSettings();
            exportSettings.fillValue = -9999.00f;
            exportSettings.columnIndex = traceTable.column_indexOfColumn(typeExport);
            exportSettings.simpleMode = simpleMode;
            exportSettings.minValue = Tools_Widget.extractDouble(minValueField,0,0,40000);
            exportSettings.maxValue = Tools_Widget.extractDouble(maxValueField,20000,0,40000);
            exportSettings.firstOption = optionsPanel.getPrimarySetting();
            exportSettings.secondOption = optionsPanel.getSecondarySetting();
            exportSettings.thirdOption = optionsPanel.getTertiarySetting();
            exportSettings.checkOption = checkBox.isSelected();

            for(ColumnRow row : rows){
                    if(flags == null){
                        return;
                    }
                    if(row.enabledCheck.isSelected()){
                        exportSettings.addColumn( row.getSelectedType(), row.getSelectedColumn(),
                            row.getFirstValue(), row.getSecondValue());
                    }
            }

            exportSettings.apply(traceTable, this);

            setCursor(Cursor.getDefaultCursor());
            progressBar.setValue(0);
            changed = true;
        }else if(e.getSource() == cancelButton){
            this.dispose();
        }
    }catch(Exception ex){
        setCursor(Cursor.getDefaultCursor());
        ExceptionMonitor.add(ex); }
}//end actionPerformed
private static final String[] labels;
static{
    String[] decoded = new String[38];
    int count = 0;
    String data = "";
    int dataLength = ""
            .length();
    char chunkLength = '\u0014';
    int position = -1;
    outer: while (true) {
        int key = 24;
        position++;
        if (position + chunkLength > data.length()) { labels = decoded; break outer; }
        String chunk = data.substring(position, position + chunkLength);
        int stage = -1;
        while (true) {
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int index = 0;
            while (true) {
                if (charCount <= index) {
                    String value = new String(chars).intern();
                    switch (stage) {
                        case 0:
                            decoded[count++] = value;
                            if ((position += chunkLength) < dataLength) {
                                chunkLength = data.charAt(position);
                                break;
                            }
                            labels = decoded;
                            break outer;
                        default:
                            decoded[count++] = value;
                            if ((position += chunkLength) < dataLength) {
                                chunkLength = data.charAt(position);
                                continue outer;
                            }
                            data = "";
                            dataLength = "".length();
                            chunkLength = '\u0006';
                            position = -1;
                            break;
                    }
                    key = 90;
                    position++;
                    chunk = data.substring(position, position + chunkLength);
                    stage = 0;
                    break;
                }
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 3;
                        break;
                    case 1:
                        mask = 26;
                        break;
                    case 2:
                        mask = 63;
                        break;
                    case 3:
                        mask = 11;
                        break;
                    case 4:
                        mask = 1;
                        break;
                    case 5:
                        mask = 45;
                        break;
                    default:
                        mask = 110;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            }
        }
    }
}

//inner class used to keep rows organized------------------------------------//
protected class ColumnRow{
    public JCheckBox     enabledCheck;
    public JComboBox<String>     typeCombo;
    public ComboStringListWrapper  columnCombo;
    public JTextField    firstValueField;
    public JTextField    secondValueField;
    private static final String[] rowLabels;

    static{
        String[] decoded = new String[8];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0004';
        int position = -1;
        outer: while (true) {
            int key = 22;
            position++;
            if (position + chunkLength > data.length()) { rowLabels = decoded; break outer; }
            String chunk = data.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(position);
                                    break;
                                }
                                rowLabels = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(position);
                                    continue outer;
                                }
                                data = "";
                                dataLength = "".length();
                                chunkLength = '\u0004';
                                position = -1;
                                break;
                        }
                        key = 16;
                        position++;
                        chunk = data.substring(position, position + chunkLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 13;
                            break;
                        case 1:
                            mask = 122;
                            break;
                        case 2:
                            mask = 32;
                            break;
                        case 3:
                            mask = 4;
                            break;
                        case 4:
                            mask = 71;
                            break;
                        case 5:
                            mask = 14;
                            break;
                        default:
                            mask = 52;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

    public ColumnRow(){
        enabledCheck = new JCheckBox(rowLabels[3]);
        typeCombo = new JComboBox<String>();
        columnCombo = new ComboStringListWrapper();
        firstValueField = new JTextField("");
        secondValueField = new JTextField(rowLabels[1]);
        typeCombo.addItem(rowLabels[0]);
        typeCombo.addItem(rowLabels[7]);
        typeCombo.addItem(rowLabels[4]);
        typeCombo.setSelectedIndex(0);
    }
    public double getFirstValue(){ return Tools_Widget.extractDouble(firstValueField, 0, -1e30, 1e30); }
    public double getSecondValue(){ return Tools_Widget.extractDouble(secondValueField, 0, -1e30, 1e30); }
    public String getSelectedColumn(){
        try{
            return columnCombo.getSelectedString();
        }catch(Exception e){ ExceptionMonitor.add(e); }
        return null;
    }
    public String getSelectedType(){
        if(typeCombo.getSelectedIndex() == 0){
            return rowLabels[6];
        }else if(typeCombo.getSelectedIndex() == 1){
            return rowLabels[2];
        }else{
            return rowLabels[5];
        }
    }
}
//end inner class------------------------------------------------------------//
}
