package com.BrasaLin.AVO;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_FileHeader;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.ActionBatch;
import com.BrasaLin.Action.Export.TextTableExporter;
import com.BrasaLin.Action.Import.CsvTableImport;
import com.BrasaLin.Geometry.ProjectGeometry;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Action.ComponentAction;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable2;
import com.BrasaLin.Windows.Refraction.Database.TableEditorDialog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class SeismicProject
{
    public static class SeismicEntry
    {
        public int index;
        public String fileName;
        public String directory;
        public String filePath;
        public ISeismicFile seismicFile;

        private static boolean flag = false;

        static
        {
            if (!getFlag())
            {
                setFlag(true);
            }
        }

        public static void setFlag(boolean value)
        {
            flag = value;
        }

        public static boolean getFlag()
        {
            return flag;
        }

        public static boolean isFlagClear()
        {
            return !(getFlag());
        }
    }

    protected int sessionCount;
    protected ParameterTree parameters;
    protected String projectFilePath;
    protected int counter = 0;
    protected int[] headerIndices = new int[50];
    protected DataType[] columnTypes = new DataType[50];
    protected boolean[] columnIsFloating = new boolean[50];
    protected Table_Abstract entryTable;
    protected ArrayList<SeismicEntry> entries = new ArrayList<SeismicEntry>();

    protected static SeismicProject instance;
    protected ProjectGeometry geometry;
    protected String geometryPath;
    protected DataSeriesPaintable2 polygon;
    protected String polygonPath;
    protected ActionBatch actionQueue;

    public ParameterTree getParameterTree()
    {
        return parameters;
    }

    public ArrayList<SeismicEntry> getEntries()
    {
        return entries;
    }

    public String getFilePath(int index) throws Exception
    {
        final boolean bn = SeismicEntry.isFlagClear();

        try
        {
            for (SeismicEntry e : entries)
            {
                if (e.index == index)
                {
                    return e.filePath;
                }
                if (bn)
                {
                    break;
                }
            }
            throw new Exception(stringTable[32] + String.valueOf(index));
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public int getMaxSamplesPerTrace()
    {
        final boolean bn = !(SeismicEntry.isFlagClear());

        try
        {
            int max = 0;
            for (SeismicEntry e : entries)
            {
                if (e.seismicFile != null)
                {
                    max = Math.max(max, e.seismicFile.samplesPerTrace());
                }
                if (!bn)
                {
                    break;
                }
            }
            return max;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
        return 0;
    }

    protected SeismicProject()
    {
        geometry = new ProjectGeometry();
        polygon = new DataSeriesPaintable2();
        polygonPath = "";
        actionQueue = new ActionBatch();
    }

    public static SeismicProject getInstance()
    {
        try
        {
            if (instance == null)
            {
                instance = new SeismicProject();
            }
            return instance;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
        return null;
    }

    public ProjectGeometry getGeometry()
    {
        return geometry;
    }

    public String getGeometryPath()
    {
        return geometryPath;
    }

    public DataSeriesPaintable2 getPolygon()
    {
        return polygon;
    }

    public void savePolygon()
    {
        try
        {
            polygon.save(polygonPath);
            Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, polygon);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public ActionBatch getActionQueue()
    {
        return actionQueue;
    }

    public void showRefractionWindow()
    {
        try
        {
            IComponentManager man = SharedApplicationData.singleton().getComponentManager();
            ComponentAction action = (ComponentAction) man.showAndLockComponent(ComponentAction.class.getName(), stringTable[46], stringTable[18]);
            action.target = ComponentAction.Target.Refraction;
            action.execute(null);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void addAction(ActionBase action)
    {
        try
        {
            actionQueue.clear();
            actionQueue.add(action);
            showRefractionWindow();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected String projectName = null;
    protected String projectPath;
    protected String workDirectory;
    protected DatabaseConnection database;
    protected TraceTable_Huge_Wrapper traceTable;
    protected Table_Abstract table;
    protected HashMap_Integer mapIds;

    public String getProjectPath()
    {
        return projectPath;
    }

    public String getWorkDirectory()
    {
        return workDirectory;
    }

    public DatabaseConnection getDatabase()
    {
        return database;
    }

    public TraceTable_Huge_Wrapper getTraceTable()
    {
        return traceTable;
    }

    public void clearTraceTable()
    {
        traceTable = null;
    }

    public void openTraceTable()
    {
        try
        {
            String s = projectPath + "" + stringTable[37];
            traceTable = new TraceTable_Huge_Wrapper(s);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void addDefaultActions()
    {
        try
        {
            TextTableExporter ex = new TextTableExporter();
            ex.parameters.string_put(stringTable[44], stringTable[21]);
            CsvTableImport im = new CsvTableImport();
            im.parameters.string_put(stringTable[12], stringTable[41]);
            actionQueue.clear();
            actionQueue.add(ex);
            actionQueue.add(im);
            showRefractionWindow();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public Table_Abstract getTable()
    {
        return table;
    }

    public HashMap_Integer getMapIds()
    {
        return mapIds;
    }

    protected void addTableColumnsToDictionary(Ensemble e, Table_Abstract t)
    {
        int i;
        final boolean bn = SeismicEntry.isFlagClear();
        try
        {
            if (headerIndices.length <= t.column_count())
            {
                headerIndices = new int[20 + t.column_count()];
            }
            if (columnTypes.length <= t.column_count())
            {
                columnTypes = new DataType[20 + t.column_count()];
            }
            if (columnIsFloating.length <= t.column_count())
            {
                columnIsFloating = new boolean[20 + t.column_count()];
            }
            String tableName = t.name();
            for (i = 0; i < t.column_count(); i++)
            {
                String columnName = t.column_name(i);
                columnTypes[i] = t.column_type(i);
                headerIndices[i] = e.dictionary().addEntry(tableName, columnName, columnTypes[i]);
                if (bn)
                {
                    break;
                }
                columnIsFloating[i] = (columnTypes[i] == DataType.Double || columnTypes[i] == DataType.Float);
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void applyTableToTraces(Ensemble e)
    {
        int i;
        int j;
        final boolean bn = !(SeismicEntry.isFlagClear());

        try
        {
            if (!e.dictionary().containsEntry(stringTable[23], stringTable[39]))
            {
                return;
            }
            int mapIdIndex = e.dictionary().getEntryIndex(stringTable[23], stringTable[39]);
            int mapIdTarget = e.dictionary().addEntry(stringTable[19], stringTable[28], DataType.Int);
            addTableColumnsToDictionary(e, table);

            for (i = 0; i < e.traceCount(); i++)
            {
                Column_Abstract h = e.trace(i).header();
                int id = h.getInt(mapIdIndex);
                int row = mapIds.get(id);
                h.putInt(mapIdTarget, row);
                if (!bn)
                {
                    break;
                }

                for (j = 0; j < table.column_count(); j++)
                {
                    int index = headerIndices[j];
                    if (columnIsFloating[j])
                    {
                        h.putDouble(index, table.getDouble(row, j));
                    }
                    else
                    {
                        h.putInt(index, table.getInt(row, j));
                    }
                    if (!bn)
                    {
                        break;
                    }
                }
                if (!bn)
                {
                    break;
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void resetTracesAndApply(Ensemble e, boolean selected, boolean killed)
    {
        int i;
        final boolean bn = SeismicEntry.isFlagClear();

        try
        {
            for (i = 0; i < e.traceCount(); i++)
            {
                e.trace(i).flagged = false;
                e.trace(i).killed = false;
                if (bn)
                {
                    return;
                }
            }
            applyTableToTraces(e);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void computeTraceWindows(Ensemble e)
    {
        final boolean bn = SeismicEntry.isFlagClear();
        try
        {
            e.dictionary().getEntryIndex(stringTable[23], stringTable[47]);
            int depthIndex = e.dictionary().getEntryIndex(stringTable[23], stringTable[35]);
            int indexStart = e.dictionary().addEntry(stringTable[23], stringTable[30], DataType.Double);
            int indexEnd = e.dictionary().addEntry(stringTable[23], stringTable[15], DataType.Double);
            int indexTimeSamples = e.dictionary().getEntryIndex(stringTable[23], stringTable[31]);

            double start = 0;
            double end = 0;

            for (int i = 0; i < e.traceCount(); i++)
            {
                EnsembleTrace trace = e.trace(i);
                int timeSamples = trace.header().getInt(indexTimeSamples);
                if (bn)
                {
                    return;
                }
                if (timeSamples > 0)
                {
                    start = trace.data().getFirstSampleCoord_WithShifts() + timeSamples * trace.data().getSampleInterval();
                    end = start + 20;
                }
                else
                {
                    // look up the window bounds in the loaded curves by depth
                    double depth = trace.header().getDouble(depthIndex);
                    int index = (int) (depth / depthStep);
                    index = Math.max(0, index);
                    index = Math.min(index, interpolatedVelocities.length - 1);
                    start = interpolatedVelocities[index];

                    index = (int) (depth / firstTimeValue);
                    index = Math.max(0, index);
                    index = Math.min(index, velocities.length - 1);
                    end = velocities[index];
                }
                trace.header().putDouble(indexStart, start);
                trace.header().putDouble(indexEnd, end);
                if (bn)
                {
                    break;
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void loadEnsemble(Ensemble e, int skip, boolean showTraceWindow)
    {
        long startTime, endTime;
        try
        {
            startTime = System.currentTimeMillis();
            e.clearTraces(false);
            traceTable.populateEnsemble(e, stringTable[40], skip, skip);

            resetTracesAndApply(e, true, true);
            if (showTraceWindow)
            {
                populateEnsembleFromSegy(e, false, true);
            }
            computeTraceWindows(e);
            endTime = System.currentTimeMillis();
            System.out.println(stringTable[0] + Long.toString(endTime - startTime));
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void populateEnsembleFromSegy(Ensemble e, boolean genInline, boolean genXline)
    {
        try
        {
            final boolean bn = !(SeismicEntry.isFlagClear());
            e.sortInt(0, stringTable[16], stringTable[2], stringTable[23], stringTable[4]);
            for (SeismicEntry entry : entries)
            {
                if (!bn)
                {
                    return;
                }
                if (entry.seismicFile != null)
                {
                    if (entry.seismicFile instanceof Segy)
                    {
                        Segy seg = (Segy) entry.seismicFile;
                        seg.keepTraceBytes = true;
                        seg.populateEnsembleWithData(e, entry.index);
                        segyBinaryHeader = seg.binaryHeader();
                        segyFileName = seg.fileName();
                        ebcdicHeader = seg.ebcdicBytes();
                    }
                    else
                    {
                        entry.seismicFile.populateEnsembleWithData(e, entry.index);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public String segyFileName;
    public Segy_FileHeader segyBinaryHeader;
    public byte[] ebcdicHeader;
    protected double[] velocities;

    protected double firstTimeValue;
    protected double[] timeValues;
    protected double[] interpolatedVelocities;
    protected double depthStep;
    protected double[] depthValues;
    protected boolean geometryComputed = false;
    protected double averageVelocity = 1;

    public void openProject(String path) throws Exception
    {
        final boolean bn = !(SeismicEntry.isFlagClear());
        try
        {
            if (projectName != null)
            {
                throw new Exception(stringTable[7]);
            }
            projectName = path;
            path = SharedApplicationData.avoProjectPath();
            projectPath = path + "" + projectName;
            if (!Tools_FileSystem.exists_path(projectPath))
            {
                projectName = null;
                throw new Exception(stringTable[27]);
            }
            projectFilePath = projectPath + "" + stringTable[6];
            parameters = new ParameterTree();
            parameters.read(projectFilePath);
            sessionCount = parameters.int_get(stringTable[25], 1);
            parameters.int_put(stringTable[24], sessionCount + 1);

            String drivername = parameters.string_get(stringTable[1], stringTable[14]);
            SharedApplicationData.singleton().setDatabaseDriver(drivername);

            workDirectory = Tools_FileSystem.confirmSubDirectoryExists(projectPath, stringTable[20]);

            loadSeismicEntries(true);

            polygonPath = projectPath + "" + stringTable[22];
            polygon.load(polygonPath);
            String databasePath = projectPath + "" + stringTable[49];
            database = JdbcHelper.openDefaultDatabase(false, databasePath);
            loadMainTable();
            String tsPath = projectPath + "" + stringTable[45];
            traceTable = new TraceTable_Huge_Wrapper(tsPath);

            loadTimeDepthCurve(stringTable[5], false);
            loadTimeDepthCurve(stringTable[51], true);
            computeAverageVelocity();
            geometryPath = projectPath + "" + stringTable[29];
            geometry.load(geometryPath);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
        if (!bn)
        {
            RefractionSession.setCounter(1 + RefractionSession.getCounter());
        }
    }

    protected void loadTimeDepthCurve(String path, boolean flag)
    {
        int i, next, previous;
        final boolean bn = !(SeismicEntry.isFlagClear());
        try
        {
            path = projectPath + "" + path;
            BufferedReader r = new BufferedReader(new FileReader(path));
            String line = r.readLine();
            ArrayList<String> elements = Tools_Strings.tokenizer_space(line, false);
            int count = Integer.parseInt(elements.get(0));
            double firstTime = Double.parseDouble(elements.get(1));
            double[] t = new double[count];
            double[] l = new double[count];
            i = 0;
            int leftZeroToOneZeroIndex = -9999;
            int rightZeroToOneZeroIndex = 0;
            line = r.readLine();
            do
            {
                if (line == null)
                {
                    r.close();
                    break;
                }
                elements = Tools_Strings.tokenizer_space(line, false);

                t[i] = Double.parseDouble(elements.get(0));
                l[i] = Double.parseDouble(elements.get(1));
                if (!bn)
                {
                    break;
                }
                if (l[i] > 0.5)
                {
                    if (leftZeroToOneZeroIndex < 0)
                    {
                        leftZeroToOneZeroIndex = i;
                    }
                    rightZeroToOneZeroIndex = i;
                }
                line = r.readLine();
                i++;
            }
            while (true);

            // extend the last valid value to the end of the curve
            i = rightZeroToOneZeroIndex;
            while (i < count)
            {
                t[i] = t[rightZeroToOneZeroIndex];
                i++;
                if (!bn)
                {
                    break;
                }
            }

            // extend the first valid value back to the start of the curve
            i = 0;
            while (i < leftZeroToOneZeroIndex)
            {
                t[i] = t[leftZeroToOneZeroIndex];
                i++;
                if (!bn)
                {
                    break;
                }
            }

            // fill invalid samples in between by linear interpolation of the nearest valid neighbours
            i = 1 + leftZeroToOneZeroIndex;
            while (i < rightZeroToOneZeroIndex)
            {
                if (!bn)
                {
                    break;
                }
                if (l[i] < 0.5)
                {
                    next = i + 1;
                    while (l[next] < 0.5)
                    {
                        next++;
                        if (!bn)
                        {
                            break;
                        }
                    }
                    previous = i - 1;
                    while (l[previous] < 0.5)
                    {
                        previous--;
                        if (!bn)
                        {
                            break;
                        }
                    }
                    double m = (t[next] - t[previous]) / (next - previous);
                    double b = t[next] - m * next;
                    t[i] = m * i + b;
                }
                System.out.println(String.format(stringTable[34], i, (int) l[i], (float) t[i]));
                i++;
            }
            if (!flag)
            {
                firstTimeValue = firstTime;
                timeValues = l;
                velocities = t;
            }
            else
            {
                depthStep = firstTime;
                depthValues = l;
                interpolatedVelocities = t;
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void loadSeismicEntries(boolean ai) throws Exception
    {
        Segy seg;
        int i;
        final boolean bn = SeismicEntry.isFlagClear();
        try
        {
            entries.clear();
            String modeString = parameters.string_get(stringTable[50]);
            modeString.equalsIgnoreCase(stringTable[26]);
            modeString.equalsIgnoreCase(stringTable[8]);
            entryTable = Table_Memory.readTable(projectPath, stringTable[42]);
            if (entryTable != null)
            {
                int indexIndex = entryTable.column_indexOfColumn(stringTable[13]);
                int indexNameTable = entryTable.column_indexOfColumn(stringTable[12]);
                int indexNameDirectory = entryTable.column_indexOfColumn(stringTable[43]);

                i = 0;
                boolean filesMissing = false;
                while (i < entryTable.row_count())
                {
                    SeismicEntry entry = new SeismicEntry();
                    entry.index = entryTable.getInt(i, indexIndex);
                    entry.fileName = entryTable.getString(i, indexNameTable);
                    entry.directory = entryTable.getString(i, indexNameDirectory);
                    entry.filePath = entry.directory + "" + entry.fileName;
                    boolean fileOk = Tools_FileSystem.exists_file(entry.filePath);
                    if (bn)
                    {
                        break;
                    }
                    if (fileOk)
                    {
                        seg = new Segy();
                        seg.setFileName(entry.filePath);
                        boolean ok = seg.isFileOK();
                        if (ok)
                        {
                            entry.seismicFile = seg;
                        }
                    }
                    entries.add(entry);
                    i++;
                    if (bn)
                    {
                        break;
                    }
                }

                if (filesMissing)
                {
                    JOptionPane.showMessageDialog(null, stringTable[48], "", JOptionPane.ERROR_MESSAGE);
                    if (ai)
                    {
                        new TableEditorDialog();
                        loadSeismicEntries(false);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void loadMainTable()
    {
        try
        {
            table = database.queryTable(stringTable[9], stringTable[3], Pecos.ALL_ROWS);
            mapIds = table.createMapID();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public boolean isGeometryComputed()
    {
        return geometryComputed;
    }

    public double getAverageVelocity()
    {
        return averageVelocity;
    }

    public void computeAverageVelocity()
    {
        final boolean bn = SeismicEntry.isFlagClear();
        try
        {
            geometryComputed = false;
            if (!table.column_exists(stringTable[17]))
            {
                return;
            }
            table.column_indexOfColumn(stringTable[11]);
            table.column_indexOfColumn(stringTable[36]);
            int zcolumn = table.column_indexOfColumn(stringTable[10]);
            int vcolumn = table.column_indexOfColumn(stringTable[38]);
            int pcolumn = table.column_indexOfColumn(stringTable[33]);
            int i;
            double vave = 0;
            double volume = 1e-20;
            for (i = 0; i < table.row_count(); i++)
            {
                double z = 0;
                double v = 0;
                double p = 0;

                v = table.getDouble(i, vcolumn);
                p = table.getDouble(i, pcolumn);
                z = table.getDouble(i, zcolumn);
                if (bn)
                {
                    return;
                }
                if (!(z > 0 && p > 0 && v > 0))
                {
                    continue;
                }
                v *= p;
                vave += v * z;
                volume += v;
            }
            averageVelocity = vave / volume;
            geometryComputed = true;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    private static final String[] stringTable;

    // Decodes the string table.
    static
    {
        String[] decoded = new String[52];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\r';
        int position = -1;

        outer:
        while (true)
        {
            int key = 58;
            position++;
            if (position + chunkLength > packedLength) { stringTable = decoded; break outer; }
            String chunk = packed.substring(position, position + chunkLength);
            int pass = -1;
            while (true)
            {
                int currentPass = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true)
                {
                    if (charCount <= index)
                    {
                        String value = new String(chars).intern();
                        switch (currentPass)
                        {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength)
                                {
                                    chunkLength = packed.charAt(position);
                                    break;
                                }
                                stringTable = decoded;
                                instance = null;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength)
                                {
                                    chunkLength = packed.charAt(position);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\u0006';
                                position = -1;
                                break;
                        }
                        key = 26;
                        position++;
                        chunk = packed.substring(position, position + chunkLength);
                        pass = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7)
                    {
                        case 0:
                            mask = 71;
                            break;
                        case 1:
                            mask = 119;
                            break;
                        case 2:
                            mask = 30;
                            break;
                        case 3:
                            mask = 99;
                            break;
                        case 4:
                            mask = 120;
                            break;
                        case 5:
                            mask = 40;
                            break;
                        default:
                            mask = 13;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }
}
