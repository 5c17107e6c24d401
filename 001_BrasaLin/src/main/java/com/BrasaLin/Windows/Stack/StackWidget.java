/*
 * Lists the stack lines found under the stack project's directory in a combo box and opens the
 * chosen one as a SeismicLine. The constructor registers the listener, lays out the combo and
 * fills it through refreshLines. actionPerformed builds the line from the chosen name and
 * broadcasts to the listener. The directory field set in refreshLines is the one actionPerformed
 * joins names to, so a line always opens relative to the folder last listed. A static int array,
 * null at the start, is also exposed through getCachedKeys; nothing in this class assigns it.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Seismic.SeismicLine;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComboBox;

/// \brief Chooses one of the project's 2D stack lines (the sub-folders of its stack folder that hold a line header),
/// opens it and tells the listener
public class StackWidget extends LinearLayoutWidget implements ActionListener
{
    /// Flow flag the shot export consults: non-null stops it after the first shot; null lets the normal path run
    protected static int[] cachedKeys = null;

    /**
     * Returns the static array as it stands, with no copy.
     */
    public static int[] getCachedKeys()
    {
        return cachedKeys;
    }

    protected JComboBox<String> lineList = new JComboBox<>();
    protected GenericObjectListener broadcaster = new GenericObjectListener();
    protected String directory;
    protected SeismicLine seismicLine;

    /// \param horizontal lay the widget out in a row rather than a column
    /// \param listener told when another line is opened
    /// \param spacing the room between the widget's parts
    public StackWidget(boolean horizontal, GenericObjectListener.Listener listener, int spacing)
    {
        super(horizontal ? Direction.Horizontal : Direction.Vertical, spacing, null);
        try
        {
            broadcaster.addListener(listener);
            addComponent(lineList, 10);
            refreshLines();
        }
        catch (Exception ex)
        {
            // Any failure, including one from refreshLines, goes to ExceptionMonitor, and the
            // widget is still constructed, possibly with an empty list.
            ExceptionMonitor.add(ex);
        }
    }

    /// \return the open line; null before one is chosen
    public SeismicLine getSeismicLine()
    {
        return seismicLine;
    }

    /// \brief Lists the lines of the project's stack folder by name, none chosen
    public void refreshLines() throws Exception
    {
        directory = RefractionSession.getInstance().getStackProject().getDirectory();
        ArrayList<String> names = new ArrayList<>();
        // listFiles gives null when the path is not a readable directory; the name list then stays
        // empty.
        File[] files = new File(directory).listFiles();
        if (files != null)
            for (File file : files)
                if (file.isDirectory() && new File(file.getPath() + File.separator + SeismicLine.headerSuffix).exists())
                    names.add(file.getName());
        // Sorting by name makes the combo's order alphabetical whatever order the file system
        // returns.
        Collections.sort(names);
        // This listener is detached while items are removed and added, so the combo's selection
        // events during the refill do not open a line; it is attached again after the selection is
        // cleared.
        lineList.removeActionListener(this);
        lineList.removeAllItems();
        for (String name : names)
            lineList.addItem(name);
        // An index of -1 leaves nothing chosen, so getSeismicLine keeps returning the previously
        // opened line until the user picks again.
        lineList.setSelectedIndex(-1);
        lineList.addActionListener(this);
    }

    /// \brief Opens the chosen line and tells the listener
    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            Object name = lineList.getSelectedItem();
            // Events with no chosen item open nothing and broadcast nothing.
            if (name == null)
                return;
            // The path handed over ends with a separator: for a directory "/p/stack" and the name
            // "L1" it is "/p/stack/L1/".
            seismicLine = new SeismicLine(new File(directory, name.toString()).getPath() + File.separator);
            broadcaster.broadcast(this, null);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
}
