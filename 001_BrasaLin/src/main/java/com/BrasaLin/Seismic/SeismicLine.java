/*
 * Builds a seismic line as a row of evenly spaced grid points between two map positions, bins
 * traces into per-point binary files, and reads them back as ensembles. Line geometry and point
 * files are created by the first constructor; packTraces buffers scaled 16-bit traces on each
 * nearby point, and flushPending appends them to the point files. saveAll then patches each point
 * file's trace count and writes a line header, which the path-only constructor reads back to
 * rebuild the points. loadTraceData turns a point file back into an ensemble, which
 * rebuildWithProgress feeds into the cache. The class also manages the line's data, output, work
 * and cache directories, plus named ensemble files saved in them.
 */
package com.BrasaLin.Seismic;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.TraceGeometryCalculator;
import com.BrasaLin.Stack.EnsembleStore;
import com.BrasaLin.Stack.Resampler;
import com.BrasaLin.Stack.AxisRange;
import com.BrasaLin.Stack.ProcessSettings;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableGrid;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

public class SeismicLine
{
    // Binary header constants
    protected static final int MAGIC = 5777222;
    /**
     * Written at byte 0 of every trace record by flushPending, and checked there by loadTraceData,
     * which rejects a record without it.
     */
    protected static final int TRACE_MAGIC = 8254829;
    /**
     * Value that saveAll writes into the line header; only 1000 and 1001 are accepted when a
     * header is read back.
     */
    protected static final int HEADER_VERSION = 1001;
    /**
     * Stays at -9999 for a freshly created line until saveAll runs, so until then loadTraceData
     * adds no timestamp header entry, because that entry needs version 1001 or higher.
     */
    protected int version = -9999;

    protected ProcessSettings settings;

    public void setSettings(ProcessSettings settings) {
        this.settings = settings;
    }

    // Cache
    protected String cacheDir;
    protected CacheIndex cache;

    public float[][] grid = null;
    public double minX, minY;

    public int getVersion() {
        return version;
    }

    /**
     * The cache counts as stale if it reports itself invalid or if its stored timestamp differs
     * from the given one by more than 0.01; for example, 100.000 against 100.005 is current. Any
     * exception is logged and treated as stale, so callers rebuild rather than use a cache they
     * could not check.
     */
    public boolean isStale(double timestamp) {
        try {
            if (cache.isValid() == false) {
                return true;
            } else {
                if (Math.abs(timestamp - cache.getTimestamp()) > 0.01) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return true;
        }
    }

    public CacheIndex getCache() {
        return cache;
    }

    /**
     * Discards the whole cache directory, creates it again and initializes the index with the
     * current trace layout. Each grid point is then loaded with raw record bytes kept, processed
     * by the refraction session and added to the cache, and the index is closed with finish.
     * Errors are logged, not thrown, so a failed rebuild leaves a partial cache.
     */
    public void rebuildWithProgress(double timestamp, JProgressBar progressBar) {
        try {
            // Delete old cache directory
            Tools_FileSystem.deletePathIfExists(cacheDir);

            // Recreate cache directory
            cacheDir = Tools_FileSystem.confirmSubDirectoryExists(rootPath, STRINGS[16]);

            // Reinitialize cache index
            cache.initialize(timestamp, headerSize, traceBytes, sampleInterval, sampleCount);

            // One ensemble is reused for every point; loadTraceData clears its traces at the start
            // of each call.
            Ensemble ens = new Ensemble();

            progressBar.setMinimum(0);
            progressBar.setMaximum(getPointCount());

            for (int i = 0; i < getPointCount(); i++) {
                progressBar.setValue(i);
                // Forces the bar to repaint at once, because the loop keeps the thread busy until
                // every point has been processed.
                progressBar.paintImmediately(0, 0, 555, 25);
                loadTraceData(i, ens, true);
                RefractionSession.getInstance().process(ens, false, false);
                cache.addEnsemble(ens);
            }
            progressBar.setValue(0);

            cache.finish();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    } // rebuildWithProgress

    /**
     * Points are laid out along the line with index i at distance i times pointSpacing from the
     * start. pendingTraces holds packed traces not yet appended to the file at filePath.
     * traceCount counts pending and written traces together, and is -9999 on a line opened from
     * disk until the point is first loaded.
     */
    public static class GridPoint // Records are written into files that correspond to each GridPoint
    {
        public double easting;
        public double northing;
        public int index = 0;
        public int traceCount = 0;
        public String filePath;
        public ArrayList<PackedTrace> pendingTraces = new ArrayList<PackedTrace>();
    } // GridPoint class

    /**
     * Trace header bytes in each record: magic at 0, ints at 4 and 8, scale float at 12, int at
     * 16; flushPending writes nothing to bytes 20 to 39.
     */
    protected int headerSize = 40; // Trace header size
    /**
     * Record length is headerSize + 2 × sampleCount, for example 40 + 2 × 1000 = 2040 bytes; every
     * byte offset into a point file relies on this value.
     */
    protected int traceBytes = 24; // Bytes per trace record; recomputed from the sample count

    /**
     * Size of the fixed header at the start of each point file: easting double at 0, northing
     * double at 8, index int at 16 and trace count int at 20. Trace records start right after it.
     */
    protected int fileHeaderSize = 100;

    protected ArrayList<GridPoint> points = new ArrayList<GridPoint>();

    public int getPointCount() {
        return points.size();
    }

    public GridPoint getPoint(int index) {
        return points.get(index);
    }

    public double getPointX(int index) {
        return points.get(index).easting;
    }

    public double getPointY(int index) {
        return points.get(index).northing;
    }

    public static final String headerSuffix;

    private static final String[] STRINGS;

    // Decode the packed string table
    static {
        // The static initializer reads a character source in chunks. Each chunk's characters are
        // XORed with the key combined with one of seven masks chosen by position modulo 7, and
        // each result is stored as the next table entry. After each chunk, the next character
        // gives the following chunk length. When the first source runs out, a second source is
        // read with a new key and a starting chunk length of 14. The static refraction session
        // array is also reset here.
        String[] decoded = new String[39];
        int count = 0;
        setRefractionSessions(null);
        String source = "";
        int sourceLength = source.length();
        int chunkLength = 8;
        int pos = -1;
        int key = 77;
        boolean secondPart = false;
        while (true) {
            pos++;
            if (pos + chunkLength > source.length()) break;
            char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
            for (int c = 0; c < chars.length; c++) {
                int mask;
                switch (c % 7) {
                    case 0:
                        mask = 30;
                        break;
                    case 1:
                        mask = 87;
                        break;
                    case 2:
                        mask = 94;
                        break;
                    case 3:
                        mask = 87;
                        break;
                    case 4:
                        mask = 79;
                        break;
                    case 5:
                        mask = 125;
                        break;
                    default:
                        mask = 84;
                        break;
                }
                chars[c] = (char) (chars[c] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < sourceLength) {
                chunkLength = source.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            source = "";
            sourceLength = source.length();
            chunkLength = 14;
            pos = -1;
            key = 121;
            secondPart = true;
        }
        STRINGS = decoded;
        headerSuffix = STRINGS[1];
    }

    // Directory structure
    protected String rootPath;
    protected String headerFile;
    protected String objectName;
    protected String dataDir; // project data files
    /**
     * Directory the line was created or opened in; every other path of the line is derived from
     * it.
     */
    public String getRootPath() {
        return rootPath;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getDataDir() {
        return dataDir;
    }

    /**
     * Plain concatenation with no separator added, so dataDir as returned must already end with
     * one for the result to name a file inside it.
     */
    public String resolveDataPath(String filename) {
        return dataDir + "" + filename;
    }

    /**
     * Returns null rather than throwing when the listing fails; the error is logged.
     */
    public ArrayList<String> listDataFiles() {
        try {
            return Tools_FileSystem.files(dataDir, false, false);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    } // listDataFiles

    public ArrayList<String> listOutputFiles() {
        try {
            return Tools_FileSystem.files(outputDir, false, false);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    } // listOutputFiles

    /**
     * Both save methods log a failure and rethrow it, so callers still see it.
     */
    public void saveToOutput(String Name, Ensemble ens, float backColor, float gain, int plotMode) throws Exception {
        try {
            String path = (outputDir + "") + Name;
            ensembleStore.save(path, ens, backColor, gain, plotMode);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    } // saveToOutput

    public void saveToData(String Name, Ensemble ens, float backColor, float gain, int plotMode) throws Exception {
        try {
            String path = resolveDataPath(Name);
            ensembleStore.save(path, ens, backColor, gain, plotMode);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    } // saveToData

    /**
     * Returns null when the file does not exist. Otherwise each loaded trace t is stamped with its
     * index and the coordinates of grid point t, so the ensemble must not hold more traces than
     * the line has points, or getPointX throws.
     */
    public Ensemble loadFromOutput(String Name) throws Exception {
        try {
            String path = (outputDir + "") + Name;
            if (Tools_FileSystem.exists_file(path)) {
            } else {
                return null;
            }
            Ensemble ens = ensembleStore.load(path);
            int entryTrace = ens.dictionary().addEntry(STRINGS[31], STRINGS[38], DataType.Int);
            int entryCMP_X = ens.dictionary().addEntry(STRINGS[31], STRINGS[28], DataType.Double);
            int entryCMP_Y = ens.dictionary().addEntry(STRINGS[31], STRINGS[26], DataType.Double);

            for (int t=0; t<ens.traceCount(); t++) {
                Column_Abstract col = ens.trace(t).header();
                double x = getPointX(t);
                double y = getPointY(t);
                col.putInt(entryTrace, t);
                col.putDouble(entryCMP_X, x);
                col.putDouble(entryCMP_Y, y);;
            }

            return ens;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    } // loadFromOutput

    /**
     * Same as loadFromOutput but reads from the data directory, using different dictionary entry
     * names for the stamped trace index and coordinates.
     */
    public Ensemble loadFromData(String Name) throws Exception {
        try {
            String path = resolveDataPath(Name);
            if (Tools_FileSystem.exists_file(path)) {
            } else {
                return null;
            }
            Ensemble ens = ensembleStore.load(path);
            int entryTrace = ens.dictionary().addEntry(STRINGS[32], STRINGS[11], DataType.Int);
            int entryCMP_X = ens.dictionary().addEntry(STRINGS[31], STRINGS[27], DataType.Double);
            int entryCMP_Y = ens.dictionary().addEntry(STRINGS[31], STRINGS[0], DataType.Double);

            for (int t=0; t<ens.traceCount(); t++) {
                Column_Abstract col = ens.trace(t).header();
                double x = getPointX(t);
                double y = getPointY(t);
                col.putInt(entryTrace, t);
                col.putDouble(entryCMP_X, x);
                col.putDouble(entryCMP_Y, y);;
            }

            return ens;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    } // loadFromData

    /**
     * Serializes named ensembles for saveToOutput/saveToData and reads them back for the load
     * methods.
     */
    protected EnsembleStore ensembleStore = new EnsembleStore();

    // Trace parameters
    protected float sampleInterval = -9999;
    /**
     * Stays at -9999 on a new line until packTraces accepts its first trace and copies that
     * trace's interval; a line opened from disk reads it from the header.
     */
    public float getSampleInterval2() {
        return sampleInterval;
    }

    /**
     * Azimuth is in radians, measured from the easting axis toward northing as returned by atan2;
     * endX/endY are the position of the last grid point, not the end requested by the caller.
     */
    protected double azimuth, stepSpacing, pointSpacing, lineLength, startX, startY, endX, endY;

    public double getStartX() {
        return startX;
    }
    public double getEndX() {
        return endX;
    }
    public double getStartY() {
        return startY;
    }
    public double getEndY() {
        return endY;
    }


    /**
     * Scratch array reused by loadTraceData for every trace; it is reallocated whenever
     * sampleCount no longer matches its length.
     */
    protected float[] sampleBuffer;

    // When set, trace positions are projected onto the line before matching grid points
    public boolean rotateX = false;
    /**
     * Only whether either flag is set matters; both trigger the same full projection in
     * packTraces.
     */
    public boolean rotateY = false;

    /**
     * Taken from the refraction session for a new line, or from the header for an opened line.
     * Every packed trace is cut or zero-padded to this length.
     */
    protected int sampleCount = 0;
    public int getSampleCount() {
        return sampleCount;
    }

    /**
     * Loaded from a file in the work directory; buildResampledGrid reads its size and time range.
     */
    protected AxisRange axisRange;
    public AxisRange getAxisRange() {
        return axisRange;
    }

    /**
     * Filled by initDirectories; both are empty until then, so the output-based methods build
     * paths from the bare file name.
     */
    protected String workDir = "";
    protected String outputDir = "";

    public String getWorkDir() {
        return workDir;
    }
    public String getOutputDir() {
        return outputDir;
    }

    /**
     * Non-alphanumeric content is stripped first, so the check applies to the cleaned name.
     * Cleaned names shorter than 2 characters are refused, and a name is free only if no path of
     * that name exists in the output directory; errors count as unavailable.
     */
    public boolean isNameAvailable(String name) {
        try {
            if (name == null) {
                return false;
            } else {
                name = Tools_Strings.removeCrap(name, true);
                if (name.length() < 2) {
                    return false;
                } else {
                    String chkName = (outputDir + "") + name;
                    try {
                        if (Tools_FileSystem.exists_path(chkName)) {
                            return false;
                        } else {
                            return true;
                        }
                    } catch (Exception e) {
                        throw e;
                    }
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    } // isNameAvailable

    /**
     * Must run after points are filled, because the resampler is built with the current point
     * count. Both constructors call it last for that reason.
     */
    protected void initDirectories() {
        try {
            workDir = Tools_FileSystem.confirmSubDirectoryExists(rootPath, STRINGS[17]);
            outputDir = Tools_FileSystem.confirmSubDirectoryExists(workDir, STRINGS[23]);

            String fileName = workDir + "" + STRINGS[2];
            this.axisRange = new AxisRange(fileName);

            fileName = workDir + "" + STRINGS[37];
            this.resampler = new Resampler(fileName, this.getPointCount(), this);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    } // initDirectories

    protected Resampler resampler;
    public Resampler getResampler() {
        return resampler;
    }
    /**
     * Resamples every point onto a regular time axis from the axis range. For min 0, max 2 and
     * size 201 the step is 2 / 200 = 0.01. Rows of the grid are grid points and columns are time
     * samples, and the resampler must return at least size values per point. Returns null on any
     * error.
     */
    public PaintableGrid buildResampledGrid() {
        try {
            int size = axisRange.getSize();
            float minTime = (float) axisRange.getMin();
            float maxTime = (float) axisRange.getMax();
            float nominorDelta = (float) (maxTime - minTime) / (float) (size - 1);
            resampler.resample(minTime, nominorDelta, size);
            PaintableGrid G = new PaintableGrid(points.size(), size);
            for (int r=0; r<points.size(); r++) {
                float[] buf = resampler.getSamples(r);
                for (int c = 0; c < size; c++) {
                    G.setValue(r, c, buf[c]);
                } // for c
            } // for r
            G.setTimeAxis(minTime, nominorDelta);
            return G;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    } // buildResampledGrid

    /**
     * Creates a new line on disk: lays out the grid points, writes a header-only file for each and
     * prepares the directories. Exceptions are logged and rethrown, so a half-created line is
     * never returned.
     */
    public SeismicLine(String rootPath, double startX, double startY, double endX, double endY, double pointSpacing, double stepSpacing) throws Exception {
         try {
            this.rootPath = rootPath;
            this.objectName = Tools_FileSystem.getObjectName(this.rootPath);

            this.dataDir = Tools_FileSystem.confirmSubDirectoryExists(this.rootPath, STRINGS[23]);

            this.headerFile = this.rootPath + "" + headerSuffix;

            this.cacheDir = Tools_FileSystem.confirmSubDirectoryExists(this.rootPath, STRINGS[16]);
            this.cache = new CacheIndex(this.cacheDir);

            sampleCount = RefractionSession.getInstance().getSampleCount();

            // Calculate line geometry
            double deltaX = endX - startX;
            // The azimuth from start to requested end fixes the direction; the requested end is
            // used only for this direction and for the point count.
            double deltaY = endY - startY;
            double fullLength = Math.sqrt(deltaX*deltaX + deltaY*deltaY);
            this.azimuth = Math.atan2(deltaY, deltaX);

            // Number of points along the line
            int numPoints = (int)(0.9+fullLength / pointSpacing);

            // Set spacing values
            this.stepSpacing = stepSpacing;
            // The 0.9 added before truncation rounds a fractional point count down except close to
            // the next whole number. For 100 m at 10 m spacing it gives 10.9, so 10 points and a
            // lineLength of 90 m; for 95 m it gives 10.4, also 10 points.
            this.pointSpacing = pointSpacing;
            this.lineLength  = this.pointSpacing * (numPoints - 1);

            this.startX = startX;
            this.startY = startY;
            this.endX = this.startX + lineLength * Math.cos(this.azimuth);
            this.endY = this.startY + lineLength * Math.sin(this.azimuth);

            // Create grid points with proper coordinates
            ByteBuffer buf = ByteBuffer_Shared.buffer(0, fileHeaderSize);
            // Each point file is written with its header only and a trace count of 0; only the
            // first 24 of the 100 header bytes are set here, and the rest are whatever the shared
            // buffer holds.
            for (int i = 0; i < numPoints; i++) {
                double dist = pointSpacing * i;
                GridPoint point = new GridPoint();
                point.index = i;
                point.traceCount = 0;
                point.easting = this.startX + dist * Math.cos(this.azimuth);
                point.northing = this.startY + dist * Math.sin(this.azimuth);
                point.filePath = rootPath + "" + String.format(STRINGS[34], point.index);
                buf.putDouble(0, point.easting);
                buf.putDouble(8, point.northing);
                buf.putInt(16, point.index);
                buf.putInt(20, point.traceCount);
                RandomAccessFile raf = new RandomAccessFile(point.filePath, STRINGS[13]);
                raf.write(buf.array(), 0, fileHeaderSize);
                raf.close();
                points.add(point);
            } // for

            // Finally, calculate bytes per trace
            traceBytes = headerSize + 2 * sampleCount;
            // Set after the point loop but before initDirectories, since the cache and loaders
            // depend on the record size.
            initDirectories();

         } catch (Exception e) {
             ExceptionMonitor.add(e);
             throw e;
         }

         try {
             if (RefractionSession.getCounter() == 0) {
                 SeismicLine.setRefractionSessions(new RefractionSession[2]);
             }
         } catch (Exception e) {
             throw e;
         }
    }

    /**
     * Hook with no behavior here, meant to run after construction.
     */
    public void afterCreate() {
        // Implement whatever you need here
    }

    /**
     * Loads a grid point's traces without keeping raw record bytes.
     */
    public void loadTrace(int index, Ensemble ens) throws Exception {
        try {
            loadTraceData(index, ens, false);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    } // loadTrace

    /**
     * Replaces the ensemble's traces with those stored for one grid point. When keepTraceBytes is
     * set, each trace also gets a copy of its raw record, which rebuildWithProgress uses for
     * caching. Failures are logged and rethrown.
     */
    public void loadTraceData(int index, Ensemble ens, boolean keepTraceBytes) throws Exception {
        try {
            ens.clearTraces(false);
            GridPoint gridPoint = points.get(index);

            // Reads the whole file in one go, so memory grows with the number of traces at the
            // point.
            RandomAccessFile raf = new RandomAccessFile(gridPoint.filePath, STRINGS[14]);

            // When the trace count is known, the file must be exactly header plus traceCount
            // records long. Traces still pending count too, so they must be flushed before loading
            // or this check fails. For 3 traces of 2040 bytes, 100 + 6120 = 6220 bytes.
            int size = (int)raf.length();
            if (gridPoint.traceCount >= 0) {
                size = fileHeaderSize + (gridPoint.traceCount * traceBytes);
            }
            try {
                if (raf.length() != size) {
                    raf.close();
                    throw new Exception(STRINGS[35]);
                }
            } catch (Exception e) {
                throw e;
            }

            ByteBuffer buf = ByteBuffer_Shared.buffer(0, size);
            try {
                raf.read(buf.array(), 0, size);
                raf.close();
                // A point of an opened line starts at -9999, so its index and trace count are
                // taken from the file header on first load and the exact size check applies from
                // then on.
                if (gridPoint.traceCount < 0) {
                    gridPoint.index = buf.getInt(16);
                    gridPoint.traceCount = buf.getInt(20);
                }
            } catch (Exception e) {
                throw e;
            }

            // addEntry is called on every load, so the dictionary must accept an entry that
            // already exists and return its index.
            int inlineIndex = ens.dictionary().addEntry(STRINGS[31], STRINGS[10], DataType.Int);
            int xlineIndex  = ens.dictionary().addEntry(STRINGS[31], STRINGS[36], DataType.Int);
            int timestampIndex = -9999;
            // The timestamp entry stays at -9999, and so is skipped per trace, unless the line's
            // version is 1001 or later.
            if (this.version >= 1001) {
                timestampIndex = ens.dictionary().addEntry(STRINGS[31], STRINGS[33], DataType.Long);
            }

            try {
                if (sampleBuffer == null) {
                    sampleBuffer = new float[sampleCount];
                }
            } catch (Exception e) {
                throw e;
            }

            try {
                if (sampleBuffer.length != sampleCount) {
                    sampleBuffer = new float[sampleCount];
                }
            } catch (Exception e) {
                throw e;
            }

            // Records are read in file order; a bad magic value stops the whole load with an
            // exception, leaving the ensemble partly filled.
            for (int t = 0; t < gridPoint.traceCount; t++) {
                int offset = fileHeaderSize + t*traceBytes;
                int magic = buf.getInt(offset+0);
                int headerInline = buf.getInt(offset+8);
                int headerXline = buf.getInt(offset+4);
                float scaleFactor = buf.getFloat(offset+12);
                try {
                    if (magic != TRACE_MAGIC) {
                        throw new Exception(STRINGS[12]);
                    }
                } catch (Exception e) {
                    throw e;
                }

                // Read trace data
                EnsembleTrace trace = ens.addTrace();
                // The inline value is taken from record offset 8 and the crossline value from
                // offset 4.
                trace.header().putInt(inlineIndex, headerInline);
                trace.header().putInt(xlineIndex, headerXline);
                if (timestampIndex >= 0) {
                    long timestamp = buf.getInt(offset+16);
                    trace.header().putLong(timestampIndex, timestamp);
                }

                // Samples begin after the fixed 40-byte trace header, two bytes each in the
                // buffer's byte order.
                int dp = offset + headerSize;
                for (int s=0; s<sampleCount; s++) {
                    short rawValue = buf.getShort(dp+2*s);
                    try {
                        // Undoes the packing scale: a stored 15000 with scale 60000 gives 0.25. A
                        // scale of 0 would give infinite or NaN samples rather than an exception.
                        sampleBuffer[s] = (float)rawValue / scaleFactor;
                    } catch (Exception e) {
                        throw e;
                    }
                } // for s

                // sampleBuffer is reused for the next trace, so this relies on insertArray taking
                // the values rather than keeping the array.
                trace.data().insertArray(sampleBuffer, sampleBuffer.length);
                trace.data().setSampleInterval(sampleInterval);

                try {
                    // A record is copied only into a buffer whose capacity is exactly traceBytes;
                    // a missing or mis-sized buffer is replaced first.
                    if (keepTraceBytes) {
                        try {
                            if (trace.rawBytes == null) {
                                trace.rawBytes = ByteBuffer.allocate(traceBytes);
                            }
                        } catch (Exception e) {
                            throw e;
                        }
                        try {
                            if (trace.rawBytes.capacity() != traceBytes) {
                                trace.rawBytes = ByteBuffer.allocate(traceBytes);
                            }
                        } catch (Exception e) {
                            throw e;
                        }
                        byte[] toBytes = trace.rawBytes.array();
                        byte[] fromBytes = buf.array();
                        System.arraycopy(fromBytes, offset, toBytes, 0, traceBytes);
                    } // keepTraceBytes
                } catch (Exception e) {
                    throw e;
                }

            } // for t traceCount

            // Runs on the ensemble after all its traces have been added.
            Tools_Ensemble.killTraces(ens);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    } // loadTraceData

    /**
     * Evaluates the process settings at each grid point's position for every sample time from 0 in
     * sampleInterval steps, giving a grid of points by samples. If the settings hold no entries,
     * the blank grid is returned without a time axis. Returns null on any error.
     */
    public PaintableGrid buildSampleGrid() {
        try {
            PaintableGrid G = new PaintableGrid(points.size(), sampleCount);

            if (settings.getCount() < 1) {
                return (G);
            } else {

                for (int r=0; r<points.size(); r++) {
                    GridPoint point = points.get(r);
                    for (int s = 0; s < sampleCount; s++) {
                        // With sampleInterval still -9999 on a new line before any trace is
                        // packed, these times would be negative.
                        double sTime = sampleInterval * s;
                        float value = (float) this.settings.valueAt(point.easting, point.northing, sTime);
                        try {
                            G.setValue(r, s, value);
                        } catch (Exception e) {
                            throw e;
                        }
                    } // for s
                } // for r

                G.setTimeAxis(0.0, sampleInterval);
                return (G);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    } // buildSampleGrid

    /**
     * Returns the straight-line distance to the closest grid point. With no points, the 1e50
     * starting value survives and the result is about 1e25. The tiny 1e-40 added before the square
     * root has no visible effect on ordinary distances.
     */
    public double distanceToNearestPoint(double x, double y) {
        try {
            double minDistanceSquared = 1e50;

            for (GridPoint point : points) {
                double dx = x - point.easting;
                double dy = y - point.northing;
                double distanceSquared = dx * dx + dy * dy;
                if (distanceSquared < minDistanceSquared) {
                    minDistanceSquared = distanceSquared;
                }
            }

            return Math.sqrt(minDistanceSquared + 1e-40);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return 1e50;
        }
    }

    /**
     * Bins each trace of the ensemble onto grid points: trace coordinates are refreshed, traces
     * outside the offset range or without data are skipped, and each kept trace is scaled to
     * 16-bit and queued on every point within stepSpacing. Queued data is written once the total
     * pending size passes 20,000,000 bytes; the rest waits for saveAll.
     */
    public void packTraces(Ensemble ens) throws Exception {
        try {
            // Must run before the header values are read, since the shot easting and northing come
            // from the updated entries.
            TraceGeometryCalculator.updateCoordinates(ens);

            int entryShotEasting = ens.dictionary().getEntryIndex(STRINGS[31], STRINGS[15]);
            int entryShotNorthing = ens.dictionary().getEntryIndex(STRINGS[31], STRINGS[25]);

            int entryFFID = ens.dictionary().getEntryIndex(STRINGS[31], STRINGS[30]);
            int entryShotIndex = ens.dictionary().getEntryIndex(STRINGS[31], STRINGS[3]);
            int entryTraceIndex = ens.dictionary().getEntryIndex(STRINGS[31], STRINGS[18]);
            int entryOffset = ens.dictionary().getEntryIndex(STRINGS[31], STRINGS[19]);

            // Distances are compared squared, so a trace is queued only when strictly closer than
            // stepSpacing; a trace can land on several points.
            double sepLimit2 = stepSpacing * stepSpacing;
            double azC = Math.cos(azimuth);
            double azS = Math.sin(azimuth);

            // Working copy of the trace samples, resized to each trace's length before copying.
            float[] data = new float[10];

            for (int t=0; t<ens.traceCount(); t++) {
                EnsembleTrace trace = ens.trace(t);
                double offset = trace.header().getDouble(entryOffset);

                int accept = 0;
                try {
                    // Both offset limits are inclusive, so with the defaults a trace at exactly 0
                    // or 100000 is kept.
                    if (trace.hasData() && (offset >= minOffset) && (offset <= maxOffset)) {
                        // The first accepted trace sets the line's sample interval while it is
                        // still unset (below 0.01); later traces do not change it.
                        if (sampleInterval < 0.01f) {
                            sampleInterval = trace.data().getSampleInterval();
                        }
                        accept = 1;
                    } else {
                        accept = 0;
                    }
                } catch (Exception e) {
                    throw e;
                }

                if (accept > 0) {
                    double iX = trace.header().getDouble(entryShotEasting);
                    double iY = trace.header().getDouble(entryShotNorthing);

                    try {
                        // Drops the cross-line part of the shot position. With azimuth 0 and start
                        // (0,0), a shot at (30,5) has along-line distance 30 and is moved to
                        // (30,0) before the distance test.
                        if (rotateX || rotateY) {
                            double dX = iX - startX;
                            double dY = iY - startY;

                            // Calculate along-line component
                            double parallelDist = (dX * azC + dY * azS);

                            // Calculate projected position
                            iX = startX + parallelDist * azC;
                            // Positions behind the start give a negative along-line distance and
                            // are projected onto the line's extension, not clamped.
                            iY = startY + parallelDist * azS;
                        }
                    } catch (Exception e) {
                        throw e;
                    }

                    // Add the trace to every grid point within the step radius
                    for (GridPoint point : points) {
                        double dx = point.easting - iX;
                        double dy = point.northing - iY;
                        double distSquared = dx*dx + dy*dy;

                        try {
                            // Each point within range gets its own PackedTrace built from the same
                            // samples.
                            if (distSquared < sepLimit2) {
                                try {
                                    if (data.length != trace.data().length()) {
                                        data = new float[trace.data().length()];
                                    }
                                } catch (Exception e) {
                                    throw e;
                                }
                                trace.data().copyToArray(data);

                                float max = trace.data().absoluteMax();
                                // The floor keeps an all-zero trace from causing division by zero.
                                max = Math.max(max, 1e-20f);

                                PackedTrace pTrace = new PackedTrace();
                                pTrace.samples = new short[sampleCount];

                                float mult = 30000.0f;
                                // Peak amplitude maps to 30000, within the short range. For max
                                // 0.5, scale is 60000, so a sample of 0.25 is stored as 15000;
                                // loadTraceData divides by this scale again.
                                pTrace.scale = mult / max;

                                // Traces longer than sampleCount are cut and shorter ones padded
                                // with zeros, so every record has the same size.
                                int nVals = Math.min(data.length, sampleCount);
                                try {
                                    for (int s=0; s<nVals; s++) {
                                        pTrace.samples[s] = (short)(pTrace.scale * data[s]);
                                    }
                                } catch (Exception e) {
                                    throw e;
                                }

                                try {
                                    for (int s=nVals; s<sampleCount; s++) {
                                        pTrace.samples[s] = 0;
                                    }
                                } catch (Exception e) {
                                    throw e;
                                }

                                pTrace.ffid = trace.header().getInt(entryFFID);
                                pTrace.shotIndex = trace.header().getInt(entryShotIndex);
                                pTrace.traceIndex = trace.header().getInt(entryTraceIndex);

                                point.pendingTraces.add(pTrace);
                                // The count includes traces not yet on disk; saveAll writes it
                                // into the file header and loadTraceData uses it to size reads.
                                point.traceCount++;
                            } // distSquared
                        } catch (Exception e) {
                            throw e;
                        }

                    } // for point

                } // if hasData
            } // for t trace count

            // Pending size over all points, one record each. For 2040-byte records the flush
            // starts above about 9800 queued traces.
            int sizeInBytes = 0;
            for (GridPoint point : points) {
                sizeInBytes += traceBytes * point.pendingTraces.size();
            }

            try {
                if (sizeInBytes > 20_000_000) {
                    flushPending();
                }
            } catch (Exception e) {
                throw e;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }

    } // packTraces

    /**
     * Completes a line: writes all pending traces, stores each point's final trace count in its
     * file header and writes the line header. Errors are logged, not thrown.
     */
    public void saveAll() {
        try {
            // Flushing first makes each file's length agree with the trace count about to be
            // stored.
            flushPending();

            ByteBuffer buf = ByteBuffer_Shared.buffer(0, fileHeaderSize);

            for (GridPoint point : points) {
                // Only the count at offset 20 changes; the rest of the header is read and written
                // back unchanged.
                RandomAccessFile raf = new RandomAccessFile(point.filePath, STRINGS[13]);
                raf.read(buf.array(), 0, fileHeaderSize);

                int ffid = buf.getInt(16);
                buf.putInt(20, point.traceCount);

                raf.seek(0);
                raf.write(buf.array(), 0, fileHeaderSize);

                raf.seek(0);
                raf.read(buf.array(), 0, fileHeaderSize);
                int check = buf.getInt(20);

                try {
                    raf.close();
                } catch (Exception e) {
                    throw e;
                }
            } // for

            // Write line header
            RandomAccessFile raf = new RandomAccessFile(headerFile, STRINGS[13]);
            // Every save writes the current format, so a line read as version 1000 is rewritten as
            // 1001.
            version = HEADER_VERSION;
            try {
                raf.writeInt(MAGIC);
                raf.writeInt(version);
                // The write order here (interval, sample count, point count, then eight doubles)
                // must match the read order in the path-only constructor.
                if (version == 1000 || version == 1001) {
                    raf.writeFloat(sampleInterval);
                    raf.writeInt(sampleCount);
                    raf.writeInt(points.size());
                    raf.writeDouble(azimuth);
                    raf.writeDouble(stepSpacing);
                    raf.writeDouble(pointSpacing);
                    raf.writeDouble(lineLength);
                    raf.writeDouble(startX);
                    raf.writeDouble(startY);
                    raf.writeDouble(endX);
                    raf.writeDouble(endY);
                }
            } catch (Exception e) {
                throw e;
            }

            raf.close();


        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    } // saveAll

    /**
     * Appends each point's queued traces to the end of its file and empties the queue. Each record
     * holds the magic value, shot index at 4, FFID at 8, scale at 12 and trace index at 16, then
     * the samples. Errors are logged, not thrown, so a failed point keeps its queue.
     */
    protected void flushPending() {
        try {
            int magic = TRACE_MAGIC;

            for (GridPoint point : points) {
                if (point.pendingTraces.size() > 0) {
                    // All of a point's records are built in one buffer and written in a single
                    // call.
                    int sizeInBytes = traceBytes * point.pendingTraces.size();
                    ByteBuffer buf = ByteBuffer_Shared.buffer(0, sizeInBytes);
                    for (int t = 0; t < point.pendingTraces.size(); t++) {
                        PackedTrace pTrace = point.pendingTraces.get(t);
                        // Offsets are relative to this buffer, not the file, since the data is
                        // appended after what is already there.
                        int offset = t * traceBytes;
                        buf.putInt(offset + 0, magic);
                        buf.putInt(offset + 4, pTrace.shotIndex);
                        buf.putInt(offset + 8, pTrace.ffid);
                        buf.putFloat(offset + 12, pTrace.scale);
                        buf.putInt(offset + 16, pTrace.traceIndex);
                        // Samples start at the same fixed header size that loadTraceData expects.
                        int dp = offset + headerSize;
                        try {
                            for (int s = 0; s < pTrace.samples.length; s++) {
                                buf.putShort(dp + 2 * s, pTrace.samples[s]);
                            } // for s
                        } catch (Exception e) {
                            throw e;
                        }
                    }

                    RandomAccessFile raf = new RandomAccessFile(point.filePath, STRINGS[13]);
                    long pos = raf.length();
                    // Seeking to the current length makes this an append, so traces written by
                    // earlier flushes are kept.
                    raf.seek(pos);
                    raf.write(buf.array(), 0, sizeInBytes);
                    raf.close();

                    // Cleared only after a successful write, so a failed write leaves the traces
                    // queued.
                    point.pendingTraces.clear();
                } // if
            } // for p
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    } // flushPending

    // Existing lines must be read from disk
    public SeismicLine(String rootPath) throws Exception {
        // Opens a line saved earlier: checks the line header's magic value and version, restores
        // the geometry and rebuilds grid points from it. Trace counts are read later from each
        // point file. An unknown version or a wrong magic value ends in an exception.
        try {
            this.rootPath = rootPath;
            this.objectName = Tools_FileSystem.getObjectName(this.rootPath);

            this.dataDir = Tools_FileSystem.confirmSubDirectoryExists(this.rootPath, STRINGS[21]);

            headerFile = this.rootPath + "" + STRINGS[4];

            this.cacheDir = Tools_FileSystem.confirmSubDirectoryExists(this.rootPath, STRINGS[9]);
            this.cache = new CacheIndex(this.cacheDir);

            // The header is read in the order saveAll writes it.
            RandomAccessFile raf = new RandomAccessFile(headerFile, STRINGS[13]);
            int magicFromFile = raf.readInt();
            try {
                if (magicFromFile != MAGIC) {
                    raf.close();
                    throw new Exception(STRINGS[5]);
                }
            } catch (Exception e) {
                throw e;
            }
            // Only versions 1000 and 1001 share this layout; any other value closes the file and
            // throws.
            version = raf.readInt();
            ByteBuffer buf = ByteBuffer_Shared.buffer(0, fileHeaderSize);
            try {
                if (version == 1000 || version == 1001) {
                    sampleInterval = raf.readFloat();

                    sampleCount = raf.readInt();
                    // Record size is derived again from the stored sample count so it matches the
                    // files written by that line.
                    traceBytes = headerSize + (2 * sampleCount);

                    int numPoints = raf.readInt();

                    this.azimuth = raf.readDouble();

                    this.stepSpacing = raf.readDouble();
                    this.pointSpacing = raf.readDouble();
                    this.lineLength = raf.readDouble();
                    this.startX = raf.readDouble();
                    this.startY = raf.readDouble();
                    this.endX = raf.readDouble();
                    this.endY = raf.readDouble();

                    // Points are evenly interpolated between the stored first and last point. For
                    // start 0, end 90 and 10 points the step is 10.
                    double deltaX = (this.endX - this.startX) / (numPoints - 1);
                    double deltaY = (this.endY - this.startY) / (numPoints - 1);

                    for (int p = 0; p < numPoints; p++) {
                        GridPoint point = new GridPoint();
                        try {
                            point.filePath = rootPath + "" + String.format(STRINGS[22], p);

                            point.easting = startX + p * deltaX;
                            point.northing = startY + p * deltaY;

                            // The -9999 marker makes loadTraceData take the real count and index
                            // from the point file on first access.
                            point.traceCount = -9999; // We will set a magic number so the first time loading is the only time we actually need the size of the file
                            point.index = -9999;

                            points.add(point);

                        } catch (Exception e) {
                            throw e;
                        }

                    } // for p
                    raf.close();
                } else {
                    raf.close();
                    throw new Exception(STRINGS[20]);
                } // version 1000/1001
            } catch (Exception e) {
                throw e;
            }

            // Called after the points exist so the resampler is sized by the real point count.
            initDirectories();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }

    }

    /**
     * Accepts a name only if it is non-null, at least 3 characters, alphanumeric, does not start
     * with a digit and does not already exist in the data directory. Each failed check shows an
     * error dialog and returns false; errors also return false.
     */
    public boolean validateName(String workingName) {
        try {
            if (workingName == null) {
                JOptionPane.showMessageDialog(null, STRINGS[24], "", JOptionPane.ERROR_MESSAGE);
                return false;
            }

            if (workingName.length() < 3) {
                JOptionPane.showMessageDialog(null, STRINGS[8], "", JOptionPane.ERROR_MESSAGE);
                return false;
            }

            if (!Tools_Strings.isAlphaNumeric(workingName, true, false)) {
                JOptionPane.showMessageDialog(null, STRINGS[29], "", JOptionPane.ERROR_MESSAGE);
                return false;
            }

            if (Tools_Strings.startsWithNumber(workingName)) {
                JOptionPane.showMessageDialog(null, STRINGS[6], "", JOptionPane.ERROR_MESSAGE);
                return false;
            }

            String fullFileName = resolveDataPath(workingName);

            boolean fileExists = Tools_FileSystem.exists_path(fullFileName);
            if (fileExists == false ) {
                return(true);
            } else {
                JOptionPane.showMessageDialog(null, STRINGS[7], "", JOptionPane.ERROR_MESSAGE);
                return (false);
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    } // validateName

    // Refraction session method
    private static RefractionSession[] refractionSessions;
    /**
     * Reset to null during class initialization and set to a new two-slot array by the first
     * constructor when the session counter is 0.
     */
    public static void setRefractionSessions(RefractionSession[] refractionSessions) {
        SeismicLine.refractionSessions = refractionSessions;
    }
    public static RefractionSession[] getRefractionSessions() {
        return SeismicLine.refractionSessions;
    }

    // Filters
    public double minOffset = 0;
    /**
     * Inclusive upper offset limit for packTraces; with minOffset it can be changed before
     * packing.
     */
    public double maxOffset = 100000;

}
