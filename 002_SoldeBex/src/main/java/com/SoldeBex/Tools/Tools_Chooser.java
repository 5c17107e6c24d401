package com.SoldeBex.Tools;

import javax.swing.JFileChooser;

/// \brief File and directory choosers shown to the user
public class Tools_Chooser
{
    /// \brief Ask the user for a directory
    /// \return the chosen directory's path, or null when cancelled
    public static String getDirectory(String title)
    {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(title);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
            return null;
        return chooser.getSelectedFile().getPath();
    }
}
