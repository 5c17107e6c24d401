/*
 * Lazily created singleton whose only job is to broadcast that the picks changed, with itself as
 * sender; it holds no state of its own.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Shared.Messenger;

/// \brief Keeps the delay-time views in step with the project's picks
public class DelayTimeManager
{
    protected static DelayTimeManager instance;

    public static DelayTimeManager getInstance()
    {
        if (instance == null)
            instance = new DelayTimeManager();
        return instance;
    }

    /// \brief Tell the views that use the picks (the delay-time analysis among them) that the picks changed
    public void refresh()
    {
        Messenger.broadcast(Messenger.Message.PicksChanged, this, null);
    }
}
