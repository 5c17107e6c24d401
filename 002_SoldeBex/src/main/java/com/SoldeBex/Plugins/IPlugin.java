/*
 * Defines what an import plugin must provide: opening projects and datasets, checking candidate
 * files and counting their traces, reading trace data into an Ensemble, and exposing a header
 * dictionary, header table, worker list and a configuration service that callers can replace.
 */
package com.SoldeBex.Plugins;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Project.ISeismicProject;
import com.SoldeBex.Seismic.ISeismicFile;

import java.util.ArrayList;

public interface IPlugin {
    void openProject(String projectPath);
    String pluginName();
    boolean importFBP();
    boolean allTracesRead();
    boolean populateDictionary(boolean fromDiskAllowed);

    void openDataset(String filePath);
    void closeDataset(String filePath);

    /**
     * Fills the Ensemble the caller passes in rather than returning a new one; each implementation
     * decides what the returned long means.
     */
    long readEnsemble(Ensemble ens);

    void prepareForImport(ArrayList<String> loadPathArray);
    boolean checkFile(String filePath);
    boolean quickCheckFile(String filePath);
    long getFileTraceCount(String filePath);

    String getImportFileType();
    String getImportFileLabel();
    String getFileParentPath(String filePath);

    EnsembleHeaderDictionary getDictionary();
    void printTest();

    ISeismicFile getSeismicFile(String filePath);
    ISeismicProject getSeismicProject();

    ArrayList<EnsembleWorker_Base> getEnsembleWorkerList();

    void addFBPTraceHeaderValues(Ensemble ens);

    /**
     * Both index getters declare Exception, so callers must handle a plugin that cannot supply the
     * index.
     */
    int getIndexShotLine() throws Exception;
    int getIndexReceiverLine() throws Exception;

    Table_Memory getHeaderTable() throws Exception;

    void setConfigService(IPluginConfigService configService);
    IPluginConfigService getConfigService();

    void resetTrackers();

    boolean overrideDataFormat();
    public DataType getDataType(String header);
    public void addAdditionalHeadersToDictionary();
    public void addAdditionalHeader(String name, String label, String datatype);

    /**
     * Static nested class, so entries can be built without a plugin instance; both fields stay
     * public and mutable, stored exactly as passed, nulls included.
     */
    public static class TempHeaderEntry{
        public String headerName;
        public String headerValue;
        
        public TempHeaderEntry(String name, String value){
            headerName = name;
            headerValue = value;
        }
    }
}
