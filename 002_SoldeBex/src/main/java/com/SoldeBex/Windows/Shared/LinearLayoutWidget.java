/*
 * A GridBagLayout panel that stacks components in one row or one column, each added component
 * taking the next cell along the chosen direction. The create and add helpers build labels,
 * fields, buttons, combo boxes, gaps and nested row, column or grid panels, place them through
 * addComponent and return them, so that callers can keep building into the nested ones.
 */
package com.SoldeBex.Windows.Shared;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/// \brief Panel that lays its components out in one row or one column
/// Each component gets a weight: 0 keeps its preferred size along the direction, a larger weight takes a larger share of the free space.
public class LinearLayoutWidget extends JPanel
{
    public enum Direction
    {
        Horizontal, Vertical
    }

    protected final Direction direction;
    protected final int spacing;
    /**
     * The next free cell along the direction; it only grows, so components appear in the order
     * they were added.
     */
    protected int count = 0;

    /// \param spacing : gap in pixels around each component
    /// \param title : title of a border drawn around the panel; none when null
    public LinearLayoutWidget(Direction direction, int spacing, String title)
    {
        super(new GridBagLayout());
        this.direction = direction;
        this.spacing = spacing;
        if (title != null)
            setBorder(BorderFactory.createTitledBorder(title));
    }

    public static LinearLayoutWidget vert(int spacing, String title)
    {
        return new LinearLayoutWidget(Direction.Vertical, spacing, title);
    }

    public static LinearLayoutWidget horz(int spacing, String title)
    {
        return new LinearLayoutWidget(Direction.Horizontal, spacing, title);
    }

    /// \brief Add a component after the ones added before, taking weight as its share of the free space
    public Component addComponent(Component component, int weight)
    {
        GridBagConstraints c = new GridBagConstraints();
        boolean horizontal = direction == Direction.Horizontal;
        // The cell index moves along the direction only; across it every component sits in cell 0.
        c.gridx = horizontal ? count : 0;
        c.gridy = horizontal ? 0 : count;
        // Across the direction the weight is 1.0, so each component spans the panel's full width
        // in a column or full height in a row; along it, weights 1 and 3 share 100 free pixels
        // roughly as 25 and 75.
        c.weightx = horizontal ? weight : 1.0;
        c.weighty = horizontal ? 1.0 : weight;
        c.fill = GridBagConstraints.BOTH;
        // Insets on every side put neighbouring components 2 * spacing apart.
        c.insets = new Insets(spacing, spacing, spacing, spacing);
        count++;
        add(component, c);
        return component;
    }

    /// \brief Add empty space that takes weight as its share of the free space
    public void addStretch(int weight)
    {
        // Glue has no preferred size of its own, so with weight 1 after weight-0 components it
        // takes all the free space and pushes those components to the start.
        addComponent(Box.createGlue(), weight);
    }

    /// \brief Add two components side by side, each with its weight
    public LinearLayoutWidget addHorzPair(Component first, int firstWeight, Component second, int secondWeight)
    {
        // The inner row has no spacing of its own, and weight 0 here keeps it at its preferred
        // extent along this panel's direction.
        LinearLayoutWidget pair = horz(0, null);
        pair.addComponent(first, firstWeight);
        pair.addComponent(second, secondWeight);
        addComponent(pair, 0);
        return pair;
    }

    /// \brief Add a button that reports to the listener
    public JButton createButton(String label, ActionListener listener, int weight)
    {
        JButton button = new JButton(label);
        button.addActionListener(listener);
        addComponent(button, weight);
        return button;
    }

    /// \brief Add a text field holding text; the listener, when not null, hears the field
    public JTextField createTextField(String text, ActionListener listener, int weight)
    {
        JTextField field = new JTextField(text);
        if (listener != null)
            field.addActionListener(listener);
        addComponent(field, weight);
        return field;
    }

    /// \brief Add an empty gap of size pixels
    public JLabel createGapLabel(int size)
    {
        JLabel gap = new JLabel();
        // A square preferred size gives the same gap whichever way the panel runs, since the cross
        // axis is stretched anyway.
        gap.setPreferredSize(new Dimension(size, size));
        addComponent(gap, 0);
        return gap;
    }

    /// \brief Add a new column panel and return it
    public LinearLayoutWidget createVertical(int spacing, String title, int weight)
    {
        return createLinearLayoutWidget(Direction.Vertical, spacing, title, weight);
    }

    /// \brief Add a new row panel and return it
    public LinearLayoutWidget createHorizontal(int spacing, String title, int weight)
    {
        return createLinearLayoutWidget(Direction.Horizontal, spacing, title, weight);
    }

    /// \brief Add a new grid panel and return it
    public GridLayoutWidget createGridLayoutWidget(int spacing, String title, int weight)
    {
        GridLayoutWidget grid = new GridLayoutWidget(spacing, title);
        addComponent(grid, weight);
        return grid;
    }

    public GridLayoutWidget createGridLayoutWidget(int spacing, int weight)
    {
        return createGridLayoutWidget(spacing, null, weight);
    }

    /// \brief Add a new row or column panel and return it
    public LinearLayoutWidget createLinearLayoutWidget(Direction direction, int spacing, String title, int weight)
    {
        // The new panel is added before it is returned, so components added to it later show up in
        // place.
        LinearLayoutWidget widget = new LinearLayoutWidget(direction, spacing, title);
        addComponent(widget, weight);
        return widget;
    }

    /// \brief Add a row of a label and a text field holding text; the listener, when not null, hears the field
    public JTextField createSubTextField(String label, String text, ActionListener listener)
    {
        JTextField field = new JTextField(text);
        if (listener != null)
            field.addActionListener(listener);
        // Weight 10 against the label's 0 gives the field all of the pair's free width, while the
        // label keeps its preferred width.
        addHorzPair(new JLabel(label), 0, field, 10);
        return field;
    }

    /// \brief Add a row of a label and an empty combo box; the listener, when not null, hears its choice change
    public javax.swing.JComboBox<String> createSubComboBox(String label, java.awt.event.ItemListener listener)
    {
        javax.swing.JComboBox<String> combo = new javax.swing.JComboBox<>();
        // An ItemListener hears both the deselection of the old item and the selection of the new
        // one, so it is called twice per change.
        if (listener != null)
            combo.addItemListener(listener);
        addHorzPair(new JLabel(label), 0, combo, 10);
        return combo;
    }

    /// \brief Add a label
    /// \param alignment : horizontal alignment of the text (SwingConstants)
    public JLabel createLabel(String text, int alignment, int weight)
    {
        JLabel label = new JLabel(text, alignment);
        addComponent(label, weight);
        return label;
    }
}
