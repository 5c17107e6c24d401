/*
 * Holds a single mutable flag; each worker gets its own instance through its inputFilter field.
 */
package com.SoldeBex.Ensemble.Worker;

/// \brief The switch of a picker's input filter: while it is on, the worker keeps only the input traces whose header
/// lies within the range of its filter settings (when those are checked) before it picks. Off unless turned on.
public class InputFilter
{
    public boolean enabled = false;
}
