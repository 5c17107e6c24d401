package com.BrasaLin.Stack;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/// \brief The stacks of the open project, each settings under its name, in the order they were made
public class StackCatalog
{
    protected final LinkedHashMap<String, ProcessSettings> stacks = new LinkedHashMap<>();

    /// \return the names of the stacks
    public ArrayList<String> names()
    {
        return new ArrayList<>(stacks.keySet());
    }

    /// \return the settings of the stack of that name, null when there is none
    public ProcessSettings settings(String name)
    {
        return stacks.get(name);
    }
}
