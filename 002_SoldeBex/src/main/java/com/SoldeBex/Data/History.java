/*
 * Buffers lines in memory, either plain or prefixed with the current local date and time, and
 * writes them out when save is called. The file is opened for appending, so each save adds only
 * the lines gathered since the previous save, after everything already in the file.
 */
package com.SoldeBex.Data;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/// \brief A project's history: lines of what was done to it, appended to its history file on save
public class History
{
    protected final String path;
    protected final ArrayList<String> pending = new ArrayList<>();

    public History(String path)
    {
        this.path = path;
    }

    /// \brief Add a line
    public void add(String line)
    {
        pending.add(line);
    }

    /// \brief Add a line that starts with the date and time
    public void addWithTime(String line)
    {
        pending.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + line);
    }

    /// \brief Append the lines added since the last save to the history file
    public void save() throws Exception
    {
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(path, true)))
        {
            for (String line : pending)
            {
                writer.write(line);
                writer.newLine();
            }
        }
        // Cleared only after the writer has closed without error, so a failed save keeps the lines
        // for the next try.
        pending.clear();
    }
}
