package com.BrasaLin.Refraction;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Action.ActionBatch;

/// \brief The refraction-statics project that the program has open, and the actions queued for it
/// The static counter and status are the code's own switches: they hold what is set and start at 0.
public class RefractionSession
{
    protected static RefractionSession instance;
    protected static int counter = 0;
    protected static int status = 0;

    protected String name = "";
    protected ActionBatch actionBatch = new ActionBatch();

    public static RefractionSession getInstance()
    {
        if (instance == null)
            instance = new RefractionSession();
        return instance;
    }

    public static int getCounter()
    {
        return counter;
    }

    public static void setCounter(int value)
    {
        counter = value;
    }

    public static int getStatus()
    {
        return status;
    }

    public ActionBatch getActionBatch()
    {
        return actionBatch;
    }

    /// \return the project's name
    public String getName()
    {
        return name;
    }

    /// \brief Open the project of this name in the statics projects folder
    public void setProjectPath(String projectName)
    {
        name = projectName;
    }

    /// \return the folder that holds the statics projects
    public String getRootPath()
    {
        return SharedApplicationData.staticsProjectPath();
    }

    /// \return the project's folder, ending with the separator
    public String projectPath() throws Exception
    {
        return com.SoldeBex.Tools.Tools_FileSystem.confirmSubDirectoryExists(getRootPath(), name);
    }
}
