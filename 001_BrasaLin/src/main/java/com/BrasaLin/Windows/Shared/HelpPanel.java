/*
 * Shows a two-column table with blank headers, listing the host, system, platform, runtime and
 * user details held in Environment's static fields, read once when the panel is built.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Application.Environment;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/// \brief Shows what the program knows of the machine, for a support request
public class HelpPanel extends JPanel
{
    public HelpPanel()
    {
        super(new BorderLayout());
        String[][] rows = {
                { "Host", Environment.hostDetail },
                { "System", Environment.systemDetail },
                { "Platform", Environment.platformDetail },
                { "Runtime", Environment.runtimeDetail },
                { "User", Environment.userDetail } };
        add(new JScrollPane(new JTable(rows, new String[] { "", "" })), BorderLayout.CENTER);
    }
}
