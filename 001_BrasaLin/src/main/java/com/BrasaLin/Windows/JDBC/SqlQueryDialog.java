package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

// Modal dialog for editing and running SQL statements.
public class SqlQueryDialog extends JDialog implements ActionListener, ListSelectionListener, ItemListener, DocumentListener, TextChooser.TextSelectionListener
{

    // Layout components
    protected LinearLayoutWidget toolbar = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
    protected JButton closeButton = new JButton(TEXT[2]);

    // Preset statement list
    protected JList presetList = new JList();

    protected ArrayList<String> presetStatements = new ArrayList<String>();

    // Saved query list
    protected JList queryList = new JList();

    protected ArrayList<String> savedQueries = new ArrayList<String>();

    // SQL editor
    protected JTextField sqlEditor = new JTextField("");

    // Statements built from the editor text, each with its own run button
    protected JTextField firstStatementField = new JTextField("");
    protected JTextField secondStatementField = new JTextField("");

    protected JTextField composedStatementField = new JTextField("");
    protected JButton firstStatementButton = new JButton(TEXT[31]);
    protected JButton secondStatementButton = new JButton(TEXT[38]);
    protected JCheckBox confirmCheckBox = new JCheckBox(TEXT[26]);
    protected JButton composedStatementButton = new JButton(TEXT[11]);
    protected JLabel statusLabel = new JLabel(" ", JLabel.CENTER);
    protected GridLayoutWidget buttonGrid = new GridLayoutWidget(3, null);
    protected LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

    // Database connection and role
    protected DatabaseConnection database;
    protected String userRole;
    protected boolean refractionEnabled = false;

    protected JButton saveButton;

    protected boolean firstRoleMatch = false;
    protected boolean secondRoleMatch = false;
    protected boolean updatingSelection = false;

    // Result
    public boolean confirmed = false;
    public String resultSql = "";

    private static final String[] TEXT;

    // Decodes the string table
    static
    {
        String[] decoded = new String[39];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0005';
        int position = -1;
        int seed = 79;
        boolean lastPart = false;
        while (true)
        {
            position++;
            if (position + chunkLength > packedLength) break;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
                int mask;
                switch (index % 7)
                {
                    case 0: mask = 117; break;
                    case 1: mask = 45; break;
                    case 2: mask = 127; break;
                    case 3: mask = 49; break;
                    case 4: mask = 45; break;
                    case 5: mask = 44; break;
                    default: mask = 32; break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength)
            {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPart) break;
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0013';
            position = -1;
            seed = 116;
            lastPart = true;
        }
        TEXT = decoded;
    }

    // Setup
    public SqlQueryDialog(String userRole, Frame owner, String title, DatabaseConnection dbConnection)
    {
        super(owner, title, true);
        boolean flowFlag = FeatureFlags.isEnabled();
        try
        {
            if (AppType.isRefraction())
            {
                RefractionSession session = RefractionSession.getInstance();
                // Roles only count for the session's own connection
                if (dbConnection == session.getDatabase())
                {
                    firstRoleMatch = userRole.equalsIgnoreCase(TEXT[23]);
                    secondRoleMatch = userRole.equalsIgnoreCase(TEXT[9]);
                    refractionEnabled = firstRoleMatch || secondRoleMatch;
                }
            }
            if (AppType.isVelocity())
            {
                firstRoleMatch = userRole.equalsIgnoreCase(TEXT[20]);
                secondRoleMatch = userRole.equalsIgnoreCase(TEXT[4]);
                refractionEnabled = firstRoleMatch || secondRoleMatch;
            }

            database = dbConnection;
            this.userRole = userRole;
            getContentPane().setLayout(new BorderLayout());

            getContentPane().add(mainLayout, TEXT[10]);

            // Preset statement list
            presetStatements.add(TEXT[36]);
            presetStatements.add(TEXT[8]);
            presetStatements.add(TEXT[34]);
            presetStatements.add(TEXT[19]);
            mainLayout.createLabel(TEXT[3], JLabel.LEFT, 0);
            mainLayout.addComponent(new JScrollPane(presetList), 10);
            presetList.setListData(presetStatements.toArray());
            presetList.addListSelectionListener(this);
            presetList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            // Saved SQL queries list
            mainLayout.createLabel(TEXT[29], JLabel.LEFT, 0);
            mainLayout.addComponent(new JScrollPane(queryList), 20);
            queryList.setListData(savedQueries.toArray());
            queryList.addListSelectionListener(this);
            queryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            // SQL editor
            mainLayout.createLabel(TEXT[1], JLabel.LEFT, 0);
            mainLayout.addComponent(sqlEditor, 0);
            sqlEditor.getDocument().addDocumentListener(this);

            // SQL operation fields and buttons
            mainLayout.addComponent(buttonGrid, 0);
            if (refractionEnabled)
            {
                buttonGrid.addComponent(firstStatementField, 0, 0, 1.0, 10.0);
                buttonGrid.addComponent(firstStatementButton, 0, 1, 1.0, 0.0);

                buttonGrid.addComponent(secondStatementField, 1, 0, 1.0, 10.0);
                buttonGrid.addComponent(secondStatementButton, 1, 1, 1.0, 0.0);

                buttonGrid.addComponent(confirmCheckBox, 2, 1, 1.0, 0.0);
                confirmCheckBox.setSelected(true);
                buttonGrid.addComponent(statusLabel, 2, 0, 1.0, 10.0);

                firstStatementButton.addActionListener(this);
                secondStatementButton.addActionListener(this);

                firstStatementField.setEditable(false);
                secondStatementField.setEditable(false);
            }
            // Without the flag the composed statement row is added as well
            if (!(refractionEnabled && flowFlag))
            {
                buttonGrid.addComponent(composedStatementField, 0, 0, 1.0, 10.0);
                buttonGrid.addComponent(composedStatementButton, 0, 1, 1.0, 0.0);
                buttonGrid.addComponent(statusLabel, 1, 0, 1.0, 10.0);
                composedStatementButton.addActionListener(this);
                composedStatementField.setEditable(false);
            }

            // Toolbar
            toolbar.addComponent(closeButton, 0);
            
            toolbar.addStretch(12);
            saveButton = toolbar.createButton(TEXT[15], this, 0);
            closeButton.addActionListener(this);
            loadSavedQueries();
            getContentPane().add(toolbar, TEXT[13]);

            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            setSize(950, 780);
            setLocationRelativeTo(null);
            setVisible(true);
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    } // SqlQueryDialog

    // Load saved queries
    public void loadSavedQueries()
    {
        try
        {
            savedQueries = SharedApplicationData.singleton().getListSQL(TEXT[27]);
            queryList.setListData(savedQueries.toArray());
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    } // loadSavedQueries

    @Override
    public void itemStateChanged(ItemEvent e)
    {

    } // itemStateChanged

    // Preset or saved query selected from list
    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        try
        {
            if (updatingSelection) return;

            updatingSelection = true;

            // Preset selected
            if (e.getSource() == presetList)
            {
                int index = presetList.getSelectedIndex();
                try { if (index >= 0) sqlEditor.setText(presetStatements.get(index)); } finally {}
                queryList.clearSelection();
            }
            // Saved query selected
            if (e.getSource() == queryList)
            {
                int index = queryList.getSelectedIndex();
                try { if (index >= 0) sqlEditor.setText(savedQueries.get(index)); } finally {}
                presetList.clearSelection();
            }
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }

        updatingSelection = false;
    } // valueChanged

    // Run the first statement
    protected void runFirstStatement()
    {
        String originalMessage = "";
        try
        {
            if (confirmCheckBox.isSelected())
            {
                int result = JOptionPane.showConfirmDialog(this, TEXT[25], TEXT[22], JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE,null);
                if (result != JOptionPane.OK_OPTION) return;
            }
            String sql = firstStatementField.getText();
            database.executeScript(sql);
            if (AppType.isRefraction()) RefractionSession.getInstance().refreshAfterFirstStatement();
        }
        catch (Exception ex)
        {
            originalMessage = ex.getMessage();
            ExceptionMonitor.add(ex);
            try { JOptionPane.showMessageDialog(null, TEXT[21], TEXT[35], JOptionPane.ERROR_MESSAGE); }
            catch (Exception ex2) { ExceptionMonitor.add(ex2); }
        }
    } // runFirstStatement

    // Run the second statement
    protected void runSecondStatement()
    {
        String originalMessage = "";
        try
        {
            if (confirmCheckBox.isSelected())
            {
                int result = JOptionPane.showConfirmDialog(this, TEXT[17], TEXT[32],JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE,null);
                if (result != JOptionPane.OK_OPTION) return;
            }
            String sql = secondStatementField.getText();
            database.executeScript(sql);
            if (AppType.isRefraction()) RefractionSession.getInstance().refreshAfterSecondStatement();
        }
        catch (Exception ex)
        {
            originalMessage = ex.getMessage();
            ExceptionMonitor.add(ex);
            try { JOptionPane.showMessageDialog(null, TEXT[14], TEXT[33], JOptionPane.ERROR_MESSAGE); }
            catch (Exception ex2) { ExceptionMonitor.add(ex2); }
        }
    } // runSecondStatement

    // Run the composed statement
    protected void runComposedStatement()
    {
        String originalMessage = "";
        try
        {
            String sql = composedStatementField.getText();
            database.executeScript(sql);
        }
        catch (Exception ex)
        {
            originalMessage = ex.getMessage();
            ExceptionMonitor.add(ex);
            try { JOptionPane.showMessageDialog(null, TEXT[21], TEXT[37], JOptionPane.ERROR_MESSAGE); }
            catch (Exception ex2) { ExceptionMonitor.add(ex2); }
        }
    } // runComposedStatement

    @Override
    public void onTextChosen(TextChooser source, String text)
    {
        try { sqlEditor.setText(text); }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    } // onTextChosen

    public void confirm()
    {
        try
        {
            confirmed = true;
            resultSql = sqlEditor.getText();
            dispose();
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    } // confirm


    // Button clicks
    @Override
    public void actionPerformed(ActionEvent event)
    {
        boolean flowFlag = FeatureFlags.isEnabled();
        try
        {
            if (event.getSource() == firstStatementButton) { runFirstStatement(); return; }
            if (event.getSource() == secondStatementButton) { runSecondStatement(); return; }

            if (event.getSource() == composedStatementButton)
            {
                if (userRole.equalsIgnoreCase(TEXT[0]))
                {
                    confirm();
                    if (flowFlag) return;
                }

                runComposedStatement();
                return;
            }

            if (event.getSource() == saveButton)
            {
                String sql = sqlEditor.getText();
                if (sql == null) return;
                if (sql.length() < 1) return;
                SharedApplicationData.singleton().appendSQL(TEXT[6],sql);
                loadSavedQueries();
            } // saveButton


            // Close button
            if (event.getSource() == closeButton)
            {
                dispose();
                return;
            } // close


        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    } // actionPerformed

    // Fill the statement fields and enable/disable their buttons
    protected void updateButtonStates()
    {
        boolean flowFlag = FeatureFlags.isEnabled();
        try
        {
            String sql = sqlEditor.getText();

            firstStatementField.setText(TEXT[30] + sql);
            secondStatementField.setText(TEXT[18] +sql);

            boolean restricted = Tools_Strings.startsWithIgnoreCase(sql, TEXT[24]) || Tools_Strings.startsWithIgnoreCase(sql, TEXT[12]);

            secondStatementButton.setEnabled(!restricted);
            firstStatementButton.setEnabled(!restricted);

            if (restricted)
            {
                statusLabel.setText(TEXT[5]);
                statusLabel.setForeground(Color.red);
                if (flowFlag) return;
            }
            statusLabel.setText(TEXT[7]);
            statusLabel.setForeground(Color.blue);
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    } // updateButtonStates

    // Build the composed statement from the role and the editor text
    protected void composeStatement()
    {
        try
        {
            String sql = sqlEditor.getText();

            composedStatementField.setText( TEXT[28] + userRole + TEXT[16] + sql);
            composedStatementButton.setEnabled(true);
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    } // composeStatement



    // DocumentListener's updates
    @Override
    public void insertUpdate(DocumentEvent e)
    {
        boolean flowFlag = FeatureFlags.isEnabled();
        try
        {
            if (refractionEnabled)
            {
                updateButtonStates();
                if (flowFlag) return;
            }
            composeStatement();
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    } // insertUpdate

    @Override
    public void removeUpdate(DocumentEvent e)
    {
        boolean flowFlag = FeatureFlags.isEnabled();
        try
        {
            if (refractionEnabled)
            {
                updateButtonStates();
                if (flowFlag) return;
            }
            composeStatement();
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    } // removeUpdate

    @Override
    public void changedUpdate(DocumentEvent e)
    {
        boolean flowFlag = FeatureFlags.isDisabled();
        try
        {
            if (refractionEnabled)
            {
                updateButtonStates();
                if (!flowFlag) return;
            }
            composeStatement();
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    } // changedUpdate

}
