/*
 * Holds one shared pick type for the whole program, reached through getInstance; setPickType
 * stores a new type and broadcasts it, with this object as the source, to the registered
 * listeners, and drops values equal to the current one.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Shared.GenericObjectListener;

/// \brief The picking state that the program's pick widgets share: the event type the pickers pick on
/// Setting another type tells the listeners (the pick-type combo boxes), which show it and pass the change on to their
/// workers.
public class RefractionState
{
    protected static RefractionState instance;

    /// A change of the pick type is passed on to the workers while this is set
    public boolean enabled = true;

    protected PickType pickType = PickType.Peak;
    protected final GenericObjectListener listeners = new GenericObjectListener();

    public static RefractionState getInstance()
    {
        // Created on the first call, so every caller gets the same pick type and the same listener
        // set.
        if (instance == null)
            instance = new RefractionState();
        return instance;
    }

    public PickType getPickType()
    {
        return pickType;
    }

    /// \brief Pick on another event type; the listeners are told (this, the type) when it changes
    public void setPickType(PickType type)
    {
        // Setting the current type again returns here, so listeners hear only of real changes.
        if (type == pickType)
            return;
        pickType = type;
        listeners.broadcast(this, type);
    }

    /// \return the listeners told of a change of the pick type
    public GenericObjectListener getListeners()
    {
        return listeners;
    }
}
