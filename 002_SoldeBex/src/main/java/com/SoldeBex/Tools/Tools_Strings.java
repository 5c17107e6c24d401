package com.SoldeBex.Tools;

/// \brief String helpers
public class Tools_Strings
{
    /// \brief Keep letters, digits, '_', '-' and '.', dropping every other character
    public static String removeCrap(String text)
    {
        return text.replaceAll("[^A-Za-z0-9_.\\-]", "");
    }
}
