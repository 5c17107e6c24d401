package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class EveryNthSelector extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener
{
    protected Ensemble ensemble = null;              // output
    protected LinearLayoutWidget editorPanel;
    protected JTextField valueField;
    private static final String[] STRINGS;

    // decode the packed string table
    static
    {
        String[] decoded = new String[10];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0002';
        int position = -1;
        int key = 118;
        boolean lastPart = false;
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
                        mask = 26;
                        break;
                    case 1:
                        mask = 77;
                        break;
                    case 2:
                        mask = 32;
                        break;
                    case 3:
                        mask = 21;
                        break;
                    case 4:
                        mask = 6;
                        break;
                    case 5:
                        mask = 74;
                        break;
                    default:
                        mask = 9;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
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
            packedLength = packed.length();
            chunkLength = '\n';
            position = -1;
            key = 97;
            lastPart = true;
        }
        STRINGS = decoded;
    }

    /**
     * constructor
     */
    public EveryNthSelector()
    {
        try
        {
            workerName = STRINGS[4];
            workerDescription = STRINGS[9];
            workerCategory = STRINGS[5];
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
        return STRINGS[7];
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

    protected void saveParameters(final boolean broadcast)
    {
        try
        {
            parameters.int_put(STRINGS[8], Tools_Widget.extractInteger(valueField, 1, 1, 100));
            if (broadcast)
                broadcast(this, STRINGS[1]);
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
        try
        {
            saveParameters(true);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * actionPerformed implements ActionListener.
     *
     * @param e the action event.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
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
            if (editorPanel == null)
            {
                editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                String temp = parameters.string_get(STRINGS[6], STRINGS[0]);
                valueField = new JTextField(temp);
                valueField.addActionListener(this);
                GridLayoutWidget g = editorPanel.createGridLayoutWidget(3, 0);
                g.addSimple(0, new JLabel(STRINGS[6]), valueField);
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
     * Keeps only the traces whose index is a multiple of the modulus parameter.
     *
     * @param input Input ensemble
     * @throws Exception exception
     */
    protected void work(final Ensemble input) throws Exception
    {
        int state = TraceRangeSelector.getStateMarker();
        try
        {
            ensemble = input;

            // get the modulus parameter
            int modulus = parameters.int_get(STRINGS[6], 10);

            // walk backwards so removals do not shift the pending indices
            int i = ensemble.traceCount() - 1;
            do
            {
                if (i < 0 || state != 0)
                    return;
                if (i % modulus != 0)
                    ensemble.removeTrace(i);
                --i;
            }
            while (state == 0);

            // tell someone we modified the loaded ensemble
            int stateMarker = RefractionSession.getCounter();
            RefractionSession.setCounter(++stateMarker);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            workSucceeded = false;
            errorMessage = e.getMessage();
        }
    }

    @Override
    public int outputCount()
    {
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
                    return STRINGS[3];
            }
        }
        catch (Exception e)
        {
            throw e;
        }
        return STRINGS[2];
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
        return null;
    }
    // endregion Processing
}
