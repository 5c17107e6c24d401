/*
 * Edits a pair of values in a ParameterTree: a table name typed in a text field and a column
 * picked from a combo box filled with that table's columns. The starting values come from the tree
 * under groupKey and nameKey. Enter in the field refills the combo and stores both values, and
 * picking a column stores both as well. Each store writes the field text and the selected column
 * back under the two keys. It then calls the listener with this panel as source and null data.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.BrasaLin.Refraction.FlowControl;

import javax.swing.JLabel;
import javax.swing.JTextField;

/// \brief Chooses a header entry, a table (its group) and one of its columns (its name), in rows 0 and 1; the choice
/// is kept in a parameter tree under two keys and each change is told to a listener. Callers add rows from 2 on.
public class HeaderSelectionPanel extends GridLayoutWidget implements GenericObjectListener.Listener
{
    protected final ParameterTree parameters;
    protected final GenericObjectListener.Listener listener;
    protected final String groupKey;
    protected final String nameKey;
    protected final JTextField groupField;
    protected final ComboStringListWrapper nameCombo = new ComboStringListWrapper();

    /// \param parameters : tree that keeps the choice
    /// \param listener : told of each change, with this panel as source
    /// \param groupKey, nameKey : keys of the table and the column in the tree
    public HeaderSelectionPanel(String title, int spacing, ParameterTree parameters, GenericObjectListener.Listener listener,
            String groupKey, String nameKey, String groupLabel, String nameLabel)
    {
        super(spacing, title);
        this.parameters = parameters;
        this.listener = listener;
        this.groupKey = groupKey;
        this.nameKey = nameKey;
        // Starts from the stored table name; a missing key gives an empty field.
        groupField = new JTextField(parameters.string_get(groupKey, ""));
        groupField.addActionListener(e -> {
            // The columns are refilled before storing, so the stored column comes from the new
            // table's list.
            fillNames();
            store();
        });
        // Set before fillNames below, so the stored column is already the preferred one when the
        // names arrive.
        nameCombo.setPreferredSelected(parameters.string_get(nameKey, ""));
        nameCombo.listener().addListener(this);
        addSimple(0, new JLabel(groupLabel), groupField);
        addSimple(1, new JLabel(nameLabel), nameCombo);
        fillNames();
    }

    /// \brief List the columns of the table named in the group field
    protected void fillNames()
    {
        try
        {
            // Column names come from FlowControl for the table name as typed; a failure is logged
            // and leaves the combo's list as it was.
            nameCombo.setStringArray(FlowControl.getColumnNames(groupField.getText()));
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /// \brief Keep the choice in the tree and tell the listener
    protected void store()
    {
        parameters.string_put(groupKey, groupField.getText());
        parameters.string_put(nameKey, nameCombo.getSelectedString());
        // With no listener the values are still stored.
        if (listener != null)
            listener.handleGenericObjectListener(this, null);
    }

    /// \brief A column was chosen
    @Override
    public void handleGenericObjectListener(Object source, Object data)
    {
        store();
    }
}
