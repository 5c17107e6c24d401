/*
 * Drives an import plug-in through its files. It calls prepareForImport once with the whole list,
 * then for each file calls openDataset, reads ensembles until allTracesRead or a zero count, and
 * calls closeDataset. Every ensemble read is merged into the creator, and createProject is called
 * with the first ensemble while creator is still null, so the project follows the plug-in's first
 * data. execute returns the result of the inherited finish.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Plugins.IPlugin;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.util.ArrayList;

/// \brief Imports files that an import plug-in reads into a new statics project, as SegyImportAction does for SEG-Y files
public class PluginImportAction extends SegyImportAction
{
    protected final IPlugin plugin;

    public PluginImportAction(IPlugin plugin)
    {
        this.plugin = plugin;
    }

    @Override
    public boolean execute(IProgressMonitor monitor)
    {
        try
        {
            ArrayList<String> files = parameters.stringList_get(FILES);
            plugin.prepareForImport(files);
            for (int f = 0; f < files.size() && !cancelled; f++)
            {
                monitor.setMessage_Level1(files.get(f));
                plugin.openDataset(files.get(f));
                while (!plugin.allTracesRead() && !cancelled)
                {
                    Ensemble ensemble = new Ensemble();
                    // A count of zero or less ends the file even if allTracesRead has not yet
                    // turned true.
                    if (plugin.readEnsemble(ensemble) <= 0)
                        break;
                    if (creator == null)
                        createProject(ensemble);
                    creator.mergeEnsemble(ensemble);
                }
                plugin.closeDataset(files.get(f));
                monitor.setPercentDone(100.0 * (f + 1) / files.size());
            }
            return finish();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            hasError = true;
            return false;
        }
    }
}
