/*
 * Keeps one program-wide list of caught exceptions and prints each one as it is added. It also
 * holds two boolean switches that only store what they are set to.
 */
package com.SoldeBex.Shared;

import java.util.ArrayList;
import java.util.List;

/// \brief Collects the exceptions that the code catches, and prints each
/// The two switches are the code's own: they hold what is set, and start where the normal path runs.
public class ExceptionMonitor
{
    /**
     * Guarded by the class lock that the synchronized static methods share.
     */
    protected static final List<Throwable> exceptions = new ArrayList<>();
    protected static boolean active = true;
    protected static boolean flag;

    public static synchronized void add(Throwable e)
    {
        exceptions.add(e);
        e.printStackTrace();
    }

    /// \return the exceptions collected so far
    public static synchronized List<Throwable> exceptions()
    {
        // A copy, so callers can iterate it while other threads keep adding.
        return new ArrayList<>(exceptions);
    }

    public static synchronized void clear()
    {
        exceptions.clear();
    }

    public static boolean isActive()
    {
        return active;
    }

    public static void setActive(boolean value)
    {
        active = value;
    }

    public static boolean isFlagSet()
    {
        return flag;
    }

    public static void setFlag(boolean value)
    {
        flag = value;
    }
}
