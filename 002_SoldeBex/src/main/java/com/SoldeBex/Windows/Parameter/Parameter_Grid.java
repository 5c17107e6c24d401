/*
 * A titled panel of parameter rows, each a label, a text field and a units label, whose fields are
 * looked up later by parameter name. names and fields are parallel lists kept at the same index,
 * so a row's index is also its grid row.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import java.util.ArrayList;
import java.util.Objects;

import javax.swing.JLabel;
import javax.swing.JTextField;

/// \brief A titled grid of named parameters: a label, a text field and its units on each row
public class Parameter_Grid extends GridLayoutWidget
{
    protected final String name;
    protected final ArrayList<String> names = new ArrayList<>();
    protected final ArrayList<JTextField> fields = new ArrayList<>();

    public Parameter_Grid(String name, String title)
    {
        // Spacing 2 puts a 2-pixel inset around each cell.
        super(2, title);
        this.name = name;
    }

    public String name()
    {
        return name;
    }

    /// \brief Add a row for a parameter
    public JTextField addRow(String parameterName, String label, String units)
    {
        // Taking the row from the count before adding numbers the rows 0, 1, 2 in the order they
        // were added.
        int row = fields.size();
        JTextField field = new JTextField(8);
        names.add(parameterName);
        fields.add(field);
        addComponent(new JLabel(label), row, 0, 0.0, 0.0);
        // Only the field column gets a horizontal weight, so it alone widens with the panel.
        addComponent(field, row, 1, 1.0, 0.0);
        addComponent(new JLabel(units), row, 2, 0.0, 0.0);
        return field;
    }

    /// \return the field of the named parameter, null when the grid has none
    public JTextField field(String parameterName)
    {
        // When a parameter name is repeated, the first row with that name wins.
        for (int i = 0; i < names.size(); i++)
            if (Objects.equals(names.get(i), parameterName))
                return fields.get(i);
        return null;
    }
}
