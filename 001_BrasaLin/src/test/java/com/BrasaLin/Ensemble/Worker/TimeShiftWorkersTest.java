/*
 * Tests the four time-shift workers, each of which moves the first sample time of the traces it
 * gets; firstTimes reads the result back. Inputs are ramps, sometimes with a trace without samples
 * added, which must stay at 0, and header values set through header. Clearing TimeShiftSlider's
 * shared array before each test stops a run of TimeShiftByHeader from affecting the other workers'
 * tests, whatever order they run in.
 */
package com.BrasaLin.Ensemble.Worker;

import static com.BrasaLin.Ensemble.Worker.RegisteredWorkers.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.BrasaLin.Ensemble.Worker.TimeShift.HeaderTimeShiftWorker;
import com.BrasaLin.Ensemble.Worker.TimeShift.ParameterTimeShiftWorker;
import com.BrasaLin.Ensemble.Worker.TimeShift.TimeShiftByHeader;
import com.BrasaLin.Ensemble.Worker.TimeShift.TimeShiftSlider;

/// The parameter keys and header names of these workers are hidden strings, null at run time: a worker keeps its
/// values of one type under the one key null (the parameter-shift worker under "null0" .. "null3", null and the slot
/// number), and its header entries are those its code then names. Shifts move a trace's first sample time (ms).
class TimeShiftWorkersTest
{
    /// TimeShiftByHeader's work sets the shared array that stops the other time-shift workers (its code's own switch,
    /// kept in force); each test starts with it clear.
    @BeforeEach
    void clearSharedArray()
    {
        TimeShiftSlider.setSharedArray(null);
    }

    /// Three ramps and a trace without samples
    static Ensemble withEmptyTrace()
    {
        Ensemble ensemble = ramps(3, 20);
        // The added trace has no samples; every shift must leave its first time at 0.
        ensemble.addTrace();
        return ensemble;
    }

    @Test
    void timeShiftSliderShiftsEveryTraceWithSamplesByTheValueItReads() throws Exception
    {
        TimeShiftSlider worker = created(TimeShiftSlider.class);

        Ensemble ensemble = withEmptyTrace();
        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        assertSame(ensemble, worker.output(0));
        // With nothing set, the value read is 0.
        assertArrayEquals(new double[] { 0, 0, 0, 0 }, firstTimes(ensemble));

        // The same ensemble runs again with 12.5 under the one double key; only the three traces
        // with samples move.
        worker.parameters.double_put(null, 12.5);
        worker.performWork(ensemble);
        assertArrayEquals(new double[] { 12.5, 12.5, 12.5, 0 }, firstTimes(worker.output(0)), 1e-4);
    }

    @Test
    void headerTimeShiftTakesOffTheTwoStaticsBelow2000() throws Exception
    {
        HeaderTimeShiftWorker worker = created(HeaderTimeShiftWorker.class);

        // both statics are the header (null, null): each counts once; a magnitude of 2000 or more is not applied
        Ensemble ensemble = withEmptyTrace();
        // Trace values are 5, -3, 2500 and 7. Trace 0 gets -(5 + 5) = -10 and trace 1 gets -(-3 -
        // 3) = 6. Trace 2's 2500 is over the limit, so it stays at 0, and trace 3 has no samples.
        header(ensemble, null, null, DataType.Float, 5, -3, 2500, 7);
        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        assertArrayEquals(new double[] { -10, 6, 0, 0 }, firstTimes(worker.output(0)), 1e-4);

        // without the header nothing moves
        ensemble = withEmptyTrace();
        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        assertArrayEquals(new double[] { 0, 0, 0, 0 }, firstTimes(worker.output(0)));
    }

    @Test
    void timeShiftByHeaderShiftsByTheChosenColumn() throws Exception
    {
        TimeShiftByHeader worker = created(TimeShiftByHeader.class);

        // the column chosen is "Statics" of the table null; both of its passes name that entry, so it counts twice
        worker.parameters.string_put(null, "Statics");
        Ensemble ensemble = ramps(3, 20);
        header(ensemble, null, "Statics", DataType.Float, 3, -7, 0.5);
        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        // 3, -7 and 0.5, each counted twice, give 6, -14 and 1.
        assertArrayEquals(new double[] { 6, -14, 1 }, firstTimes(worker.output(0)), 1e-4);

        // another column: nothing moves
        ensemble = ramps(3, 20);
        // A column of another name in the same table leaves every trace at 0.
        header(ensemble, null, "Other", DataType.Float, 3, -7, 0.5);
        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        assertArrayEquals(new double[] { 0, 0, 0 }, firstTimes(worker.output(0)));
    }

    @Test
    void parameterTimeShiftAddsTheScaledHeadersOfTheCheckedSlots() throws Exception
    {
        ParameterTimeShiftWorker worker = created(ParameterTimeShiftWorker.class);
        Ensemble ensemble = ramps(2, 20);
        header(ensemble, "A", "A", DataType.Double, 1, -4);
        // Header (A, A) holds 1 and -4; header (B, B) holds 10 and 20.
        header(ensemble, "B", "B", DataType.Double, 10, 20);

        // no slot is checked: nothing moves
        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        assertArrayEquals(new double[] { 0, 0 }, firstTimes(worker.output(0)));

        // slot 0: 2 times header (A, A); slot 1: -1 times header (B, B); slot 2 names A but is not checked
        worker.parameters.bool_put("null0", true);
        worker.parameters.double_put("null0", 2.0);
        worker.parameters.string_put("null0", "A");
        worker.parameters.bool_put("null1", true);
        worker.parameters.double_put("null1", -1.0);
        worker.parameters.string_put("null1", "B");
        worker.parameters.string_put("null2", "A");
        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        // Trace 0 gets 2 * 1 - 1 * 10 = -8; trace 1 gets 2 * -4 - 1 * 20 = -28.
        assertArrayEquals(new double[] { 2 - 10, -8 - 20 }, firstTimes(worker.output(0)), 1e-4);
    }
}
