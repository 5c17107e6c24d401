package com.SoldeBex.Shared;

/// \brief The program's change log
public class ChangeLog_Flatirons
{
    protected static ChangeLog_Flatirons instance;

    public static ChangeLog_Flatirons singleton()
    {
        if (instance == null)
            instance = new ChangeLog_Flatirons();
        return instance;
    }

    /// \return the version written into the library's jar, null when the classes do not run from a jar
    public String currentVersion()
    {
        return ChangeLog_Flatirons.class.getPackage().getImplementationVersion();
    }
}
