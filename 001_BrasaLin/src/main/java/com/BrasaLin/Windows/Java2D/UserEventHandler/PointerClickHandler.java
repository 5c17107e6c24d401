/*
 * setEnsemble stores the ensemble and its table and sets ready. A press only starts a drag when
 * ready, each drag broadcasts the pointer's world location, and the release broadcasts the drop
 * with released set. Listeners read worldX, worldY, released and getEnsemble to move the location.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Ensemble.Ensemble;

/// \brief Drags the location of a shown ensemble (a shot's or a receiver's) on a map: pressing starts the drag,
/// moving tells the listeners where the location is being taken, releasing tells them where it was dropped
public class PointerClickHandler extends EventHandler
{
    /// Whether there is an ensemble to drag: set by setEnsemble
    public boolean ready = false;
    /// The drag under way, and whether the last event ended it
    public boolean dragging = false;
    public boolean released = false;
    /// Where the pointer is (or was released), in world coordinates
    public double worldX = 0.0;
    public double worldY = 0.0;

    /// The ensemble whose location is dragged and the table (shots or receivers) that holds that location
    protected Ensemble ensemble = null;
    protected String tableName = null;

    /// \brief Take the ensemble whose location is dragged; ready when it has traces
    public void setEnsemble(Ensemble ensemble, String tableName)
    {
        this.ensemble = ensemble;
        this.tableName = tableName;
        // A null ensemble, or one that reports no traces, leaves ready false, so presses are
        // ignored.
        ready = ensemble != null && ensemble.traceCount() > 0;
    }

    public Ensemble getEnsemble()
    {
        return ensemble;
    }

    public String getTableName()
    {
        return tableName;
    }

    @Override
    public void mousePressed(double x, double y)
    {
        if (!ready)
            return;
        // The press itself is not broadcast; listeners first hear of the drag on its first
        // movement.
        worldX = x;
        worldY = y;
        dragging = true;
        released = false;
    }

    @Override
    public void mouseDragged(double x, double y)
    {
        if (!dragging)
            return;
        worldX = x;
        worldY = y;
        listeners.broadcast(this, null);
    }

    @Override
    public void mouseReleased(double x, double y, int clickCount)
    {
        if (!dragging)
            return;
        worldX = x;
        worldY = y;
        dragging = false;
        // released tells listeners this broadcast is the drop, not a move; the next press clears
        // it.
        released = true;
        listeners.broadcast(this, null);
    }
}
