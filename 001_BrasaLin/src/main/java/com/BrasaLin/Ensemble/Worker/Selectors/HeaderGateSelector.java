/*
 * Filters an ensemble spatially, removing traces whose header positions fall outside a polygon
 * taken from the RefractionSession. The editor holds three check boxes, and toggling any of them
 * stores all three as boolean parameters and broadcasts the change. work reads three boolean
 * options and, for each trace, tests two header-derived points and their midpoint against the
 * polygon. Each enabled option requires its point to lie inside, and a trace that fails any
 * enabled test is removed. The trimmed ensemble is the same object as the input and is exposed as
 * the single output at index 0.
 */
package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class HeaderGateSelector extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener
{
    /**
     * Set to the input at the start of work and trimmed in place, so it stays null until work has
     * run once.
     */
    protected Ensemble ensemble = null;              // output
    protected LinearLayoutWidget editorPanel;
    /**
     * The three check boxes exist only after editorWidget has run, and saveParameters reads all
     * three.
     */
    protected JCheckBox firstCheckBox;
    protected JCheckBox secondCheckBox;
    protected JCheckBox thirdCheckBox;
    /**
     * Filled once by the static initializer and read by index for names, parameter keys, labels
     * and header keys.
     */
    private static final String[] STRINGS;

    // decode the packed string table
    static
    {
        String[] decoded = new String[20];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\b';
        int position = -1;
        int key = 122;
        boolean lastPart = false;
        // Each pass copies one chunk; the character right after a chunk gives the length of the
        // next one, and reaching the end of the first part switches to the second.
        while (true)
        {
            position++;
            if (position + chunkLength > packedLength) break;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 87;
                        break;
                    case 1:
                        mask = 37;
                        break;
                    case 2:
                        mask = 63;
                        break;
                    case 3:
                        mask = 93;
                        break;
                    case 4:
                        mask = 114;
                        break;
                    case 5:
                        mask = 30;
                        break;
                    default:
                        mask = 56;
                        break;
                }
                // Each character is XORed with the current key combined with a mask chosen by its
                // position within the chunk, taken modulo 7.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            // Skips past the chunk; if characters remain, the next one becomes the next chunk
            // length.
            position += chunkLength;
            if (position < packedLength)
            {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPart)
                break;

            // switch to the second packed part
            packed = "";
            // The second part uses its own starting chunk length and key, and lastPart makes the
            // loop stop when this part is used up.
            packedLength = packed.length();
            chunkLength = '+';
            position = -1;
            key = 11;
            lastPart = true;
        }
        STRINGS = decoded;
    }

    /**
     * constructor
     */
    public HeaderGateSelector()
    {
        try
        {
            workerName = STRINGS[3];
            workerDescription = STRINGS[7];
            workerCategory = STRINGS[1];
            active = false;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * The unique id for this interface.
     *
     * @return Returns the id string.
     */
    @Override
    public String uniqueID()
    {
        // Returns a fixed entry from the decoded table, so every instance reports the same id.
        return STRINGS[8];
    }

    // region Parameters

    /**
     * Implementation of the IParameterWidgetListener interface. This is called by the widget when any control
     * changes such that the parameters should be retrieved from the widget.
     *
     * @param who Object that triggered the change.
     */
    @Override
    public void handleParameterWidgetChanged(Object who)
    {
        try
        {
            saveParameters(true);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Copies the state of all three check boxes into the parameters; the broadcast flag lets
     * getParametersFromWidget store the values without notifying listeners.
     */
    protected void saveParameters(final boolean broadcast)
    {
        try
        {
            parameters.bool_put(STRINGS[9], firstCheckBox.isSelected());
            parameters.bool_put(STRINGS[15], secondCheckBox.isSelected());
            parameters.bool_put(STRINGS[6], thirdCheckBox.isSelected());
            if (broadcast)
                broadcast(this, STRINGS[2]);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    // endregion Parameters

    // region Listener

    /**
     * Listener for data from other objects.
     *
     * @param who    Object that sent the data.
     * @param which  - key identifying which bit of data changed.
     */
    @Override
    public void handleGenericObjectListener(Object who, Object which)
    {
    }

    /**
     * implements ItemListener.
     */
    @Override
    public void itemStateChanged(ItemEvent e)
    {
    }

    /**
     * actionPerformed implements ActionListener.
     *
     * @param e the action event.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The check boxes register action listeners rather than item listeners, so toggling one
        // arrives here and saves all three states.
        try
        {
            saveParameters(true);
        }
        catch (Exception e1)
        {
            ExceptionMonitor.add(e1);
        }
    }
    // endregion Listener

    // region editor

    /**
     * Records the values of the GUI components into the parameters of the object.
     */
    @Override
    public void getParametersFromWidget()
    {
        try
        {
            // Returns early when the editor has not been built, because saveParameters reads the
            // check boxes.
            if (editorPanel == null)
                return;
            saveParameters(false);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * indicates that we have a parameter widget editor.
     *
     * @return boolean
     */
    @Override
    public boolean hasEditorWidget()
    {
        return true;
    }

    /**
     * Builds the editor widget on first use.
     *
     * @return the editor widget
     */
    @Override
    public JComponent editorWidget() throws Exception
    {
        try
        {
            // Builds the panel only on the first call; later calls return the same panel, so the
            // listeners are added only once.
            if (editorPanel == null) {
                editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                firstCheckBox = new JCheckBox(STRINGS[5]);
                secondCheckBox = new JCheckBox(STRINGS[18]);
                thirdCheckBox = new JCheckBox(STRINGS[11]);
                firstCheckBox.addActionListener(this);
                secondCheckBox.addActionListener(this);
                thirdCheckBox.addActionListener(this);
                editorPanel.addComponent(firstCheckBox, 0);
                editorPanel.addComponent(secondCheckBox, 0);
                editorPanel.addComponent(thirdCheckBox, 0);
                editorPanel.addStretch(10);
                Tools_FontChanger.changeSizeOfFont(editorPanel, -2, null, true);
            }
            return editorPanel;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Called to restore the editor widget when the params are loaded.
     */
    @Override
    public void reloadEditorWidgetFromParams()
    {
    }
    // endregion editor

    // region Processing

    /**
     * Apply a header gate to the ensemble.
     *
     * @param input Input ensemble
     * @throws Exception exception
     */
    protected void work(final Ensemble input) throws Exception
    {
        // The state code is read once before the loop and does not change while the traces are
        // scanned.
        int state = TraceRangeSelector.getStateCode();
        try
        {
            // Removals below act directly on the caller's ensemble, since no copy is made.
            ensemble = input;

            // get the options
            boolean first = parameters.bool_get(STRINGS[16], false);
            boolean second = parameters.bool_get(STRINGS[0], false);
            boolean third = parameters.bool_get(STRINGS[4], false);

            // get the position constraint shape
            DataSeriesPaintable2 sp = RefractionSession.getInstance().getPolygon();
            // Without a polygon, work returns before touching any trace, and the unfiltered input
            // becomes the output.
            if (sp == null)
                return;

            // get header indices
            int firstHeaderX = ensemble.dictionary().getEntryIndex(STRINGS[16], STRINGS[12]);
            // Header entry indices are looked up once and reused for every trace in the loop.
            int firstHeaderY = ensemble.dictionary().getEntryIndex(STRINGS[16], STRINGS[14]);
            int secondHeaderX = ensemble.dictionary().getEntryIndex(STRINGS[0], STRINGS[17]);
            int secondHeaderY = ensemble.dictionary().getEntryIndex(STRINGS[0], STRINGS[19]);

            // walk backwards so removals do not shift the pending indices
            for (int i = ensemble.traceCount() - 1; i >= 0; --i) {
                // get header positions
                double fx = ensemble.trace(i).header().getDouble(firstHeaderX);
                double fy = ensemble.trace(i).header().getDouble(firstHeaderY);
                double sx = ensemble.trace(i).header().getDouble(secondHeaderX);
                double sy = ensemble.trace(i).header().getDouble(secondHeaderY);
                // The midpoint of the two header positions feeds the third gate, for example
                // fx=100 and sx=300 give mx=200.
                double mx = 0.5 * (fx + sx);
                double my = 0.5 * (fy + sy);

                // default to keep if all options are off
                boolean gate1 = sp.contains(fx, fy);
                boolean gate2 = sp.contains(sx, sy);
                boolean gate3 = sp.contains(mx, my);
                // Starts as true so that a trace is kept when all three options are off.
                boolean keep = true;

                // When the state code is zero, work returns during the first (highest-index)
                // trace, before any removal.
                if (state == 0)
                    return;

                // set criteria
                if (first)
                    keep = keep && gate1;
                // Enabled gates are combined with AND; with the first and third options on, gate1
                // true and gate3 false give keep false and the trace is removed.
                if (second)
                    keep = keep && gate2;
                if (third)
                    keep = keep && gate3;

                // apply selection criteria
                if (!keep)
                    ensemble.removeTrace(i);
            }
        }
        catch (Exception e)
        {
            // Traces removed before the failure stay removed; the failure is recorded and reported
            // through workSucceeded and errorMessage.
            ExceptionMonitor.add(e);
            workSucceeded = false;
            errorMessage = e.getMessage();
        }
    }

    @Override
    public int outputCount()
    {
        // One output slot; index 0 is the only index that maps to the ensemble.
        return 1;
    }

    @Override
    public boolean outputValid(int index) throws Exception
    {
        try
        {
            switch (index)
            {
                case 0:
                    // Valid only after work has assigned the ensemble; any other index falls
                    // through to false.
                    return ensemble != null;
            }
        }
        catch (Exception e)
        {
            throw e;
        }
        return false;
    }

    @Override
    public String outputName(int index)  throws Exception
    {
        try
        {
            switch (index)
            {
                case 0:
                    return STRINGS[13];
            }
        }
        catch (Exception e)
        {
            throw e;
        }
        // Indices other than 0 get a separate fallback name from the table.
        return STRINGS[10];
    }

    @Override
    public Ensemble output(int index)  throws Exception
    {
        try
        {
            switch (index)
            {
                case 0:
                    return ensemble;
            }
        }
        catch (Exception e)
        {
            throw e;
        }
        // Indices other than 0 return null rather than throwing.
        return null;
    }
    // endregion Processing
}
