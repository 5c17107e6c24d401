/*
 * Lays out a row with a shot-number field and a refresh button above a one-plot graph. Pressing
 * Enter in the field or clicking the button runs showShot, which has the refraction session fill
 * the window's own ensemble with that shot and hands it to the graph. Failures, whether in
 * building the window or in loading a shot, are passed to ExceptionMonitor and are not thrown back
 * to Swing.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Tools.ButtonFactory;
import com.BrasaLin.Tools.ButtonType;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleGraph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTextField;

/// \brief A window that shows the shot gather of the shot number given
public class ShotWindow extends LinearLayoutWidget implements ActionListener
{
    protected JTextField shotField = new JTextField("1");
    protected JButton showButton;
    protected EnsembleGraph graph = new EnsembleGraph(1);
    protected Ensemble ensemble = new Ensemble();

    public ShotWindow()
    {
        super(Direction.Vertical, 3, null);
        try
        {
            // If creating the row or the button throws, the graph below it is not added, and the
            // error is recorded.
            LinearLayoutWidget row = createLinearLayoutWidget(Direction.Horizontal, 3, null, 0);
            row.addComponent(shotField, 10);
            shotField.addActionListener(this);
            showButton = ButtonFactory.createButton(row, ButtonType.Refresh, this);
            addComponent(graph, 10);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /// \brief Reads the traces of the shot asked for and draws them
    public void showShot() throws Exception
    {
        // 1 is passed as the default for a field without a usable integer, and any int is
        // accepted.
        int shot = Tools_Widget.extractInteger(shotField, 1, Integer.MIN_VALUE, Integer.MAX_VALUE);
        RefractionSession.getInstance().ensemble_Shot(ensemble, shot, true);
        // The same ensemble object is refilled for every shot and set on plot 0, then prepare and
        // finish are called in that order for the new data.
        graph.setEnsemble(0, ensemble);
        graph.prepare();
        graph.finish();
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            showShot();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
}
