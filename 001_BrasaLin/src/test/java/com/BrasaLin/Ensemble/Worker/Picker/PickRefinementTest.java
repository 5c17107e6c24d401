/*
 * Checks PeakTroughPicker, which moves the picks already in the column (Trace, null) to a chosen
 * event and shifts them. It also checks the pick-type combo boxes, which push a choice through the
 * RefractionState singleton to every built editor and its worker. Each picker test builds its
 * input with onsetsPicked, so every pick starts at arrival + ONSET. restoreSharedState puts back
 * the enabled flag and the Peak type that the combo box test changes.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import static com.BrasaLin.Ensemble.Worker.Picker.PickTraces.*;
import static com.BrasaLin.Ensemble.Worker.WorkerTestEnsembles.created;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.SoldeBex.Ensemble.Ensemble;
import com.BrasaLin.Ensemble.EnsembleBuilder;
import com.BrasaLin.Refraction.PickType;
import com.BrasaLin.Refraction.RefractionState;
import com.BrasaLin.Windows.Refraction.Picking.RefractionTypeComboBox;

/// The worker that moves picks to an event, and the pick type the pick widgets share. Hidden keys and names are null
/// at run time: the worker reads its values of one type under the key null.
class PickRefinementTest
{
    /**
     * No-pick marker, used both to clear a trace's pick and in the expected picks.
     */
    static final float NO = EnsembleBuilder.NO_PICK;

    /**
     * Both values live in a shared singleton, so they are reset after every test, even a failing
     * one.
     */
    @AfterEach
    void restoreSharedState()
    {
        RefractionState.getInstance().enabled = true;
        RefractionState.getInstance().setPickType(PickType.Peak);
    }

    /// \return an ensemble with the onsets picked by a PickWorker (column (Trace, null), which it carries), and the
    /// header (null, null) that PeakTroughPicker requires
    static Ensemble onsetsPicked(float... arrivals) throws Exception
    {
        Ensemble ensemble = arrivals(1f, arrivals);
        // Default PickWorker settings put each pick 2 ms after its arrival.
        created(PickWorker.class).performWork(ensemble);
        // One zero per trace, so the entry holds a value on every trace.
        header(ensemble, null, null, new double[arrivals.length]);
        return ensemble;
    }

    @Test
    void peakTroughPickerMovesTheCarriedPicksToTheNearestEventAndShiftsThem() throws Exception
    {
        PeakTroughPicker worker = created(PeakTroughPicker.class);
        float[] arrivals = { 20f, 46f };

        // the onsets move to the top of the first lobe
        Ensemble ensemble = onsetsPicked(arrivals);
        assertArrayEquals(after(ONSET, arrivals), picks(ensemble, null), 1e-4);
        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        assertSame(ensemble, worker.output(0));
        // The onsets 22 and 48 move to the nearest tops, 28 and 54.
        assertArrayEquals(after(PEAK, arrivals), picks(ensemble, null), 1e-4);

        // the event is the one string, the shift the one double (ms)
        worker.parameters.string_put(null, "Trough");
        worker.parameters.double_put(null, 5.0);
        ensemble = onsetsPicked(arrivals);
        worker.performWork(ensemble);
        // The trough, 28 ms after the arrival, plus 5 ms gives 53 and 79.
        assertArrayEquals(after(TROUGH + 5f, arrivals), picks(ensemble, null), 1e-4);

        // NoEvent only shifts; a trace without a pick keeps none
        worker.parameters.string_put(null, "noevent");
        worker.parameters.double_put(null, -2.0);
        ensemble = onsetsPicked(arrivals);
        int column = ensemble.dictionary().getEntryIndex("Trace", null);
        // Clears trace 1's pick with the no-pick marker.
        ensemble.trace(1).header().putFloat(column, NO);
        worker.performWork(ensemble);
        // Trace 0 ends at 22 - 2 = 20; trace 1 keeps the marker instead of having the shift added
        // to it.
        assertArrayEquals(new double[] { 20, NO }, picks(ensemble, null), 1e-4);
    }

    @Test
    void peakTroughPickerFailsOnAnEnsembleWithoutTheHeaderItRequires() throws Exception
    {
        PeakTroughPicker worker = created(PeakTroughPicker.class);
        Ensemble ensemble = arrivals(1f, 20f);
        created(PickWorker.class).performWork(ensemble);

        worker.performWork(ensemble);
        assertFalse(worker.workSucceeded);
        // The onset pick from PickWorker is left as it was.
        assertArrayEquals(after(ONSET, 20f), picks(ensemble, null), 1e-4);
    }

    @Test
    void aPickTypeChosenInOneComboBoxReachesTheOthersAndReRunsTheirWorkers() throws Exception
    {
        // (PickEnsembleWorker's editor formats a hidden string, so it cannot be made here)
        PeakPickerWorker peak = created(PeakPickerWorker.class);
        PeakPickerWorker other = created(PeakPickerWorker.class);
        // Building the editors creates the workers' combo boxes, which follow the shared pick
        // type.
        peak.editorWidget();
        other.editorWidget();
        ArrayList<Object> changes = new ArrayList<>();
        // Each listener records the worker that notified it, so the list shows which workers were
        // told and how often.
        peak.addListener((source, message) -> changes.add(source));
        other.addListener((source, message) -> changes.add(source));

        // the combo boxes list the pick types and show the shared one
        RefractionTypeComboBox chooser = new RefractionTypeComboBox();
        assertEquals(PickType.values().length, chooser.getItemCount());
        // Peak is shown because restoreSharedState left the shared type there.
        assertEquals(PickType.Peak.name(), chooser.getSelectedItem());

        // choosing Trough in one sets the shared type; the workers' boxes follow and their workers tell their listeners
        chooser.setSelectedItem(PickType.Trough.name());
        assertEquals(PickType.Trough, RefractionState.getInstance().getPickType());
        // One notice per worker; the standalone chooser has no worker to notify.
        assertEquals(2, changes.size());
        assertTrue(changes.contains(peak) && changes.contains(other));

        // the picker picks on the shared type
        Ensemble ensemble = arrivals(1f, 30f);
        peak.performWork(ensemble);
        // 30 + 28 = 58 ms.
        assertArrayEquals(after(TROUGH, 30f), picks(ensemble, null), 1e-4);

        // while the state is not enabled the boxes keep their choice and the workers are not told
        RefractionState.getInstance().enabled = false;
        // Set directly on the state while it is disabled, so neither the boxes nor the listeners
        // are reached.
        RefractionState.getInstance().setPickType(PickType.NoEvent);
        assertEquals(2, changes.size());
        assertEquals(PickType.Trough.name(), chooser.getSelectedItem());
    }
}
