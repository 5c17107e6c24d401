/*
 * Checks that HybridModel shifts traces by statics built from GliModel station delays and from the
 * weathering and refractor velocities of a DelayTimeModel. The tests write source station,
 * receiver station and offset into trace headers and call applyShifts. They read each result as
 * the trace's first-sample coordinate with shifts. Going by the expectations, the four flags
 * choose the shot term, the receiver term, an offset term at the GLI velocity, and whether the sum
 * is subtracted. A refractor no faster than the weathering, or a DelayTimeModel with no layers
 * added, makes applyShifts throw.
 */
package com.BrasaLin.Refraction.HybridGLI;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.GLI.GliModel;

/// Statics from the GLI's delays with the weathering velocity of the delay-time model
class HybridModelTest
{
    /// Stations 1 and 2 with delays 10 and 20 ms under a 2000 m/s refractor (times of shots at each into the other and
    /// into themselves at zero offset), weathering at 500 m/s
    static HybridModel model() throws Exception
    {
        GliModel gli = new GliModel();
        // Indexed by station number; index 0 is unused, so stations 1 and 2 read their own delays.
        double[] delays = { 0.0, 0.010, 0.020 };
        // Both stations shoot into both, themselves included, at 0, 100 and 300 m, giving 12
        // observations. For example, s = 1, r = 2 at 300 m gives 0.010 + 0.020 + 0.15 = 0.18 s.
        for (int s = 1; s <= 2; s++)
            for (int r = 1; r <= 2; r++)
                for (double offset : new double[] { 0.0, 100.0, 300.0 })
                    gli.addObservation(s, r, offset, delays[s] + delays[r] + offset / 2000.0);
        // The layers are 500 m/s and then 2000 m/s; the formula in the first test takes v0 and V
        // from these.
        DelayTimeModel layers = new DelayTimeModel();
        layers.getDelayTimeFile().addLayer(500.0, 10.0);
        layers.getDelayTimeFile().addLayer(2000.0, 0.0);
        return new HybridModel(gli, layers);
    }

    static Ensemble traces(int[] shots, int[] receivers, double[] offsets)
    {
        Ensemble ensemble = new Ensemble();
        // Both station entries share HybridModel.NAME_STATION and differ only by group, source or
        // receiver.
        int shot = ensemble.dictionary().addEntry(Tools_Ensemble.GROUP_SOURCE, HybridModel.NAME_STATION, DataType.Int);
        int receiver = ensemble.dictionary().addEntry(Tools_Ensemble.GROUP_RECEIVER, HybridModel.NAME_STATION, DataType.Int);
        int offset = ensemble.dictionary().addEntry(Tools_Ensemble.GROUP_TRACE, Tools_Ensemble.NAME_OFFSET, DataType.Double);
        for (int t = 0; t < shots.length; t++)
        {
            ensemble.addTrace();
            ensemble.trace(t).header().putInt(shot, shots[t]);
            ensemble.trace(t).header().putInt(receiver, receivers[t]);
            ensemble.trace(t).header().putDouble(offset, offsets[t]);
        }
        return ensemble;
    }

    static double shift(Ensemble ensemble, int t)
    {
        // The shift the model applied shows as the first-sample coordinate; a trace left alone
        // reads 0.
        return ensemble.trace(t).data().getFirstSampleCoord_WithShifts();
    }

    @Test
    void staticIsTheDelayTimesSqrtOfVelocityRatio() throws Exception
    {
        // z / v0 - z / V with z = d v0 V / sqrt(V^2 - v0^2) is d sqrt((V - v0) / (V + v0)) = 0.7745967 d
        HybridModel hybrid = model();
        // Trace 0 is shot 1 into receiver 2, with 10 + 20 = 30 ms of delay; trace 2 is station 2
        // into itself, 40 ms. With the third flag false the offsets play no part.
        Ensemble ensemble = traces(new int[] { 1, 1, 2 }, new int[] { 2, 7, 2 }, new double[] { 100.0, 100.0, -40.0 });
        hybrid.applyShifts(ensemble, true, true, false, true);
        assertEquals(-0.7745967 * 30.0, shift(ensemble, 0), 1e-3);
        // station 7 has no delay: its trace stays
        assertEquals(0.0, shift(ensemble, 1));
        assertEquals(-0.7745967 * 40.0, shift(ensemble, 2), 1e-3);
    }

    @Test
    void termsAndSignAsChosen() throws Exception
    {
        HybridModel hybrid = model();
        Ensemble ensemble = traces(new int[] { 1 }, new int[] { 2 }, new double[] { -300.0 });
        // Shot term off, receiver term on, offset term on, not subtracted: 0.7746 * 20 + 300 /
        // 2000 s, that is 15.49 + 150 ms. The negative offset counts by its size.
        hybrid.applyShifts(ensemble, false, true, true, false);
        // the receiver's static and 300 m at the GLI's 2000 m/s, put in
        assertEquals(0.7745967 * 20.0 + 150.0, shift(ensemble, 0), 1e-3);
    }

    @Test
    void refractorMustBeFasterThanWeathering() throws Exception
    {
        GliModel gli = new GliModel();
        // Two times on a line through zero with slope 0.003 s/m give a GLI velocity near 333 m/s,
        // below the 500 m/s weathering.
        gli.addObservation(1, 2, 100.0, 0.3);
        gli.addObservation(1, 2, 200.0, 0.6);
        DelayTimeModel layers = new DelayTimeModel();
        layers.getDelayTimeFile().addLayer(500.0, 10.0);
        Ensemble ensemble = traces(new int[] { 1 }, new int[] { 2 }, new double[] { 100.0 });
        assertThrows(Exception.class, () -> new HybridModel(gli, layers).applyShifts(ensemble, true, true, true, true));
        // A DelayTimeModel with no layers added fails as well.
        assertThrows(Exception.class, () -> new HybridModel(gli, new DelayTimeModel()).applyShifts(ensemble, true, true, true, true));
    }
}
