/*
 * Tracks the lowest free numbered sub-folder of a directory: the constructor and finish both scan
 * upward from the current index until a number has no file or folder. The index only grows, so a
 * gap left below it by a deleted folder is not reused.
 */
package com.BrasaLin.Stack;

import java.io.File;

/// \brief The folder where a project keeps its 2D stack lines, one sub-folder per line, and the number of the next line
public class StackProject
{
    protected final String directory;
    protected int index = 0;

    /// \param directory the folder of the lines, ending with the separator
    public StackProject(String directory)
    {
        this.directory = directory;
        finish();
    }

    /// \return the folder of the lines, ending with the separator
    public String getDirectory()
    {
        return directory;
    }

    /// \return the number of the next line: the first whose folder does not exist
    public int getIndex()
    {
        return index;
    }

    /// \return the name of the next line (its number)
    public String nextName()
    {
        return Integer.toString(index);
    }

    /// \return true when no line (or other file) of that name is in the folder
    public boolean isNameAvailable(String name)
    {
        return !new File(directory, name).exists();
    }

    /// \brief Ends a run: the lines it wrote are counted and the next number moves past them
    public void finish()
    {
        // E.g. with folders 0, 1 and 3 present, a scan from 0 stops at 2.
        while (!isNameAvailable(Integer.toString(index)))
            index++;
    }
}
