/*
 * Builds a vertical panel of named parameter grids and reads their typed values back into a
 * parameter tree. create_Parameter_Grid adds each grid both to the list and to the panel.
 * getGridDouble later finds a field by grid and parameter name, parses and clamps its text, and
 * stores the result in the tree, which then serves as the fallback for the next unparsable entry.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.util.ArrayList;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JTextField;

/// \brief Parameter grids edited by the user; a value read from a grid is kept in the manager's parameter tree
public class ParameterManager
{
    protected final ParameterTree parameters;
    protected final ArrayList<Parameter_Grid> grids = new ArrayList<>();
    protected final LinearLayoutWidget editor = LinearLayoutWidget.vert(0, null);

    /// \param parameters : the tree that keeps the values; a new one when null
    public ParameterManager(ParameterTree parameters)
    {
        this.parameters = parameters == null ? new ParameterTree() : parameters;
    }

    public Parameter_Grid create_Parameter_Grid(String name, String title)
    {
        Parameter_Grid grid = new Parameter_Grid(name, title);
        grids.add(grid);
        // Weight 0 keeps each grid at its preferred height in the column.
        editor.addComponent(grid, 0);
        return grid;
    }

    /// \return the panel of the grids
    public JComponent editor()
    {
        return editor;
    }

    /// \brief The value of a parameter of a grid, clamped to [min, max]; the value kept before, or the default, when its field holds no number
    public double getGridDouble(String gridName, String parameterName, double defaultValue, double min, double max)
    {
        for (Parameter_Grid grid : grids)
        {
            JTextField field = Objects.equals(grid.name(), gridName) ? grid.field(parameterName) : null;
            if (field == null)
                continue;
            // The tree is keyed by the parameter name alone, so the same name in two grids shares
            // one stored value.
            double value = Tools_Widget.extractDouble(field, parameters.double_get(parameterName, defaultValue), min, max);
            parameters.double_put(parameterName, value);
            return value;
        }
        // This default is returned unclamped when no grid of that name holds the parameter.
        return defaultValue;
    }
}
