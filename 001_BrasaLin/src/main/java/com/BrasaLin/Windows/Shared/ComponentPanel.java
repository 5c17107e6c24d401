/*
 * Shows a two-column table of the program's current version, taken from its change log, and the
 * running Java version from the java.version system property.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ChangeLog_Flatirons;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/// \brief Lists the program's components and their versions
public class ComponentPanel extends JPanel
{
    public ComponentPanel()
    {
        super(new BorderLayout());
        String[][] rows = {
                { "Program", String.valueOf(ChangeLog_Flatirons.singleton().currentVersion()) },
                { "Java", System.getProperty("java.version") } };
        add(new JScrollPane(new JTable(rows, new String[] { "Component", "Version" })), BorderLayout.CENTER);
    }
}
