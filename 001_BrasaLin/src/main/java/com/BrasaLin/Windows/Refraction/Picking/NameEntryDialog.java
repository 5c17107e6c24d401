package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class NameEntryDialog extends JDialog implements ActionListener, DocumentListener {

    private static final String[] messages;
    protected JButton okButton;
    protected JButton cancelButton;
    protected JTextField nameField;
    protected JLabel messageLabel;
    public boolean accepted;

    // Decodes the string table.
    static {
        String[] decoded = new String[14];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0005';
        int pos = -1;
        outer: while (true) {
            int key = 30;
            pos++;
            if (pos + chunkLength > packed.length()) { messages = decoded; break outer; }
            String chunk = packed.substring(pos, pos + chunkLength);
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
                                if ((pos += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(pos);
                                    break;
                                }
                                messages = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(pos);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = ""
                                        .length();
                                chunkLength = '\u001d';
                                pos = -1;
                                break;
                        }
                        key = 112;
                        pos++;
                        chunk = packed.substring(pos, pos + chunkLength);
                        stage = 0;
                        break;
                    }
                    char current = chars[index];
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 88;
                            break;
                        case 1:
                            mask = 66;
                            break;
                        case 2:
                            mask = 52;
                            break;
                        case 3:
                            mask = 54;
                            break;
                        case 4:
                            mask = 27;
                            break;
                        case 5:
                            mask = 32;
                            break;
                        default:
                            mask = 29;
                            break;
                    }
                    chars[index] = (char) (current ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

    public NameEntryDialog() {
        this.okButton = new JButton(messages[3]);
        this.cancelButton = new JButton(messages[10]);
        this.nameField = new JTextField("");
        this.messageLabel = new JLabel("");
        this.accepted = false;
        try {
            getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            GridLayoutWidget grid = layout.createGridLayoutWidget(3, 0);
            grid.addSimple(0, new JLabel(messages[9]), this.nameField);
            grid.addSimple(1, new JLabel(" "), this.messageLabel);
            this.nameField.getDocument().addDocumentListener(this);
            layout.addStretch(10);
            LinearLayoutWidget lw2 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            lw2.addComponent(this.okButton, 0);
            lw2.addComponent(this.cancelButton, 0);
            this.okButton.addActionListener(this);
            this.cancelButton.addActionListener(this);
            lw2.addStretch(10);
            getContentPane().add(layout, messages[2]);
            getContentPane().add(lw2, messages[0]);
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(1);
            pack();
            setSize(getSize().width + 100, getSize().height);
            setTitle(messages[12]);
            setLocationRelativeTo(null);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void validateName() {
        try {
            this.okButton.setEnabled(false);
            String text = this.nameField.getText();
            this.messageLabel.setText("");
            if (text.length() < 3) {
                this.messageLabel.setForeground(Color.red);
                this.messageLabel.setText(messages[1]);
            } else if (!Tools_Strings.isAlphaNumeric(text, true, false)) {
                this.messageLabel.setForeground(Color.red);
                this.messageLabel.setText(messages[7]);
            } else if (Tools_Strings.startsWithNumber(text)) {
                this.messageLabel.setForeground(Color.red);
                this.messageLabel.setText(messages[8]);
            } else {
                String name = messages[5] + text;
                ITraceTable table = RefractionSession.getInstance().getTraceSource().traceTable();
                if (table.column_exists(name)) {
                    this.messageLabel.setForeground(Color.red);
                    this.messageLabel.setText(messages[11]);
                    return;
                }
                this.okButton.setEnabled(true);
                this.messageLabel.setForeground(Color.blue);
                this.messageLabel.setText(messages[4] + name);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void insertUpdate(DocumentEvent de) {
        try {
            validateName();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void removeUpdate(DocumentEvent de) {
        try {
            validateName();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void changedUpdate(DocumentEvent arg0) {
        try {
            validateName();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void showDialog() {
        try {
            this.accepted = false;
            validateName();
            setVisible(true);
            requestFocus();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected boolean isNameRequired() {
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        try {
            if (ae.getSource() == this.okButton) {
                String name = this.nameField.getText();
                name = messages[6] + name;
                RefractionSession sess = RefractionSession.getInstance();
                boolean expand = sess.getTraceSource().traceTable().needToExpandTableMemory(DataType.Float);
                if (expand) {
                    int response = JOptionPane.showConfirmDialog(null, messages[13], "", 0);
                    if (response != 0) {
                        return;
                    }
                    setCursor(Cursor.getPredefinedCursor(3));
                    try {
                        sess.expandTraceTableMemory();
                    } catch (Exception e) {
                        // a failed expansion is ignored; the column is appended anyway
                    }
                    setCursor(Cursor.getPredefinedCursor(0));
                }
                ITraceTable table = sess.getTraceSource().traceTable();
                table.setColumnValue(table.column_append(name, DataType.Float), -9999.0f);
                this.accepted = true;
                dispose();
            }
            if (ae.getSource() == this.cancelButton) {
                dispose();
            }
        } catch (Exception e2) {
            ExceptionMonitor.add(e2);
        }
    }
}
