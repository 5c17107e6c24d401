package com.BrasaLin.Refraction.DelayTime;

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
        return option.ordinal();
    }

    /// \return the option of a button; the first for an index out of range
    public static Option fromButtonIndex(int index)
    {
        return index >= 0 && index < Option.values().length ? Option.values()[index] : Option.SoftwareDeterminesBest;
    }
}
