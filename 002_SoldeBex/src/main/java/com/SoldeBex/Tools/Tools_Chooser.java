/*
 * Shows Swing file and directory dialogs that open in the folder the user last picked. choose ties
 * the steps together: it seeds the chooser from a user preference and shows an open or save dialog
 * with no parent. On approval it stores the chosen folder back before returning the path. The
 * public helpers only configure the chooser before calling it.
 */
package com.SoldeBex.Tools;

import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/// \brief File and directory choosers shown to the user; they start in the folder last chosen
public class Tools_Chooser
{
    protected static final String CURRENT_PATH_KEY = "Tools_Chooser.currentPath";

    /// \brief Start the chooser in the folder last chosen
    public static void prepareCurrentPath(JFileChooser chooser)
    {
        // Stored in the user preferences node of this class's package, so it survives restarts; a
        // folder that no longer exists is ignored and the chooser keeps its default.
        String path = Preferences.userNodeForPackage(Tools_Chooser.class).get(CURRENT_PATH_KEY, null);
        if (path != null && new File(path).isDirectory())
            chooser.setCurrentDirectory(new File(path));
    }

    /// \brief Remember the folder of the chooser's selection
    public static void saveCurrentPath(JFileChooser chooser)
    {
        File selected = chooser.getSelectedFile();
        if (selected == null)
            return;
        // A chosen directory is remembered as it is, a chosen file by its parent folder.
        File folder = selected.isDirectory() ? selected : selected.getParentFile();
        if (folder != null)
            Preferences.userNodeForPackage(Tools_Chooser.class).put(CURRENT_PATH_KEY, folder.getPath());
    }

    protected static String choose(JFileChooser chooser, boolean save)
    {
        prepareCurrentPath(chooser);
        int result = save ? chooser.showSaveDialog(null) : chooser.showOpenDialog(null);
        // Cancel, close or error returns null and leaves the remembered folder unchanged.
        if (result != JFileChooser.APPROVE_OPTION)
            return null;
        saveCurrentPath(chooser);
        return chooser.getSelectedFile().getPath();
    }

    /// \brief Ask the user for a directory
    /// \return the chosen directory's path, or null when cancelled
    public static String getDirectory(String title)
    {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(title);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return choose(chooser, false);
    }

    /// \brief Ask the user for a file to open
    /// \return the file's path, or null when cancelled
    public static String getFileName()
    {
        return choose(new JFileChooser(), false);
    }

    /// \brief Ask the user for a file to open, among those the filter takes
    /// \return the file's path, or null when cancelled
    public static String getFileName(String title, FileFilter filter)
    {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(title);
        chooser.setFileFilter(filter);
        return choose(chooser, false);
    }

    /// \brief Ask the user for a file to save, with one of the extensions; the first is added when the name has none of them
    /// \return the file's path, or null when cancelled
    public static String getSaveFileName(String... extensions)
    {
        JFileChooser chooser = new JFileChooser();
        // The first extension also serves as the filter's description.
        if (extensions.length > 0 && extensions[0] != null)
            chooser.setFileFilter(new FileNameExtensionFilter(extensions[0], extensions));
        String path = choose(chooser, true);
        // With no extensions the path is returned as typed.
        if (path == null || extensions.length == 0 || extensions[0] == null)
            return path;
        // The comparison ignores case: with "csv" and "txt", "out.TXT" is kept while "out" becomes
        // "out.csv".
        for (String extension : extensions)
            if (path.toLowerCase().endsWith("." + extension.toLowerCase()))
                return path;
        return path + "." + extensions[0];
    }
}
