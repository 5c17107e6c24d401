/*
 * Collects first-break observations, then initialize numbers the stations, fits a straight-line
 * start, scales the unknowns and sets up the first conjugate-gradient state. runIteration advances
 * that state one step, and stationDelay, velocity and delay read the result. The calls must run in
 * order: observations first, then initialize, then up to iterationCount iterations. Adding an
 * observation clears initialized, so delays read NaN until initialize runs again. All state sits
 * in fields shared by initialize, scaledGradient and runIteration, and nothing is synchronized.
 */
package com.BrasaLin.Refraction.GLI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/// \brief Generalized linear inversion (GLI) of first-break times for surface-consistent station delays and a refractor velocity
/// Each observed time (s) of a shot at one station recorded at another is modelled as t = d(shot) + d(receiver) + |x| s,
/// with one delay d per station and one refractor slowness s. initialize starts from the straight line fitted to the
/// times against |offset|; each iteration is one conjugate-gradient step (CGLS, the unknowns scaled to unit column norm)
/// on the least-squares equations, which reaches their solution in as many steps as there are unknowns.
public class GliModel
{
    /// One first-break time: shot and receiver stations, offset (m) and time (s)
    protected static class Observation
    {
        final int shot;
        final int receiver;
        final double offset;
        final double time;

        Observation(int shot, int receiver, double offset, double time)
        {
            this.shot = shot;
            this.receiver = receiver;
            // The sign is dropped, so -250 m and 250 m act alike everywhere in the model.
            this.offset = Math.abs(offset);
            this.time = time;
        }
    }

    protected final ArrayList<Observation> observations = new ArrayList<>();
    /// Index of each station's delay among the unknowns; the slowness is the last unknown
    protected final HashMap<Integer, Integer> stations = new HashMap<>();
    protected double[] delays = new double[0];
    protected double slowness = 0.0;
    protected boolean initialized = false;

    /// Conjugate-gradient state: observed less modelled times, the scale of each unknown, the scaled gradient, the
    /// search direction and the squared norms of the gradient now and at the start
    protected double[] residuals = new double[0];
    protected double[] scales = new double[0];
    protected double[] gradient = new double[0];
    protected double[] direction = new double[0];
    protected double gamma = 0.0;
    protected double startGamma = 0.0;

    /// \brief Add a first-break time to invert; the model must be initialized again
    public void addObservation(int shotStation, int receiverStation, double offset, double time)
    {
        observations.add(new Observation(shotStation, receiverStation, offset, time));
        initialized = false;
    }

    public boolean isInitialized()
    {
        return initialized;
    }

    /// \brief Set up one delay per station and the slowness from the line t = a + |x| s fitted to all times: s, and
    /// a / 2 at every station
    /// \throws Exception when there are no observations
    public void initialize() throws Exception
    {
        if (observations.isEmpty())
            throw new Exception("The GLI model has no first-break times");
        stations.clear();
        for (Observation o : observations)
        {
            // Using the current size as the value gives each new station the next index 0, 1, 2…
            // in order of first appearance, so the indices are dense and the slowness can take the
            // last slot.
            stations.putIfAbsent(o.shot, stations.size());
            stations.putIfAbsent(o.receiver, stations.size());
        }
        int n = observations.size();
        double sumX = 0, sumT = 0, sumXX = 0, sumXT = 0;
        for (Observation o : observations)
        {
            sumX += o.offset;
            sumT += o.time;
            sumXX += o.offset * o.offset;
            sumXT += o.offset * o.time;
        }
        // The denominator is zero when all offsets are equal, e.g. a single observation; then the
        // slowness falls back to 0 and the intercept is the mean time. For example, 0.1 s at 0 m
        // and 0.3 s at 400 m give a slowness of 80 / 160000 = 0.0005 s/m and an intercept of 0.1
        // s.
        double denominator = n * sumXX - sumX * sumX;
        slowness = denominator > 0 ? (n * sumXT - sumX * sumT) / denominator : 0.0;
        double intercept = (sumT - slowness * sumX) / n;
        delays = new double[stations.size()];
        // An intercept holds two delays, one per end of the ray, so each station starts with half
        // of it, e.g. 0.05 s.
        Arrays.fill(delays, 0.5 * intercept);

        int unknowns = delays.length + 1;
        scales = new double[unknowns];
        // The squared norm of each column of the matrix A is summed here. A station gets 1 per
        // appearance, or 4 when it is both shot and receiver, because its entry is then 2; the
        // slowness column gets offset squared.
        for (Observation o : observations)
        {
            int shot = stations.get(o.shot), receiver = stations.get(o.receiver);
            if (shot == receiver)
                scales[shot] += 4.0;
            else
            {
                scales[shot] += 1.0;
                scales[receiver] += 1.0;
            }
            scales[unknowns - 1] += o.offset * o.offset;
        }
        for (int k = 0; k < unknowns; k++)
            scales[k] = scales[k] > 0 ? 1.0 / Math.sqrt(scales[k]) : 0.0;
        residuals = new double[n];
        for (int j = 0; j < n; j++)
        {
            Observation o = observations.get(j);
            // The residuals of the start model are computed once; runIteration later updates them
            // rather than recomputing them.
            residuals[j] = o.time - delays[stations.get(o.shot)] - delays[stations.get(o.receiver)] - o.offset * slowness;
        }
        gradient = scaledGradient();
        // The first search direction is the gradient itself, and startGamma keeps its squared norm
        // for the relative stopping test.
        direction = gradient.clone();
        gamma = dot(gradient, gradient);
        startGamma = gamma;
        initialized = true;
    }

    /// \return the gradient of the misfit in the scaled unknowns: scale * (A^T residuals)
    protected double[] scaledGradient()
    {
        double[] g = new double[scales.length];
        for (int j = 0; j < residuals.length; j++)
        {
            Observation o = observations.get(j);
            // When shot and receiver are the same station, both lines add to one slot, matching
            // the entry 2 of that column.
            g[stations.get(o.shot)] += residuals[j];
            g[stations.get(o.receiver)] += residuals[j];
            g[g.length - 1] += o.offset * residuals[j];
        }
        for (int k = 0; k < g.length; k++)
            g[k] *= scales[k];
        return g;
    }

    protected static double dot(double[] a, double[] b)
    {
        double sum = 0.0;
        for (int i = 0; i < a.length; i++)
            sum += a[i] * b[i];
        return sum;
    }

    /// \return the number of iterations a run of the inversion makes: one per unknown
    public int iterationCount()
    {
        return delays.length + 1;
    }

    /// \brief One conjugate-gradient step along the search direction; nothing once the gradient has vanished
    /// \param iteration : the number of the iteration in its run, from 1
    public void runIteration(int iteration)
    {
        // Iterations stop once the squared gradient falls to 1e-24 of its start, i.e. the gradient
        // to 1e-12 of its start, and do nothing before initialize.
        if (!initialized || gamma <= 1e-24 * startGamma)
            return;
        int last = scales.length - 1;
        double[] q = new double[residuals.length];
        for (int j = 0; j < q.length; j++)
        {
            Observation o = observations.get(j);
            int shot = stations.get(o.shot), receiver = stations.get(o.receiver);
            // q is A applied to the scaled direction, the change in modelled times per unit step.
            q[j] = direction[shot] * scales[shot] + direction[receiver] * scales[receiver] + o.offset * direction[last] * scales[last];
        }
        double qq = dot(q, q);
        // A zero qq means the direction changes no modelled time, so no step length can be taken.
        if (qq <= 0.0)
            return;
        // gamma / qq is the step that minimizes the misfit along the direction.
        double alpha = gamma / qq;
        for (int k = 0; k < last; k++)
            delays[k] += alpha * scales[k] * direction[k];
        slowness += alpha * scales[last] * direction[last];
        for (int j = 0; j < residuals.length; j++)
            residuals[j] -= alpha * q[j];
        gradient = scaledGradient();
        double next = dot(gradient, gradient);
        // The ratio of the new to the old squared gradient keeps the next direction conjugate to
        // the earlier ones.
        double beta = next / gamma;
        for (int k = 0; k < direction.length; k++)
            direction[k] = gradient[k] + beta * direction[k];
        gamma = next;
    }

    /// \return the delay (s) of the station, NaN for a station without observations or before initialize
    public double stationDelay(int station)
    {
        // Before initialize the answer is NaN even when stations still holds indices from an
        // earlier run.
        Integer k = initialized ? stations.get(station) : null;
        return k == null ? Double.NaN : delays[k];
    }

    /// \return the refractor velocity (m/s) the inversion found
    public double velocity()
    {
        // For example, a slowness of 0.0005 s/m gives 2000 m/s.
        return 1.0 / slowness;
    }

    /// \return the sum of the delays (s) of a shot station and a receiver station
    /// \throws Exception when either station has no delay
    public double delay(int shotStation, int receiverStation) throws Exception
    {
        double sum = stationDelay(shotStation) + stationDelay(receiverStation);
        // A NaN for either station makes the sum NaN, so one check covers both.
        if (Double.isNaN(sum))
            throw new Exception("The GLI model has no delay for station " + shotStation + " or " + receiverStation);
        return sum;
    }
}
