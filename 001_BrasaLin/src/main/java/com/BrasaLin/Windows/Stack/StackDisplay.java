/*
 * The owner sets the ensemble, stack version, parameters and range, then calls compute to fill
 * traces and stack, and then updatePlot to turn them into a grid on the canvas and notify the
 * listener; repaintPlot redraws. The two option setters rebuild and repaint immediately, while
 * setRange, setEnsemble and setVersion only store their values until the next compute or
 * updatePlot. compute corrects a working ensemble filled by copyToOtherEnsemble, not the one set.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Stack.ProcessSettings;
import com.BrasaLin.Stack.ProcessingParameters;
import com.BrasaLin.Stack.StackApplier;
import com.BrasaLin.Windows.Java2D.CanvasWidget;
import com.BrasaLin.Windows.Java2D.ChartOptions;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableGrid;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JPanel;

/// \brief The refraction stack view: the traces of an ensemble whose offsets lie in the offset window (at most the
/// trace count of them), moveout-corrected with the velocities of the chosen stack, and their stack (the mean of the
/// traces, sample by sample), drawn in the time window
public class StackDisplay extends JPanel
{
    protected final CanvasWidget view = new CanvasWidget(false);
    protected final ProcessingParameters parameters = new ProcessingParameters();
    protected final GenericObjectListener broadcaster = new GenericObjectListener();
    protected EnsembleOptionsWidget optionsWidget;
    /**
     * A null version means the traces are stacked without correction.
     */
    protected String version;
    protected Ensemble ensemble;
    /// Draw the corrected traces (first option) and the stack trace (second option)
    protected boolean showTraces = true, showStack = false;
    protected double rangeMin = 0.0, rangeMax = 0.0;

    /// The traces used, moveout-corrected, and their stack; first sample time and interval (ms); empty before compute
    protected final ArrayList<float[]> traces = new ArrayList<>();
    protected float[] stack = new float[0];
    protected double firstTime = 0.0, interval = 1.0;

    /// \param listener told when the view changes
    public StackDisplay(GenericObjectListener.Listener listener)
    {
        super(new BorderLayout());
        broadcaster.addListener(listener);
        add(view, BorderLayout.CENTER);
    }

    public ProcessingParameters getParameters()
    {
        return parameters;
    }

    /// \brief The stack (name in the stack catalog) whose velocities correct the traces
    public void setVersion(String version)
    {
        this.version = version;
    }

    public void setOptionsWidget(EnsembleOptionsWidget widget)
    {
        optionsWidget = widget;
    }

    public void setEnsemble(Ensemble ensemble)
    {
        this.ensemble = ensemble;
    }

    public void setFirstOption(boolean value)
    {
        showTraces = value;
        updatePlot();
        repaintPlot();
    }

    public void setSecondOption(boolean value)
    {
        showStack = value;
        updatePlot();
        repaintPlot();
    }

    /// \brief The time window drawn (ms); an empty window (max not above min) draws the whole traces
    public void setRange(double min, double max)
    {
        rangeMin = min;
        rangeMax = max;
    }

    /// \brief Picks the traces in the offset window, corrects them with the stack's velocities (when the stack has
    /// any) and stacks them
    public void compute() throws Exception
    {
        traces.clear();
        // Results are cleared first, so a missing or empty ensemble leaves nothing to plot.
        stack = new float[0];
        if (ensemble == null || ensemble.traceCount() < 1)
            return;
        Ensemble working = new Ensemble();
        ensemble.copyToOtherEnsemble(working);
        // With no version, no settings for it, or settings with no entries, the traces are stacked
        // as they are.
        ProcessSettings settings = version == null ? null : RefractionSession.getInstance().getStackCatalog().settings(version);
        if (settings != null && settings.getCount() > 0)
            new StackApplier().apply(working, settings, 0f, 35.0);
        // The offset is read by header index, and taking its absolute value lets traces on both
        // sides of the shot fall in one window.
        int offset = working.dictionary().getEntryIndex(Tools_Ensemble.GROUP_TRACE, Tools_Ensemble.NAME_OFFSET);
        int length = 0;
        // Traces are taken in ensemble order until parameters.count is reached, so with more in
        // the window only the first ones are used, and a count of 0 or less takes none.
        for (int t = 0; t < working.traceCount() && traces.size() < parameters.count; t++)
        {
            EnsembleTrace trace = working.trace(t);
            double x = Math.abs(trace.header().getDouble(offset));
            // Both bounds are inclusive: with diagramStart 100 and diagramEnd 500, offsets -100
            // and 500 are taken and 501 is not; traces without data are skipped.
            if (!trace.hasData() || x < parameters.diagramStart || x > parameters.diagramEnd)
                continue;
            // The time axis comes from the first trace taken; the other traces are stacked by
            // sample index whatever their own start or interval.
            if (traces.isEmpty())
            {
                firstTime = trace.data().getFirstSampleCoord_WithShifts();
                interval = trace.data().getSampleInterval();
            }
            float[] samples = trace.data().cloneData();
            traces.add(samples);
            length = Math.max(length, samples.length);
        }
        // The stack is as long as the longest trace, and each sample is the mean over only the
        // traces that reach it; for example, [1,2,3] and [3,4] stack to [2,3,3].
        stack = new float[length];
        for (int i = 0; i < length; i++)
        {
            double sum = 0.0;
            int fold = 0;
            for (float[] samples : traces)
                if (i < samples.length)
                {
                    sum += samples[i];
                    fold++;
                }
            stack[i] = fold > 0 ? (float) (sum / fold) : 0f;
        }
    }

    /// \brief Puts the computed traces (and the stack, a trace wide, after them) on the canvas in the time window
    public void updatePlot()
    {
        view.getCanvas().clearPaintables();
        // One grid row per shown trace plus one for the stack; if both options are off or nothing
        // has been computed, the canvas stays empty, yet the view is still reset and the listener
        // is still told.
        int rows = (showTraces ? traces.size() : 0) + (showStack ? 1 : 0);
        if (rows > 0 && stack.length > 0)
        {
            // The columns follow the stack length, which is the longest trace, so shorter traces
            // leave their tail cells unset.
            PaintableGrid grid = new PaintableGrid(rows, stack.length);
            int r = 0;
            if (showTraces)
                for (float[] samples : traces)
                {
                    for (int i = 0; i < samples.length; i++)
                        grid.setValue(r, i, samples[i]);
                    r++;
                }
            // The stack takes the last row: row r after the traces, or row 0 when the traces are
            // hidden.
            if (showStack)
                for (int i = 0; i < stack.length; i++)
                    grid.setValue(r, i, stack[i]);
            grid.setTimeAxis(firstTime, interval);
            view.getCanvas().addPaintable(grid, 0);
        }
        view.getCanvas().getOptions().setAxisMode(ChartOptions.AxisMode.Inverted);
        view.getCanvas().getOptions().setVerticalRange(rangeMax <= rangeMin, rangeMin, rangeMax);
        view.getCanvas().resetView();
        // Sent with null after every rebuild, including the ones the option setters trigger, so
        // listeners learn of each change.
        broadcaster.broadcast(this, null);
    }

    public void repaintPlot()
    {
        view.getCanvas().repaint();
    }
}
