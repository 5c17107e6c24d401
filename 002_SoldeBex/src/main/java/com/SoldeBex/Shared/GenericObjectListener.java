/*
 * Relays an event's source and data object to each registered listener, in the order they were
 * added.
 */
package com.SoldeBex.Shared;

import java.util.ArrayList;

/// \brief Hands an event (its source and a data object) on to every listener that was added
public class GenericObjectListener
{
    /// \brief Receives the events of a GenericObjectListener
    public interface Listener
    {
        void handleGenericObjectListener(Object source, Object data);
    }

    protected final ArrayList<Listener> listeners = new ArrayList<>();

    public void addListener(Listener listener)
    {
        // contains uses equals, so a listener equal to one already held is skipped.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void broadcast(Object source, Object data)
    {
        // Iterates a copy, so a listener may add listeners during delivery; those first hear the
        // next event.
        for (Listener listener : new ArrayList<>(listeners))
            listener.handleGenericObjectListener(source, data);
    }
}
