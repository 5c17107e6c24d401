package com.SoldeBex.Tools;

import java.util.ArrayList;

/// \brief String helpers
public class Tools_Strings
{
    /// \brief Keep letters, digits, '_', '-' and '.', dropping every other character
    public static String removeCrap(String text)
    {
        return text.replaceAll("[^A-Za-z0-9_.\\-]", "");
    }

    /// \brief The tokens of a line, separated by white space or commas
    public static ArrayList<String> tokenizer(String line)
    {
        ArrayList<String> tokens = new ArrayList<>();
        for (String token : line.trim().split("[\\s,]+"))
            if (!token.isEmpty())
                tokens.add(token);
        return tokens;
    }

    /// \return true when the text holds only ASCII letters and digits, and '_' or '.' where allowed
    public static boolean isAlphaNumeric(String text, boolean allowUnderscore, boolean allowPeriod)
    {
        for (char c : text.toCharArray())
        {
            boolean letterOrDigit = (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9');
            if (!letterOrDigit && !(allowUnderscore && c == '_') && !(allowPeriod && c == '.'))
                return false;
        }
        return true;
    }
}
