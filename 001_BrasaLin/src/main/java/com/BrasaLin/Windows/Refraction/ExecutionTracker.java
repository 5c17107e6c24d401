/*
 * Holds one shared ExecutionTracker whose session array is read through sessions().
 */
package com.BrasaLin.Windows.Refraction;

import com.BrasaLin.Refraction.RefractionSession;

/// \brief Run-state switch that the project list consults; it holds what is set and starts as null
public class ExecutionTracker
{
    /**
     * Public and not final, so callers can replace the shared tracker.
     */
    public static ExecutionTracker current = new ExecutionTracker();

    protected RefractionSession[] sessions = null;

    public RefractionSession[] sessions()
    {
        return sessions;
    }
}
