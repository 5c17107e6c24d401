/*
 * Turns a jar entry path such as "a/b/C.class" into the class name "a.b.C", accepting either slash
 * as separator.
 */
package com.SoldeBex.Shared;

/// \brief Turns the path of a class inside a jar into the class's name
public class ClassNameMapper
{
    /// \brief "a/b/C" or "a/b/C.class" becomes "a.b.C"
    public static String map(String path)
    {
        if (path.endsWith(".class"))
            path = path.substring(0, path.length() - 6);
        return path.replace('/', '.').replace('\\', '.');
    }
}
