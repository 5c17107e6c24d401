/*
 * Shows a PickingWidget map in a frame and acts as that widget's pick listener. Picking a shot, or
 * a point of a shot, reads that shot's traces into the widget's own ensemble and shows them.
 * Receiver and bin picks change nothing here and are only passed on through the Messenger. Every
 * pick, the shot included, is broadcast only when the window was built with broadcast set. Drag
 * and release events are accepted and ignored.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Refraction.Picking.PickingWidget;

import java.awt.BorderLayout;

import javax.swing.JFrame;

/// \brief The picking menu's map window: a PickingWidget showing the shots, receivers or bins of the project, and the
/// shot picked on it shown with its receivers
public class RefractionViewWindow extends JFrame implements PickingWidget.PickListener
{
    protected final PickingWidget pickingWidget;
    /// Whether what is picked on the map is also told to every window through the Messenger
    protected final boolean broadcast;

    /// \param broadcast : tell the picks to every window too
    public RefractionViewWindow(boolean broadcast)
    {
        this.broadcast = broadcast;
        pickingWidget = new PickingWidget(this);
        getContentPane().add(pickingWidget, BorderLayout.CENTER);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(800, 700);
        setVisible(true);
    }

    public PickingWidget getPickingWidget()
    {
        return pickingWidget;
    }

    /// \brief Show the shot of that row of the shot table: its traces (headers only) read into the map's ensemble
    @Override
    public void onShotSelected(int shotIndex)
    {
        try
        {
            RefractionSession session = RefractionSession.getInstance();
            Ensemble ensemble = pickingWidget.getEnsemble();
            // The widget's own ensemble is refilled for the shot whose number is in column 0 of
            // that shot-table row, then passed back to the widget.
            session.ensemble_Shot(ensemble, session.shotTable().getInt(shotIndex, 0), false);
            pickingWidget.setEnsemble(ensemble);
            // The broadcast comes only after the ensemble was read; a failure goes to
            // ExceptionMonitor and skips it.
            if (broadcast)
                Messenger.broadcastShotSelected(this, shotIndex);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void onShotPointSelected(int shotIndex, int pointIndex)
    {
        // The point index is not used: the whole shot is shown.
        onShotSelected(shotIndex);
    }

    @Override
    public void onReceiverSelected(int receiverIndex)
    {
        // A receiver pick only reaches other windows, and only when broadcast is set.
        if (broadcast)
            Messenger.broadcastReceiverSelected(this, receiverIndex);
    }

    @Override
    public void onBin2DSelected(int binIndex)
    {
        if (broadcast)
            Messenger.broadcastBin2DSelected(this, binIndex);
    }

    @Override
    public void onBin3DSelected(int binIndex, int binPointIndex)
    {
        if (broadcast)
            Messenger.broadcastBin3DSelected(this, binIndex, binPointIndex);
    }

    @Override
    public void onEnsembleSelected(Ensemble ensemble)
    {
        // An ensemble chosen elsewhere replaces the shown one and is not broadcast.
        pickingWidget.setEnsemble(ensemble);
    }

    /// The map's locations are not moved from this window: a dragged location changes nothing
    @Override
    public void onReceiverReleased(double worldX, double worldY)
    {
    }

    @Override
    public void onReceiverMoved(double worldX, double worldY)
    {
    }

    @Override
    public void onShotMoved(double worldX, double worldY)
    {
    }

    @Override
    public void onShotReleased(double worldX, double worldY)
    {
    }
}
