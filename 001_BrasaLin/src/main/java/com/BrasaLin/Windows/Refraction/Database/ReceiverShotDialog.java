package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class ReceiverShotDialog extends JDialog implements GenericObjectListener.Listener, ActionListener
{
    protected JButton cancelButton = new JButton(strings[27]);

    protected JButton applyButton = new JButton(strings[29]);

    protected JCheckBox shotCheckBox = new JCheckBox(strings[22]);

    protected JCheckBox receiverCheckBox = new JCheckBox(strings[24]);

    protected ComboStringListWrapper tableCombo = new ComboStringListWrapper();

    protected RefractionSession refraction;

    protected JTextField valueField = new JTextField(strings[3]);

    protected JLabel statusLabel = new JLabel(strings[13]);

    public ReceiverShotDialog()
    {
        try
        {
            refraction = RefractionSession.getInstance();

            //- create ui
            getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget mainLayout = new LinearLayoutWidget(
                LinearLayoutWidget.Direction.Vertical , 3 , null);

            LinearLayoutWidget group = mainLayout.createLinearLayoutWidget(
                LinearLayoutWidget.Direction.Vertical , 3 , strings[23] , 0);

            group.addComponent(tableCombo , 0);
            group.addComponent(statusLabel , 0);

            tableCombo.listener().addListener(this);
            tableCombo.setPreferredSelected(strings[21]);

            LinearLayoutWidget gridGroup = mainLayout.createLinearLayoutWidget(
                LinearLayoutWidget.Direction.Vertical , 3 , strings[18] , 0);

            GridLayoutWidget grid = gridGroup.createGridLayoutWidget(3 , 0);

            grid.addSimple(0 , new JLabel(strings[16]) , valueField);


            group = mainLayout.createLinearLayoutWidget(
                LinearLayoutWidget.Direction.Vertical , 3 , strings[4] , 0);

            group.addComponent(shotCheckBox , 0);
            group.addComponent(receiverCheckBox , 0);

            shotCheckBox.addActionListener(this);
            shotCheckBox.setSelected(true);
            receiverCheckBox.addActionListener(this);
            receiverCheckBox.setSelected(true);

            LinearLayoutWidget buttonLayout = new LinearLayoutWidget(
                LinearLayoutWidget.Direction.Horizontal , 3 , null);

            buttonLayout.addStretch(10);
            buttonLayout.addComponent(applyButton , 0);
            buttonLayout.addComponent(cancelButton , 0);
            buttonLayout.addStretch(10);


            applyButton.addActionListener(this);
            cancelButton.addActionListener(this);

            getContentPane().add(mainLayout , strings[0]);
            getContentPane().add(buttonLayout , strings[7]);

            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

            pack();
            reloadTableNames();

            setTitle(strings[2]);

            setLocationRelativeTo(null);
            setVisible(true);
            requestFocus();
        } catch(Exception ex){ ExceptionMonitor.add(ex); }
    }

    protected void reloadTableNames()
    {
        try {
            //-- check boxes have been toggled; recreate combo box
            boolean receiver = receiverCheckBox.isSelected();
            boolean shot = shotCheckBox.isSelected();

            ArrayList<String> tables = null;

            if(shot && !receiver)
                tables = getDatabase().getColumnNames(strings[9]);

            if(!shot && receiver)
                tables = getDatabase().getColumnNames(strings[5]);

            if(shot && receiver)
                tables = getDatabase().getSharedColumnNames(strings[12] , strings[26]);

            //-- reset combo widget
            tableCombo.setEnabled(tables != null);

            if(tables != null)
                tableCombo.setStringArray(tables);

            //-- validate user input
            validateInputs();

        }catch(Exception ex){ ExceptionMonitor.add(ex); }
    }

    protected void applyChanges()
    {
        try {
            if(!validateInputs())
                return;

            //-- get chosen column from table
            String chosenColumn = tableCombo.getSelectedString();

            //-- apply values to local tables, then to database
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            if(receiverCheckBox.isSelected())
            {
                applyValueToTable(refraction.receiverTable());
                getDatabase().saveColumn(refraction.receiverTable() , chosenColumn);
            }

            if(shotCheckBox.isSelected())
            {
                applyValueToTable(refraction.shotTable());
                getDatabase().saveColumn(refraction.shotTable() , chosenColumn);
            }

            //-- notify session
            refraction.refreshTables();

        }catch(Exception ex){ ExceptionMonitor.add(ex); }

        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    protected void applyValueToTable(Table_Abstract table)
    {
        String[] names = TraceTableColumnsDialog.ColumnDefinition.getStrings();

        try {
            //-- get paintable that decides which rows are changed
            DataSeriesPaintable2 interpolator = refraction.getPolygon();

            //-- get combo value
            String combo = tableCombo.getSelectedString();
            table.name();

            double underValue = Tools_Widget.extractDouble(valueField , 0.0 , -1.0e+30 , 1.0e+30);

            //-- get position columns and chosen column
            int colX = table.column_indexOfColumn(strings[19]);
            int colY = table.column_indexOfColumn(strings[20]);
            int colCombo = table.column_indexOfColumn(combo);

            //-- set the value in every row accepted by the paintable
            for(int row=0; row < table.row_count(); row++)
            {
                table.getDouble(row , colCombo);
                double x = table.getDouble(row , colX);
                double y = table.getDouble(row , colY);

                if(names == null)
                    return;

                if(interpolator.contains(x , y))
                    table.putDouble(row , colCombo , underValue);
            }
        }catch(Exception ex){ ExceptionMonitor.add(ex); }
    }

    protected boolean validateInputs()
    {
        try {
            //-- test if any check boxes selected
            boolean boxesSelected = receiverCheckBox.isSelected() || shotCheckBox.isSelected();

            applyButton.setEnabled(false);

            if(!boxesSelected)
            {
                statusLabel.setText(strings[17]);
                statusLabel.setForeground(Color.red);
                return false;
            }

            //-- if combo not created, or no values in combo -> abort
            if(!tableCombo.isEnabled())
            {
                statusLabel.setText(strings[10]);
                statusLabel.setForeground(Color.red);
                return false;
            }

            //-- get the value shown to user in combo box
            String combo = tableCombo.getSelectedString();

            //-- reject certain requested columns
            boolean notUserColumn = false;

            if(combo.equalsIgnoreCase(strings[30]))
                notUserColumn = true;

            if(combo.equalsIgnoreCase(strings[25]))
                notUserColumn = true;

            if(combo.equalsIgnoreCase(strings[14]))
                notUserColumn = true;

            if(combo.equalsIgnoreCase(strings[8]))
                notUserColumn = true;

            if(combo.equalsIgnoreCase(strings[1]))
                notUserColumn = true;

            if(combo.equalsIgnoreCase(strings[11]))
                notUserColumn = true;

            if(combo.equalsIgnoreCase(strings[15]))
                notUserColumn = true;

            if(notUserColumn)
            {
                statusLabel.setText(strings[6]);
                statusLabel.setForeground(Color.red);
                return false;
            }

            statusLabel.setText(strings[28]);
            statusLabel.setForeground(Color.blue);
            applyButton.setEnabled(true);
            return true;
        }catch(Exception ex){ ExceptionMonitor.add(ex); }

        return false;
    }

    protected DatabaseConnection getDatabase()
    {
        try {
            return RefractionSession.getInstance().getDatabase();
        }catch(Exception ex){ ExceptionMonitor.add(ex); }

        return null;
    }

    public void handleGenericObjectListener(Object source, Object data)
    {
        try {
            validateInputs();
        }catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        try {
            if(event.getSource() == receiverCheckBox || event.getSource() == shotCheckBox)
                reloadTableNames();

            else if(event.getSource() == applyButton)
                applyChanges();

            else if(event.getSource() == cancelButton)
                dispose();

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    private static final String[] strings;

    static {
        String[] arr = new String[31];

        int index = 0;
        String data = "";
        int len = "".length();

        int pos = -1;
        char c = '\u0006';

        //-- the first block is decoded with key 8, the second with key 124
        int key = 8;
        boolean secondBlock = false;

        while (true) {
            pos++;

            if (pos + c > data.length()) break;
            String temp = data.substring(pos, pos + c);

            char[] arr2 = temp.toCharArray();

            int work2 = arr2.length;

            for (int i=0; work2 > i; i++) {
                int work3;
                switch (i % 7) {
                    case 0:
                        work3 = 66;
                        break;
                    case 1:
                        work3 = 122;
                        break;
                    case 2:
                        work3 = 60;
                        break;
                    case 3:
                        work3 = 122;
                        break;
                    case 4:
                        work3 = 98;
                        break;
                    case 5:
                        work3 = 5;
                        break;
                    default:
                        work3 = 17;
                }

                arr2[i] = (char)(arr2[i] ^ (key ^ work3));
            }

            arr[index++] = new String(arr2).intern();

            pos += c;

            if (pos < len) {
                c = data.charAt(pos);
                continue;
            }

            if (secondBlock) {
                break;
            }

            data = "";
            len = "".length();
            c = '\u0018';
            pos = -1;
            key = 124;
            secondBlock = true;
        }

        strings = arr;
    }
}
