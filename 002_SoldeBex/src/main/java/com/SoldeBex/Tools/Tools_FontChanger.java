/*
 * Grows or shrinks Swing fonts by a point delta, optionally setting a style and walking the
 * container tree. The five-argument form changes the component fonts first, then the titles of
 * titled borders in a second pass over the same tree.
 */
package com.SoldeBex.Tools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

/// \brief Changes the font size of a component
public class Tools_FontChanger
{
    /// \brief Add delta points to the font of the component
    /// \param style : the new font style (java.awt.Font), or null to keep it
    /// \param recursive : also change the components it holds
    public static void changeSizeOfFont(Component component, int delta, Integer style, boolean recursive)
    {
        Font font = component.getFont();
        // The size is a float, so a 12-point font with delta 2 becomes 14.0; a null style keeps
        // the current one.
        if (font != null)
            component.setFont(font.deriveFont(style == null ? font.getStyle() : style, font.getSize2D() + delta));
        // Without recursive, only the given component changes.
        if (recursive && component instanceof Container)
            for (Component child : ((Container) component).getComponents())
                changeSizeOfFont(child, delta, style, true);
    }

    /// \brief As changeSizeOfFont(component, delta, style, recursive); with borders, the titles of titled borders too
    public static void changeSizeOfFont(Component component, int delta, Integer style, boolean recursive, boolean borders)
    {
        changeSizeOfFont(component, delta, style, recursive);
        if (borders)
            changeSizeOfBorderTitles(component, delta, style, recursive);
    }

    protected static void changeSizeOfBorderTitles(Component component, int delta, Integer style, boolean recursive)
    {
        if (component instanceof javax.swing.JComponent && ((javax.swing.JComponent) component).getBorder() instanceof javax.swing.border.TitledBorder)
        {
            javax.swing.border.TitledBorder border = (javax.swing.border.TitledBorder) ((javax.swing.JComponent) component).getBorder();
            // With no title font on the border, the title falls back to the component's font,
            // which the five-argument form has already resized.
            Font font = border.getTitleFont() != null ? border.getTitleFont() : component.getFont();
            if (font != null)
                border.setTitleFont(font.deriveFont(style == null ? font.getStyle() : style, font.getSize2D() + delta));
        }
        if (recursive && component instanceof Container)
            for (Component child : ((Container) component).getComponents())
                changeSizeOfBorderTitles(child, delta, style, true);
    }

    /// \brief Change the size of the component's own font by delta points, keeping its style
    public static void changeSizeOfFont(Component component, int delta)
    {
        changeSizeOfFont(component, delta, null, false);
    }
}
