/*
 * Reads the shared application data once, at construction, into a two-column table inside a scroll
 * pane, so later changes to the settings show only in a panel built afterwards.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/// \brief Shows the program's shared settings
public class SettingsPanel extends JPanel
{
    public SettingsPanel()
    {
        super(new BorderLayout());
        SharedApplicationData data = SharedApplicationData.singleton();
        String[][] rows = {
                { "Home directory", data.homeDirectory() },
                { "Database driver", String.valueOf(data.databaseDriver()) },
                { "Processors", Integer.toString(SharedApplicationData.processorCount) },
                { "Window layout", Integer.toString(data.windowLayout()) } };
        // The JScrollPane is what displays the table's Setting and Value column header.
        add(new JScrollPane(new JTable(rows, new String[] { "Setting", "Value" })), BorderLayout.CENTER);
    }
}
