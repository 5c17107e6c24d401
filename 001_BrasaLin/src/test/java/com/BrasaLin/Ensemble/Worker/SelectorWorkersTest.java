package com.BrasaLin.Ensemble.Worker;

import static com.BrasaLin.Ensemble.Worker.RegisteredWorkers.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Ensemble.Worker.Selectors.AzimuthFilterWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.EntryTraceFilterWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.EveryNthSelector;
import com.BrasaLin.Ensemble.Worker.Selectors.HeaderGateSelector;
import com.BrasaLin.Ensemble.Worker.Selectors.TraceRangeSelector;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable2;

/// The parameter keys and header names of these workers are hidden strings, null at run time: a worker keeps its
/// values of one type under the one key null, and its header entries are those its code then names.
class SelectorWorkersTest
{
    /// An ensemble of count traces whose header ("Trace", "Number") numbers them 0, 1, ...
    static Ensemble numbered(int count)
    {
        Ensemble ensemble = ramps(count, 10);
        double[] numbers = new double[count];
        for (int t = 0; t < count; t++)
            numbers[t] = t;
        header(ensemble, "Trace", "Number", DataType.Int, numbers);
        return ensemble;
    }

    @Test
    void everyNthKeepsTheTracesWhoseIndexIsAMultipleOfTheModulus() throws Exception
    {
        EveryNthSelector worker = created(EveryNthSelector.class);

        // nothing set: the modulus is 10, so of 7 traces only the first stays
        Ensemble ensemble = numbered(7);
        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        assertSame(ensemble, worker.output(0));
        assertArrayEquals(new double[] { 0 }, headers(worker.output(0), "Trace", "Number"));

        worker.parameters.int_put(null, 3);
        worker.performWork(numbered(7));
        assertArrayEquals(new double[] { 0, 3, 6 }, headers(worker.output(0), "Trace", "Number"));

        // a modulus of 0 divides by zero: the work fails and no trace is taken out
        worker.parameters.int_put(null, 0);
        worker.performWork(numbered(7));
        assertFalse(worker.workSucceeded);
        assertEquals(7, worker.output(0).traceCount());
    }

    @Test
    void traceRangeKeepsTheTracesWhoseHeaderLiesWithinTheBounds() throws Exception
    {
        TraceRangeSelector worker = created(TraceRangeSelector.class);

        // the header is ("", ""), the names it reads when none is set; the bounds are 0 and 1000, inclusive
        Ensemble ensemble = numbered(5);
        header(ensemble, "", "", DataType.Double, -500, 0, 500, 1000, 1500);
        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        assertArrayEquals(new double[] { 1, 2, 3 }, headers(worker.output(0), "Trace", "Number"));

        // both bounds are read from the one key: a value set there keeps only the traces of that value
        worker.parameters.double_put(null, 500.0);
        ensemble = numbered(5);
        header(ensemble, "", "", DataType.Double, -500, 0, 500, 1000, 1500);
        worker.performWork(ensemble);
        assertArrayEquals(new double[] { 2 }, headers(worker.output(0), "Trace", "Number"));

        // without that header the work fails and all traces stay
        worker.performWork(numbered(5));
        assertFalse(worker.workSucceeded);
        assertEquals(5, worker.output(0).traceCount());
    }

    @Test
    void entryTraceFilterTakesOutTheTracesWhoseFlagMatches() throws Exception
    {
        EntryTraceFilterWorker worker = created(EntryTraceFilterWorker.class);
        assertTrue(worker.acceptsInput);

        // the flag is the boolean header ("", ""); nothing set: the traces flagged true go
        Ensemble ensemble = numbered(4);
        header(ensemble, "", "", DataType.Bool, 1, 0, 1, 0);
        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        assertArrayEquals(new double[] { 1, 3 }, headers(worker.output(0), "Trace", "Number"));

        // set false, the traces flagged false go
        worker.parameters.bool_put(null, false);
        ensemble = numbered(4);
        header(ensemble, "", "", DataType.Bool, 1, 0, 1, 0);
        worker.performWork(ensemble);
        assertArrayEquals(new double[] { 0, 2 }, headers(worker.output(0), "Trace", "Number"));

        worker.performWork(numbered(4));
        assertFalse(worker.workSucceeded);
        assertEquals(4, worker.output(0).traceCount());
    }

    @Test
    void azimuthFilterKeepsTheTracesAlongTheChosenDirection() throws Exception
    {
        AzimuthFilterWorker worker = created(AzimuthFilterWorker.class);

        // nothing set: azimuth 0 degrees with 45 degrees either side, both ways (north and south)
        Ensemble ensemble = numbered(5);
        header(ensemble, Tools_Ensemble.GROUP_TRACE, Tools_Ensemble.NAME_AZIMUTH, DataType.Float, 10, 60, 170, 200, 270);
        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        assertArrayEquals(new double[] { 0, 2, 3 }, headers(worker.output(0), "Trace", "Number"));

        // the azimuths are computed from the coordinates when the ensemble has none: receivers N, E, S of the source
        ensemble = numbered(3);
        header(ensemble, Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_X, DataType.Double, 0, 0, 0);
        header(ensemble, Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_Y, DataType.Double, 0, 0, 0);
        header(ensemble, Tools_Ensemble.GROUP_RECEIVER, Tools_Ensemble.NAME_X, DataType.Double, 0, 100, 0);
        header(ensemble, Tools_Ensemble.GROUP_RECEIVER, Tools_Ensemble.NAME_Y, DataType.Double, 100, 0, -100);
        worker.performWork(ensemble);
        assertArrayEquals(new double[] { 0, 2 }, headers(worker.output(0), "Trace", "Number"));

        // both angles are read from the one key: 20 degrees either side of 20 (and of 200)
        worker.parameters.double_put(null, 20.0);
        ensemble = numbered(5);
        header(ensemble, Tools_Ensemble.GROUP_TRACE, Tools_Ensemble.NAME_AZIMUTH, DataType.Float, 10, 60, 170, 200, 270);
        worker.performWork(ensemble);
        assertArrayEquals(new double[] { 0, 3 }, headers(worker.output(0), "Trace", "Number"));

        // neither azimuths nor coordinates: the work fails
        worker.performWork(numbered(5));
        assertFalse(worker.workSucceeded);
        assertEquals(5, worker.output(0).traceCount());
    }

    @Test
    void headerGateKeepsTheTracesInsideTheSessionPolygon() throws Exception
    {
        HeaderGateSelector worker = created(HeaderGateSelector.class);
        DataSeriesPaintable2 polygon = RefractionSession.getInstance().getPolygon();
        double[] x = polygon.x;
        double[] y = polygon.y;
        try
        {
            polygon.x = new double[] { 0, 10, 10, 0 };
            polygon.y = new double[] { 0, 0, 10, 10 };

            // the source, receiver and midpoint coordinates are all the header (null, null); no gate is on: all stay
            Ensemble ensemble = numbered(4);
            header(ensemble, null, null, DataType.Double, 5, 15, 2, -1);
            worker.performWork(ensemble);
            assertTrue(worker.workSucceeded);
            assertEquals(4, worker.output(0).traceCount());

            // the gates are on: the traces at (5, 5) and (2, 2) are inside
            worker.parameters.bool_put(null, true);
            ensemble = numbered(4);
            header(ensemble, null, null, DataType.Double, 5, 15, 2, -1);
            worker.performWork(ensemble);
            assertArrayEquals(new double[] { 0, 2 }, headers(worker.output(0), "Trace", "Number"));

            // without the coordinates the work fails
            worker.performWork(numbered(4));
            assertFalse(worker.workSucceeded);
            assertEquals(4, worker.output(0).traceCount());
        }
        finally
        {
            polygon.x = x;
            polygon.y = y;
        }
    }
}
