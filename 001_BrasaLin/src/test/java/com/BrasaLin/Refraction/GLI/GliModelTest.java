/*
 * Builds first-break times from known station delays and a known refractor velocity, and checks
 * that GliModel fits those values back. Each time is the shot's delay plus the receiver's delay
 * plus the absolute offset over the velocity. The model must be initialized after its observations
 * and before any iteration. initialize starts from a line fitted to time against offset, each
 * iteration lowers the sum of squared residuals, and adding an observation drops the initialized
 * state.
 */
package com.BrasaLin.Refraction.GLI;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/// The GLI recovers the station delays and refractor velocity of first-break times made from known ones
class GliModelTest
{
    /**
     * Delay of station s in seconds, for stations 0 to 4.
     */
    static final double[] DELAYS = { 0.010, 0.020, 0.015, 0.005, 0.012 };
    static final double VELOCITY = 2000.0;

    /// \brief Times of a shot at every station into every other, stations 100 m apart
    static GliModel withTimes()
    {
        GliModel gli = new GliModel();
        // Every ordered pair of distinct stations gives 20 observations; the offset is signed, but
        // only its size enters the time. For example, s = 0, r = 2 gives 200 m and 0.010 + 0.015 +
        // 0.1 = 0.125 s.
        for (int s = 0; s < DELAYS.length; s++)
            for (int r = 0; r < DELAYS.length; r++)
                if (r != s)
                {
                    double offset = 100.0 * (r - s);
                    gli.addObservation(s, r, offset, DELAYS[s] + DELAYS[r] + Math.abs(offset) / VELOCITY);
                }
        return gli;
    }

    static double misfit(GliModel gli)
    {
        double sum = 0.0;
        // Reads the model's residuals field directly; the sum of their squares is the misfit each
        // iteration should lower.
        for (double r : gli.residuals)
            sum += r * r;
        return sum;
    }

    @Test
    void iterationsConvergeToTheDelaysAndVelocity() throws Exception
    {
        GliModel gli = withTimes();
        assertFalse(gli.isInitialized());
        gli.initialize();
        assertTrue(gli.isInitialized());
        double before = misfit(gli);
        // Iterations are numbered from 1; the loop below runs the rest up to iterationCount.
        gli.runIteration(1);
        assertTrue(misfit(gli) < before);
        // conjugate gradients: one step per unknown, the five delays and the slowness
        assertEquals(6, gli.iterationCount());
        for (int i = 2; i <= gli.iterationCount(); i++)
            gli.runIteration(i);
        assertEquals(VELOCITY, gli.velocity(), 1e-3);
        // further iterations change nothing
        gli.runIteration(7);
        assertEquals(VELOCITY, gli.velocity(), 1e-3);
        for (int s = 0; s < DELAYS.length; s++)
            assertEquals(DELAYS[s], gli.stationDelay(s), 1e-8);
        // The pair delay of stations 0 and 2 is the sum of theirs, 0.010 + 0.015.
        assertEquals(0.025, gli.delay(0, 2), 1e-8);
    }

    @Test
    void startIsTheLineFittedToTimeAgainstOffset() throws Exception
    {
        GliModel gli = new GliModel();
        // The slope between the two points is (0.12 - 0.07) / (200 - 100) = 0.0005 s/m, which is
        // 2000 m/s; the intercept is 0.07 - 0.05 = 0.02 s.
        gli.addObservation(1, 2, 100.0, 0.07);
        gli.addObservation(1, 3, -200.0, 0.12);
        gli.initialize();
        // t = 0.02 + |x| / 2000: each station starts at half the intercept
        assertEquals(2000.0, gli.velocity(), 1e-6);
        assertEquals(0.01, gli.stationDelay(3), 1e-12);
        assertEquals(0.02, gli.delay(1, 2), 1e-12);
    }

    @Test
    void unknownStationsAndMissingTimes() throws Exception
    {
        GliModel gli = withTimes();
        // Before initialize, stationDelay gives NaN rather than throwing.
        assertTrue(Double.isNaN(gli.stationDelay(0)));
        gli.initialize();
        // Station 99 has no observation, so its pair delay throws.
        assertThrows(Exception.class, () -> gli.delay(0, 99));
        gli.addObservation(0, 99, 50.0, 0.1);
        // A new observation invalidates the fit, so initialize must run again.
        assertFalse(gli.isInitialized());
        // A model with no observations cannot be initialized.
        assertThrows(Exception.class, () -> new GliModel().initialize());
    }
}
