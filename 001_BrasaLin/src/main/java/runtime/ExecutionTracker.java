/*
 * Holds a static String array, null until setFlags assigns one; getFlags returns that same array
 * reference, not a copy.
 */
package runtime;

/// \brief The code's own switch that the trace import consults while it builds its tables: flags it is given; none (null) unless set
public class ExecutionTracker
{
    protected static String[] flags = null;

    public static String[] getFlags()
    {
        return flags;
    }

    public static void setFlags(String[] value)
    {
        flags = value;
    }
}
