/*
 * Read-only page that lists the trace header of the first input file. Each loadSettings clears the
 * table, opens model.options' first file, applies model.dictionary and adds one row per dictionary
 * entry with the value from the first trace. The page is always complete, saves nothing and has no
 * listener.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/// \brief Wizard page showing the header fields of the first trace of the first input file, as the dictionary reads them
public class SegyFieldPage extends LinearLayoutWidget implements WizardPage
{
    protected SegyWizardSettings model;
    /**
     * Three columns and no rows; loadSettings adds the rows.
     */
    protected DefaultTableModel fields = new DefaultTableModel(new Object[] { "Group", "Name", "Value" }, 0);

    public SegyFieldPage(String title, SegyWizardSettings model)
    {
        super(LinearLayoutWidget.Direction.Vertical, 3, title);
        this.model = model;
        addComponent(new JScrollPane(new JTable(fields)), 10);
    }

    @Override
    public boolean isPageComplete()
    {
        return true;
    }

    @Override
    public void saveSettings()
    {
    }

    @Override
    public void loadSettings()
    {
        // Cleared first, so every early return below leaves an empty table and never stale rows.
        fields.setRowCount(0);
        try
        {
            // No input files yet: nothing to show.
            if (model.options == null || model.options.isEmpty())
                return;
            Segy segy = new Segy();
            segy.setFileName(model.options.get(0));
            // A file that can't be read or has no traces also leaves the table empty.
            if (!segy.isFileOK() || segy.traceCount() < 1)
                return;
            segy.setSegyDictionary(model.dictionary);
            Ensemble ensemble = new Ensemble();
            segy.populateEnsemble(ensemble, 0, 1, true, false);
            // The rows come from the ensemble's own dictionary after populating, so names and
            // values come from the same source.
            EnsembleHeaderDictionary dictionary = ensemble.dictionary();
            // Entry e becomes one row: its group, its name and trace 0's header value at the same
            // index e.
            for (int e = 0; e < dictionary.entryCount(); e++)
                fields.addRow(new Object[] { dictionary.entryGroup(e), dictionary.entryName(e), ensemble.trace(0).header().getString(e) });
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void refreshVisibility()
    {
    }

    @Override
    public GenericObjectListener getGenericObjectListener()
    {
        // Null: this page sends the wizard no change notices.
        return null;
    }
}
