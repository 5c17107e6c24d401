/*
 * Offers a field for the first row, one for the row count and a refresh button; Enter in either
 * field or a click on the button reads that run of traces from the RefractionSession into one
 * reused Ensemble and draws it in a single-plot EnsembleGraph. Any failure while building the
 * window or reading traces goes to the ExceptionMonitor instead of propagating out of the event
 * handler.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Tools.ButtonFactory;
import com.BrasaLin.Tools.ButtonType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTextField;

/// \brief A window that shows a run of the project's traces as one gather: from the first row given, as many as given
public class EnsembleViewWindow extends LinearLayoutWidget implements ActionListener
{
    protected JTextField firstField = new JTextField("0");
    protected JTextField countField = new JTextField("100");
    protected JButton showButton;
    protected EnsembleGraph graph = new EnsembleGraph(1);
    /**
     * One ensemble is refilled by every read, so the graph is always handed the same object.
     */
    protected Ensemble ensemble = new Ensemble();

    public EnsembleViewWindow()
    {
        super(Direction.Vertical, 3, null);
        try
        {
            LinearLayoutWidget row = createLinearLayoutWidget(Direction.Horizontal, 3, null, 0);
            row.addComponent(firstField, 5);
            row.addComponent(countField, 5);
            firstField.addActionListener(this);
            countField.addActionListener(this);
            showButton = ButtonFactory.createButton(row, ButtonType.Refresh, this);
            addComponent(graph, 10);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /// \brief Reads the traces of the rows asked for (at least one, at most 10000) and draws them
    public void showTraces() throws Exception
    {
        // The first row is parsed as a double then cast to long, with 0 as fallback and
        // 0..Long.MAX_VALUE as bounds; the count falls back to 100 and stays within 1..10000.
        long first = (long) Tools_Widget.extractDouble(firstField, 0.0, 0.0, Long.MAX_VALUE);
        int count = Tools_Widget.extractInteger(countField, 100, 1, 10000);
        RefractionSession.getInstance().readEnsemble(ensemble, first, count, true);
        // Set, prepare, then finish: the gather takes its options before the plot is refit and
        // drawn.
        graph.setEnsemble(0, ensemble);
        graph.prepare();
        graph.finish();
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            showTraces();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
}
