/*
 * Reads a number from a Swing text field, falling back to a default on unparsable text, clamps it
 * to a range and writes the clamped value back into the field, so the user sees the value that was
 * used.
 */
package com.SoldeBex.Tools;

import javax.swing.JTextField;

/// \brief Reads numbers typed into text fields
public class Tools_Widget
{
    /// \brief The field's integer, clamped to [min, max]; the default when the field holds none, which is then shown in it
    public static int extractInteger(JTextField field, int defaultValue, int min, int max)
    {
        int value;
        try
        {
            // Parsing as a double lets a decimal entry be read as an integer: "3.6" rounds to 4.
            value = (int) Math.round(Double.parseDouble(field.getText().trim()));
        }
        catch (NumberFormatException e)
        {
            value = defaultValue;
        }
        // With min 0 and max 10, a typed 15 becomes 10; a default that falls outside the range is
        // clamped the same way.
        value = Math.max(min, Math.min(max, value));
        field.setText(Integer.toString(value));
        return value;
    }

    /// \brief The field's number, clamped to [min, max]; the default when the field holds none, which is then shown in it
    public static double extractDouble(JTextField field, double defaultValue, double min, double max)
    {
        double value = extractDouble(field.getText(), defaultValue, min, max);
        field.setText(Double.toString(value));
        return value;
    }

    /// \brief The text's number, clamped to [min, max]; the default when the text holds none
    public static double extractDouble(String text, double defaultValue, double min, double max)
    {
        double value;
        try
        {
            value = Double.parseDouble(text.trim());
        }
        catch (NumberFormatException e)
        {
            value = defaultValue;
        }
        // This text overload leaves any field alone; the field overload calls it and then writes
        // the result back.
        return Math.max(min, Math.min(max, value));
    }
}
