/*
 * Tests the layered delay-time model against hand-worked arithmetic: delay times and critical
 * distances per refractor, which wave arrives first at an offset, arrival times, and the shifts
 * apply writes into an ensemble. Layers are added top down as velocity and thickness, with the
 * last one at thickness 0 as the half-space. Model times are in seconds, while the shifts apply
 * writes are in milliseconds.
 */
package com.BrasaLin.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;

/// Delay times and arrivals of layered models worked by hand
class DelayTimeModelTest
{
    /// 10 m of 500 m/s over a 2000 m/s refractor: delay 10 sqrt(1/500^2 - 1/2000^2) = 0.0193649 s, critical distance
    /// 2 * 10 tan(asin 0.25) = 5.164 m, crossover where x / 500 = x / 2000 + 0.0387298: x = 25.82 m
    static DelayTimeModel twoLayers()
    {
        DelayTimeModel model = new DelayTimeModel();
        // Layer 0 is the 500 m/s cover and layer 1 the refractor, so delayTime(1) and
        // criticalDistance(1) refer to it.
        model.getDelayTimeFile().addLayer(500.0, 10.0);
        model.getDelayTimeFile().addLayer(2000.0, 0.0);
        return model;
    }

    static Ensemble withOffsets(double... offsets)
    {
        Ensemble ensemble = new Ensemble();
        // Offsets go in a trace-group double entry, and each trace is given a 2 ms sample
        // interval.
        int index = ensemble.dictionary().addEntry(Tools_Ensemble.GROUP_TRACE, Tools_Ensemble.NAME_OFFSET, DataType.Double);
        for (double offset : offsets)
        {
            ensemble.addTrace().header().putDouble(index, offset);
            ensemble.trace(ensemble.traceCount() - 1).data().setSampleInterval(2f);
        }
        return ensemble;
    }

    static double[] shifts(Ensemble ensemble)
    {
        double[] shifts = new double[ensemble.traceCount()];
        for (int t = 0; t < shifts.length; t++)
            shifts[t] = ensemble.trace(t).data().getFirstSampleCoord_WithShifts();
        return shifts;
    }

    @Test
    void twoLayerDelayTimeAndFirstArrivals()
    {
        DelayTimeModel model = twoLayers();
        assertEquals(0.0193649, model.delayTime(1), 1e-7);
        assertEquals(5.164, model.criticalDistance(1), 1e-3);
        // direct wave before the crossover, the head wave after it, either side of the shot
        assertEquals(0, model.firstRefractor(20.0));
        assertEquals(0, model.firstRefractor(-25.0));
        assertEquals(1, model.firstRefractor(26.0));
        assertEquals(1, model.firstRefractor(-100.0));
    }

    @Test
    void threeLayerDelayAddsEachLayersTerm()
    {
        DelayTimeModel model = new DelayTimeModel();
        model.getDelayTimeFile().addLayer(500.0, 10.0);
        model.getDelayTimeFile().addLayer(1500.0, 20.0);
        model.getDelayTimeFile().addLayer(3000.0, 0.0);
        // 10 sqrt(1/500^2 - 1/3000^2) + 20 sqrt(1/1500^2 - 1/3000^2) = 0.0197203 + 0.0115470
        assertEquals(0.0312673, model.delayTime(2), 1e-7);
        // at 1000 m the deepest refractor is first: 2 * 0.0312673 + 1000 / 3000 s
        assertEquals(2, model.firstRefractor(1000.0));
        assertEquals(0.3958679, model.arrivalTime(2, 1000.0, true, true, true), 1e-7);
    }

    @Test
    void slowerLayerBelowHasNoHeadWave()
    {
        DelayTimeModel model = new DelayTimeModel();
        model.getDelayTimeFile().addLayer(1500.0, 10.0);
        model.getDelayTimeFile().addLayer(800.0, 0.0);
        // 800 m/s under 1500 m/s has no critical angle: 1/1500^2 - 1/800^2 is negative, so the
        // square root gives NaN. Neither the first nor the deepest refractor then moves past 0.
        assertTrue(Double.isNaN(model.delayTime(1)));
        assertEquals(0, model.firstRefractor(500.0));
        assertEquals(0, model.deepestRefractor());
    }

    @Test
    void applyShiftsByTheChosenTermsInMs() throws Exception
    {
        DelayTimeModel model = twoLayers();

        // all terms of the first arrival, taken out: 20 m direct (40 ms), 100 m refracted (50 + 38.7298 ms)
        Ensemble ensemble = withOffsets(20.0, -100.0);
        // Across these three calls, the first flag adds the source delay and the next two together
        // add the receiver delay and the offset term. The fourth picks the first arrival rather
        // than the deepest refractor, and the fifth subtracts the shift instead of adding it.
        model.apply(ensemble, true, true, true, true, true);
        assertArrayEquals(new double[] { -40.0, -88.7298 }, shifts(ensemble), 1e-3);

        // the deepest refractor at every offset, put in: 10 + 38.7298 ms and 50 + 38.7298 ms
        ensemble = withOffsets(20.0, -100.0);
        model.apply(ensemble, true, true, true, false, false);
        // At 20 m the deepest refractor is used even though the direct wave arrives first: 20 /
        // 2000 s = 10 ms, plus both delays.
        assertArrayEquals(new double[] { 48.7298, 88.7298 }, shifts(ensemble), 1e-3);

        // the source's delay only; the direct wave has none
        ensemble = withOffsets(20.0, -100.0);
        model.apply(ensemble, true, false, false, true, false);
        // 19.3649 ms is the refractor's one-way delay of 0.0193649 s.
        assertArrayEquals(new double[] { 0.0, 19.3649 }, shifts(ensemble), 1e-3);
    }

    @Test
    void applyNeedsLayersAndOffsets()
    {
        // A model with no layers, and an ensemble with no traces or offset entry, each make apply
        // throw.
        assertThrows(Exception.class, () -> new DelayTimeModel().apply(withOffsets(10.0), true, true, true, true, true));
        assertThrows(Exception.class, () -> twoLayers().apply(new Ensemble(), true, true, true, true, true));
    }
}
