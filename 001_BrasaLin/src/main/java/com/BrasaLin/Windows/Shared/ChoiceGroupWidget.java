/*
 * Lays out one radio button per choice string, all in one ButtonGroup, so selecting one clears the
 * others. The selection is found by scanning the buttons in order. The broadcaster is made lazily:
 * the first getModel call attaches an action listener to every button.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/// \brief A row or column of radio buttons, one of which is selected
public class ChoiceGroupWidget extends LinearLayoutWidget
{
    protected final ButtonGroup group = new ButtonGroup();
    protected final ArrayList<JRadioButton> buttons = new ArrayList<>();

    public ChoiceGroupWidget(Direction direction, String title, String... choices)
    {
        super(direction, 0, title);
        for (String choice : choices)
        {
            JRadioButton button = new JRadioButton(choice);
            group.add(button);
            buttons.add(button);
            addComponent(button, 0);
        }
    }

    /**
     * An index outside the choices throws IndexOutOfBoundsException from the list.
     */
    public void setSelectedIndex(int index)
    {
        buttons.get(index).setSelected(true);
    }

    /// \return the index of the selected choice, -1 when none is
    public int getSelectedIndex()
    {
        // No button is selected until setSelectedIndex or a click, so -1 is possible right after
        // construction.
        for (int i = 0; i < buttons.size(); i++)
            if (buttons.get(i).isSelected())
                return i;
        return -1;
    }

    protected GenericObjectListener model = null;

    /// \return the listeners told (this widget, the selected index) each time a choice is selected
    public GenericObjectListener getModel()
    {
        // Listeners are attached only once; the buttons are fixed after construction, so none is
        // missed.
        if (model == null)
        {
            model = new GenericObjectListener();
            for (JRadioButton button : buttons)
                button.addActionListener(e -> model.broadcast(this, getSelectedIndex()));
        }
        return model;
    }
}
