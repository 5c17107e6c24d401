/*
 * Maps delay-time options to dialog buttons by their declaration order and, through apply, writes
 * the session's choice into an ensemble's trace headers. apply reads the option from the session
 * on every call, so the session's method should be set first.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Refraction.RefractionSession;

/// \brief How the delay times of the project are taken: the options of the delay-time dialog's method choice,
/// in the order of its buttons
public class DelayTimeMethod
{
    public enum Option
    {
        SoftwareDeterminesBest,
        JustUseUpholeTime,
        None;

        /// the option's label: its name
        public final String Description = name();
    }

    /// \return the button of an option: the dialog shows the options in the order they are declared
    public static int toButtonIndex(Option option)
    {
        // Reordering the constants changes which button each option maps to.
        return option.ordinal();
    }

    /// \return the option of a button; the first for an index out of range
    public static Option fromButtonIndex(int index)
    {
        // For example, -1 and 3 both give SoftwareDeterminesBest.
        return index >= 0 && index < Option.values().length ? Option.values()[index] : Option.SoftwareDeterminesBest;
    }

    /// The header entry (Source and Receiver groups) of the stations' uphole times (ms), which the method lets take
    /// part in the delay times
    public static final String NAME_UPHOLE_TIME = "UpholeTime";

    protected static DelayTimeMethod instance;

    public static DelayTimeMethod getInstance()
    {
        if (instance == null)
            instance = new DelayTimeMethod();
        return instance;
    }

    /// \brief Ready an ensemble's uphole times for the delay-time solver by the session's method: every trace gets the
    /// Source and Receiver UpholeTime entries (0 where it had none); with None they are 0, with the other methods
    /// they keep the stations' uphole times
    public void apply(Ensemble ensemble)
    {
        Option method = RefractionSession.getInstance().getDelayTimeMethod();
        for (String group : new String[] { Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.GROUP_RECEIVER })
        {
            // The entry index returned here is used for every trace's header in this group.
            int entry = ensemble.dictionary().addEntry(group, NAME_UPHOLE_TIME, DataType.Double);
            for (int t = 0; t < ensemble.traceCount(); t++)
            {
                Column_Abstract header = ensemble.trace(t).header();
                // Writing the read value back is what leaves the uphole times as they were under
                // the other options; with None every trace's value becomes 0.
                header.putDouble(entry, method == Option.None ? 0.0 : header.getDouble(entry));
            }
        }
    }
}
