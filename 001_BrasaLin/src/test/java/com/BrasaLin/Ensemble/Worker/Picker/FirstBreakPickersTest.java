package com.BrasaLin.Ensemble.Worker.Picker;

import static com.BrasaLin.Ensemble.Worker.Picker.PickTraces.*;
import static com.BrasaLin.Ensemble.Worker.WorkerTestEnsembles.created;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleFirstBreakPickPlotData;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Ensemble.EnsembleBuilder;
import com.BrasaLin.Refraction.PickType;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.RefractionState;

/// The pickers that find first breaks, each made as the worker menu makes it and run on traces with known arrivals.
/// Their parameter keys and pick column names are hidden strings, null at run time: a worker keeps all its values of
/// one type under the key null, and writes its picks to the column (Trace, null).
class FirstBreakPickersTest
{
    static final float NO = EnsembleBuilder.NO_PICK;

    @AfterEach
    void restoreSharedState()
    {
        RefractionState.getInstance().setPickType(PickType.Peak);
        RefractionSession.getInstance().setProjectPath("");
    }

    static void assertPlotted(Ensemble ensemble, String name)
    {
        EnsembleFirstBreakPickPlotData plot = ensemble.pickPlotData();
        assertTrue(plot.requiredPicks.contains(name));
        assertEquals(1, plot.entries.size());
        assertEquals(name, plot.entries.get(0).name);
        assertEquals(Color.red, plot.entries.get(0).color);
        assertEquals(9, plot.entries.get(0).size);
        assertEquals(Java2D_PointSymbol.FilledOval, plot.entries.get(0).symbol);
    }

    // ----------------------------------------------------------------- PeakPickerWorker

    @Test
    void peakPickerPicksTheEventOfTheSharedPickTypeAtItsThreshold() throws Exception
    {
        PeakPickerWorker worker = created(PeakPickerWorker.class);
        float[] arrivals = { 20f, 36f, 60f };

        // threshold 0.8 of the largest positive sample: the crossing lies on the first lobe, moved to its top
        Ensemble ensemble = arrivals(1f, arrivals);
        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        assertSame(ensemble, worker.output(0));
        assertArrayEquals(after(PEAK, arrivals), picks(ensemble, null), 1e-4);
        assertTrue(worker.outputPickReady);
        assertNull(worker.outputPickName);
        // no project is open: the worker draws its pick itself
        assertPlotted(ensemble, null);

        RefractionState.getInstance().setPickType(PickType.Trough);
        ensemble = arrivals(1f, arrivals);
        worker.performWork(ensemble);
        assertArrayEquals(after(TROUGH, arrivals), picks(ensemble, null), 1e-4);

        // NoEvent keeps the crossing: 0.8 of the largest |sample| is first reached 6 ms after the arrival
        RefractionState.getInstance().setPickType(PickType.NoEvent);
        ensemble = arrivals(1f, arrivals);
        worker.performWork(ensemble);
        assertArrayEquals(after(6f, arrivals), picks(ensemble, null), 1e-4);

        // the threshold is the double it reads, held within [0.01, 0.99]: at 0.3 the crossing is the first sample
        worker.parameters.double_put(null, 0.3);
        ensemble = arrivals(1f, arrivals);
        worker.performWork(ensemble);
        assertArrayEquals(after(ONSET, arrivals), picks(ensemble, null), 1e-4);
        worker.parameters.double_put(null, 5.0);
        ensemble = arrivals(1f, arrivals);
        worker.performWork(ensemble);
        assertArrayEquals(after(8f, arrivals), picks(ensemble, null), 1e-4);
    }

    @Test
    void peakPickerOptionsAllFollowTheOneBoolAndTheOneDouble() throws Exception
    {
        PeakPickerWorker worker = created(PeakPickerWorker.class);
        worker.parameters.bool_put(null, true);
        worker.parameters.double_put(null, 0.5);

        // the offset limit is on too, and an ensemble without offsets or coordinates fails it
        Ensemble ensemble = arrivals(1f, 20f, 40f);
        worker.performWork(ensemble);
        assertFalse(worker.workSucceeded);

        // with offsets: the window (0 to 0.5 ms) holds only the sample at 0 ms, before the arrivals, so no trace is
        // picked; the arrival probabilities are kept along each trace, most probable at its first sample above 0
        ensemble = arrivals(1f, 20f, 40f);
        offsets(ensemble, 0.2, 0.7);
        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        assertArrayEquals(new double[] { NO, NO }, picks(ensemble, null));
        float[] arrivalTimes = { 20f, 40f };
        for (int t = 0; t < 2; t++)
        {
            EnsembleTrace.SupplementalData probabilities = ensemble.trace(t).getSupplementalData(null);
            assertNotNull(probabilities);
            double sum = 0.0;
            int best = 0;
            for (int i = 0; i < probabilities.values.length; i++)
            {
                sum += probabilities.values[i];
                if (probabilities.values[i] > probabilities.values[best])
                    best = i;
            }
            assertTrue(sum <= 1.0 + 1e-6, "" + sum);
            assertEquals(arrivalTimes[t] + ONSET, probabilities.first + best * probabilities.interval, 1e-4);
        }
    }

    @Test
    void peakPickerInputFilterKeepsTheTracesWhoseHeaderIsWithinTheRangeItReads() throws Exception
    {
        PeakPickerWorker worker = created(PeakPickerWorker.class);
        worker.inputFilter.enabled = true;
        worker.parameters.bool_put(null, true);
        worker.parameters.double_put(null, 0.5);

        // the range's bounds are both the one double: only the traces whose header (null, null) is 0.5 stay
        Ensemble ensemble = arrivals(1f, 20f, 30f, 40f);
        header(ensemble, null, null, 0.5, 0.7, 0.5);
        offsets(ensemble, 0.1, 0.1, 0.1);
        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        assertEquals(2, ensemble.traceCount());

        // a switched off filter leaves them all, as does a filter whose bool is off
        worker.inputFilter.enabled = false;
        ensemble = arrivals(1f, 20f, 30f, 40f);
        header(ensemble, null, null, 0.5, 0.7, 0.5);
        offsets(ensemble, 0.1, 0.1, 0.1);
        worker.performWork(ensemble);
        assertEquals(3, ensemble.traceCount());
    }

    @Test
    void pickersLeaveTheDrawingOfTheirPicksToAnOpenProject() throws Exception
    {
        RefractionSession.getInstance().setProjectPath("picking");
        PeakPickerWorker peak = created(PeakPickerWorker.class);
        Ensemble ensemble = arrivals(1f, 20f);
        peak.performWork(ensemble);
        assertTrue(ensemble.pickPlotData().requiredPicks.contains(null));
        assertTrue(ensemble.pickPlotData().entries.isEmpty());

        PickWorker pick = created(PickWorker.class);
        ensemble = arrivals(1f, 20f);
        pick.performWork(ensemble);
        assertTrue(ensemble.pickPlotData().entries.isEmpty());
    }

    @Test
    void pickerEditorsShowTheWidthsSavedBefore() throws Exception
    {
        // with a project open the editors hold the filter (PeakPickerWorker) and highlight (PickWorker) widths: the
        // one double
        RefractionSession.getInstance().setProjectPath("picking");
        PeakPickerWorker peak = created(PeakPickerWorker.class);
        peak.parameters.double_put(null, 350.0);
        peak.editorWidget();
        assertEquals("350.0", peak.filterWidthField.getText());

        PickWorker pick = created(PickWorker.class);
        pick.parameters.double_put(null, 350.0);
        pick.editorWidget();
        assertEquals("350.0", pick.highlightWidthField.getText());
    }

    // ----------------------------------------------------------------- PickWorker, PickerWorker

    @Test
    void pickWorkerPicksTheOnsetAtTheSizeItReadsInPercent() throws Exception
    {
        PickWorker worker = created(PickWorker.class);
        float[] arrivals = { 20f, 50f, 90f };

        // 20 % of the largest |sample|: the first sample above 0
        Ensemble ensemble = arrivals(1f, arrivals);
        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        assertSame(ensemble, worker.output(0));
        assertArrayEquals(after(ONSET, arrivals), picks(ensemble, null), 1e-4);
        assertTrue(worker.outputPickReady);
        assertPlotted(ensemble, null);

        // 50 %: the first sample of at least half the first lobe's top
        worker.parameters.double_put(null, 50.0);
        ensemble = arrivals(1f, arrivals);
        worker.performWork(ensemble);
        assertArrayEquals(after(4f, arrivals), picks(ensemble, null), 1e-4);
    }

    @Test
    void pickWorkerLimitsFollowTheOneBoolWithTheSizeAsWindowRadiusAndOffset() throws Exception
    {
        PickWorker worker = created(PickWorker.class);
        worker.parameters.bool_put(null, true);
        worker.parameters.double_put(null, 50.0);

        // threshold 50 %, searched from 0 to 50 ms: the last trace's arrival lies beyond; the picks within 50 ms of
        // their median stay; the picks of the traces whose offset is above 50 are dropped
        Ensemble ensemble = arrivals(1f, 10f, 14f, 40f, 70f);
        offsets(ensemble, 10, 20, 60, 30);
        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        assertArrayEquals(new double[] { 14, 18, NO, NO }, picks(ensemble, null), 1e-4);

        // with the third trace near: all three picks are within 50 ms of their median (18)
        ensemble = arrivals(1f, 10f, 14f, 40f, 70f);
        offsets(ensemble, 10, 20, 30, 30);
        worker.performWork(ensemble);
        assertArrayEquals(new double[] { 14, 18, 44, NO }, picks(ensemble, null), 1e-4);
    }

    @Test
    void pickerWorkerPicksTheEventItsShapeNamesIntoTheColumnOfTheSameName() throws Exception
    {
        PickerWorker worker = created(PickerWorker.class);
        float[] arrivals = { 30f, 60f };

        // no shape (null): the onsets, at 20 %
        Ensemble ensemble = arrivals(1f, arrivals);
        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        assertArrayEquals(after(ONSET, arrivals), picks(ensemble, null), 1e-4);
        assertTrue(worker.outputPickReady);

        // shape and column are the one string: "trough" picks the troughs into the column trough
        worker.parameters.string_put(null, "trough");
        ensemble = arrivals(1f, arrivals);
        worker.performWork(ensemble);
        assertArrayEquals(after(TROUGH, arrivals), picks(ensemble, "trough"), 1e-4);
        assertEquals("trough", worker.outputPickName);
        assertEquals("trough", worker.getColumnName());
        assertPlotted(ensemble, "trough");
    }

    // ----------------------------------------------------------------- PickEnsembleWorker

    @Test
    void pickEnsembleWorkerPicksWhereTheAmplitudeFirstExceedsItsLevel() throws Exception
    {
        PickEnsembleWorker worker = created(PickEnsembleWorker.class);
        float[] arrivals = { 20f, 44f };

        // level 0, Peak: the first positive sample, moved to its lobe's top
        Ensemble ensemble = arrivals(1000f, arrivals);
        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        assertArrayEquals(after(PEAK, arrivals), picks(ensemble, null), 1e-4);
        assertTrue(worker.outputPickReady);
        assertPlotted(ensemble, null);

        // level 400, NoEvent: the first |sample| above 400 (0.48 of 1000 at 4 ms after the arrival)
        RefractionState.getInstance().setPickType(PickType.NoEvent);
        worker.parameters.double_put(null, 400.0);
        ensemble = arrivals(1000f, arrivals);
        worker.performWork(ensemble);
        assertArrayEquals(after(4f, arrivals), picks(ensemble, null), 1e-4);
    }

    @Test
    void pickEnsembleWorkerKeepsThePicksItHasUnlessItUpdatesThem() throws Exception
    {
        PickEnsembleWorker worker = created(PickEnsembleWorker.class);
        RefractionState.getInstance().setPickType(PickType.NoEvent);

        // the bool read as auto-update is off (so are correlation and range): a trace's pick stays, one without is made
        worker.parameters.bool_put(null, false);
        Ensemble ensemble = arrivals(1000f, 20f, 40f);
        header(ensemble, "Trace", null, 123.0, NO);
        worker.performWork(ensemble);
        assertArrayEquals(new double[] { 123, 40 + ONSET }, picks(ensemble, null), 1e-4);

        worker.parameters.bool_put(null, true);
        worker.parameters.double_put(null, 1.0);
        ensemble = arrivals(1000f, 20f, 40f);
        header(ensemble, "Trace", null, 123.0, NO);
        offsets(ensemble, 0.5, 1.5);
        worker.performWork(ensemble);
        assertArrayEquals(new double[] { 20 + ONSET, 40 + ONSET }, picks(ensemble, null), 1e-4);
    }

    @Test
    void pickEnsembleWorkerCorrelatesTheTracesWithTheReferenceAndKeepsTheOffsetsInRange() throws Exception
    {
        PickEnsembleWorker worker = created(PickEnsembleWorker.class);
        RefractionState.getInstance().setPickType(PickType.NoEvent);

        // trace 1 is trace 0 delayed 20 ms at 0.3 of its amplitude, trace 2 delayed 40 ms; level 100 reaches the weak
        // trace a sample later than its onset
        Ensemble ensemble = new Ensemble();
        add(ensemble, arrival(20f, 1000f));
        add(ensemble, arrival(40f, 300f));
        add(ensemble, arrival(60f, 1000f));
        offsets(ensemble, 50, 150, 250);
        worker.parameters.double_put(null, 100.0);
        worker.performWork(ensemble);
        double[] levelPicks = picks(ensemble, null);
        assertEquals(40 + 4f, levelPicks[1], 1e-4);

        // with the bool on: correlation with trace 0 (the int), picks of offsets outside 100 +- 100 dropped
        worker.parameters.bool_put(null, true);
        ensemble = new Ensemble();
        add(ensemble, arrival(20f, 1000f));
        add(ensemble, arrival(40f, 300f));
        add(ensemble, arrival(60f, 1000f));
        offsets(ensemble, 50, 150, 250);
        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        assertArrayEquals(new double[] { 22, 42, NO }, picks(ensemble, null), 1e-4);

        // reference trace 1: its level pick is 44, so the others are placed 2 ms late as well
        worker.parameters.int_put(null, 1);
        ensemble = new Ensemble();
        add(ensemble, arrival(20f, 1000f));
        add(ensemble, arrival(40f, 300f));
        add(ensemble, arrival(60f, 1000f));
        offsets(ensemble, 50, 150, 200);
        worker.performWork(ensemble);
        assertArrayEquals(new double[] { 24, 44, 64 }, picks(ensemble, null), 1e-4);
    }

    // ----------------------------------------------------------------- EnsembleCreatorWorker

    @Test
    void ensembleCreatorRejectsNamesThatAreNotAlphanumericOfTwoCharacters() throws Exception
    {
        EnsembleCreatorWorker worker = created(EnsembleCreatorWorker.class);
        Ensemble ensemble = arrivals(1f, 80f);
        offsets(ensemble, 100);

        // no name at all
        worker.performWork(ensemble);
        assertFalse(worker.workSucceeded);

        for (String name : new String[] { "a", "fb-1", "fb 1" })
        {
            worker.parameters.string_put(null, name);
            worker.performWork(ensemble);
            assertFalse(worker.workSucceeded, name);
            assertFalse(ensemble.dictionary().containsEntry("Trace", name), name);
        }
    }

    @Test
    void ensembleCreatorPicksTheNearOffsetsAfterTheInterceptIntoTheNamedColumn() throws Exception
    {
        EnsembleCreatorWorker worker = created(EnsembleCreatorWorker.class);
        worker.parameters.string_put(null, "fb_1");
        float[] arrivals = { 80f, 100f, 130f, 160f };

        // nothing set: intercept 0 ms, traces within 50 % of the largest offset (400) picked at the most probable
        // arrival, which on these traces is the first sample above 0
        Ensemble ensemble = arrivals(1f, arrivals);
        offsets(ensemble, 100, 200, 300, 400);
        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        assertSame(ensemble, worker.output(0));
        assertArrayEquals(new double[] { 82, 102, NO, NO }, picks(ensemble, "fb_1"), 1e-4);
        assertEquals("fb_1", worker.getColumnName());

        // the one double is both the intercept (ms) and the percentage
        worker.parameters.double_put(null, 75.0);
        ensemble = arrivals(1f, arrivals);
        offsets(ensemble, 100, 200, 300, 400);
        worker.performWork(ensemble);
        assertArrayEquals(new double[] { 82, 102, 132, NO }, picks(ensemble, "fb_1"), 1e-4);

        // offsets are needed: from the coordinates when there are none, else the work fails
        ensemble = arrivals(1f, arrivals);
        worker.performWork(ensemble);
        assertFalse(worker.workSucceeded);
    }
}
