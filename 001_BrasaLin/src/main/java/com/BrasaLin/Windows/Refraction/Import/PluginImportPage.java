/*
 * Runs the plug-in's checkFile on every input file when the page loads. It fills a table with each
 * file, its trace count and whether it is readable. The page reports complete only if the list is
 * non-empty and every file passed.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Plugins.IPlugin;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyWizardSettings;
import com.BrasaLin.Windows.Wizard.WizardPage;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/// \brief Wizard page of a plug-in import: the input files as the plug-in checks them; all must pass
public class PluginImportPage extends LinearLayoutWidget implements WizardPage
{
    protected final SegyWizardSettings settings;
    protected final IPlugin plugin;
    protected final DefaultTableModel files = new DefaultTableModel(new Object[] { "File", "Traces", "Readable" }, 0);
    /**
     * False until loadSettings runs, so the page starts incomplete.
     */
    protected boolean allReadable = false;

    public PluginImportPage(SegyWizardSettings settings, IPlugin plugin)
    {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);
        this.settings = settings;
        this.plugin = plugin;
        addComponent(new JLabel(plugin.pluginName()), 0);
        addComponent(new JScrollPane(new JTable(files)), 10);
    }

    @Override
    public boolean isPageComplete()
    {
        return allReadable;
    }

    @Override
    public void saveSettings()
    {
    }

    /// \brief Check each input file with the plug-in
    @Override
    public void loadSettings()
    {
        files.setRowCount(0);
        // A null or empty list leaves the flag false, and a null list also stops before the loop.
        allReadable = settings.options != null && !settings.options.isEmpty();
        if (settings.options == null)
            return;
        for (String file : settings.options)
        {
            boolean readable = plugin.checkFile(file);
            // checkFile runs before the &=, so every file is still checked and listed after one
            // fails.
            allReadable &= readable;
            // Trace counts are asked only of readable files; the others show 0.
            files.addRow(new Object[] { file, readable ? plugin.getFileTraceCount(file) : 0, readable });
        }
    }

    @Override
    public void refreshVisibility()
    {
    }

    @Override
    public GenericObjectListener getGenericObjectListener()
    {
        return null;
    }
}
