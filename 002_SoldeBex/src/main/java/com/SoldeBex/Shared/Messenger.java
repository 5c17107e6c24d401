package com.SoldeBex.Shared;

import java.util.ArrayList;

/// \brief The program's message service: windows and workers listen for news of the open project (columns changed,
/// a new project version, a new moveout trend, ...) that whatever made the change sends to all of them.
public class Messenger
{
    /// \brief What happened
    public enum Message
    {
        ColumnsModified,
        ProjectVersionChanged,
        MoveoutTrendModified,
        /// the project's trace table was rebuilt from its files
        TraceTableReloaded,
        /// the project's traces were binned anew on its grid
        Rebinned
    }

    /// \brief Receives the messages
    public interface Listener
    {
        /// \param source : who sent the message
        /// \param data : what goes with it, may be null
        void handleMessenger(Message message, Object source, Object data);
    }

    protected static final Messenger instance = new Messenger();

    protected final ArrayList<Listener> listeners = new ArrayList<>();

    /// \return the program's one messenger
    public static Messenger singleton()
    {
        return instance;
    }

    /// \brief Add a listener; one that is there already is not added twice
    public synchronized void addListener(Listener listener)
    {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    /// \brief Send a message to every listener of the program's messenger
    public static void broadcast(Message message, Object source, Object data)
    {
        ArrayList<Listener> copy;
        synchronized (instance)
        {
            copy = new ArrayList<>(instance.listeners);
        }
        for (Listener listener : copy)
            listener.handleMessenger(message, source, data);
    }
}
