/*
 * Callback a parameter widget calls with itself whenever its value changes.
 */
package com.SoldeBex.Windows.Parameter;

/// \brief Told when a parameter widget's value changed, so that the parameters are read from it again
public interface IParameterWidgetListener
{
    void handleParameterWidgetChanged(Object who);
}
