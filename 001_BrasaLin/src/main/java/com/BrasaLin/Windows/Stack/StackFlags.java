/*
 * Holds one static int array, null until something assigns it, and current hands it out unchanged.
 */
package com.BrasaLin.Windows.Stack;

/// \brief Flow flags the stack windows consult in their runs; null (the start) lets the normal path run
public class StackFlags
{
    protected static int[] flags = null;

    public static int[] current()
    {
        return flags;
    }
}
