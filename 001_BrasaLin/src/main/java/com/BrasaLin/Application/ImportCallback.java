/*
 * Lets a program that embeds this one give Launcher.launch its data path, shared data and own
 * start routine, and receive the project frame once opened; Main passes null for it.
 */
package com.BrasaLin.Application;

import com.SoldeBex.Shared.SharedApplicationData;

import javax.swing.JFrame;

/// \brief Handed to Launcher.launch by a program that embeds this one: it prepares the shared data and takes the opened frame
public interface ImportCallback
{
    /// \return the path of the data the embedding program works on
    String getPath();

    SharedApplicationData prepareData(String path);

    /// \brief Run the embedding program's own start instead of the start dialog
    void execute(String title, String[] args);

    /// \return the project to open
    String getFramePath();

    /// \brief The project's frame was opened; null where the import opened none
    void onOpened(JFrame frame);
}
