/*
 * Cleans and splits text lines: filters that keep only certain characters, tokenizers that cut a
 * line on white space, commas or a chosen delimiter, and small tests on a string's characters. The
 * methods are static and independent, each working on the given string alone. The tokenizers
 * differ in whether blank fields survive, so callers whose columns must keep their places use
 * tokenizer_comma, tokenizer_improved or tokenizer_space with keepEmpty.
 */
package com.SoldeBex.Tools;

import java.util.ArrayList;

/// \brief String helpers
public class Tools_Strings
{
    /// \brief Keep letters, digits, '_', '-' and '.', dropping every other character
    public static String removeCrap(String text)
    {
        // The class is negated, so anything outside the listed set goes, spaces included: "my
        // file.txt" becomes "myfile.txt".
        return text.replaceAll("[^A-Za-z0-9_.\\-]", "");
    }

    /// \brief As removeCrap(text), turning the spaces into '_' first when asked
    public static String removeCrap(String text, boolean spacesToUnderscores)
    {
        // Spaces are swapped before filtering, so "my file.txt" becomes "my_file.txt" rather than
        // "myfile.txt".
        return removeCrap(spacesToUnderscores ? text.replace(' ', '_') : text);
    }

    /// \brief The tokens of a line, separated by white space or commas
    public static ArrayList<String> tokenizer(String line)
    {
        ArrayList<String> tokens = new ArrayList<>();
        // Trimming first keeps split from yielding a leading "" on a line that starts with a
        // separator; "a, b,,c" gives [a, b, c], and a blank line gives an empty list since its
        // lone "" is dropped.
        for (String token : line.trim().split("[\\s,]+"))
            if (!token.isEmpty())
                tokens.add(token);
        return tokens;
    }

    /// \return true when the text holds only ASCII letters and digits, and '_' or '.' where allowed
    public static boolean isAlphaNumeric(String text, boolean allowUnderscore, boolean allowPeriod)
    {
        // An empty text passes, since no character fails the test.
        for (char c : text.toCharArray())
        {
            boolean letterOrDigit = (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9');
            if (!letterOrDigit && !(allowUnderscore && c == '_') && !(allowPeriod && c == '.'))
                return false;
        }
        return true;
    }

    /// \brief The comma-separated fields of a line, blank ones kept as ""; trim takes the white space off each
    public static ArrayList<String> tokenizer_comma(String line, boolean trim)
    {
        ArrayList<String> tokens = new ArrayList<>();
        // The limit -1 keeps trailing blanks: "a,,b," gives [a, "", b, ""], and "" gives the
        // single field "".
        for (String token : line.split(",", -1))
            tokens.add(trim ? token.trim() : token);
        return tokens;
    }

    /// \brief The fields of a line between the delimiters, trimmed; an empty field stays "" so columns keep their places
    public static ArrayList<String> tokenizer_improved(String line, char delimiter)
    {
        ArrayList<String> tokens = new ArrayList<>();
        int start = 0;
        // Running i up to line.length() closes the last field at the end of the line; with ';',
        // "a;;b" gives [a, "", b] and "a;" gives [a, ""].
        for (int i = 0; i <= line.length(); i++)
        {
            if (i == line.length() || line.charAt(i) == delimiter)
            {
                tokens.add(line.substring(start, i).trim());
                start = i + 1;
            }
        }
        return tokens;
    }

    /// \brief The text without its white space
    public static String removeSpace(String text)
    {
        return text.replaceAll("\\s", "");
    }

    /// \brief Keep letters, digits and '_' only, as names of database tables take them
    public static String removeMostSpecialChars(String text)
    {
        return text.replaceAll("[^A-Za-z0-9_]", "");
    }

    /// \return true when the text begins with the prefix, in any case
    public static boolean startsWithIgnoreCase(String text, String prefix)
    {
        // regionMatches returns false when the prefix is longer than the text, and an empty prefix
        // matches any text.
        return text.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /// \brief Whether a name begins with a digit (names of columns and tables may not)
    public static boolean startsWithNumber(String text)
    {
        // An empty text counts as not starting with a digit.
        return text.length() > 0 && text.charAt(0) >= '0' && text.charAt(0) <= '9';
    }

    /// \brief The fields of a line separated by spaces or tabs; with keepEmpty each single separator parts two fields,
    /// so that blank fields stay "", else a run of separators counts as one
    public static ArrayList<String> tokenizer_space(String line, boolean keepEmpty)
    {
        ArrayList<String> tokens = new ArrayList<>();
        if (keepEmpty)
        {
            // Each single space or tab splits, so "a  b" gives [a, "", b] and a leading space
            // gives a leading "".
            for (String token : line.split("[ \\t]", -1))
                tokens.add(token);
            return tokens;
        }
        for (String token : line.trim().split("[ \\t]+"))
            if (!token.isEmpty())
                tokens.add(token);
        return tokens;
    }

    /// \return true when the text holds the character twice in a row (a blank field between two delimiters)
    public static boolean containsDoubleChar(String text, char c)
    {
        return text.indexOf(new String(new char[] { c, c })) >= 0;
    }
}
