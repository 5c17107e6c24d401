/*
 * Builds a wizard page that shows the DelayModel context in an editable JTable backed by
 * ModelTableModel. The constructor installs the editors: column 1 picks a ColumnType from a combo,
 * and the columns identified by strings[0] and strings[1] use CheckBoxEditor and CheckBoxRenderer.
 * The page has no save or load logic of its own, always reports itself complete, and its listener
 * methods do nothing, so edits live only in the table model.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableColumn;

public class ParameterTablePanel extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage, DocumentListener
{
    DelayModel wizardContext;
    private JList<ModelRow> parameterList;
    JTable table;
    ModelTableModel tableModel;
    ArrayList<ParameterEntry> rows = new ArrayList<ParameterEntry>();

    public ParameterTablePanel(DelayModel wizardContext_)
    {
        super(Direction.Vertical, 3, null);
        try
        {
            wizardContext = wizardContext_;
            parameterList = new JList<ModelRow>(wizardContext_);
            tableModel = new ModelTableModel(wizardContext_);
            table = new JTable(tableModel);
            // Column 1 is edited through a combo listing every ColumnType value in declaration
            // order.
            TableColumn sportColumn = table.getColumnModel().getColumn(1);
            JComboBox<ColumnType> comboBox = new JComboBox<ColumnType>();
            for (int i = 0; i < ColumnType.values().length; i++)
                comboBox.addItem(ColumnType.values()[i]);
            sportColumn.setCellEditor(new DefaultCellEditor(comboBox));
            // Unlike the index lookup above, these columns are found by identifier;
            // JTable.getColumn throws IllegalArgumentException when none matches, which the catch
            // reports, and the rest of the setup, including adding the table to the page, is then
            // skipped.
            table.getColumn(strings[1]).setCellRenderer(new CheckBoxRenderer());
            table.getColumn(strings[0]).setCellEditor(new CheckBoxEditor(new JCheckBox()));
            JScrollPane tableScroll = new JScrollPane(table);
            // Only the table's scroll pane is placed on the page, with weight 10.
            addComponent(tableScroll, 10);
        }
        catch (Exception ex)
        {ExceptionMonitor.add(ex);}
    }

    @Override
    public GenericObjectListener getGenericObjectListener() {return null;}

    @Override
    public void refreshVisibility() {}

    @Override
    public void changedUpdate(DocumentEvent arg0) {}

    @Override
    public void insertUpdate(DocumentEvent arg0) {}

    @Override
    public void removeUpdate(DocumentEvent arg0) {}

    @Override
    public void saveSettings() {}

    @Override
    public void loadSettings() {}

    @Override
    public boolean isPageComplete() {return true;}

    @Override
    public void actionPerformed(ActionEvent arg0) {}

    @Override
    public void itemStateChanged(ItemEvent arg0) {}

    private static final String[] strings;

    // Decodes the string table, stored as one length-prefixed encoded part
    static
    {
        // Same chunk-by-chunk XOR loop as the string tables in DelayTimeModelPanel, here one part
        // with starting length 9 and key 18, giving the two column identifiers used above.
        String[] decoded = new String[2];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = 9;
        int position = -1;
        while (true)
        {
            position++;
            if (position + chunkLength > data.length()) break;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
                int mask;
                switch (index % 7)
                {
                    case 0: mask = 3; break;
                    case 1: mask = 2; break;
                    case 2: mask = 40; break;
                    case 3: mask = 21; break;
                    case 4: mask = 92; break;
                    case 5: mask = 121; break;
                    default: mask = 88; break;
                }
                chars[index] = (char) (chars[index] ^ (18 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength)
            {
                chunkLength = data.charAt(position);
                continue;
            }
            break;
        }
        strings = decoded;
    }

    private static Exception wrapException(Exception e)
    {return e;}
}
