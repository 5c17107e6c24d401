/*
 * Delivers program-wide news through one messenger built at class load. Listeners register once
 * with addListener. Any code then calls the static broadcast, or one of its typed helpers, to hand
 * a Message, its sender and optional data to every listener. Delivery runs synchronously on the
 * caller's thread, in the order the listeners were added.
 */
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
        Rebinned,
        /// a pick column was added to the trace table
        PickColumnAdded,
        /// picks in the trace table were changed
        PicksChanged,
        /// the project's polygon was drawn or changed
        ProjectPolygonModified,
        ShotGeometryChanged,
        ReceiverGeometryChanged,
        ShotKilled,
        ReceiverKilled,
        /// a shot, a receiver, a 2D bin or a 3D bin was picked on a map; the data is its index (Integer), for a 3D bin
        /// its inline and crossline (int[2])
        ShotSelected,
        ReceiverSelected,
        Bin2DSelected,
        Bin3DSelected,
        /// the tomography panel made an eikonal model (the data, a TomographyModel) or a VNS model (its TravelTimeCalculator)
        EikonalModelChanged,
        TomoVNSModelChanged,
        /// the LWRS velocity analysis (QcAction, the sender) finished its semblance values along a line
        HvaComputed,
        /// the semblance of a stack profile was computed again (the LWRS work panel shows it anew)
        ProfileSemblanceRecomputed
    }

    /// \brief Receives the messages
    public interface Listener
    {
        /// \param source : who sent the message
        /// \param data : what goes with it, may be null
        void handleMessenger(Message message, Object source, Object data);
    }

    protected static final Messenger instance = new Messenger();

    /**
     * Guarded by the messenger's own monitor, which addListener and broadcast both take.
     */
    protected final ArrayList<Listener> listeners = new ArrayList<>();

    /// \return the program's one messenger
    public static Messenger singleton()
    {
        return instance;
    }

    /// \brief Add a listener; one that is there already is not added twice
    public synchronized void addListener(Listener listener)
    {
        // contains uses equals, so registering the same window twice still delivers each message
        // to it once.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    /// \brief Send a message to every listener of the program's messenger
    public static void broadcast(Message message, Object source, Object data)
    {
        ArrayList<Listener> copy;
        // Only the copy is made under the lock and the listeners run outside it, so a listener may
        // add listeners or broadcast again without blocking; a listener added during delivery
        // misses the message being sent.
        synchronized (instance)
        {
            copy = new ArrayList<>(instance.listeners);
        }
        for (Listener listener : copy)
            listener.handleMessenger(message, source, data);
    }

    /// \brief Tell the gather views to read their gathers anew, as after the trace table was rebuilt (used by the
    /// delay-solution import)
    public static void broadcastReloadAllGathers(Object source)
    {
        // Sends no data, so listeners of TraceTableReloaded must accept null.
        broadcast(Message.TraceTableReloaded, source, null);
    }

    // Members that the map view (PickingWidget) calls

    public static void broadcastShotSelected(Object source, int shotIndex)
    {
        // The int is boxed to an Integer, the data type that ShotSelected listeners read.
        broadcast(Message.ShotSelected, source, shotIndex);
    }

    public static void broadcastReceiverSelected(Object source, int receiverIndex)
    {
        broadcast(Message.ReceiverSelected, source, receiverIndex);
    }

    public static void broadcastBin2DSelected(Object source, int binIndex)
    {
        broadcast(Message.Bin2DSelected, source, binIndex);
    }

    public static void broadcastBin3DSelected(Object source, int inline, int crossline)
    {
        // The array holds inline at index 0 and crossline at index 1.
        broadcast(Message.Bin3DSelected, source, new int[] { inline, crossline });
    }
}
