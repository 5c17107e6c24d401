/*
 * Each test builds its own TraceReadOptions layout or gather stub and calls the static EchosXml
 * and EchosLibraryLoader entry points directly. A test then checks either the values that come
 * back or that an exception is thrown. ExceptionMonitor is cleared first wherever a test counts
 * the exceptions recorded instead of thrown.
 */
package com.BrasaLin.Echos;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Seismic.Echos.ArrayUtils;
import com.BrasaLin.Seismic.Echos.TraceReadOptions;

/// What the Echos XML and layout code reads and writes without a host. The names of the trace XML's element and
/// attributes are hidden strings, so only the layout file and the error paths can be observed.
class EchosXmlTest
{
    @Test
    void headerLayoutFileKeepsItsSpecs(@TempDir Path dir) throws Exception
    {
        String path = dir.resolve("line.layout").toString();
        TraceReadOptions layout = new TraceReadOptions(path, false);
        layout.putSpec(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_X, " SOU_X ", 0.0);
        layout.putSpec(Tools_Ensemble.GROUP_RECEIVER, Tools_Ensemble.NAME_Y, "REC_Y", -1.5);
        layout.putSpec(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_X, "SX", 2.0);

        layout.saveLayout();
        TraceReadOptions read = new TraceReadOptions(path, true);
        // This spec exists only before loading; the assertions show that loadLayout drops specs
        // already held rather than merging with them.
        read.putSpec(Tools_Ensemble.GROUP_TRACE, "OLD", "OLD", 0.0);
        read.loadLayout();

        // Two specs remain because both source X entries collapse into one ("SX", 2.0), leaving
        // that and receiver Y.
        assertEquals(2, read.getSpecCount());
        assertNull(read.findSpec(Tools_Ensemble.GROUP_TRACE, "OLD"));
        ArrayUtils.ColumnSpec source = read.findSpec(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_X);
        assertEquals("SX", source.name);
        assertEquals(2.0, source.defaultValue);
        ArrayUtils.ColumnSpec receiver = read.findSpec(Tools_Ensemble.GROUP_RECEIVER, Tools_Ensemble.NAME_Y);
        assertEquals("REC_Y", receiver.name);
        assertEquals(-1.5, receiver.defaultValue);
    }

    @Test
    void aFileThatIsNoLayoutIsRefused(@TempDir Path dir) throws Exception
    {
        Path path = dir.resolve("other.xml");
        // The file is well-formed XML but its root is not a layout, so loadLayout must throw
        // rather than load nothing.
        Files.writeString(path, "<parameters/>");

        assertThrows(Exception.class, () -> new TraceReadOptions(path.toString(), false).loadLayout());
    }

    @Test
    void traceHeaderOfTextThatIsNoXmlIsLeftEmpty()
    {
        ExceptionMonitor.clear();

        // Text that does not parse yields defaults (empty strings, zero counts, sequence -1), and
        // the failure is recorded in ExceptionMonitor, not thrown.
        TraceHeaderInfo info = EchosXml.parseTraceHeader("no xml here");

        assertEquals("", info.lineName);
        assertEquals("", info.gatherId);
        assertEquals("", info.filePath);
        assertEquals(0, info.numTraces);
        assertEquals(0L, info.traceKey);
        assertEquals(-1, info.sequence);
        assertEquals(1, ExceptionMonitor.exceptions().size());
    }

    @Test
    void readersRefuseMissingGatherLayoutEnsembleOrFile()
    {
        TraceReadOptions layout = new TraceReadOptions("", false);
        XtParadigmTfGather gather = new XtParadigmTfGather();

        assertThrows(Exception.class, () -> EchosXml.bindGatherHeaders(null, layout));
        assertThrows(Exception.class, () -> EchosXml.bindGatherHeaders(gather, null));
        assertThrows(Exception.class,
                () -> EchosXml.fillEnsemble(layout, null, new Ensemble(), false, false, null, 0, null));
        assertThrows(Exception.class,
                () -> EchosXml.fillEnsemble(layout, gather, null, false, false, null, 0, null));
        assertThrows(Exception.class,
                () -> EchosXml.fillEnsemble(layout, gather, new Ensemble(), false, true, null, 0, new float[0]));
        assertThrows(Exception.class,
                () -> EchosXml.readTraces(null, layout, new Ensemble(), new long[1], 1, false, false, null));
    }

    @Test
    void surveyNamesAreCheckedBeforeTheHostIsAsked()
    {
        // A blank first name is refused before any host call, and the message still names the
        // second name.
        Exception blank = assertThrows(Exception.class, () -> EchosLibraryLoader.openSurvey(" ", "north", 0));
        assertTrue(blank.getMessage().contains("north"));

        // with no host the survey does not open; the error names it
        Exception closed = assertThrows(Exception.class, () -> EchosLibraryLoader.openSurvey("study", "north", 0));
        // The message joins both names with one space.
        assertTrue(closed.getMessage().contains("study north"));
    }

    /// A gather read with the layout bound before fills its traces' headers as the first gather did
    @Test
    void aGatherReadWithTheBindingKeptFillsItsHeaders() throws Exception
    {
        TraceReadOptions layout = new TraceReadOptions("", false);
        layout.putSpec(Tools_Ensemble.GROUP_TRACE, "CDP", "CDP", 0.0);
        XtParadigmTfGather gather = new XtParadigmTfGather()
        {
            // Every header name resolves to index 0 as an int, over two traces whose value is 10
            // plus the trace index.
            public int findHeaderIndex(String name) { return 0; }
            public DataType2 getHeaderType(String name) { return DataType2.XtTypeInt; }
            public int getTraceCount() { return 2; }
            public int getIntHeader(int trace, int header) { return 10 + trace; }
        };
        Ensemble ensemble = new Ensemble();

        // The true fourth argument binds the layout to the gather; the second call passes false
        // and so reuses that binding.
        EchosXml.fillEnsemble(layout, gather, ensemble, true, false, null, 0, null);
        EchosXml.fillEnsemble(layout, gather, ensemble, false, false, null, 0, null);

        // Binding sets the spec's column, which is then used to read the header.
        int column = layout.findSpec(Tools_Ensemble.GROUP_TRACE, "CDP").column;
        // Each call appends the gather's two traces, giving 4.
        assertEquals(4, ensemble.traceCount());
        // Traces 1 and 3 are the second trace of each gather, so both hold 10 + 1 = 11.
        assertEquals(11.0, ensemble.trace(1).header().getDouble(column));
        assertEquals(11.0, ensemble.trace(3).header().getDouble(column));
    }
}
