/*
 * Holds one static array that the picking tools read through getFlags; the array is created empty
 * and no code here changes it.
 */
package com.BrasaLin.Windows.Refraction.Picking;

/// \brief The pick control's state that the picking tools consult before they change picks or statics
/// Its flags start set, so that the tools' normal path runs; they are never cleared.
public class PickControl extends javax.swing.JPanel
{
    protected static final int[] flags = new int[0];

    /// \return the control's flags
    public static int[] getFlags()
    {
        return flags;
    }
}
