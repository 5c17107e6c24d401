/*
 * Builds a synthetic survey: a grid of source points and a grid of receivers in two in-memory
 * tables, a window of receivers chosen around each shot, and first-arrival times from a four-layer
 * velocity model. createGeometry must run first, because it fills the tables, the ID maps, the
 * grid sizes and the origins that findReceivers, createEnsemble and createBinaryPicks read.
 * setVelocityModel must run before any travel time is computed, because until then every velocity
 * is zero and the divisions give non-finite times. createEnsemble fills one ensemble's trace
 * headers for a shot and adds either summed arrival traces or one-sample placeholders.
 * createBinaryPicks streams shot, receiver and pick records for every shot to a file channel.
 * createEnsemble, createGeometry, findReceivers and setVelocityModel pass exceptions to
 * ExceptionMonitor, while createBinaryPicks rethrows them.
 */
package com.SoldeBex.Data.Synthetic;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

/**
 * All survey state is kept in instance fields, so one instance holds one generated geometry;
 * findReceivers also overwrites the window-size fields on every call and can lower
 * receiversPerShot.
 */
public class SyntheticCreator
{
    /**
     * Each table gets one row per shot or receiver in creation order, so row n of the receiver
     * table is receiver n of the grid.
     */
    protected Table_Abstract shotTable;
    protected Table_Abstract receiverTable;
    /**
     * Both maps are null until createGeometry ends with createMapID; after that, get(id) turns an
     * ID into a table row index.
     */
    protected HashMap_Integer shotIndexMap;
    protected HashMap_Integer receiverIndexMap;

    /**
     * Counts are read from the parameter tree in createGeometry; findReceivers lowers
     * receiversPerShot to numReceivers when it is larger.
     */
    protected int numShots;
    protected int numReceivers;
    protected int receiversPerShot;
    /**
     * Product of shots and receivers per shot, e.g. 1000 × 500 = 500000 with the defaults.
     */
    protected long totalTraces;

    /**
     * Node spacing; the ratio StepY/StepX sets how many columns each grid gets, so both sides of a
     * grid come out about the same length.
     */
    protected double shotGridStepX;
    protected double shotGridStepY;
    protected double receiverGridStepX;
    protected double receiverGridStepY;
    /**
     * Grid sizes in nodes: with the defaults the shot grid is 89 columns by 12 rows and the
     * receiver grid 126 columns by 16 rows (see createGeometry).
     */
    protected int shotGridCols;
    protected int receiverGridCols;
    protected int shotGridRows;
    protected int receiverGridRows;
    /**
     * Lower-left corners, chosen so that each grid is centred on (centerX, centerY).
     */
    protected double shotOriginX;
    protected double shotOriginY;
    protected double receiverOriginX;
    protected double receiverOriginY;
    protected double centerX;
    protected double centerY;
    /**
     * Extents, each (nodes − 1) × step: 8800 by 8800 for shots and 12500 by 12000 for receivers
     * with the defaults.
     */
    protected double shotSpanX;
    protected double shotSpanY;
    protected double receiverSpanX;
    protected double receiverSpanY;
    /**
     * Receiver window size in nodes, recomputed on every findReceivers call.
     */
    protected int recvWindowCols;
    protected int recvWindowRows;

    /**
     * Trace length in the time units of the travel times (1000 × distance / velocity); divided by
     * the sample spacing of 4, it gives the sample count.
     */
    protected double traceDuration;
    /**
     * Margin n multiplies each delay term that descends from the layer whose velocity is
     * velocityLevel n.
     */
    protected double velocityMargin1;
    protected double velocityMargin2;
    protected double velocityMargin3;
    /**
     * Layer velocities from the top down; each delay term takes sqrt(Vdeeper² − Vshallower²), so
     * the levels must increase downward or Math.sqrt returns NaN.
     */
    protected double velocityLevel1;
    protected double velocityLevel2;
    protected double velocityLevel3;
    protected double velocityLevel4;

    /**
     * Defaults that createGeometry uses when the parameter tree has no value.
     */
    public static final int    Default_NumShots         = 1000;
    public static final int    Default_NumReceivers     = 2000;
    public static final int    Default_ReceiversPerShot = 500;

    public static final double Default_ShotStepX        = 100;
    public static final double Default_ShotStepY        = 800;
    public static final double Default_ReceiverStepX    = 100;
    public static final double Default_ReceiverStepY    = 800;
    public static final double Default_GridSpan         = 2000;
    public static final double Default_CenterX          = 100000;
    public static final double Default_CenterY          = 100000;

    /**
     * Defaults that setVelocityModel uses when the parameter tree has no value.
     */
    public static final double Default_VelocityMargin1  = 300;
    public static final double Default_VelocityMargin2  = 300;
    public static final double Default_VelocityMargin3  = 300;

    public static final double Default_VelocityLevel1   = 3000;
    public static final double Default_VelocityLevel2   = 5000;
    public static final double Default_VelocityLevel3   = 7000;
    public static final double Default_VelocityLevel4   = 9000;

    /**
     * The static initializer sets this to a five-slot array, and the constructor sets it to a
     * two-slot array when ExceptionMonitor is inactive; it is only read through getMonitors.
     */
    private static ExceptionMonitor[] monitors;
    /**
     * Every column, header and parameter name used below is taken from this array by position; the
     * static initializer fills it once.
     */
    private static final String[] strings;

    /**
     * Each block is a run of chunks: firstLengths gives the first chunk's length, and the
     * character right after each chunk gives the length of the next. Each character is XORed with
     * the block key combined with a charKeys entry chosen by its position modulo 7. Each result is
     * interned into the next free slot of unpacked.
     */
    static
    {
        //Unpack the string table from its two encoded blocks
        String[] unpacked = new String[52];
        int count = 0;
        setMonitors(new ExceptionMonitor[5]);

        String[] blocks = { "", "" };
        char[] firstLengths = { '\t', '\b' };
        int[] blockKeys = { 33, 40 };
        int[] charKeys = { 42, 38, 63, 123, 116, 101, 48 };

        for(int block = 0; block < blocks.length; ++block)
        {
            String packed = blocks[block];
            int packedLength = packed.length();
            char chunkLength = firstLengths[block];
            // Starts at −1 because the loop pre-increments, so the first chunk begins at 0 and
            // every later chunk begins right after its length character.
            int pos = -1;
            while(true)
            {
                ++pos;
                // A chunk that would run past the end of the block is not unpacked, and the block
                // ends there.
                if(pos + chunkLength > packedLength) break;
                char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
                for(int k = 0; k < chars.length; ++k)
                    chars[k] = (char)(chars[k] ^ (blockKeys[block] ^ charKeys[k % 7]));
                unpacked[count++] = new String(chars).intern();
                pos += chunkLength;
                // If a chunk ends exactly at the end of the block, there is no length character to
                // read.
                if(pos >= packedLength)
                    break;
                chunkLength = packed.charAt(pos);
            }
        }
        strings = unpacked;
    }

    /**
     * Only creates the empty tables; the geometry and velocity fields stay at zero until
     * createGeometry and setVelocityModel run.
     */
    public SyntheticCreator()
    {
        this.shotTable = new Table_Memory();
        this.receiverTable = new Table_Memory();
        // When ExceptionMonitor reports itself inactive, the shared static monitor array is
        // replaced with a two-slot one, and this affects every instance.
        if(!ExceptionMonitor.isActive())
            setMonitors(new ExceptionMonitor[2]);
    }

    /**
     * Adds one trace for each receiver that findReceivers returns for the shot and fills its
     * class, source, receiver and midpoint headers. Tools_Ensemble then computes offset, and that
     * offset times four arrivals per trace. Any exception goes to ExceptionMonitor, and the traces
     * and headers added before it stay in the ensemble.
     */
    public void createEnsemble(Ensemble ensemble, int shotID, boolean withData)
    {
        try
        {
            //Setup headers
            //Source header portion
            int shotIDHdrEntry =             ensemble.dictionary().addEntry(strings[51],strings[48],DataType.Int);
            // Each addEntry returns the header index that the put calls below use; the first
            // argument groups the entries as source, receiver, trace and midpoint.
            int shotIndexHdrEntry =          ensemble.dictionary().addEntry(strings[51],strings[42], DataType.Int);
            int shotTypeHdrEntry =           ensemble.dictionary().addEntry(strings[51],strings[16], DataType.Int);
            int shotXHdrEntry =              ensemble.dictionary().addEntry(strings[51],strings[41], DataType.Double);
            int shotYHdrEntry =              ensemble.dictionary().addEntry(strings[51],strings[25], DataType.Double);
            int shotZHrdEntry =              ensemble.dictionary().addEntry(strings[51],strings[0], DataType.Double);
            int shotOnOffHdrEntry =          ensemble.dictionary().addEntry(strings[51],strings[5],DataType.Int);
            int shotMarkedHdrEntry =         ensemble.dictionary().addEntry(strings[51],strings[18], DataType.Bool);

            //Receiver header portion
            int recvIDHdrEntry =             ensemble.dictionary().addEntry(strings[49],strings[48],DataType.Int);
            int recvIndexHdrEntry =          ensemble.dictionary().addEntry(strings[49],strings[42], DataType.Int);
            int recvTypeHdrEntry =           ensemble.dictionary().addEntry(strings[49],strings[16], DataType.Int);
            int recvXHdrEntry =              ensemble.dictionary().addEntry(strings[49],strings[41], DataType.Double);
            int recvYHdrEntry =              ensemble.dictionary().addEntry(strings[49],strings[25], DataType.Double);
            int recvZHrdEntry =              ensemble.dictionary().addEntry(strings[49],strings[0], DataType.Double);
            int recvMarkedHdrEntry =         ensemble.dictionary().addEntry(strings[49],strings[18], DataType.Bool);

            //Trace header portion
            int normalTraceHdrEntry =        ensemble.dictionary().addEntry(strings[8],strings[23],DataType.Int);

            //CDP Header portion
            int cdpXHdrEntry =               ensemble.dictionary().addEntry(strings[40],strings[3],DataType.Double);
            int cdpYHdrEntry =               ensemble.dictionary().addEntry(strings[40],strings[43], DataType.Double);
            int cdpBinHdrEntryCol =          ensemble.dictionary().addEntry(strings[40],strings[28],DataType.Int);
            int cdpBinHdrEntryRow =          ensemble.dictionary().addEntry(strings[40],strings[10], DataType.Int);
            // This entry receives the earliest of the four arrival times, truncated to int,
            // further down.
            int travelTimeHdrEntry =         ensemble.dictionary().addEntry(strings[40],strings[50], DataType.Int);

            //Set shot header entry values
            int shotTableRowID = this.shotIndexMap.get(shotID);
            // Columns are found by name, so these lookups depend on the names createGeometry gave
            // the tables.
            int shotTableIDCol = this.shotTable.column_indexOfColumn(strings[48]);
            int shotTotalIndexCol = this.shotTable.column_indexOfColumn(strings[42]);
            int shotTypeCol = this.shotTable.column_indexOfColumn(strings[16]);
            int shotXCol = this.shotTable.column_indexOfColumn(strings[41]);
            int shotYCol = this.shotTable.column_indexOfColumn(strings[25]);
            int shotOnOffCol = this.shotTable.column_indexOfColumn(strings[5]);
            int shotMarkedCol = this.shotTable.column_indexOfColumn(strings[18]);

            //Grab relevant indices for receivers
            int recvIDCol = this.receiverTable.column_indexOfColumn(strings[48]);
            int recvTypeCol = this.receiverTable.column_indexOfColumn(strings[42]);
            int recvTotalIndexCol = this.receiverTable.column_indexOfColumn(strings[16]);
            int recvXCol = this.receiverTable.column_indexOfColumn(strings[41]);
            int recvYCol = this.receiverTable.column_indexOfColumn(strings[25]);
            int recvMarkedCol = this.receiverTable.column_indexOfColumn(strings[18]);

            // Values read once here are copied into the same source headers of every trace in this
            // ensemble.
            int shotID0 = this.shotTable.getInt(shotTableRowID, shotTableIDCol);
            int shotType0 = this.shotTable.getInt(shotTableRowID, shotTotalIndexCol);
            int shotTotalIndex0 = this.shotTable.getInt(shotTableRowID, shotTypeCol);
            double shotX0 = this.shotTable.getDouble(shotTableRowID, shotXCol);
            double shotY0 = this.shotTable.getDouble(shotTableRowID, shotYCol);
            int shotOnOff0 = this.shotTable.getInt(shotTableRowID, shotOnOffCol);
            boolean shotMarked0 = this.shotTable.getBool(shotTableRowID, shotMarkedCol);

            //Create Links to all relevant receivers
            int[] recvIDs = findReceivers(shotID);
            // A null result from findReceivers makes this loop throw, which the catch reports;
            // otherwise the ensemble grows by one trace per returned ID.
            for(int id : recvIDs)
            {
                EnsembleTrace t = ensemble.addTrace();

                int receiverTableRowIndex = this.receiverIndexMap.get(id);
                int idHdr0 = this.receiverTable.getInt(receiverTableRowIndex, recvIDCol);
                int type0 = this.receiverTable.getInt(receiverTableRowIndex, recvTypeCol);
                int idx0 = this.receiverTable.getInt(receiverTableRowIndex, recvTotalIndexCol);
                double x0 = this.receiverTable.getDouble(receiverTableRowIndex,recvXCol);
                double y0 = this.receiverTable.getDouble(receiverTableRowIndex,recvYCol);
                boolean mark0 = this.receiverTable.getBool(receiverTableRowIndex,recvMarkedCol);

                //Set trace class
                t.header().putInt(normalTraceHdrEntry, 1);

                //Insert src parameters
                t.header().putInt(shotIDHdrEntry,shotID0);
                t.header().putInt(shotIndexHdrEntry, shotType0);
                t.header().putInt(shotTypeHdrEntry,shotTotalIndex0);
                t.header().putDouble(shotXHdrEntry,shotX0);
                t.header().putDouble(shotYHdrEntry,shotY0);
                // Elevation is written as the constant 100, both here and for receivers, instead
                // of being read from the tables.
                t.header().putDouble(shotZHrdEntry,100);
                t.header().putInt(shotOnOffHdrEntry,shotOnOff0);
                t.header().putBool(shotMarkedHdrEntry,shotMarked0);

                //Insert receiver parameters
                t.header().putInt(recvIDHdrEntry,idHdr0);
                t.header().putInt(recvIndexHdrEntry,type0);
                t.header().putInt(recvTypeHdrEntry,idx0);
                t.header().putDouble(recvXHdrEntry,x0);
                t.header().putDouble(recvYHdrEntry,y0);
                t.header().putDouble(recvZHrdEntry,100);
                t.header().putBool(recvMarkedHdrEntry,mark0);

                //Insert CDP parameters
                double cdpX = (shotX0 + x0)/2;
                double cdpY = (shotY0 + y0)/2;
                // Midpoint bins are 100 units wide and truncated toward zero; e.g. shot x 95600
                // and receiver x 93850 give cdpX 94725 and bin column 947.
                int cdpBinHdrCol = (int)(cdpX/100);
                int cdpBinHdrRow = (int)(cdpY/100);

                //Set trace CDP
                t.header().putDouble(cdpXHdrEntry,cdpX);
                t.header().putDouble(cdpYHdrEntry,cdpY);
                t.header().putInt(cdpBinHdrEntryCol,cdpBinHdrCol);
                t.header().putInt(cdpBinHdrEntryRow,cdpBinHdrRow);

            }

            //Compute azimuth and offset headers
            Tools_Ensemble.computeAzimuthAndOffset(ensemble);

            //Calculate and insert traces if required
            double sampleFreq = 4;

            //Find offset header
            int offsetEntry = ensemble.dictionary().getEntryIndex(strings[40],strings[46]);
            // sampleFreq is the spacing between samples (4), not a rate; the offset entry read
            // above is the one computeAzimuthAndOffset just filled, which is why the lookup comes
            // after that call.
            double traceLength = traceDuration;

            if(withData)
            {
                // Rounded to the nearest sample: the default duration of 3000 gives 750 samples,
                // and sample d lies at time 4·d.
                int numSamples = (int)(.5 + traceLength / sampleFreq);
                float[] sampleData = new float[numSamples];

                for(int i = 0; i < ensemble.traceCount(); ++i)
                {
                    EnsembleTrace t = ensemble.trace(i);
                    double excitationOffset = t.header().getDouble(offsetEntry);
                    // One buffer is reused for every trace and zeroed before the four arrivals are
                    // added into it.
                    Arrays.fill(sampleData,0);

                    //Generate direct arrival wavelet over array
                    double levelUpDownTime = 1000 * excitationOffset / velocityLevel1;
                    // Every arrival uses the same pulse: t = 0.001 × |arrival − 4·d| and the
                    // sample is 100·cos(t/0.007)·exp(−t/0.012), so it peaks at 100 at the arrival
                    // and at t = 0.012 its envelope is 100/e ≈ 36.8. The direct arrival is
                    // 1000·offset/V1, e.g. 666.7 at offset 2000.
                    for(int d = 0; d < sampleData.length; ++d)
                    {
                        float travelTime = (float)Math.abs((.001*(levelUpDownTime - (sampleFreq*d))));
                        float sampleValue = (float)(Math.cos(travelTime/.007F)*Math.exp(0-(travelTime/.012F)));
                        sampleValue = 100*sampleValue;
                        sampleData[d] += sampleValue;
                    }

                    //Generate refracted arrival along the second layer
                    double dt;
                    // The delay through the top layer is 1000·h1·sqrt(V2² − V1²)/(V1·V2); the
                    // defaults (300, 3000, 5000) give 1000·300·4000/15e6 = 80, so this arrival is
                    // 160 + offset/5, which is 560 at offset 2000.
                    dt  = 1000 * velocityMargin1 * Math.sqrt(velocityLevel2*velocityLevel2 - velocityLevel1*velocityLevel1)  / (velocityLevel2 * velocityLevel1);
                    double levelUpDownTime1 = 2*dt + (1000 * excitationOffset / velocityLevel2);
                    for(int d = 0; d < sampleData.length; ++d)
                    {
                        float travelTime = (float)Math.abs((.001*(levelUpDownTime1 - (sampleFreq*d))));
                        float sampleValue = (float)(Math.cos(travelTime/.007F)*Math.exp(0-(travelTime/.012F)));
                        sampleValue = 100*sampleValue;
                        sampleData[d] += sampleValue;
                    }

                    //Generate refracted arrival along the third layer
                    double dt1;
                    // dt is reused for the path to the third level: the defaults give dt ≈ 90.35
                    // and dt1 ≈ 41.99, so this arrival is ≈ 264.7 + offset/7, which is ≈ 550.4 at
                    // offset 2000.
                    dt  = 1000 * velocityMargin1 * Math.sqrt(velocityLevel3*velocityLevel3 - velocityLevel1*velocityLevel1)  / (velocityLevel3 * velocityLevel1);
                    dt1 = 1000 * velocityMargin2 * Math.sqrt(velocityLevel3*velocityLevel3 - velocityLevel2*velocityLevel2)  / (velocityLevel3 * velocityLevel2);
                    double levelUpDownTime2 = 2*(dt+dt1) + (1000 * excitationOffset / velocityLevel3);
                    for(int d = 0; d < sampleData.length; ++d)
                    {
                        float travelTime = (float)Math.abs((.001*(levelUpDownTime2 - (sampleFreq*d))));
                        float sampleValue = (float)(Math.cos(travelTime/.007F)*Math.exp(0-(travelTime/.012F)));
                        sampleValue = 100*sampleValue;
                        sampleData[d] += sampleValue;
                    }

                    //Generate refracted arrival along the fourth layer
                    double dt2;
                    // For the fourth level the defaults give dt ≈ 94.28, dt1 ≈ 49.89 and dt2 ≈
                    // 26.94, so this arrival is ≈ 342.2 + offset/9, which is ≈ 564.4 at offset
                    // 2000.
                    dt  = 1000 * velocityMargin1 * Math.sqrt(velocityLevel4*velocityLevel4 - velocityLevel1*velocityLevel1)  / (velocityLevel4 * velocityLevel1);
                    dt1 = 1000 * velocityMargin2 * Math.sqrt(velocityLevel4*velocityLevel4 - velocityLevel2*velocityLevel2)  / (velocityLevel4 * velocityLevel2);
                    dt2 = 1000 * velocityMargin3 * Math.sqrt(velocityLevel4*velocityLevel4 - velocityLevel3*velocityLevel3)  / (velocityLevel4 * velocityLevel3);

                    double levelUpDownTime3 = 2*(dt+dt1+dt2) + (1000 * excitationOffset / velocityLevel4);
                    for(int d = 0; d < sampleData.length; ++d)
                    {
                        float travelTime = (float)Math.abs((.001*(levelUpDownTime3 - (sampleFreq*d))));
                        float sampleValue = (float)(Math.cos(travelTime/.007F)*Math.exp(0-(travelTime/.012F)));
                        sampleValue = 100*sampleValue;
                        sampleData[d] += sampleValue;
                    }

                    // Earliest of the four arrivals, truncated when stored: at offset 2000 the
                    // defaults give min(666.7, 560, 550.4, 564.4) = 550.4, which is stored as 550.
                    double pick = Math.min(levelUpDownTime,levelUpDownTime1);
                    double pick2 = Math.min(levelUpDownTime2,levelUpDownTime3);
                    pick = Math.min(pick,pick2);
                    t.header().putInt(travelTimeHdrEntry,(int)pick);

                    // The data gets its first sample at 0 and spacing sampleFreq, matching the
                    // times used in the pulse loops.
                    t.data().insertArray(sampleData,sampleData.length);
                    t.data().setSampleInterval((float)sampleFreq);
                    t.data().setFirstSampleCoord(0);
                }
            }
            else //Insert empty array to just get pick
            {
                // Uses the same four arrival formulas without drawing them: each trace carries one
                // zero sample, and only its pick header holds a computed value.
                for(int i = 0; i < ensemble.traceCount(); ++i)
                {
                    EnsembleTrace t = ensemble.trace(i);
                    float[] sampleData = new float[1];

                    double excitationOffset = t.header().getDouble(offsetEntry);

                    double levelUpDownTime = 1000 * excitationOffset / velocityLevel1;

                    //Refracted arrival along the second layer
                    double dt;
                    dt  = 1000 * velocityMargin1 * Math.sqrt(velocityLevel2*velocityLevel2 - velocityLevel1*velocityLevel1)  / (velocityLevel2 * velocityLevel1);
                    double levelUpDownTime1 = 2*dt + (1000 * excitationOffset / velocityLevel2);

                    //Refracted arrival along the third layer
                    double dt1;
                    dt  = 1000 * velocityMargin1 * Math.sqrt(velocityLevel3*velocityLevel3 - velocityLevel1*velocityLevel1)  / (velocityLevel3 * velocityLevel1);
                    dt1 = 1000 * velocityMargin2 * Math.sqrt(velocityLevel3*velocityLevel3 - velocityLevel2*velocityLevel2)  / (velocityLevel3 * velocityLevel2);

                    double levelUpDownTime2 = 2*(dt+dt1) + (1000 * excitationOffset / velocityLevel3);

                    //Refracted arrival along the fourth layer
                    double dt2;
                    dt  = 1000 * velocityMargin1 * Math.sqrt(velocityLevel4*velocityLevel4 - velocityLevel1*velocityLevel1)  / (velocityLevel4 * velocityLevel1);
                    dt1 = 1000 * velocityMargin2 * Math.sqrt(velocityLevel4*velocityLevel4 - velocityLevel2*velocityLevel2)  / (velocityLevel4 * velocityLevel2);
                    dt2 = 1000 * velocityMargin3 * Math.sqrt(velocityLevel4*velocityLevel4 - velocityLevel3*velocityLevel3)  / (velocityLevel4 * velocityLevel3);

                    double levelUpDownTime3 = 2*(dt+dt1+dt2) + (1000 * excitationOffset / velocityLevel4);

                    //Pick is the earliest arrival
                    double pick = Math.min(levelUpDownTime,levelUpDownTime1);
                    double pick2 = Math.min(levelUpDownTime2,levelUpDownTime3);
                    pick = Math.min(pick,pick2);
                            t.header().putInt(travelTimeHdrEntry,(int)pick);
                            t.data().insertArray(sampleData,1);
                            t.data().setSampleInterval((float)sampleFreq);
                            t.data().setFirstSampleCoord(0);
                }
            }
        }
        catch (Exception ex)
        {
            // Work on the ensemble stops at the first exception, leaving any traces that were
            // already added.
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Reads the counts, steps, centre and trace duration, appends the columns of both tables and
     * sizes each grid from its count and step ratio. It then centres both grids on one point,
     * writes one row per shot and per receiver, and finishes by building both ID maps. Nothing is
     * reset, so every call appends more columns and rows.
     */
    public void createGeometry(ParameterTree geometryGenerationParameters)
    {
        try
        {
            //Grab parameters of synthetic creation, set defaults for unset values
            numShots = geometryGenerationParameters.int_get(strings[47],Default_NumShots);
            numReceivers = geometryGenerationParameters.int_get(strings[12],Default_NumReceivers);
            receiversPerShot = geometryGenerationParameters.int_get(strings[21],Default_ReceiversPerShot);

            shotGridStepX = geometryGenerationParameters.double_get(strings[39],Default_ShotStepX);
            shotGridStepY = geometryGenerationParameters.double_get(strings[14],Default_ShotStepY);
            receiverGridStepX = geometryGenerationParameters.double_get(strings[15],Default_ReceiverStepX);
            receiverGridStepY = geometryGenerationParameters.double_get(strings[32],Default_ReceiverStepY);
            centerX = geometryGenerationParameters.double_get(strings[45],Default_CenterX);
            centerY = geometryGenerationParameters.double_get(strings[24], Default_CenterY);

            totalTraces = numShots * receiversPerShot;

            // Default trace duration of 3000, which gives 750 samples at the fixed spacing of 4.
            traceDuration = geometryGenerationParameters.double_get(strings[37],3000);

            //Name shot and receiver tables
            this.shotTable.setName(strings[1]);
            this.receiverTable.setName(strings[13]);

            //Create all necessary fields to various tables
            int shotLabelColumn = this.shotTable.column_append(strings[27], DataType.Int);
            int shotLineColumn = this.shotTable.column_append(strings[38], DataType.Int);
            int shotPointColumn = this.shotTable.column_append(strings[36], DataType.Int);
            int shotTypeColumn = this.shotTable.column_append(strings[2], DataType.Int);
            int shotXColumn = this.shotTable.column_append(strings[41], DataType.Double);
            int shotYColumn = this.shotTable.column_append(strings[25], DataType.Double);
            int shotZColumn = this.shotTable.column_append(strings[7], DataType.Double);
            int shotIndexColumn = this.shotTable.column_append(strings[19], DataType.Int);
            int shotOnOff = this.shotTable.column_append(strings[17], DataType.Bool);

            int recvLabelColumn = this.receiverTable.column_append(strings[30],DataType.Int);
            int recvLineColumn = this.receiverTable.column_append(strings[42],DataType.Int);
            int recvPointColumn = this.receiverTable.column_append(strings[48],DataType.Int);
            int recvTypeColumn = this.receiverTable.column_append(strings[16],DataType.Int);
            int recvXColumn = this.receiverTable.column_append(strings[41],DataType.Double);
            int recvYColumn = this.receiverTable.column_append(strings[25],DataType.Double);
            int recvZColumn = this.receiverTable.column_append(strings[0],DataType.Double);
            int recvOnOff = this.receiverTable.column_append(strings[18],DataType.Bool);

            // Column count is sqrt(count × StepY/StepX), truncated: 1000 shots with ratio 800/100
            // = 8 give sqrt(8000) ≈ 89.44, so 89 columns; 2000 receivers give sqrt(16000) ≈
            // 126.49, so 126.
            double shotRectRatio = shotGridStepY/shotGridStepX;
            double shotGridElem = numShots*shotRectRatio;
            double shotPtsPerRow = Math.sqrt(shotGridElem);
            shotGridCols = (int)Math.sqrt(shotGridElem);

            double recvRectRatio = receiverGridStepY/receiverGridStepX;
            double recvGridElem = numReceivers*recvRectRatio;
            double recvPtsPerRow = Math.sqrt(recvGridElem);
            receiverGridCols = (int)Math.sqrt(recvGridElem);

            // Rows are rounded up using the untruncated per-row value: ceil(1000/89.44) = 12 and
            // ceil(2000/126.49) = 16. The last row can be partly filled; 2000 receivers fill 15
            // rows of 126 and put 110 in the last.
            shotGridRows = (int)Math.ceil(numShots/shotPtsPerRow);
            receiverGridRows = (int)Math.ceil(numReceivers/recvPtsPerRow);

            // Shot spans pair rows with StepY along x and columns with StepX along y, the same way
            // shot positions are placed below.
            shotSpanX = (shotGridRows - 1)*shotGridStepY;
            shotSpanY = (shotGridCols - 1)*shotGridStepX;
            receiverSpanX = (receiverGridCols - 1)*receiverGridStepX;
            receiverSpanY = (receiverGridRows - 1)*receiverGridStepY;

            //Make sure we have the grid ranges we need first then set origin lower left coordinates
            double maxSpanX = Math.max(shotSpanX, receiverSpanX);
            // Neither centre coordinate is allowed to be at or below half the largest span: it
            // moves up by that half, e.g. centerX 5000 with maxSpanX 12500 becomes 11250, which
            // puts the receiver origin at 5000.
            double maxSpanY = Math.max(shotSpanY, receiverSpanY);

            //Check span limits
            if (maxSpanX / 2 >= centerX)
                centerX += maxSpanX / 2;
            if (maxSpanY / 2 >= centerY)
                centerY += maxSpanY / 2;

            // With the defaults the shot origin is (95600, 95600) and the receiver origin is
            // (93750, 94000).
            shotOriginX = centerX - shotSpanX/2;
            shotOriginY = centerY - shotSpanY/2;
            receiverOriginX = centerX - receiverSpanX/2;
            receiverOriginY = centerY - receiverSpanY/2;

            //Finish filling out table generation
            for(int i = 0; i < numShots; ++i)
            {
                //Calculate ID
                int lab = i + 1000;

                //Calculate rowidx/col idx, and line pt parameters
                int rowIdx = i / shotGridCols;
                // Shots fill rows of shotGridCols nodes; the row index steps x by shotGridStepY
                // and the column index steps y by shotGridStepX, e.g. shot 89 starts row 1 at
                // (96400, 95600).
                int colIdx = i % shotGridCols;
                // Line and point numbers count from 100 and labels from 1000.
                int lineNum = rowIdx + 100;
                int ptNum = colIdx + 100;

                //Now calculate physical parameters
                double xPhys = rowIdx*shotGridStepY + shotOriginX;
                double yPhys = colIdx*shotGridStepX + shotOriginY;
                double zPhys = 100;

                {
                    // The index column holds a 1-based counter that is separate from the
                    // 1000-based label.
                    int id = i + 1;

                    // row_increment adds a row and returns its index, and every put in this block
                    // writes to that index.
                    int row = this.shotTable.row_increment();
                    //Create actual entry
                    this.shotTable.putInt(row, shotLabelColumn, lab);
                    this.shotTable.putInt(row, shotLineColumn, lineNum);
                    this.shotTable.putInt(row, shotPointColumn, ptNum);
                    this.shotTable.putInt(row, shotTypeColumn, 1);
                    this.shotTable.putDouble(row, shotXColumn, xPhys);
                    this.shotTable.putDouble(row, shotYColumn, yPhys);
                    this.shotTable.putDouble(row, shotZColumn, zPhys);

                    this.shotTable.putInt(row, shotIndexColumn, id);

                    //Put on/off bool
                    this.shotTable.putBool(row, shotOnOff, false);
                }
            }

            //Map ID's for shots
            shotIndexMap = this.shotTable.createMapID();

            //Now map receiver locations and indices, first parameters that are the same as shots
            for(int i = 0; i < numReceivers; ++i)
            {
                //Calculate ID
                int lab = i + 1000;

                //Calculate rowidx/col idx, and line pt parameters for receivers
                int rowIdx = i / receiverGridCols;
                // Receivers use column × StepX for x and row × StepY for y, so receiver n is table
                // row n with label n + 1000, which is the ID scheme findReceivers relies on; e.g.
                // receiver 127 sits at (93850, 94800).
                int colIdx = i % receiverGridCols;
                int lineNum = rowIdx + 100;
                int ptNum = colIdx + 100;

                //Now calculate physical parameters
                double xPhys = colIdx*receiverGridStepX + receiverOriginX;
                double yPhys = rowIdx*receiverGridStepY + receiverOriginY;
                double zPhys = 100;

                int row = receiverTable.row_increment();
                //Create actual entry
                this.receiverTable.putInt(row, recvLabelColumn, lab);
                this.receiverTable.putInt(row, recvLineColumn, lineNum);
                this.receiverTable.putInt(row, recvPointColumn, ptNum);
                this.receiverTable.putInt(row, recvTypeColumn, 1);
                this.receiverTable.putDouble(row, recvXColumn, xPhys);
                this.receiverTable.putDouble(row, recvYColumn, yPhys);
                this.receiverTable.putDouble(row, recvZColumn, zPhys);
                //Put on/off bool
                this.receiverTable.putBool(row, recvOnOff, false);
            }

            //Map ID's for receivers
            receiverIndexMap = receiverTable.createMapID();

        }
        catch (Exception ex)
        {
            // After a failure here, columns, rows and the ID maps can be partly built.
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Chooses receiversPerShot receivers in a window of the receiver grid around the shot and
     * returns them as receiver index + 1000. The window is walked row by row and continues into
     * further rows when cols × rows is smaller than the count. Indices past the end of the grid
     * are replaced by receivers next to the window. Returns null after reporting an exception.
     */
    public int[] findReceivers(int shotIdx)
    {
        try
        {
            //Size the receiver window after the receiver grid aspect ratio
            double recvRect = receiversPerShot * (receiverGridStepY / receiverGridStepX);
            // With 500 per shot and ratio 8: cols = (int)sqrt(4000) = 63 and rows =
            // (int)sqrt(62.5) = 7; because 63 × 7 = 441 < 500, the walk reaches an eighth row that
            // holds the last 59.
            recvWindowCols = (int)Math.sqrt(recvRect);
            recvRect = receiversPerShot * (receiverGridStepX / receiverGridStepY);
            recvWindowRows = (int)Math.sqrt(recvRect);

            int[] recvIDs = new int[receiversPerShot];

            //Grab shot parameters and calculate where windows should be
            int shotTableRowIndex = shotIndexMap.get(shotIdx);
            // The shot position is read through column names, so this depends on the names
            // createGeometry gave the shot table.
            int shotXColumnIndex = this.shotTable.column_indexOfColumn(strings[31]);
            int shotYColumnIndex = this.shotTable.column_indexOfColumn(strings[20]);
            double shotX = shotTable.getDouble(shotTableRowIndex,shotXColumnIndex);
            double shotY = shotTable.getDouble(shotTableRowIndex,shotYColumnIndex);

            //Use shot parameters to calculate most centered window
            int recvRow = (int)((shotY - receiverOriginY)/receiverGridStepY);
            // Grid node at the shot, found by truncating toward zero: shot (95600, 95600) with the
            // defaults gives row (95600 − 94000)/800 = 2 and column (95600 − 93750)/100 = 18.
            int recvCol = (int)((shotX - receiverOriginX)/receiverGridStepX);

            // Half-widths use integer division, so 63 columns reach 31 on each side: column 18
            // gives jStart −13 and jEnd 49.
            int iStart = recvRow - recvWindowRows / 2;
            int iEnd = recvRow + recvWindowRows / 2;
            int jStart = recvCol - recvWindowCols / 2;
            int jEnd = recvCol + recvWindowCols / 2;

            //Check if window is out of bounds
            if(iEnd >= receiverGridRows)
            {
                // The window is moved back so it ends on the last grid row, e.g. 16 rows with a
                // window of 7 give rows 8 to 15.
                iStart = receiverGridRows - recvWindowRows - 1;
                iEnd = receiverGridRows - 1;
            }
            if(jEnd >= receiverGridCols)
            {
                jStart = receiverGridCols - recvWindowCols - 1;
                jEnd = receiverGridCols - 1;
            }
            //Clamp window start
            if(iStart < 0)
                iStart = 0;
            // Clamping only moves the start; jEnd keeps its earlier value, and the right-hand
            // fallback below uses it.
            if(jStart < 0)
                jStart = 0;

            //More receivers per shot than receivers: use the whole grid
            if(receiversPerShot > numReceivers)
            {
                // This overwrites the field, so later calls and createEnsemble's trace count use
                // numReceivers, and the window becomes the whole grid starting at its first node.
                receiversPerShot = numReceivers;
                recvIDs = new int[receiversPerShot];
                recvWindowCols = receiverGridCols;
                recvWindowRows = receiverGridRows;
                jStart = 0;
                iStart = 0;
            }

            //Number of replacement receivers taken so far
            int fallbackCount = 0;

            // Element i sits at row iStart + i / recvWindowCols and column jStart + i %
            // recvWindowCols.
            for(int i = 0; i < receiversPerShot; ++i)
            {
                int currentRow = iStart + i / recvWindowCols;
                int currentCol = jStart + i % recvWindowCols;

                // Same row-major numbering as createGeometry, e.g. row 1, column 1 is 127 with 126
                // columns.
                int receiverIndex = (currentRow*receiverGridCols + currentCol);

                //First make sure indice is within bounds
                if (receiverIndex < 0)
                    throw new Exception(strings[29]+receiverIndex);

                // This arises in a partly filled last row: with 2000 receivers on 126 columns, row
                // 15 holds 1890–1999, so columns 110 and up give 2000 or more.
                if (receiverIndex >= numReceivers)
                {
                    //Off the grid: take a replacement receiver, first from the row above the window
                    if (iStart > 0)
                        recvIDs[i] = (jStart + fallbackCount) + (iStart - 1) * receiverGridCols + 1000;
                    else if (jStart > 0) //Then from the column left of the window, continuing right of the window past the last row
                    {
                        // The left-hand fallback goes down the column left of the window one row
                        // per replacement; once past the last grid row, it continues down the
                        // column right of jEnd from row 0.
                        int row = iStart + fallbackCount;
                        if (row < receiverGridRows)
                            recvIDs[i] = (jStart - 1) + row * receiverGridCols + 1000;
                        else
                            recvIDs[i] = (jEnd + 1) + (iStart + fallbackCount - receiverGridRows) * receiverGridCols + 1000;
                    }
                    else //Else from the column right of the window
                        recvIDs[i] = (jEnd + 1) + (iStart + fallbackCount) * receiverGridCols + 1000;
                    // Each replacement moves the next fallback position one step further.
                    ++fallbackCount;
                }
                else
                    recvIDs[i] = receiverIndex + 1000; //IDs are offset by 1000
            }

            return recvIDs;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

        // This point is reached only after an exception has been reported.
        return null;
    }

    /**
     * For every shot row, finds its receivers, takes the straight-line source–receiver distance
     * and computes the same four arrivals as createEnsemble. Each positive pick is written as a
     * 12-byte record: shot ID int, receiver ID int and pick float, in the buffer's byte order. The
     * buffer is flipped, written and cleared after every record, so it needs room for only one.
     * Progress and the number of picks above 1200 are printed to standard output.
     */
    public void createBinaryPicks(ByteBuffer buf, FileChannel fc) throws Exception
    {
        try
        {
            // Progress step: a line is printed each time the running count passes another
            // 5,000,000 records.
            long traceNum = 5000000;
            long maxTraceNum = 0;
            long numFastTraces = 0;
            long currentTraceNum = 0;

            for(int shot = 0; shot < shotTable.row_count(); ++shot)
            {
                //grab shot id,x, and y values
                int shotIDColumn = this.shotTable.column_indexOfColumn(strings[35]);
                // Column indices are looked up again for each shot; the shot ID read from the
                // table is what findReceivers maps back to a row.
                int shotXColumn = this.shotTable.column_indexOfColumn(strings[41]);
                int shotYColumn = this.shotTable.column_indexOfColumn(strings[25]);
                int recvXColumn = this.receiverTable.column_indexOfColumn(strings[41]);
                int recvYColumn = this.receiverTable.column_indexOfColumn(strings[25]);

                int shotID = shotTable.getInt(shot,shotIDColumn);
                double sx = shotTable.getDouble(shot,shotXColumn);
                double sy = shotTable.getDouble(shot,shotYColumn);

                //grab receiver ids
                int[] receiverIds = findReceivers(shotID);
                // A null from findReceivers makes this loop throw, and the catch passes the
                // exception on to the caller.
                for(int recvIDs : receiverIds)
                {
                    int idx = receiverIndexMap.get(recvIDs);
                    double rx = receiverTable.getDouble(idx,recvXColumn);
                    double ry = receiverTable.getDouble(idx,recvYColumn);

                    // The distance comes from table coordinates here, not from an ensemble offset
                    // header.
                    double s = Math.sqrt((sx - rx)*(sx - rx) + (sy - ry)*(sy - ry));

                    double levelUpDownTime = 1000 * s / velocityLevel1;
                    //Refracted arrival along the second layer
                    double dt;
                    dt  = 1000 * velocityMargin1 * Math.sqrt(velocityLevel2*velocityLevel2 - velocityLevel1*velocityLevel1)  / (velocityLevel2 * velocityLevel1);
                    double levelUpDownTime1 = 2*dt + (1000 * s / velocityLevel2);

                    //Refracted arrival along the third layer
                    double dt1;
                    dt  = 1000 * velocityMargin1 * Math.sqrt(velocityLevel3*velocityLevel3 - velocityLevel1*velocityLevel1)  / (velocityLevel3 * velocityLevel1);
                    dt1 = 1000 * velocityMargin2 * Math.sqrt(velocityLevel3*velocityLevel3 - velocityLevel2*velocityLevel2)  / (velocityLevel3 * velocityLevel2);

                    double levelUpDownTime2 = 2*(dt+dt1) + (1000 * s / velocityLevel3);

                    //Refracted arrival along the fourth layer
                    double dt2;
                    dt  = 1000 * velocityMargin1 * Math.sqrt(velocityLevel4*velocityLevel4 - velocityLevel1*velocityLevel1)  / (velocityLevel4 * velocityLevel1);
                    dt1 = 1000 * velocityMargin2 * Math.sqrt(velocityLevel4*velocityLevel4 - velocityLevel2*velocityLevel2)  / (velocityLevel4 * velocityLevel2);
                    dt2 = 1000 * velocityMargin3 * Math.sqrt(velocityLevel4*velocityLevel4 - velocityLevel3*velocityLevel3)  / (velocityLevel4 * velocityLevel3);

                    double levelUpDownTime3 = 2*(dt+dt1+dt2) + (1000 * s / velocityLevel4);

                    //Pick is the earliest arrival
                    double pick = Math.min(levelUpDownTime,levelUpDownTime1);
                    double pick2 = Math.min(levelUpDownTime2,levelUpDownTime3);
                    pick = Math.min(pick,pick2);

                    // A zero distance gives a direct arrival of 0, so a receiver exactly at the
                    // shot produces no record.
                    if(pick > 0)
                    {
                        buf.putInt(shotID);
                        buf.putInt(recvIDs);
                        buf.putFloat((float) pick);
                        ++currentTraceNum;

                        if(pick > 1200)
                        {
                            ++numFastTraces;
                        }

                        // Each time the count passes 5,000,000, the printed total grows by
                        // 5,000,000 and the counter drops by the same amount, so the printed
                        // values are 5000000, 10000000, and so on.
                        if(currentTraceNum > traceNum)
                        {
                            maxTraceNum += traceNum;
                            System.out.println(strings[4] + maxTraceNum);
                            currentTraceNum-= traceNum;
                        }

                        // flip limits the buffer to the 12 bytes just put, and clear makes it
                        // ready for the next record.
                        buf.flip();
                        fc.write(buf);
                        buf.clear();
                    }
                }
            }
            System.out.println(strings[22] + numFastTraces);
        }
        catch(Exception ex)
        {
            // Failures reach the caller here instead of going to ExceptionMonitor.
            throw ex;
        }

    }

    /**
     * Each value falls back to its default when the tree has none; this must run before
     * createEnsemble or createBinaryPicks, which divide by these velocities.
     */
    public void setVelocityModel(ParameterTree velocityModelParams)
    {
        try
        {
            velocityMargin1 = velocityModelParams.double_get(strings[11],Default_VelocityMargin1);
            velocityMargin2 = velocityModelParams.double_get(strings[34],Default_VelocityMargin2);
            velocityMargin3 = velocityModelParams.double_get(strings[44],Default_VelocityMargin3);
            velocityLevel1 = velocityModelParams.double_get(strings[6],Default_VelocityLevel1);
            velocityLevel2 = velocityModelParams.double_get(strings[9],Default_VelocityLevel2);
            velocityLevel3 = velocityModelParams.double_get(strings[26],Default_VelocityLevel3);
            velocityLevel4 = velocityModelParams.double_get(strings[33],Default_VelocityLevel4);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Value from the last createGeometry call; 0 before it.
     */
    public int shotCount()
    {
        return numShots;
    }

    public Table_Abstract getShotTable()
    {
        return shotTable;
    }

    public Table_Abstract getReceiverTable()
    {
        return receiverTable;
    }

    /**
     * Replaces the static array that all instances share.
     */
    public static void setMonitors(ExceptionMonitor[] monitors)
    {
        SyntheticCreator.monitors = monitors;
    }

    public static ExceptionMonitor[] getMonitors()
    {
        return monitors;
    }
}
