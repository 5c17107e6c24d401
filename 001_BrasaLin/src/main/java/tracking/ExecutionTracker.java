/*
 * Holds a static String array that starts null; nothing in this class assigns it.
 */
package tracking;

/// \brief Run-state switch that the import actions consult; it holds what is set and starts as null
public class ExecutionTracker
{
    protected static String[] state = null;

    public static String[] state()
    {
        return state;
    }
}
