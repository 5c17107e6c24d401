package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.GenericObjectListener;

/// \brief Takes the mouse events of a plot canvas, in world coordinates, and tells its listeners of what they make
public abstract class EventHandler
{
    public boolean enabled = false;
    protected final GenericObjectListener listeners = new GenericObjectListener();

    public void addListener(GenericObjectListener.Listener listener)
    {
        listeners.addListener(listener);
    }

    public void mousePressed(double x, double y)
    {
    }

    public void mouseDragged(double x, double y)
    {
    }

    public void mouseReleased(double x, double y, int clickCount)
    {
    }
}
