/*
 * A string combo box that remembers a preferred entry: a choice the user makes becomes the
 * preference, and each refill of the list reselects it if it is still present. The filling flag
 * silences the action listener while the code itself changes the items or the selection, so only
 * user picks reach the GenericObjectListener.
 */
package com.SoldeBex.Windows.Shared;

import com.SoldeBex.Shared.GenericObjectListener;

import java.util.ArrayList;

import javax.swing.JComboBox;

/// \brief A combo box of strings that keeps the choice it is told to prefer across refills of its list, and tells
/// the listeners of its listener() when the user picks another string.
public class ComboStringListWrapper extends JComboBox<String>
{
    protected final GenericObjectListener listener = new GenericObjectListener();
    /// The string to select whenever the list holds it
    protected String preferred = null;
    /// Set while the list is refilled, so that no choice is reported
    protected boolean filling = false;

    public ComboStringListWrapper()
    {
        addActionListener(e -> {
            if (filling)
                return;
            // A user's pick becomes the preferred string, so it survives the next refill.
            preferred = getSelectedString();
            listener.broadcast(this, preferred);
        });
    }

    /// \param toolTip : text shown over the box
    public ComboStringListWrapper(String toolTip)
    {
        this();
        setToolTipText(toolTip);
    }

    /// \return the listeners told of each choice, with the box as source and the chosen string as data
    public GenericObjectListener listener()
    {
        return listener;
    }

    /// \brief Replace the strings of the list; the preferred string stays selected when the new list holds it, else
    /// the first is
    public void setStringArray(ArrayList<String> strings)
    {
        // removeAllItems, addItem and setSelectedIndex can each fire the action listener; filling
        // makes those events return early.
        filling = true;
        try
        {
            removeAllItems();
            if (strings != null)
                for (String string : strings)
                    addItem(string);
            selectPreferred();
        }
        finally
        {
            // finally clears the flag even if something thrown interrupts the refill, so later
            // user picks are still reported.
            filling = false;
        }
    }

    /// \brief Prefer this string: it is selected now if the list holds it, and after each refill that holds it
    public void setPreferredSelected(String string)
    {
        preferred = string;
        filling = true;
        try
        {
            // A preference set this way is not broadcast to the listeners.
            selectPreferred();
        }
        finally
        {
            filling = false;
        }
    }

    /// \return the selected string, null when the list is empty
    public String getSelectedString()
    {
        return (String) getSelectedItem();
    }

    protected void selectPreferred()
    {
        for (int i = 0; i < getItemCount(); i++)
        {
            if (getItemAt(i) != null && getItemAt(i).equals(preferred))
            {
                setSelectedIndex(i);
                return;
            }
        }
        // A null preference, or one the list lacks, falls back to index 0; an empty list stays
        // unselected.
        if (getItemCount() > 0)
            setSelectedIndex(0);
    }
}
