/*
 * Static helpers for tool buttons: one looks up an image resource through the class loader, and
 * the other builds a JButton, attaches its listener and adds it to the given layout. The
 * three-argument createButton passes a null label, which leaves the button without text or
 * tooltip.
 */
package com.BrasaLin.Tools;

import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.JButton;

/// \brief Finds the images of the program's buttons among its resources
public class ButtonFactory
{
    /// \return the resource image of that name, null when the program has none (a null name names none)
    public static URL getImageURL(String name)
    {
        if (name == null)
            return null;
        // ClassLoader.getResource returns null when no resource has that name.
        return ButtonFactory.class.getClassLoader().getResource(name);
    }

    /// \brief A button of that kind, with text as its label and tooltip, added to the layout and reporting to listener
    public static JButton createButton(LinearLayoutWidget layout, ButtonType type, String text, ActionListener listener)
    {
        JButton button = new JButton(text);
        button.setToolTipText(text);
        button.addActionListener(listener);
        layout.addComponent(button, 0);
        return button;
    }

    /// \brief A button of that kind with no label, added to the layout and reporting to listener
    public static JButton createButton(LinearLayoutWidget layout, ButtonType type, ActionListener listener)
    {
        return createButton(layout, type, null, listener);
    }
}
