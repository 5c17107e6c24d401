/*
 * Enumerates the kinds of input the delay-time dialog can be opened for.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

/// \brief The kinds of input that the delay-time dialog is opened for
public class DelayTimeSelector
{
    public enum Kind
    {
        /// the first-break picks of the project
        Picks
    }
}
