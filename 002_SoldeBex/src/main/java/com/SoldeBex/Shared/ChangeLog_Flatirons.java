/*
 * Reports the program's version from a properties resource bundled beside the class, and offers it
 * as a one-entry list model. singleton builds the one instance on its first call.
 */
package com.SoldeBex.Shared;

import java.io.InputStream;
import java.util.Properties;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

/// \brief The program's change log
public class ChangeLog_Flatirons implements IChangeLog
{
    protected static ChangeLog_Flatirons instance;

    public static ChangeLog_Flatirons singleton()
    {
        if (instance == null)
            instance = new ChangeLog_Flatirons();
        return instance;
    }

    /// \return the program's version, as the build wrote it into version.properties; null when it cannot be read
    @Override
    public String currentVersion()
    {
        // The name has no leading slash, so it is looked up in the class's own package folder;
        // when it is missing, in is null and load throws, which lands in the catch.
        try (InputStream in = ChangeLog_Flatirons.class.getResourceAsStream("version.properties"))
        {
            Properties properties = new Properties();
            properties.load(in);
            return properties.getProperty("version");
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /// \return the versions the log holds, for a list: the current one, where known
    public ListModel<String> getListModel()
    {
        DefaultListModel<String> model = new DefaultListModel<>();
        // currentVersion reads the resource on each call, so the file is read twice here.
        if (currentVersion() != null)
            model.addElement(currentVersion());
        return model;
    }
}
