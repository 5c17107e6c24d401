/*
 * Keeps stack settings by name in insertion order and tells registered listeners of additions,
 * changes and reloads. Nothing here changes a ProcessSettings after it is created; update and
 * reload only broadcast, so callers change the settings first and then call them.
 */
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

    /// \return the settings of the newest stack, null when there is none (used by the volume's first-break repick)
    public ProcessSettings processSettings()
    {
        ProcessSettings newest = null;
        // Walks the whole map because a LinkedHashMap gives no direct access to its last entry;
        // adding an existing name again does not move it, since put is skipped.
        for (ProcessSettings settings : stacks.values())
            newest = settings;
        return newest;
    }

    /// \brief What happened to a stack of the catalog
    public enum StackEvent { VersionAdded, VersionChanged, VersionReloaded }

    /// \brief Told when a stack of the catalog is added or changed
    public interface StackListener
    {
        void onStackEvent(String name, StackEvent event);
    }

    protected final ArrayList<StackListener> listeners = new ArrayList<>();

    public void addListener(StackListener listener)
    {
        // Duplicates are judged by equals, so a listener registered twice is told once.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    protected void tell(String name, StackEvent event)
    {
        // Iterates over a copy, so a listener may add listeners while being told without a
        // ConcurrentModificationException.
        for (StackListener listener : new ArrayList<>(listeners))
            listener.onStackEvent(name, event);
    }

    /// \brief Adds an empty stack of that name (an existing one is kept) and tells the listeners
    /// \return the name the stack is kept under
    public String addVersion(String name)
    {
        if (!stacks.containsKey(name))
            stacks.put(name, new ProcessSettings());
        // Listeners get VersionAdded even when the name already existed and nothing was added.
        tell(name, StackEvent.VersionAdded);
        return name;
    }

    /// \brief Tells the listeners that the settings of that stack were changed
    public void update(String name)
    {
        tell(name, StackEvent.VersionChanged);
    }

    /// \brief Tells the listeners that the settings of that stack were read anew
    public void reload(String name)
    {
        tell(name, StackEvent.VersionReloaded);
    }
}
