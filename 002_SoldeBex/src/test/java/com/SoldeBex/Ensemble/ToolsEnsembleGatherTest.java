/*
 * Builds small ensembles from pairs of source and receiver X values, then checks how
 * Tools_Ensemble classifies them and computes a windowed energy per trace. isShotEnsemble and
 * isReceiverEnsemble return the trace count when every trace shares that station, and -1
 * otherwise. computeEnergy writes its result to a trace-group header under the name passed.
 */
package com.SoldeBex.Ensemble;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;

/// \brief Shot and receiver gathers told apart by their coordinates, and the trace energies of a window
class ToolsEnsembleGatherTest
{
    /// One trace per (source x, receiver x) pair, all at y 0
    static Ensemble gather(double... pairs)
    {
        Ensemble ensemble = new Ensemble();
        int sx = ensemble.dictionary().addEntry(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_X, DataType.Double);
        ensemble.dictionary().addEntry(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_Y, DataType.Double);
        int rx = ensemble.dictionary().addEntry(Tools_Ensemble.GROUP_RECEIVER, Tools_Ensemble.NAME_X, DataType.Double);
        ensemble.dictionary().addEntry(Tools_Ensemble.GROUP_RECEIVER, Tools_Ensemble.NAME_Y, DataType.Double);
        // Each trace uses two values, source X then receiver X; an odd trailing value is dropped
        // by the integer division.
        for (int t = 0; t < pairs.length / 2; t++)
        {
            EnsembleTrace trace = ensemble.addTrace();
            trace.header().putDouble(sx, pairs[2 * t]);
            trace.header().putDouble(rx, pairs[2 * t + 1]);
        }
        return ensemble;
    }

    @Test
    void aGatherIsAShotOrReceiverGatherWhenAllItsTracesShareThatStation() throws Exception
    {
        // The source is at 0 throughout and the receivers are at 100, 200 and 300: one shot with
        // three receivers.
        Ensemble shot = gather(0, 100, 0, 200, 0, 300);
        assertEquals(3, Tools_Ensemble.isShotEnsemble(shot));
        assertEquals(-1, Tools_Ensemble.isReceiverEnsemble(shot));

        // Sources 0 and 50 share receiver 100, so this is a receiver gather of 2 but not a shot
        // gather.
        Ensemble receiver = gather(0, 100, 50, 100);
        assertEquals(-1, Tools_Ensemble.isShotEnsemble(receiver));
        assertEquals(2, Tools_Ensemble.isReceiverEnsemble(receiver));

        // one trace is both; none, or no coordinates, is neither
        assertEquals(1, Tools_Ensemble.isShotEnsemble(gather(5, 6)));
        assertEquals(1, Tools_Ensemble.isReceiverEnsemble(gather(5, 6)));
        assertEquals(-1, Tools_Ensemble.isShotEnsemble(gather()));
        // This ensemble has no coordinate entries at all, and it still gives -1 instead of an
        // error.
        Ensemble bare = new Ensemble();
        bare.addTrace();
        assertEquals(-1, Tools_Ensemble.isShotEnsemble(bare));
    }

    @Test
    void energyIsTheSumOfSquaresOverTheWindowFromTheFirstSample() throws Exception
    {
        Ensemble ensemble = new Ensemble();
        EnsembleTrace trace = ensemble.addTrace();
        trace.data().insertArray(new float[] { 1f, -2f, 3f, 4f, 5f }, 5);
        trace.data().setSampleInterval(4f);
        // no interval: every sample counts
        EnsembleTrace whole = ensemble.addTrace();
        whole.data().insertArray(new float[] { 2f, 2f }, 2);
        whole.data().setSampleInterval(0f);

        // With a 4 ms interval an 8 ms window takes samples 0, 1 and 2; the fourth sample, at 12
        // ms, and the fifth are left out.
        Tools_Ensemble.computeEnergy(ensemble, "Energy", 8f);
        int index = ensemble.dictionary().getEntryIndex(Tools_Ensemble.GROUP_TRACE, "Energy");
        // samples at 0, 4 and 8 ms
        assertEquals(1 + 4 + 9, trace.header().getDouble(index));
        // With a zero interval both samples of 2 count, giving 4 + 4 = 8.
        assertEquals(8, whole.header().getDouble(index));
    }
}
