package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable2;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class RefractionStaticsExporter extends ActionBase {
    public boolean clipToRegion = false;
    public DataSeriesPaintable2 region = null;
    public String outputPath;
    public boolean enabled = false;
    public double velocityNear = 3000;
    public double velocityMid = 6000;
    public double velocityFar = 8000;
    public double datumElevation = 0.0;
    public double weatheringBase = -600.0;
    protected DelayTimeModel2 leftDelay = new DelayTimeModel2();
    protected DelayTimeModel2 rightDelay = new DelayTimeModel2();

    HashMap_Integer shotsWritten = new HashMap_Integer();
    HashMap_Integer receiversWritten = new HashMap_Integer();

    private static final String[] STRINGS;

    static {
        // Builds the string table from two blobs. Each blob is a run of segments, every segment
        // after the first preceded by its length; characters are XOR-ed with the blob's key
        // combined with a repeating 7-value pattern.
        String[] decoded = new String[32];
        int count = 0;
        String[] blobs = {"", ""};
        char[] firstLengths = {'\u000b', '\n'};
        int[] keys = {16, 31};
        int[] pattern = {79, 71, 101, 36, 49, 97, 33};
        for (int blob = 0; blob < blobs.length; blob++) {
            String data = blobs[blob];
            int segmentLength = firstLengths[blob];
            int pos = -1;
            while (true) {
                pos++;
                if (pos + segmentLength > data.length()) break;
                char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
                for (int k = 0; k < chars.length; k++) {
                    chars[k] = (char) (chars[k] ^ (keys[blob] ^ pattern[k % 7]));
                }
                decoded[count++] = new String(chars).intern();
                pos += segmentLength;
                if (pos >= data.length()) {
                    break;
                }
                segmentLength = data.charAt(pos);
            }
        }
        STRINGS = decoded;
    }

    /**
     * RefractionStaticsExporter Constructor.  Sets the action defaults.
     */
    public RefractionStaticsExporter() {
        super();
        String token = ShotExporter.getText();
        persistent = true;
        actionName = STRINGS[13];
        optional = false;
        actionFlags = 512;

        if (token == null) {
            RefractionSession.setCounter(RefractionSession.getCounter() + 1);
        }
    }

    @Override
    protected void initialize() {

    }

    /**
     * This method computes 3-layer statics for every trace of the given ensemble and stores them in the trace
     * headers.  Each static is the smallest of the direct time and the two refracted times, in milliseconds.
     *
     * @param ensemble  The Ensemble to which the statics should be applied.
     */
    protected void applyStatics(Ensemble ensemble) {
        String token = ShotExporter.getText();
        try {
            leftDelay.layerCount = 2;
            leftDelay.velocities[0] = velocityNear;
            leftDelay.velocities[1] = velocityMid;
            leftDelay.velocities[2] = velocityFar;

            rightDelay.layerCount = 2;
            rightDelay.velocities[0] = velocityNear;
            rightDelay.velocities[1] = velocityMid;
            rightDelay.velocities[2] = velocityFar;

            EnsembleHeaderDictionary dict = ensemble.dictionary();
            int farOffsetIndex, nearOffsetIndex;
            int elevationColumn, staticColumn;

            dict.getEntryIndex(STRINGS[9], STRINGS[7]);
            farOffsetIndex = ensemble.dictionary().getEntryIndex(STRINGS[8], STRINGS[26]);
            ensemble.dictionary().getEntryIndex(STRINGS[23], STRINGS[7]);
            nearOffsetIndex = ensemble.dictionary().getEntryIndex(STRINGS[16], STRINGS[26]);
            staticColumn = ensemble.dictionary().getEntryIndex(STRINGS[18], STRINGS[27]);
            elevationColumn = ensemble.dictionary().getEntryIndex(STRINGS[24], STRINGS[5]);

            Column_Abstract header;
            float elevation;
            float staticTime;
            float staticAngled1, staticAngled2;
            float staticAngled1a, staticAngled2a;
            for (int i = 0; i < ensemble.traceCount(); ++i) {
                header = ensemble.trace(i).header();
                elevation = (float) header.getDouble(elevationColumn);

                leftDelay.thicknesses[0] = header.getDouble(nearOffsetIndex) - datumElevation;
                leftDelay.thicknesses[1] = datumElevation - weatheringBase;

                staticAngled1 = (float) leftDelay.delayTime(1);
                staticAngled2 = (float) leftDelay.delayTime(2);

                rightDelay.thicknesses[0] = header.getDouble(farOffsetIndex) - datumElevation;
                rightDelay.thicknesses[1] = datumElevation - weatheringBase;

                staticAngled1a = (float) rightDelay.delayTime(1);
                staticAngled2a = (float) rightDelay.delayTime(2);

                staticTime = 1000.0F * elevation / (float) velocityNear;
                float midTime = 1000.0F * elevation / (float) velocityMid + staticAngled1 + staticAngled1a;
                staticTime = Math.min(staticTime, midTime);
                float farTime = 1000.0F * elevation / (float) velocityFar + staticAngled2 + staticAngled2a;
                staticTime = Math.min(staticTime, farTime);

                // Set header value
                try{
                    header.putFloat(staticColumn, staticTime);
                }catch(Exception e){
                    throw e;
                }
                if (token == null) {
                    return;
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }


    /**
     * Writes the rows of the given table, limited to region when clipping is on, and records the id of every
     * written row in locationMap.
     *
     * @param out          BufferedWriter to which the rows are written
     * @param source       Table_Abstract from which the data should be read
     * @param bufferPrefix Text written at the start of each row
     * @param bufferSuffix Name of the id column
     * @param locationMap  Receives the row index of each written id
     */
    protected void writeTableRows(
            BufferedWriter out, Table_Abstract source, String bufferPrefix,
            String bufferSuffix, HashMap_Integer locationMap) throws Exception {
        String token = ShotExporter.getText();
        try{


            int id, line, location, depth;

            double x = 0.0, y = 0.0;
            final int tableID = source.column_indexOfColumn(bufferSuffix);
            source.column_indexOfColumn(STRINGS[3]);
            final int xi = source.column_indexOfColumn(STRINGS[1]);
            final int yi = source.column_indexOfColumn(STRINGS[19]);
            final int lineIndex = source.column_indexOfColumn(STRINGS[4]);
            final int pointIndex = source.column_indexOfColumn(STRINGS[6]);
            final int locationIndex = source.column_indexOfColumn(STRINGS[0]);
            final int depthIndex = source.column_indexOfColumn(STRINGS[21]);
            int elevationIndex = -9999;
            int notesIndex = -9999;

            if(source.column_exists(STRINGS[25])) elevationIndex = source.column_indexOfColumn(STRINGS[30]);
            if(source.column_exists(STRINGS[28])) notesIndex = source.column_indexOfColumn(STRINGS[20]);

            for (int row = 0; row < source.row_count(); row++) {


                id = source.getInt(row, tableID);
                line = source.getInt(row, pointIndex);
                location = source.getInt(row, locationIndex);
                depth = source.getInt(row, depthIndex);
                x = source.getDouble(row, xi);
                y = source.getDouble(row, yi);

                boolean xyi = true;
                if (token == null) {
                    return;
                }
                if ((region != null) && clipToRegion) {
                    xyi = region.contains(x, y);
                }

                if (xyi) {
                    locationMap.put(id, row);
                    // Writing out.write(tableID) writes and int, not a string!!!
                    out.write(bufferPrefix);
                    out.write(Integer.toString(id) + ' ');
                    out.write(Integer.toString(line) + ' ');
                    out.write(Integer.toString(location) + ' ');
                    out.write(Integer.toString(depth) + ' ');
                    out.write(source.getString(row, xi) + ' ');
                    out.write(source.getString(row, yi) + ' ');
                    out.write(source.getString(row, lineIndex) + ' ');
                    if (elevationIndex >= 0)
                        out.write(source.getString(row, elevationIndex) + ' ');
                    else
                        out.write(STRINGS[29]);
                    if (notesIndex >= 0)
                        out.write(source.getString(row, notesIndex) + ' ');
                    else
                        out.write(STRINGS[17]);
                    out.newLine();
                }
            }
        }catch(Exception e){
            throw e;
        }
    }

    /**
     * Writes the shot and receiver rows to outputPath, followed by every trace with a positive offset whose
     * shot and receiver were written.
     *
     * @param monitor    ProgressMonitor to keep track of progress
     */
    @Override
    public boolean execute(IProgressMonitor monitor) {
        String token = ShotExporter.getText();
        try{

            RefractionSession session;
            BufferedWriter out;
            Table_Abstract ST, RT;
            int ffid, rfid;
            float offset;

            session = RefractionSession.getInstance();
            shotsWritten.clear();
            receiversWritten.clear();

            out = new BufferedWriter(new FileWriter(outputPath));
            ST = session.shotTable();
            writeTableRows(out, ST, STRINGS[15], STRINGS[22], shotsWritten);

            RT = session.receiverTable();
            writeTableRows(out, RT, STRINGS[2], STRINGS[14], receiversWritten);

            ITraceTable traces = session.getTraceSource().traceTable();
            int ffidIndex = traces.column_indexOfColumn(STRINGS[10]);
            int rfidIndex = traces.column_indexOfColumn(STRINGS[31]);
            int offsetIndex = traces.column_indexOfColumn(STRINGS[12]);

            for (long d = 0; d < traces.rowCount(); ++d) {
                ffid = traces.getInt(d, ffidIndex);
                rfid = traces.getInt(d, rfidIndex);
                offset = traces.getFloat(d, offsetIndex);
                if (token == null) {
                    return offset != 0.0F;
                }
                if ((offset > 0) && shotsWritten.containsKey(ffid) && receiversWritten.containsKey(rfid)) {
                    out.write(STRINGS[11]);
                    out.write(Integer.toString(ffid) + ' ');
                    out.write(Integer.toString(rfid) + ' ');
                    out.write(Float.toString(offset));
                    out.newLine();
                }
                if (d % 20000 == 0)
                    monitor.setPercentDone(100.0 * d / traces.rowCount());
            }
            out.close();
            return true;
        }catch(Exception e){
            ExceptionMonitor.add(e);
            this.errorMessage = e.getMessage();
            hasError = true;
            return false;
        }
    }
}
