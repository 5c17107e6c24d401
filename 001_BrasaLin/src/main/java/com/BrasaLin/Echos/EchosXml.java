/*
 * Serializes one seismic trace reference to a small XML document whose single root element carries
 * gather id, line name, trace key, file path, trace count and sequence as attributes, and parses
 * such documents back. The parsers that go further load the native library through
 * EchosLibraryLoader, open the survey named by line and gather, and find the file record whose
 * trace key matches. bindGatherHeaders maps each ArrayUtils column spec to a gather header index,
 * and fillEnsemble uses those indexes to copy per-trace headers and samples into an Ensemble. All
 * attribute names and messages come from one static string table built at class load. Most methods
 * record a failure with ExceptionMonitor before rethrowing it; parseTraceHeader records it and
 * returns instead.
 */
package com.BrasaLin.Echos;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_XML;
import com.BrasaLin.Seismic.Echos.ArrayUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EchosXml {
    /**
     * Filled once by the static initializer. Its slots serve both as attribute and element names
     * and as exception message texts, so the indexes used throughout must match the table's
     * layout.
     */
    private static final String[] xmlStrings;
    /**
     * Each attribute-name constant is read from a fixed slot of xmlStrings at class load, and
     * createTraceXml and the parsers share these constants so that written and read names agree.
     */
    public static final String ATTR_FILE_PATH;
    public static final String ATTR_GATHER_ID;
    public static final String ATTR_LINE_NAME;
    public static final String ATTR_SEQUENCE;
    public static final String ATTR_NUM_TRACES;
    public static final String ATTR_TRACE_KEY;
    /**
     * Name of the root element that createTraceXml writes and that parseTraceRef and
     * parseTraceFile require.
     */
    public static final String ELEMENT_TRACE;

    static {
        // Decodes the packed string table chunk by chunk.
        String[] decoded = new String[50];
        // Next free slot in decoded; each finished chunk is stored here and the count advances by
        // one.
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // Length of the first chunk; after that, each length is read from the character that
        // follows the previous chunk.
        char chunkLength = '\n';
        int pos = -1;
        decodeLoop:
        while (true) {
            // The seed is reset for every chunk of the first segment and combined with the
            // position key below.
            int seed = 48;
            pos++;
            // Ends decoding when the next chunk would run past the end of the packed text, so
            // substring is never called out of range.
            if (pos + chunkLength > packedLength) break decodeLoop;
            String chunk = packed.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int idx = 0;
                while (true) {
                    // Once every character of the chunk has been transformed, the result is
                    // interned and stored, and the stage decides what happens next.
                    if (chars.length <= idx) {
                        String value = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                decoded[count++] = value;
                                // In stage 0 a further chunk continues through the inner loops,
                                // and reaching the end of the text leaves the whole decode loop.
                                if ((pos += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(pos);
                                    break;
                                }
                                break decodeLoop;
                            default:
                                decoded[count++] = value;
                                // In the first stage another chunk restarts the outer loop. At the
                                // end of the text, state is reset for a second segment that uses
                                // seed 121 and stage 0.
                                if ((pos += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(pos);
                                    continue decodeLoop;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\r';
                                pos = -1;
                                break;
                        }
                        seed = 121;
                        pos++;
                        chunk = packed.substring(pos, pos + chunkLength);
                        stage = 0;
                        break;
                    }
                    int key;
                    // The key cycles through seven fixed values by character position, so
                    // characters 0 and 7 use the same key.
                    switch (idx % 7) {
                        case 0:
                            key = 10;
                            break;
                        case 1:
                            key = 120;
                            break;
                        case 2:
                            key = 42;
                            break;
                        case 3:
                            key = 24;
                            break;
                        case 4:
                            key = 12;
                            break;
                        case 5:
                            key = 54;
                            break;
                        default:
                            key = 110;
                            break;
                    }
                    // Each character is XORed with the seed combined with its position key, in
                    // place in the chunk's char array.
                    chars[idx] = (char) (chars[idx] ^ (seed ^ key));
                    idx++;
                }
            }
        }
        // The table is published before the constants are assigned so that every later lookup sees
        // the finished array.
        xmlStrings = decoded;
        ATTR_NUM_TRACES = xmlStrings[11];
        ATTR_SEQUENCE = xmlStrings[24];
        ATTR_TRACE_KEY = xmlStrings[17];
        ATTR_LINE_NAME = xmlStrings[4];
        ATTR_FILE_PATH = xmlStrings[5];
        ATTR_GATHER_ID = xmlStrings[16];
        ELEMENT_TRACE = xmlStrings[34];
    }

    /**
     * Returns its argument unchanged, so a catch block can write throw passThrough(e) and rethrow
     * the same exception object with its original stack trace.
     */
    private static Exception passThrough(Exception exception) {
        return exception;
    }

    public void process(
            Ensemble ensemble, int[] printOptions, int keyIndex, boolean printPhaseBias, boolean printGeometry)
            throws Exception {

    }

    /**
     * Takes the trace key, path and sequence from the record and lets createTraceXml build the
     * text, so both methods produce the same attribute set.
     */
    public static String buildTraceXml(XtParadigmFileRec rec, String gatherId, String lineName, int numTraces)
            throws Exception {
        try {
            long traceKey = rec.getTraceKey();
            String filePath = rec.getPath();
            int sequence = rec.getSequence();
            String xml = createTraceXml(traceKey, filePath, gatherId, lineName, sequence, numTraces);
            return xml;
        } catch (Exception exception2) {
            ExceptionMonitor.add(exception2);
            throw passThrough(exception2);
        }
    }

    public static String createTraceXml(
            long traceKey, String filePath, String gatherId, String lineName, int sequence, int numTraces)
            throws Exception {
        try {
            // A fresh document is built per call. Numeric values are written as decimal strings,
            // which the parsers read back with Long.parseLong and Integer.parseInt.
            Document document = Tools_XML.createDocument();
            Element root = document.createElement(ELEMENT_TRACE);
            document.appendChild(root);
            root.setAttribute(ATTR_GATHER_ID, gatherId);
            root.setAttribute(ATTR_LINE_NAME, lineName);
            root.setAttribute(ATTR_TRACE_KEY, Long.toString(traceKey));
            root.setAttribute(ATTR_FILE_PATH, filePath);
            root.setAttribute(ATTR_NUM_TRACES, Integer.toString(numTraces));
            root.setAttribute(ATTR_SEQUENCE, Integer.toString(sequence));
            String xml = Tools_XML.writeDocumentToString(document);
            return xml;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            throw passThrough(exception);
        }
    }

    /**
     * Unlike the other parsers this one never throws. Any failure is recorded and the
     * TraceHeaderInfo is returned as constructed, because its fields are assigned only after every
     * check and parse has succeeded.
     */
    public static TraceHeaderInfo parseTraceHeader(String traceXml) {
        TraceHeaderInfo traceHeaderInfo = new TraceHeaderInfo();
        try {
            Document document = Tools_XML.readDocumentFromString(traceXml);
            Element root = null;
            if (document.hasChildNodes()) {
                NodeList nodeList = document.getChildNodes();
                int count = nodeList.getLength();
                // Scans the document's direct children and keeps the last element whose name
                // matches. Text or comment nodes at top level are skipped.
                for (int i = 0; i < count; i++) {
                    Node node = nodeList.item(i);
                    if (node instanceof Element) {
                        Element element = (Element) node;
                        if (element.getNodeName().equals(xmlStrings[20])) {
                            root = element;
                        }
                    }
                }
            }
            if (root == null) {
                throw new Exception(xmlStrings[37]);
            }
            String gatherId = "";
            String lineName = "";
            String traceKeyStr = "";
            String filePath = "";
            String numTracesStr = "";
            String seqStr = "";
            // Sequence is the only optional attribute, so -1 is what the result holds when the
            // document has none.
            int sequence = -1;
            int numTraces = 0;
            long traceKey = 0L;
            // Presence is tested against other table entries than the ones the values are read from.
            if (root.hasAttribute(xmlStrings[35])) {
                gatherId = root.getAttribute(ATTR_GATHER_ID);
            } else {
                throw new Exception(xmlStrings[39]);
            }
            if (root.hasAttribute(xmlStrings[8])) {
                lineName = root.getAttribute(ATTR_LINE_NAME);
            } else {
                throw new Exception(xmlStrings[42]);
            }
            if (root.hasAttribute(xmlStrings[0])) {
                numTracesStr = root.getAttribute(ATTR_NUM_TRACES);
            } else {
                throw new Exception(xmlStrings[46]);
            }
            // A missing sequence is not an error here, but a present one that is not an integer
            // raises NumberFormatException, which the catch below absorbs.
            if (root.hasAttribute(xmlStrings[14])) {
                seqStr = root.getAttribute(ATTR_SEQUENCE);
                sequence = Integer.parseInt(seqStr);
            }
            if (root.hasAttribute(xmlStrings[28])) {
                traceKeyStr = root.getAttribute(ATTR_TRACE_KEY);
            } else {
                throw new Exception(xmlStrings[2]);
            }
            if (root.hasAttribute(xmlStrings[26])) {
                filePath = root.getAttribute(ATTR_FILE_PATH);
            } else {
                throw new Exception(xmlStrings[41]);
            }
            // Numbers are parsed only after every required attribute was found. For example,
            // traceKey "42" and count "3" become 42L and 3.
            traceKey = Long.parseLong(traceKeyStr);
            numTraces = Integer.parseInt(numTracesStr);
            traceHeaderInfo.lineName = lineName;
            traceHeaderInfo.gatherId = gatherId;
            traceHeaderInfo.filePath = filePath;
            traceHeaderInfo.numTraces = numTraces;
            traceHeaderInfo.traceKey = traceKey;
            traceHeaderInfo.sequence = sequence;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
        return traceHeaderInfo;
    }

    /**
     * Reads the same attributes as parseTraceHeader but throws on any failure. It then resolves
     * the trace key against the survey's file records and wraps the match in a TraceRef together
     * with the XML values.
     */
    public static TraceRef parseTraceRef(String traceXml, ArrayUtils arrayUtils)
            throws Exception {
        try {
            Document document = Tools_XML.readDocumentFromString(traceXml);
            Element root = null;
            if (document.hasChildNodes()) {
                NodeList nodeList = document.getChildNodes();
                int count = nodeList.getLength();
                int i = 0;
                while (i < count) {
                    Node node = nodeList.item(i);
                    if (node instanceof Element) {
                        Element element = (Element) node;
                        if (element.getNodeName().equals(ELEMENT_TRACE)) {
                            root = element;
                        }
                    }
                    i++;
                }
            }
            if (root == null) {
                throw new Exception(xmlStrings[29]);
            }
            String gatherId = "";
            String lineName = "";
            String traceKeyStr = "";
            String filePath = "";
            String numTracesStr = "";
            int sequence = -1;
            int numTraces = 0;
            long traceKey = 0L;
            // Each required attribute missing from the root stops the parse with its own message
            // before any numeric parsing happens.
            if (root.hasAttribute(ATTR_GATHER_ID)) {
                gatherId = root.getAttribute(ATTR_GATHER_ID);
            } else {
                throw new Exception(xmlStrings[7]);
            }
            if (root.hasAttribute(ATTR_LINE_NAME)) {
                lineName = root.getAttribute(ATTR_LINE_NAME);
            } else {
                throw new Exception(xmlStrings[22]);
            }
            if (root.hasAttribute(ATTR_NUM_TRACES)) {
                numTracesStr = root.getAttribute(ATTR_NUM_TRACES);
            } else {
                throw new Exception(xmlStrings[2]);
            }
            if (root.hasAttribute(ATTR_TRACE_KEY)) {
                traceKeyStr = root.getAttribute(ATTR_TRACE_KEY);
            } else {
                throw new Exception(xmlStrings[2]);
            }
            if (root.hasAttribute(ATTR_SEQUENCE)) {
                String seqStr = root.getAttribute(ATTR_SEQUENCE);
                sequence = Integer.parseInt(seqStr);
            }
            if (root.hasAttribute(ATTR_FILE_PATH)) {
                filePath = root.getAttribute(ATTR_FILE_PATH);
            } else {
                throw new Exception(xmlStrings[44]);
            }
            traceKey = Long.parseLong(traceKeyStr);
            numTraces = Integer.parseInt(numTracesStr);
            // The native library must be ready before openSurvey is called. Otherwise a message is
            // built from the loader's state and its last load error.
            boolean libraryReady = EchosLibraryLoader.loadNativeLibrary();
            if (!libraryReady) {
                Exception loadError = EchosLibraryLoader.getLoadError();
                boolean loaded = EchosLibraryLoader.isLoaded();
                boolean available = EchosLibraryLoader.isAvailable();
                String reason = xmlStrings[1];
                // These checks run in order and each one overwrites the previous reason, so an
                // unavailable library wins over one that is not loaded, which wins over the
                // default text.
                if (!loaded) {
                    reason = xmlStrings[33];
                }
                if (!available) {
                    reason = xmlStrings[13];
                }
                String errorMsg = "";
                if (loadError != null) {
                    errorMsg = loadError.getMessage();
                }
                // The loader's error text is appended when present. With no stored error the
                // message ends with the separator.
                String finalErrorMsg = reason + xmlStrings[12] + errorMsg;
                throw new Exception(finalErrorMsg);
            }
            // The survey is looked up by line name, gather id and trace count from the XML. A null
            // result means nothing matched and ends the parse.
            XtParadigmSurvey survey = EchosLibraryLoader.openSurvey(lineName, gatherId, numTraces);
            if (survey == null) {
                throw new Exception(xmlStrings[27] + lineName + "" + gatherId);
            }
            XtParadigmFileRec traceFileRec = null;
            XtParadigmFileRecList fileRecList = survey.getFileRecs();
            int recCount = fileRecList.size();
            // Linear search that stops at the first record whose trace key equals the parsed key.
            // With several records sharing a key, the earliest in list order is used.
            for (int i = 0; i < recCount; i++) {
                XtParadigmFileRec fileRec = fileRecList.get(i);
                long recKey = fileRec.getTraceKey();
                fileRec.getPath();
                if (recKey == traceKey) {
                    traceFileRec = fileRec;
                    break;
                }
            }
            if (traceFileRec == null) {
                throw new Exception(
                        xmlStrings[9] + Long.toString(traceKey) + xmlStrings[40] + lineName + "" + gatherId);
            }
            XtParadigmTraceFile traceFile = new XtParadigmTraceFile(traceFileRec);
            // The TraceRef receives filePath from the XML attribute, not the path of the matched
            // record.
            TraceRef traceRef = new TraceRef(
                    arrayUtils, traceFile, lineName, gatherId, filePath, traceKey, numTraces, sequence);
            return traceRef;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            throw passThrough(exception);
        }
    }

    /**
     * Same validation and lookup as parseTraceRef, but the root must be the document element
     * itself, sequence is not read at all, and only the opened trace file is returned.
     */
    public static XtParadigmTraceFile parseTraceFile(String traceXml) throws Exception {
        try {
            Document document = Tools_XML.readDocumentFromString(traceXml);
            Element root = document.getDocumentElement();
            // A root with another name is treated as missing, which leads to the same error as an
            // empty document.
            if (root != null && !root.getNodeName().equals(ELEMENT_TRACE)) {
                root = null;
            }
            if (root == null) {
                throw new Exception(xmlStrings[29]);
            }
            String gatherId = "";
            String lineName = "";
            String traceKeyStr = "";
            String filePath = "";
            String numTracesStr = "";
            int numTraces = 0;
            long traceKey = 0L;
            if (root.hasAttribute(ATTR_GATHER_ID)) {
                gatherId = root.getAttribute(ATTR_GATHER_ID);
            } else {
                throw new Exception(xmlStrings[7]);
            }
            if (root.hasAttribute(ATTR_LINE_NAME)) {
                lineName = root.getAttribute(ATTR_LINE_NAME);
            } else {
                throw new Exception(xmlStrings[22]);
            }
            if (root.hasAttribute(ATTR_NUM_TRACES)) {
                numTracesStr = root.getAttribute(ATTR_NUM_TRACES);
            } else {
                throw new Exception(xmlStrings[2]);
            }
            if (root.hasAttribute(ATTR_TRACE_KEY)) {
                traceKeyStr = root.getAttribute(ATTR_TRACE_KEY);
            } else {
                throw new Exception(xmlStrings[2]);
            }
            if (root.hasAttribute(ATTR_FILE_PATH)) {
                filePath = root.getAttribute(ATTR_FILE_PATH);
            } else {
                throw new Exception(xmlStrings[44]);
            }
            traceKey = Long.parseLong(traceKeyStr);
            numTraces = Integer.parseInt(numTracesStr);
            boolean libraryReady = EchosLibraryLoader.loadNativeLibrary();
            if (!libraryReady) {
                Exception loadError = EchosLibraryLoader.getLoadError();
                boolean loaded = EchosLibraryLoader.isLoaded();
                boolean available = EchosLibraryLoader.isAvailable();
                String reason = xmlStrings[3];
                if (!loaded) {
                    reason = xmlStrings[43];
                }
                if (!available) {
                    reason = xmlStrings[19];
                }
                String errorMsg = "";
                if (loadError != null) {
                    errorMsg = loadError.getMessage();
                }
                String finalErrorMsg = reason + xmlStrings[47] + errorMsg;
                throw new Exception(finalErrorMsg);
            }
            XtParadigmSurvey survey = EchosLibraryLoader.openSurvey(lineName, gatherId, numTraces);
            if (survey == null) {
                throw new Exception(xmlStrings[10] + lineName + "" + gatherId);
            }
            XtParadigmFileRec traceFileRec = null;
            XtParadigmFileRecList fileRecList = survey.getFileRecs();
            int recCount = fileRecList.size();
            // First record with an equal trace key wins, as in parseTraceRef. No match raises an
            // exception naming the key, line and gather.
            for (int i = 0; i < recCount; i++) {
                XtParadigmFileRec fileRec = fileRecList.get(i);
                long recKey = fileRec.getTraceKey();
                fileRec.getPath();
                if (recKey == traceKey) {
                    traceFileRec = fileRec;
                    break;
                }
            }
            if (traceFileRec == null) {
                throw new Exception(
                        xmlStrings[31] + Long.toString(traceKey) + xmlStrings[49] + lineName + "" + gatherId);
            }
            XtParadigmTraceFile traceFile = new XtParadigmTraceFile(traceFileRec);
            return traceFile;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            throw exception;
        }
    }

    /**
     * Must run before fillEnsemble reads gatherIndex, dataType and present, unless fillEnsemble is
     * asked to refresh the binding itself. Returns true on success and otherwise throws without
     * recording to ExceptionMonitor.
     */
    public static boolean bindGatherHeaders(
            XtParadigmTfGather gather, ArrayUtils arrayUtils)
            throws Exception {
        try {
            if (gather == null) {
                throw new Exception(xmlStrings[30]);
            }
            if (arrayUtils == null) {
                throw new Exception(xmlStrings[32]);
            }
            int specCount = arrayUtils.getSpecCount();
            int i = 0;
            while (i < specCount) {
                ArrayUtils.ColumnSpec columnSpec = arrayUtils.getSpec(i);
                // A spec whose name the gather lacks gets a negative index, so present is false
                // and fillEnsemble writes its default value instead.
                columnSpec.gatherIndex = gather.findHeaderIndex(columnSpec.name);
                columnSpec.dataType = gather.getHeaderType(columnSpec.name);
                columnSpec.present = columnSpec.gatherIndex >= 0;
                ++i;
            }
            return true;
        } catch (Exception exception2) {
            throw passThrough(exception2);
        }
    }

    /**
     * Appends one Ensemble trace per gather trace, fills each header column from the bound gather
     * header or the spec default, and optionally copies the samples. Azimuth and offset are
     * computed once all traces are added. arrayUtils must be non-null, because its spec count is
     * read on every path.
     */
    public static boolean fillEnsemble(
            ArrayUtils arrayUtils,
            XtParadigmTfGather tfGather,
            Ensemble ensemble,
            boolean refreshColumnBinding,
            boolean includeSampleData,
            TraceLayout layout,
            int templateNSamples,
            float[] trcData)
            throws Exception {
        try {
            if (tfGather == null) {
                throw new Exception(xmlStrings[45]);
            }
            if (ensemble == null) {
                throw new Exception(xmlStrings[48]);
            }
            // A layout is needed only when samples are copied, since it is the buffer that
            // readSamples fills.
            if (layout == null && includeSampleData) {
                throw new Exception(xmlStrings[18]);
            }
            // Dictionary binding runs before the gather lookup, and bindGatherHeaders then
            // overwrites each spec's gatherIndex, dataType and present.
            if (refreshColumnBinding) {
                arrayUtils.bindDictionary(ensemble.dictionary());
                bindGatherHeaders(tfGather, arrayUtils);
            }
            int specCount = arrayUtils.getSpecCount();
            int nSamples = tfGather.getSampleCount();
            // When samples are copied, the template sample count, the gather sample count and
            // trcData's length must all be equal. For a gather of 500 samples, trcData must hold
            // exactly 500 floats.
            if (includeSampleData) {
                if (templateNSamples != nSamples) {
                    throw new Exception(xmlStrings[6]);
                }
                if (trcData == null) {
                    throw new Exception(xmlStrings[15]);
                }
                if (trcData.length != nSamples) {
                    throw new Exception(xmlStrings[25]);
                }
            }
            int traceCount = tfGather.getTraceCount();
            for (int traceIndex = 0; traceIndex < traceCount; traceIndex++) {
                EnsembleTrace trace = ensemble.addTrace();
                FloatArrayWrapper traceData = trace.data();
                Column_Abstract header = trace.header();
                // Each spec writes its column once per trace. For example, a spec bound as
                // XtTypeInt at gather index 3 copies that trace's int header, and an unbound spec
                // writes its defaultValue as a double.
                for (int specIndex = 0; specIndex < specCount; specIndex++) {
                    ArrayUtils.ColumnSpec spec = arrayUtils.getSpec(specIndex);
                    if (spec.gatherIndex >= 0) {
                        if (spec.dataType == DataType2.XtTypeInt) {
                            int intValue = tfGather.getIntHeader(traceIndex, spec.gatherIndex);
                            header.putInt(spec.column, intValue);
                        } else if (spec.dataType == DataType2.XtTypeFloat) {
                            float floatValue = tfGather.getFloatHeader(traceIndex, spec.gatherIndex);
                            header.putFloat(spec.column, floatValue);
                        } else if (spec.dataType == DataType2.XtTypeDouble) {
                            double doubleValue = tfGather.getDoubleHeader(traceIndex, spec.gatherIndex);
                            header.putDouble(spec.column, doubleValue);
                        } else {
                            header.putDouble(spec.column, spec.defaultValue);
                        }
                    } else {
                        header.putDouble(spec.column, spec.defaultValue);
                    }
                }
                // trcData is refilled for each trace from the layout and then handed to the trace.
                // The first sample coordinate is always 0 and the interval is the gather's,
                // narrowed to float.
                if (includeSampleData) {
                    float firstSample = 0.0F;
                    float sampleInterval = (float) tfGather.getSampleInterval();
                    tfGather.readSamples(traceIndex, layout, nSamples);
                    for (int sampleIndex = 0; sampleIndex < nSamples; sampleIndex++) {
                        trcData[sampleIndex] = TraceUtils.getSample(layout, sampleIndex);
                    }
                    traceData.insertArray(trcData, nSamples);
                    traceData.setFirstSampleCoord(firstSample);
                    traceData.setSampleInterval(sampleInterval);
                }
            }
            // Runs after the loop so that it sees every appended trace.
            Tools_Ensemble.computeAzimuthAndOffset(ensemble);
            return true;
        } catch (Exception exception2) {
            throw passThrough(exception2);
        }
    }

    /**
     * Opens the trace file if needed, sets the trace and sample formats, and reads each requested
     * trace id into a shared layout and header.
     */
    public static boolean readTraces(
            XtParadigmTraceFile traceFile,
            ArrayUtils arrayUtils,
            Ensemble ensemble,
            long[] traceIds,
            int nTraces,
            boolean refreshColumnBinding,
            boolean includeSampleData,
            float[] sampleBuffer)
            throws Exception {
        try {
            if (traceFile == null)
                throw new Exception(xmlStrings[21]);
            System.nanoTime();
            refreshColumnBinding = refreshColumnBinding && arrayUtils != null;
            int nSamp = traceFile.getSampleCount();
            includeSampleData = includeSampleData && nSamp > 0 && sampleBuffer != null;
            // Clamps the count to the id array. Asking for 10 traces with 4 ids reads at most 4.
            nTraces = Math.min(nTraces, traceIds.length);
            // A state of 0 is the case that triggers open(), and a failed open reports the file
            // name.
            if (traceFile.getState() == 0) {
                boolean opened = traceFile.open();
                if (!opened)
                    throw new Exception(xmlStrings[36] + traceFile.getFileName());
            }
            long fileTraceCount = traceFile.getTraceCount();
            XtTraceHeader xtTraceHeader = new XtTraceHeader(traceFile);
            TraceLayout layout = TraceUtils.createLayout(nSamp);
            // Formats are set once before the loop, so they apply to every readTrace call below.
            traceFile.setTraceFormat(xmlStrings[38]);
            traceFile.setSampleFormat(xmlStrings[23]);
            for (int j = 0; j < nTraces; j++) {
                long traceId = traceIds[j];
                // Ids outside [0, fileTraceCount) are skipped silently. With 100 traces, ids -1
                // and 100 are ignored while 0 and 99 are read.
                if (traceId >= 0L && traceId < fileTraceCount) {
                    traceFile.readTrace(layout, nSamp, 0, xtTraceHeader, traceId);
                }
            }
        } catch (Exception exception2) {
            ExceptionMonitor.add(exception2);
            throw passThrough(exception2);
        }
        return true;
    }
}
