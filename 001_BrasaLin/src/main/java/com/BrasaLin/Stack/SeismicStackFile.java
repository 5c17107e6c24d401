/*
 * Gives access to a stack whose per-trace values and trace samples are kept in separate binary
 * files per inline, with survey geometry and sizes loaded once by open. open reads two SurveyGrid
 * files and a parameter file, and sets loaded only when every read succeeds; every file method
 * returns early until then. Each inline file holds traceCount records of 4-byte floats:
 * sampleCount floats per record in the value file and windowSize floats per record in the sample
 * file. readEnsemble joins both files into an Ensemble with inline, crossline, world x/y and value
 * columns, while saveFromEnsemble and setNullSample rewrite the value file in place. buildGrid and
 * addThresholdPoints scan one value column across all inlines and collect points above 1.0 into a
 * grid.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Math.SurveyGrid;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.Color;
import java.nio.ByteBuffer;

/**
 * Accesses the data within a stack stored as one set of files per inline.
 */
public class SeismicStackFile {
    /**
     * Reset at the start of open and set true only after the last parameter is read, so any
     * failure leaves it false.
     */
    protected /*bool*/    boolean    loaded =         false;
    protected /*string*/  String     name;        // name of the stack
    protected /*grid*/    SurveyGrid gridIndex;
    /**
     * Supplies world x/y for an (inline, crossline) pair and the inline and crossline bounds; the
     * getters below fail with a NullPointerException before open has run.
     */
    protected /*grid*/    SurveyGrid grid;
    protected /*string*/  String     directory;   // prefix of the inline file names
    protected ParameterTree parameters   = new ParameterTree();
    protected /*int*/     int        traceCount;  // number of traces
    /**
     * Floats per trace in the sample file read by readEnsemble; the samples become the trace data.
     */
    protected /*int*/     int        windowSize;  // data samples per trace
    /**
     * Floats per trace in the value file; each record is 4 * sampleCount bytes long.
     */
    protected /*int*/     int        sampleCount; // header values per trace
    protected /*float*/   float      sampleInterval;
    protected /*float*/   float      firstSampleCoord;

    /**
     * Filled once by the static block and indexed by fixed positions for file suffixes, parameter
     * keys, column names and file modes.
     */
    private static final String[] _lookup;

    static {
        // decodes the string table
        String[] table = new String[24];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // Segment lengths after the first are read from the packed text itself.
        int segmentLength = 5;
        int pos = -1;
        next:
        while (true) {
            int key = 55;
            pos++;
            // Stops once fewer than segmentLength characters remain after pos.
            if (pos + segmentLength > packed.length()) break next;
            String segment = packed.substring(pos, pos + segmentLength);
            int pass = -1;
            while (true) {
                char[] chars = segment.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    int mask;
                    // The mask cycles with the character's position modulo 7, so positions 0 and 7
                    // share mask 100.
                    switch (i % 7) {
                        case 0:
                            mask = 100;
                            break;
                        case 1:
                            mask = 60;
                            break;
                        case 2:
                            mask = 41;
                            break;
                        case 3:
                            mask = 109;
                            break;
                        case 4:
                            mask = 83;
                            break;
                        case 5:
                            mask = 27;
                            break;
                        default:
                            mask = 13;
                            break;
                    }
                    // Each character is XORed with key ^ mask; for example, index 9 uses mask 41
                    // (9 % 7 = 2), and with key 55 the XOR value is 55 ^ 41 = 30.
                    chars[i] = (char) (chars[i] ^ (key ^ mask));
                }
                // Interned so that equal entries share one String instance.
                String value = new String(chars).intern();
                table[count++] = value;
                pos += segmentLength;
                if (pass == 0) {
                    if (pos < packedLength) {
                        // The character following a segment gives the next segment's length as its
                        // numeric code.
                        segmentLength = packed.charAt(pos);
                    } else {
                        break next;
                    }
                } else {
                    if (pos < packedLength) {
                        segmentLength = packed.charAt(pos);
                        continue next;
                    }
                    packed = "";
                    packedLength = "".length();
                    segmentLength = 5;
                    pos = -1;
                }
                key = 76;
                pos++;
                segment = packed.substring(pos, pos + segmentLength);
                pass = 0;
            }
        }
        _lookup = table;
    }

    /** Query the open status of the stack file. */
    public /*bool*/ boolean isLoaded() {
        return loaded;
    }

    /** Open the stack file. */
    public void open(/*string*/ String stackName) {    //!< name of the stack

        try {
            // initialize the object
            loaded    = false;
            name      = stackName;
            // Inline file names are this prefix plus the inline number plus a suffix from the
            // table.
            directory = name + "" + _lookup[5];
            String indexFile     = stackName + "" + _lookup[3];
            gridIndex = new SurveyGrid (indexFile);
            String fileName      = stackName + "" + _lookup[15];
            grid      = new SurveyGrid (fileName);
            fileName             = stackName + "" + _lookup[17];
            // Missing files or keys throw; the exception goes to ExceptionMonitor and loaded stays
            // false.
            parameters.read(fileName);
            firstSampleCoord     = (float)parameters.double_get(_lookup[8]);
            sampleInterval       = (float)parameters.double_get(_lookup[4]);
            traceCount           =        parameters.int_get   (_lookup[1]);
            windowSize           =        parameters.int_get   (_lookup[10]);
            sampleCount          =        parameters.int_get   (_lookup[2]);
            loaded               =        true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /** Adds the points above the threshold at the specified sample offset of one inline to the grid. */
    public /*int*/ int addThresholdPoints(int sampleOffset, SurveyGrid outputGrid,
                                            /*int*/ int inline) {

        String[] guard = ProcessSettings.guard();
        try {
            if (!loaded) {
                return 0;
            }
            int added = 0;
            // A missing inline file yields 0, so buildGrid passes over gaps in the inline range.
            String fileName = directory + "" + Integer.toString(inline) + _lookup[23];
            if (!Tools_FileSystem.exists_file(fileName)) {
                return 0;
            }
            // Whole-file size, for example 100 traces * 4 bytes * 6 values = 2400 bytes.
            int bytes = traceCount * 4 * sampleCount;
            ByteBuffer buf = ByteBuffer_Shared.buffer(1, bytes);
            java.io.RandomAccessFile file = new java.io.RandomAccessFile (fileName, _lookup[12]);
            file.read(buf.array(),0,bytes); file.close();
            for (int i = 0; i < traceCount; i++) {
				// Byte offset of the value in column HEADER_OFFSET + sampleOffset of trace i; with
				// sampleCount 6 and sampleOffset 1, trace 3 gives 72 + 4 * 3 = 84.
				int ibase = 4 * i * sampleCount;
				ibase += 4*(HEADER_OFFSET + sampleOffset);
                // Trace index i maps to crossline i + crosslineMin.
                double x = grid.getWorldX(inline,     i + getCrosslineMin());
                double y = grid.getWorldY(inline,     i + getCrosslineMin());
                float z = buf.getFloat(ibase);
                // cmp is 1 above 1.0, 0 at exactly 1.0 and -1 below, so only values strictly
                // greater than 1.0 are added.
                int cmp = z > 1.0f ? 1 : z == 1.0f ? 0 : -1;
                if (guard != null) {
                    return cmp;
                }
                if (cmp > 0) {
					// The value is stored as the point's z with a weight of 1.0.
					outputGrid.addPoint(x,y,z,1.0f);
					added++;
                }
                if (guard != null) {
                    break;
                }
            }
            return added;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return 0;
        }
    }

    /** Builds a grid of the points above the threshold at the specified sample offset over all inlines. */
    public SurveyGrid buildGrid(int sampleOffset) {
        String[] guard = ProcessSettings.guard();
        try {
            RefractionSession session = RefractionSession.getInstance();
            // The grid comes from the shared session and is cleared so that points from an earlier
            // build do not remain.
            SurveyGrid outputGrid = session.createGrid();
            outputGrid.clear();
            int addedCount = 0;
            // Both ends of the inline range are included.
            for (int inline = getInlineMin(); inline <= getInlineMax(); inline++) {
				addedCount += addThresholdPoints(sampleOffset,outputGrid,inline);
                if (guard != null) {
                    return outputGrid;
                }
            }
            // Returns null when no inline has a value above 1.0, so callers must handle a null
            // grid as well as the null returned on exception.
            if (addedCount < 1) {
                return null;
            }
            outputGrid.setScale(4);
            // Called once, after every inline has added its points and the scale is set.
            outputGrid.finish();
            return outputGrid;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    /** Stores the ensemble's header values in the inline's file. */
    public void saveFromEnsemble(Ensemble ensemble, int inline) {

        String[] guard = ProcessSettings.guard();
        try {
            if (!loaded)
                return;
            // Only inlines whose value file already exists are written; this method creates no new
            // files.
            String fileName = directory + "" + Integer.toString(inline) + _lookup[23];
            if (!Tools_FileSystem.exists_file(fileName))
                return;
			// read the stack file into a buffer
            int bytes = traceCount * 4 * sampleCount;
            ByteBuffer buf = ByteBuffer_Shared.buffer(0, bytes);
		    java.io.RandomAccessFile file = new java.io.RandomAccessFile (fileName, _lookup[12]);
			// The file is read first so that columns this method does not overwrite keep their
			// stored values.
			file.read(buf.array(),0,bytes); file.close();
            // copy the header values into the buffer
            int[] colNos = new int[2 + _nHorizons];
            colNos[0] = ensemble.dictionary().addEntry(_lookup[11], _lookup[22], DataType.Double);
            colNos[1] = ensemble.dictionary().addEntry(_lookup[11], _lookup[9], DataType.Double);
            for (int i = 0; i < _nHorizons; i++) {
                colNos[i + 2] = ensemble.dictionary().addEntry(_lookup[11], Pecos.getColNameHorizon(i + 1), DataType.Double);
                if (guard != null) {
                    break;
                }
            }
            for (int i = 0; i < traceCount; i++) {
                // Ensemble trace i is written to record i, so the ensemble needs at least
                // traceCount traces in crossline order.
                EnsembleTrace trace = ensemble.trace(i);
                Column_Abstract header = trace.header();
                int baseio = i * 4 * sampleCount;
                if (guard != null) {
                    return;
                }
                // Starts at 2, so only the horizon columns are copied back, even though the first
                // two entries are registered in the dictionary.
                for (int j = 2; j < colNos.length; j++) {
                    float value = header.getFloat(colNos[j]);
                    // For example, trace 2 with sampleCount 6 and j = 3 lands at byte 48 + 12 =
                    // 60.
                    buf.putFloat(baseio + 4*j, value);
                }
            }
			// write to output file
			file = new java.io.RandomAccessFile (fileName, _lookup[12]);
			file.write(buf.array(),0,bytes); file.close();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /** Returns the mean of the specified data's absolute value. */
    public /*float*/ float meanAbs(float[] data) { //!< data

        String[] guard = ProcessSettings.guard();
        try {
            // Holds the running sum of absolute values until the final division.
            float mean = 0;
            for (int i = 0; i < data.length; i++) {
                float next = mean + Math.abs(data[i]);
                if (guard != null) {
                    return next;
                }
                mean = next;
            }
            // An empty array gives 0f / 0f, which is NaN rather than an exception.
            return mean / (float)data.length;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return 0.0f;
        }
    }

    /** Sets the specified sample offset to the null value on every inline. */
    public void clearOffsetRange(int sampleOffset) { //!< sample offset

        String[] guard = ProcessSettings.guard();
        try {
            for (int inline = getInlineMin(); inline <= getInlineMax(); inline++) {
                // Inlines without a file are skipped inside setNullSample.
                setNullSample(sampleOffset, inline);
                if (guard != null) {
                    return;
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }

    /** Sets the specified sample offset of every trace of the inline to -9999. */
    public void setNullSample(int sampleOffset, /*int*/ int inline) {

        String[] guard = ProcessSettings.guard();
        try {
            if (!loaded) {
                return;
            }
            // This name uses suffix entry 13, while the other value-file methods use entry 23.
            String fileName = directory + "" + Integer.toString(inline) + _lookup[13];
            if (!Tools_FileSystem.exists_file(fileName)) {
                return;
            }
            int bytes = traceCount * 4 * sampleCount;
            ByteBuffer buf = ByteBuffer_Shared.buffer(1, bytes);
			java.io.RandomAccessFile file = new java.io.RandomAccessFile (fileName, _lookup[18]);
			file.read(buf.array(),0,bytes); file.close();
            for (int i = 0; i < traceCount; i++) {
				int ibase = 4 * i * sampleCount;
				// Same offset formula as addThresholdPoints, so both methods address the same
				// column for a given sampleOffset.
				ibase += 4*(HEADER_OFFSET + sampleOffset);
                // -9999 is below the 1.0 threshold, so addThresholdPoints will not pick up cleared
                // samples.
                buf.putFloat(ibase, -9999.0f);
                if (guard != null) {
                    return;
                }
            }
			file = new java.io.RandomAccessFile (fileName, _lookup[12]);
			file.write(buf.array(),0,bytes); file.close();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /** Reads and returns the stack ensemble at the specified inline. */
    public Ensemble readEnsemble(/*int*/ int inline) { //!< inline index
        String[] guard = ProcessSettings.guard();
        try {
            // Returns an empty ensemble when the stack is not loaded or either inline file is
            // missing; null is returned only after an exception.
            Ensemble ensemble = new Ensemble();
            if (!loaded) {
                return ensemble;
            }
            String fileName = directory + "" + Integer.toString(inline) + _lookup[7];
            String fileName2 = directory + "" + Integer.toString(inline) + _lookup[23];
            if (!Tools_FileSystem.exists_file(fileName)) {
                return ensemble;
            } else if (!Tools_FileSystem.exists_file(fileName2)) {
                return ensemble;
            }
            // The sample file uses a stride of windowSize floats per trace, while the value file
            // uses sampleCount.
            int headerbytes = traceCount * 4 * windowSize;
            ByteBuffer headerbuf = ByteBuffer_Shared.buffer(0, headerbytes);
            int databytes = traceCount * 4 * sampleCount;
            ByteBuffer databuf = ByteBuffer_Shared.buffer(1, databytes);
            java.io.RandomAccessFile file = new java.io.RandomAccessFile (fileName, _lookup[12]);
            file.read(headerbuf.array(),0,headerbytes); file.close();
            file = new java.io.RandomAccessFile (fileName2, _lookup[12]);
            file.read(databuf.array(),0,databytes); file.close();
            // This one array is refilled for each trace before its samples are inserted.
            float[] headers = new float[windowSize];
            int thinlineCol = ensemble.dictionary().addEntry(_lookup[19], _lookup[20], DataType.Int);
            int xlineCol = ensemble.dictionary().addEntry(_lookup[11], _lookup[6], DataType.Int);
            int xCol = ensemble.dictionary().addEntry(_lookup[11], _lookup[14], DataType.Double);
            int yCol = ensemble.dictionary().addEntry(_lookup[11], _lookup[16], DataType.Double);
            int[] colNos = new int[2 + _nHorizons];
            // Value columns follow the file record order: two leading values, then horizons 1 to
            // 4.
            colNos[0] = ensemble.dictionary().addEntry(_lookup[11], _lookup[0], DataType.Double);
            colNos[1] = ensemble.dictionary().addEntry(_lookup[11], _lookup[21], DataType.Double);
            for (int i = 0; i < _nHorizons; i++) {
                colNos[i + 2] = ensemble.dictionary().addEntry(_lookup[11], Pecos.getColNameHorizon(i + 1), DataType.Double);
                if (guard != null) {
                    break;
                }
            }
            float minVal = Float.MAX_VALUE;
            float maxVal = Float.MIN_VALUE;
            for (int i = 0; i < traceCount; i++) {
	            EnsembleTrace trace = ensemble.addTrace();
                Column_Abstract header = trace.header();
                header.putInt(thinlineCol, inline);
                // Crossline numbers come from the trace index offset by the grid's minimum
                // crossline.
                header.putInt(xlineCol, i + getCrosslineMin());
                double x = grid.getWorldX(inline, i + getCrosslineMin());
                double y = grid.getWorldY(inline, i + getCrosslineMin());
                header.putDouble(xCol, x);
                header.putDouble(yCol, y);
                int baseio = i * 4 * windowSize;
                if (guard != null) {
                    return ensemble;
                }
                for (int j = 0; j < windowSize; j++) {
                    headers[j] = headerbuf.getFloat(baseio + j * 4);
                }
                // Only the first colNos.length floats of each value record are read, so any
                // further floats per trace are ignored.
                baseio = i * 4 * sampleCount;
				for (int j = 0; j < colNos.length; j++) {
				    float value = databuf.getFloat(baseio + j * 4);
                    header.putDouble(colNos[j], value);
				}
                // The mean absolute amplitude of each trace updates the running minimum and
                // maximum.
                float trim = meanAbs(headers);
                minVal = Math.min(minVal, trim);
                maxVal = Math.max(maxVal, trim);
                trace.data().insertArray(headers, windowSize);
                // The sample axis of every trace comes from the first sample coordinate and sample
                // interval set by open.
                trace.data().setFirstSampleCoord(firstSampleCoord);
                trace.data().setSampleInterval(sampleInterval);
            }
            // Registers a plot symbol for each of the four horizon pick columns.
            ensemble.pickPlotData().add(Pecos.getColNameHorizon(1), Color.black,   5, Java2D_PointSymbol.FilledSquare);
            ensemble.pickPlotData().add(Pecos.getColNameHorizon(2), Color.magenta, 5, Java2D_PointSymbol.FilledSquare);
            ensemble.pickPlotData().add(Pecos.getColNameHorizon(3), Color.cyan,    5, Java2D_PointSymbol.FilledSquare);
            ensemble.pickPlotData().add(Pecos.getColNameHorizon(4), Color.black,   5, Java2D_PointSymbol.FilledSquare);
            return ensemble;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    /** Returns the minimum crossline number. */
    public /*int*/ int getCrosslineMin() {
        return grid.crosslineMin();
    }

    /** Returns the minimum inline number. */
    public /*int*/ int getInlineMin() {
        return grid.inlineMin();
    }

    /** Returns the maximum inline number. */
    public /*int*/ int getInlineMax() {
        return grid.inlineMax();
    }

    /** Returns the grid to which this object refers. */
    public SurveyGrid getGrid() {
        return grid;
    }

	/**
	 * With this offset, sampleOffset 0 addresses record column 2, the first horizon value.
	 */
	private static final int HEADER_OFFSET = 2;          // columns before the first horizon column
	/**
	 * Sizes the column arrays to 2 + 4 = 6 entries in readEnsemble and saveFromEnsemble.
	 */
	private static final int _nHorizons    = 4;          // number of horizons found on each trace
}
