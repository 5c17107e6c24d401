/*
 * A GridBagLayout panel with helpers that place components, labels, fields and buttons into given
 * row and column cells, optionally under a titled border. Every placement goes through one
 * constraint recipe: the cell position, weights that share out the free space, fill in both
 * directions and the same inset on all four sides. Nothing tracks which cells are used, so callers
 * choose rows and columns themselves, and two components put in one cell overlap.
 */
package com.SoldeBex.Windows.Shared;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/// \brief Panel that lays its components out in rows and columns
public class GridLayoutWidget extends JPanel
{
    protected final int spacing;

    /// \param spacing : gap in pixels around each component
    /// \param title : title of a border drawn around the panel; none when null
    public GridLayoutWidget(int spacing, String title)
    {
        super(new GridBagLayout());
        // Insets on every side put neighbouring components 2 * spacing apart.
        this.spacing = spacing;
        if (title != null)
            setBorder(BorderFactory.createTitledBorder(title));
    }

    public GridLayoutWidget(int spacing)
    {
        this(spacing, null);
    }

    /// \brief Put a component in a cell; the weights share out the free width and height
    public Component addComponent(Component component, int row, int column, double weightX, double weightY)
    {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = column;
        c.gridy = row;
        // GridBagLayout gives a column the largest weightx among its cells; with columns weighted
        // 1 and 3, 100 free pixels split about 25 and 75, and with all weights 0 the grid keeps
        // its preferred size and sits centred in the panel.
        c.weightx = weightX;
        c.weighty = weightY;
        // BOTH stretches each component to fill its cell, so narrower components widen to the
        // widest cell of their column.
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(spacing, spacing, spacing, spacing);
        add(component, c);
        return component;
    }

    /// \brief Put a label in a cell
    /// \param gap : extra space in pixels around the text
    /// \param alignment : horizontal alignment of the text (SwingConstants)
    public JLabel createLabel(String text, int row, int column, int gap, int alignment)
    {
        JLabel label = new JLabel(text, alignment);
        // The empty border adds gap pixels inside the label, on top of the cell's spacing insets.
        label.setBorder(BorderFactory.createEmptyBorder(gap, gap, gap, gap));
        addComponent(label, row, column, 0.0, 0.0);
        return label;
    }

    /// \brief A row of two cells: a label and its field, the field taking the free width
    public void addSimple(int row, Component label, Component field)
    {
        addComponent(label, row, 0, 0.0, 0.0);
        addComponent(field, row, 1, 1.0, 0.0);
    }

    /// \brief A row of five cells, each with its share of the free width
    public void addSimple(int row, Component a, Component b, Component c, Component d, Component e, int weightA, int weightB, int weightC, int weightD, int weightE)
    {
        // The int weights widen to double and only their ratios matter: weights 1, 2, 1 give the
        // middle cell half of the free width.
        addComponent(a, row, 0, weightA, 0.0);
        addComponent(b, row, 1, weightB, 0.0);
        addComponent(c, row, 2, weightC, 0.0);
        addComponent(d, row, 3, weightD, 0.0);
        addComponent(e, row, 4, weightE, 0.0);
    }

    /// \brief A row of three cells, each with its share of the free width
    public void addSimple(int row, Component a, Component b, Component c, int weightA, int weightB, int weightC)
    {
        addComponent(a, row, 0, weightA, 0.0);
        addComponent(b, row, 1, weightB, 0.0);
        addComponent(c, row, 2, weightC, 0.0);
    }

    /// \brief Put a component in a cell, taking no free space
    public Component addComponent(Component component, int row, int column)
    {
        // Zero weights keep the component at its preferred size when the panel grows.
        return addComponent(component, row, column, 0.0, 0.0);
    }

    /// \brief Put a component in a cell spanning rowSpan rows and columnSpan columns
    public Component addComponent(Component component, int row, int column, double weightX, double weightY, int rowSpan, int columnSpan)
    {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = column;
        c.gridy = row;
        // With rowSpan 2 and columnSpan 3 the component covers rows row to row + 1 and columns
        // column to column + 2.
        c.gridheight = rowSpan;
        c.gridwidth = columnSpan;
        c.weightx = weightX;
        c.weighty = weightY;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(spacing, spacing, spacing, spacing);
        add(component, c);
        return component;
    }

    /// \brief A row of a cell per component, each taking an equal share of the free width
    public void addSimple(int row, Component... cells)
    {
        // Column indexes follow argument order from 0, and weight 1.0 for every cell gives each an
        // equal share of the width.
        for (int column = 0; column < cells.length; column++)
            addComponent(cells[column], row, column, 1.0, 0.0);
    }

    /// \brief Put a label in a cell, taking no free space
    public JLabel createLabel(String text, int row, int column)
    {
        JLabel label = new JLabel(text);
        addComponent(label, row, column);
        return label;
    }

    /// \brief Put a text field holding text in a cell spanning rowSpan rows and columnSpan columns
    public javax.swing.JTextField createTextField(String text, int row, int column, double weightX, double weightY, int rowSpan, int columnSpan)
    {
        javax.swing.JTextField field = new javax.swing.JTextField(text);
        // The field goes in through the spanning addComponent, so it takes the given weights and
        // spans.
        addComponent(field, row, column, weightX, weightY, rowSpan, columnSpan);
        return field;
    }

    /// \brief Put a button that reports to the listener in a cell
    public javax.swing.JButton createButton(String label, java.awt.event.ActionListener listener, int row, int column)
    {
        javax.swing.JButton button = new javax.swing.JButton(label);
        button.addActionListener(listener);
        addComponent(button, row, column);
        return button;
    }
}
