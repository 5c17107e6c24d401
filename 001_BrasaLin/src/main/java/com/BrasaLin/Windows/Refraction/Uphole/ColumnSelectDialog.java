package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

public class ColumnSelectDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
    protected GridLayoutWidget rowsPanel;
    protected ComboStringListWrapper headerCombo = new ComboStringListWrapper();
    protected JCheckBox applyAllCheckBox = new JCheckBox(strings[9]);
    protected JButton addRowButton = new JButton(strings[4]);
    protected JButton removeRowButton = new JButton("");
    protected JLabel spacerLabel = new JLabel(" ");
    protected JButton okButton = new JButton(strings[0]);
    protected JButton cancelButton = new JButton(strings[15]);
    protected JLabel infoLabel = new JLabel(" ");

    public boolean confirmed = false;
    public boolean applyToAll = false;
    public ArrayList<ColumnRow> rows;

    public ColumnSelectDialog() {
        rows = new ArrayList<>();

        try {
            setTitle(strings[6]);
            Container c = getContentPane();
            c.setLayout(new BorderLayout());

            LinearLayoutWidget layout = LinearLayoutWidget.vert(3, null);
            c.add(layout, strings[5]);
            layout.createHorizontal(3, strings[2], 0);
            GridLayoutWidget info1 = layout.createGridLayoutWidget(3, 0);
            JLabel label = new JLabel(strings[16]);
            info1.addSimple(0, label, headerCombo);

            GridLayoutWidget info2 = layout.createGridLayoutWidget(3, 0);

            applyAllCheckBox.setSelected(false);

            applyAllCheckBox.addActionListener(this);
            addRowButton.addActionListener(this);

            info2.addSimple(0, infoLabel,
                    new JLabel(" "), new JLabel(" "), new JLabel(" "),
                    addRowButton);

            ArrayList<String> names = new ArrayList<>();
            String uphole_name = RefractionManager.getInstance().getDataSet().getTable().name() + strings[22];
            for (String s : RefractionManager.getInstance().getDataSet().getTable().column_listOfNames()) {
                if (!s.equalsIgnoreCase(uphole_name)
                        && !s.equalsIgnoreCase(strings[13])
                        && !s.equalsIgnoreCase(strings[7])
                        && !s.equalsIgnoreCase(strings[17])) {
                      names.add(s);
                }
            }

            Collections.sort(names);
            names.add(0, " ");

            rowsPanel = layout.createGridLayoutWidget(0, 10);
            JLabel from = new JLabel(strings[18]);
            JLabel to = new JLabel(strings[19]);
            JLabel value = new JLabel(strings[11]);
            JLabel value2 = new JLabel(strings[1]);
            rowsPanel.addComponent(from, 0, 0, 1, 10);
            rowsPanel.addComponent(to, 0, 1, 1, 6);
            rowsPanel.addComponent(value, 0, 2, 1, 6);
            rowsPanel.addComponent(value2, 0, 3, 1, 6);

            ColumnRow row = new ColumnRow();
            row.label.setText("");
            row.firstCombo.setStringArray(names);
            row.secondCombo.setStringArray(names);
            row.thirdCombo.setStringArray(names);
            rowsPanel.addComponent(row.label, 1, 0, 0, 10);
            rowsPanel.addComponent(row.firstCombo, 1, 1, 0, 6);
            rowsPanel.addComponent(row.secondCombo, 1, 2, 0, 6);
            rowsPanel.addComponent(row.thirdCombo, 1, 3, 0, 6);

            rows.add(row);
            row.firstCombo.listener().addListener(this);
            row.secondCombo.listener().addListener(this);
            row.thirdCombo.listener().addListener(this);

            row.thirdCombo.setEnabled(applyAllCheckBox.isSelected());

            spacerLabel = new JLabel(" ");
            okButton = new JButton(strings[0]);
            cancelButton = new JButton(strings[15]);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            rowsPanel.addComponent(new JLabel(" "), 2, 1, 0, 6);
            rowsPanel.addComponent(okButton, 3, 1, 0, 6);
            rowsPanel.addComponent(cancelButton, 3, 3, 0, 6);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void showDialog() {
        try {
            setModalityType(ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

            pack();
            setLocationRelativeTo(null);
            setVisible(true);
            requestFocus();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void reloadColumns() {
        try {
            ArrayList<String> names = new ArrayList<>();
            names.add(" ");
            String uphole_name = RefractionManager.getInstance().getDataSet().getTable().name() + strings[22];
            for (String s : RefractionManager.getInstance().getDataSet().getTable().column_listOfNames()) {
                if (!s.equalsIgnoreCase(uphole_name)
                        && !s.equalsIgnoreCase(strings[13])
                        && !s.equalsIgnoreCase(strings[7])
                        && !s.equalsIgnoreCase(strings[17])) {
                    names.add(s);
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void addRow(int index) {
        try {
            ArrayList<String> names = new ArrayList<>();
            String uphole_name = RefractionManager.getInstance().getDataSet().getTable().name() + strings[3];
            for (String s : RefractionManager.getInstance().getDataSet().getTable().column_listOfNames()) {
                if (!s.equalsIgnoreCase(uphole_name)
                        && !s.equalsIgnoreCase(strings[10])
                        && !s.equalsIgnoreCase(strings[20])
                        && !s.equalsIgnoreCase(strings[23])) {
                    names.add(s);
                }
            }

            Collections.sort(names);
            names.add(0, " ");

            ColumnRow row = new ColumnRow();
            row.label.setText(Integer.toString(index));
            row.firstCombo.setStringArray(names);
            row.secondCombo.setStringArray(names);
            row.thirdCombo.setStringArray(names);

            rowsPanel.remove(okButton);
            rowsPanel.remove(cancelButton);
            rowsPanel.remove(spacerLabel);
            rowsPanel.remove(removeRowButton);
            removeRowButton = new JButton("");
            removeRowButton.addActionListener(this);
            rowsPanel.addComponent(row.label, index, 0, 0, 10);
            rowsPanel.addComponent(row.firstCombo, index, 1, 0, 6);
            rowsPanel.addComponent(row.secondCombo, index, 2, 0, 6);
            rowsPanel.addComponent(row.thirdCombo, index, 3, 0, 6);
            rowsPanel.addComponent(removeRowButton, index, 4, 0, 6);
            rows.add(row);
            row.firstCombo.listener().addListener(this);
            row.secondCombo.listener().addListener(this);
            row.thirdCombo.listener().addListener(this);
            row.thirdCombo.setEnabled(applyAllCheckBox.isSelected());


            spacerLabel = new JLabel(" ");
            okButton = new JButton(strings[12]);
            cancelButton = new JButton(strings[21]);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            rowsPanel.addComponent(spacerLabel, index + 1, 1, 0, 6);
            rowsPanel.addComponent(okButton, index + 2, 1, 0, 6);
            rowsPanel.addComponent(cancelButton, index + 2, 3, 0, 6);
            pack();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void removeLastRow() {
        try {
            rowsPanel.remove(okButton);
            rowsPanel.remove(cancelButton);
            rowsPanel.remove(spacerLabel);
            rowsPanel.remove(removeRowButton);
            removeRowButton = new JButton("");
            removeRowButton.addActionListener(this);
            int index = rows.size();
            ColumnRow row = rows.get(index - 1);
            rowsPanel.remove(row.label);
            rowsPanel.remove(row.firstCombo);
            rowsPanel.remove(row.secondCombo);
            rowsPanel.remove(row.thirdCombo);
            rows.remove(index - 1);
            if (rows.size() > 1) {
                rowsPanel.addComponent(removeRowButton, index - 1, 4, 0, 6);
            }
            spacerLabel = new JLabel(" ");
            okButton = new JButton(strings[0]);
            cancelButton = new JButton(strings[15]);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            rowsPanel.addComponent(spacerLabel, index, 1, 0, 6);
            rowsPanel.addComponent(okButton, index + 1, 1, 0, 6);
            rowsPanel.addComponent(cancelButton, index + 1, 3, 0, 6);
            pack();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent arg0) {
        try {
            if (arg0.getSource() == applyAllCheckBox) {
                for (ColumnRow row : rows) {
                    row.thirdCombo.setEnabled(applyAllCheckBox.isSelected());
                }
            } else if (arg0.getSource() == addRowButton) {
                if (rows.size() >= 20) {
                    return;
                }
                int nextRow = rows.size() + 1;
                addRow(nextRow);
            } else if (arg0.getSource() == removeRowButton) {
                removeLastRow();
            } else if (arg0.getSource() == okButton) {
                for (ColumnRow row : rows) {
                    if (row.firstCombo.getSelectedIndex() == 0) {
                        showValidationError();
                        return;
                    }
                    else if (row.secondCombo.getSelectedIndex() == 0) {
                        showValidationError();
                        return;
                    }
                    else if (applyAllCheckBox.isSelected()) {
                        if (row.thirdCombo.getSelectedIndex() == 0) {
                            showValidationError();
                            return;
                        }
                    }
                }
                applyToAll = applyAllCheckBox.isSelected();
                confirmed = true;
                dispose();
            } else if (arg0.getSource() == cancelButton) {
                confirmed = false;
                dispose();
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void showValidationError() {
        JOptionPane.showMessageDialog(null, strings[14], strings[8], 0);
    }

    public class ColumnRow {
        public JLabel label = new JLabel();
        public ComboStringListWrapper firstCombo = new ComboStringListWrapper();
        public ComboStringListWrapper secondCombo = new ComboStringListWrapper();
        public ComboStringListWrapper thirdCombo = new ComboStringListWrapper();
        public boolean selected = false;

        public ColumnRow() {
        }
    }

    public void handleGenericObjectListener(Object o, Object o1) {

    }

    private static final String[] strings;

    // Decodes the dialog's text table from two encoded blocks, each a sequence of length-prefixed chunks.
    static {
        String[] decoded = new String[24];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0006';
        int index = -1;
        int key = 42;
        boolean secondBlock = false;
        while (true) {
            index++;
            if (index + chunkLength > dataLength) break;
            char[] arr = data.substring(index, index + chunkLength).toCharArray();
            for (int n = 0; n < arr.length; n++) {
                int mask;
                switch (n % 7) {
                    case 0:  mask = 90; break;
                    case 1:  mask = 45; break;
                    case 2:  mask = 13; break;
                    case 3:  mask = 19; break;
                    case 4:  mask = 106; break;
                    case 5:  mask = 104; break;
                    default: mask = 122; break;
                }
                arr[n] = (char) (arr[n] ^ (key ^ mask));
            }
            decoded[count++] = new String(arr).intern();
            index += chunkLength;
            if (index < dataLength) {
                chunkLength = data.charAt(index);
                continue;
            }
            if (secondBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u0002';
            index = -1;
            key = 80;
            secondBlock = true;
        }
        strings = decoded;
    }
}
