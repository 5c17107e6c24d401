/*
 * Acts as a source worker that produces synthetic ensembles one shot at a time from settings held
 * in the inherited parameter tree, and passes any input ensemble straight to its single output. A
 * caller runs prepareSource to rewind, then alternates hasMoreEnsembles and nextEnsemble until the
 * first returns false; each true result has refilled one shared Ensemble object in place. The
 * Swing editor from editorWidget lays the settings out in two tabs. applyWidgetValues reads the
 * fields back into the parameter tree; the listener callbacks and the shot loop all go through it.
 * Most methods log exceptions to ExceptionMonitor and return a default value instead of throwing.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Synthetic.SyntheticCreator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The three listener interfaces let the same instance react to the checkbox, to Enter in the
 * max-offset field and to document edits, and each of those paths ends in applyWidgetValues.
 */
public class SyntheticEnsembleWorker extends EnsembleWorker_Base
    implements ItemListener, ActionListener, DocumentListener
{
    protected JTabbedPane
        tabs = null;

    /**
     * ensemble is one reusable buffer: hasMoreEnsembles clears and refills it for every shot, so a
     * caller must finish with the object from nextEnsemble before asking for the next shot.
     */
    protected Ensemble
        outputEnsemble = null,
        ensemble = new Ensemble();

    protected JLabel
        traceCountLabel = new JLabel(strings[3]),
        traceSpacingLabel = new JLabel(strings[63]),
        sampleCountLabel = new JLabel(strings[41]),
        shotSpacingLabel = new JLabel(strings[12]),
        shotLengthLabel = new JLabel(strings[52]),
        receiverSpacingLabel = new JLabel(strings[0]),
        receiverLengthLabel = new JLabel(strings[2]),
        velocityLabel = new JLabel(strings[54]),
        depthLabel = new JLabel(strings[8]),
        offsetMinLabel = new JLabel(strings[18]),
        offsetMaxLabel = new JLabel(strings[7]),
        offsetStepLabel = new JLabel(strings[39]),
        timeMaxLabel = new JLabel(strings[62]),
        timeStepLabel = new JLabel(strings[9]),
        frequencyLabel = new JLabel(strings[31]),
        amplitudeLabel = new JLabel(strings[49]),
        spacerLabel = new JLabel(" ");

    /**
     * maxOffsetField stays null until editorWidget runs, which is why applyWidgetValues refuses to
     * read fields before the tabs exist.
     */
    protected JTextField
        traceCountField = new JTextField(1000),
        traceSpacingField = new JTextField(2000),
        sampleCountField = new JTextField(500),
        shotSpacingField = new JTextField(Double.toString(100d)),
        shotLengthField = new JTextField(Double.toString(800d)),
        receiverSpacingField = new JTextField(Double.toString(100d)),
        receiverLengthField = new JTextField(Double.toString(800d)),
        velocityField = new JTextField(Double.toString(100000d)),
        depthField = new JTextField(Double.toString(100000d)),
        offsetMinField = new JTextField(Double.toString(300d)),
        offsetMaxField = new JTextField(Double.toString(300d)),
        offsetStepField = new JTextField(Double.toString(300d)),
        timeMaxField = new JTextField(Double.toString(3000d)),
        timeStepField = new JTextField(Double.toString(5000d)),
        frequencyField = new JTextField(Double.toString(7000d)),
        amplitudeField = new JTextField(Double.toString(9000d)),
        maxOffsetField; // created in editorWidget()

    protected long
        timestamp;

    /**
     * Counts shots already emitted in the current run; zero also tells hasMoreEnsembles to rebuild
     * geometry and velocity model.
     */
    protected int
        shotIndex = 0;

    protected JCheckBox
        optionCheckBox = new JCheckBox();

    /**
     * Built lazily on the first hasMoreEnsembles call and then kept for the worker's lifetime, so
     * later runs reuse the same creator.
     */
    protected SyntheticCreator creator; // can generate ensemble on request

    /**
     * Marks the worker as a pure source: it accepts no input and is not a sink.
     */
    public SyntheticEnsembleWorker() {

        super();

        try {

            workerName = strings[48];
            workerCategory = strings[43];
            workerDescription = strings[5];
            acceptsInput = false;
            isSink = false;
            isSource = true;

        } catch( Exception e ) {
            ExceptionMonitor.add(e);
        }

    }

    @Override
    public String uniqueID() { return strings[10]; }

    @Override
    public boolean prepareSource() {
        boolean returnValue = false;

        try {

            // Rewinding to zero makes the next hasMoreEnsembles rebuild geometry from the current
            // parameters, so each run starts from shot 0 again.
            shotIndex = 0;
            returnValue = true;

        } catch( Exception e ) {
            ExceptionMonitor.add(e);
        }

        return(returnValue);
    }

    @Override
    public boolean hasMoreEnsembles() {
        boolean returnValue = false;

        try {

            if( creator == null )
                creator = new SyntheticCreator();

            // Geometry and velocity model are built once per run, from the parameters as they
            // stand before this call's applyWidgetValues runs below.
            if( shotIndex == 0 ) {

                creator.createGeometry(parameters);
                creator.setVelocityModel(parameters);

            }

            // Once every shot has been produced, the method returns false without touching the
            // buffer, so the caller's last ensemble is left as it was.
            if( shotIndex < creator.shotCount() ) {

                // Shot ids start at 1000, so with three shots the ids are 1000, 1001 and 1002.
                int shotId = 1000 + shotIndex;

                // The previous shot's traces are cleared first, because createEnsemble fills the
                // same shared ensemble.
                ensemble.clearTraces(false);

                // Current widget edits are written into parameters before each shot; when no
                // editor has been built this does nothing.
                applyWidgetValues(false);
                creator.createEnsemble(ensemble, shotId, optionCheckBox.isSelected());
                shotIndex++;

                returnValue = true;

            }

        } catch( Exception e ) {
            // Any failure is logged and false is returned, which the caller will treat as the end
            // of the sequence.
            ExceptionMonitor.add(e);
        }

        return(returnValue);
    }

    @Override
    public Ensemble nextEnsemble() {
        Ensemble returnValue = null;

        try {

            // Returns the shared buffer filled by the last successful hasMoreEnsembles, not a
            // copy; before the first one it is an empty Ensemble.
            returnValue = ensemble;

        } catch( Exception e ) {
            ExceptionMonitor.add(e);
        }

        return(returnValue);
    }

    @Override
    public void itemStateChanged(ItemEvent e) {

        try {

            getParametersFromWidget();

        } catch( Exception exception ) {
            ExceptionMonitor.add(exception);
        }

    }

    @Override
    public boolean hasEditorWidget() { return(true); }

    @Override
    public JComponent editorWidget() throws Exception {
        JComponent returnValue = null;
        // The mode is read before the widgets are built, and it later decides whether the session
        // counter is bumped.
        int mode = WorkerState.mode();

        try {

            ParameterTree P;

            P = parameters;

            // Each call pairs a widget with a parameter key and a fallback, for the integer fields
            // first and then the double fields.
            P.int_get(traceCountField, strings[58], 1000);
            P.int_get(traceSpacingField, strings[15], 2000);
            P.int_get(sampleCountField, strings[55], 500);
            P.double_get(shotSpacingField, strings[57], 100d);
            P.double_get(shotLengthField, strings[53], 800d);
            P.double_get(receiverSpacingField, strings[16], 100d);
            P.double_get(receiverLengthField, strings[20], 800d);
            P.double_get(velocityField, strings[27], 100000d);
            P.double_get(depthField, strings[50], 100000d);
            P.double_get(offsetMinField, strings[40], 300d);
            P.double_get(offsetMaxField, strings[34], 300d);
            P.double_get(offsetStepField, strings[6], 300d);
            P.double_get(timeMaxField, strings[61], 3000d);
            P.double_get(timeStepField, strings[29], 5000d);
            P.double_get(frequencyField, strings[42], 7000d);
            P.double_get(amplitudeField, strings[37], 9000d);

            // A new tab pane is made on every call, and applyWidgetValues uses a non-null tabs as
            // its sign that the fields exist.
            tabs = new JTabbedPane();

            {
                // First tab: one grid row per label and field
                GridLayoutWidget gridLayoutWidget;
                int row;

                gridLayoutWidget = new GridLayoutWidget(3, null);
                row = 0;

                gridLayoutWidget.addSimple(row++, traceCountLabel, traceCountField);
                gridLayoutWidget.addSimple(row++, traceSpacingLabel, traceSpacingField);
                gridLayoutWidget.addSimple(row++, sampleCountLabel, sampleCountField);
                gridLayoutWidget.addSimple(row++, shotSpacingLabel, shotSpacingField);
                gridLayoutWidget.addSimple(row++, shotLengthLabel, shotLengthField);
                gridLayoutWidget.addSimple(row++, receiverSpacingLabel, receiverSpacingField);
                gridLayoutWidget.addSimple(row++, receiverLengthLabel, receiverLengthField);
                gridLayoutWidget.addSimple(row++, spacerLabel, spacerLabel);
                gridLayoutWidget.addSimple(row++, velocityLabel, velocityField);
                gridLayoutWidget.addSimple(row++, depthLabel, depthField);

                tabs.add(gridLayoutWidget, strings[45]);
            }

            {
                // Second tab: max-offset option above a grid of the remaining fields
                boolean optionSelected;
                LinearLayoutWidget layoutWidget;
                GridLayoutWidget gridLayoutWidget;
                double maxOffset;
                int row;

                layoutWidget = LinearLayoutWidget.vert(3, null);

                // The checkbox and max-offset values come from the tree directly, because these
                // two widgets are not among the field pairs handled above.
                optionSelected = P.bool_get(strings[33]);
                optionCheckBox.setSelected(optionSelected);

                maxOffset = P.double_get(strings[32], 2000d);

                maxOffsetField = new JTextField(Double.toString(maxOffset));
                // Only this field is wired to actionPerformed here, so pressing Enter in it both
                // stores the parameters and broadcasts a change.
                maxOffsetField.addActionListener(this);

                layoutWidget.addHorzPair(optionCheckBox, 0, new JLabel(strings[51]), 10);
                layoutWidget.addHorzPair(new JLabel(strings[1]), 0, maxOffsetField, 10);

                gridLayoutWidget = layoutWidget.createGridLayoutWidget(0, null, 0);
                row = 0;

                gridLayoutWidget.addSimple(row++, offsetMinLabel, offsetMinField);
                gridLayoutWidget.addSimple(row++, offsetMaxLabel, offsetMaxField);
                gridLayoutWidget.addSimple(row++, offsetStepLabel, offsetStepField);
                gridLayoutWidget.addSimple(row++, spacerLabel, spacerLabel);
                gridLayoutWidget.addSimple(row++, timeMaxLabel, timeMaxField);
                gridLayoutWidget.addSimple(row++, timeStepLabel, timeStepField);
                gridLayoutWidget.addSimple(row++, frequencyLabel, frequencyField);
                gridLayoutWidget.addSimple(row++, amplitudeLabel, amplitudeField);

                tabs.add(layoutWidget, strings[23]);
            }

            returnValue = tabs;

        } catch( Exception e ) {
            ExceptionMonitor.add(e);
            // Unlike the other methods, this one rethrows after logging, so the caller sees that
            // building the editor failed, and the counter update below is then skipped.
            throw e;
        }

        // The shared session counter is raised by one only when the editor is built successfully
        // in mode 0.
        if( mode == 0 ) {
            int counter = RefractionSession.getCounter();
            counter++;
            RefractionSession.setCounter(counter);
        }

        return(returnValue);
    }

    @Override
    public void getParametersFromWidget() {

        try {

            applyWidgetValues(false);

        } catch( Exception e ) {
            ExceptionMonitor.add(e);
        }

    }

    @Override
    public double percentDone() {

        // The 0.01 added to the shot count avoids a division by zero; with 5 of 10 shots done the
        // result is 500 / 10.01, about 49.95, so it stays just under 100.
        if( creator != null )
            return(100d * shotIndex / (0.01 + creator.shotCount()));
        else
            return(0d);
    }

    protected void work( Ensemble inputEnsemble )
        throws Exception
    {

        try {

            // The input ensemble is passed through unchanged as the only output.
            outputEnsemble = inputEnsemble;

        } catch( Exception e ) {

            ExceptionMonitor.add(e);
            // A failure marks this work step as failed and keeps the exception text for the
            // caller.
            workSucceeded = false;
            errorMessage = e.getMessage();

        }

    }

    public int outputCount() { return(1); } // a single ensemble output

    public boolean outputValid( int index )
        throws Exception
    {
        boolean returnValue = false;

        try {
            switch(index) {

                case 0: {
                    // Output 0 is valid only after work has stored an ensemble; any other index is
                    // reported invalid.
                    returnValue = outputEnsemble != null;
                } break;

                default:
                    break;

            }
        } catch( Exception e ) {
            throw(wrap(e));
        }

        return(returnValue);
    }

    public String outputName( int index )
        throws Exception
    {
        String returnValue = null;

        try {

            // Index 0 has its own name, and every other index shares one fallback name.
            if( index == 0 )
                returnValue = strings[46];
            else
                returnValue = strings[11];

        } catch( Exception e ) {
            throw(wrap(e));
        }

        return(returnValue);
    }

    @Override // EnsembleWorker_Base
    public Ensemble output( int index )
        throws Exception
    {
        Ensemble returnValue = null;

        try {
            switch(index) {

                case 0: {
                    // Every index other than 0 yields null.
                    returnValue = outputEnsemble;
                } break;

                default:
                    break;

            }
        } catch( Exception e ) {
            throw(wrap(e));
        }

        return(returnValue);
    }

    public void reloadEditorWidgetFromParams() {

    }

    @Override
    public void actionPerformed( ActionEvent e ) {

        try {

            // Storing first means listeners reacting to the broadcast read the values just typed.
            getParametersFromWidget(); // allow others to react to parameters defined by this worker
            broadcast(this, strings[36]);

        } catch( Exception exception ) {
            ExceptionMonitor.add(exception);
        }

    }

    @Override
    public void insertUpdate( DocumentEvent e ) {

        try {

            // Each kind of document edit triggers the same write-back without broadcasting.
            applyWidgetValues(false);

        } catch( Exception exception ) {
            ExceptionMonitor.add(exception);
        }

    }

    @Override
    public void removeUpdate( DocumentEvent e ) {

        try {

            applyWidgetValues(false);

        } catch( Exception exception ) {
            ExceptionMonitor.add(exception);
        }

    }

    @Override
    public void changedUpdate( DocumentEvent e ) {

        try {

            applyWidgetValues(false);

        } catch( Exception exception ) {
            ExceptionMonitor.add(exception);
        }

    }

    public void applyWidgetValues( boolean broadcastChange ) {

        try {

            // Before editorWidget has run, the fields and maxOffsetField are not set up, so the
            // method returns without touching parameters.
            if( tabs == null )
                return;

            else {
                // Each read passes a fallback value and a lower and upper bound to Tools_Widget
                // along with the field.
                int traceCount = Tools_Widget.extractInteger(traceCountField, 1000, 1, 1000000);
                int traceSpacing = Tools_Widget.extractInteger(traceSpacingField, 2000, 1, 3000000);
                int sampleCount = Tools_Widget.extractInteger(sampleCountField, 500, 1, 10000000);

                double shotSpacing = Tools_Widget.extractDouble(shotSpacingField, 100d, 1d, 1000d);
                double shotLength = Tools_Widget.extractDouble(shotLengthField, 800d, 1d, 10000d);
                double receiverSpacing = Tools_Widget.extractDouble(receiverSpacingField, 100d, 1d, 1000d);
                double receiverLength = Tools_Widget.extractDouble(receiverLengthField, 800d, 1d, 10000d);
                double velocity = Tools_Widget.extractDouble(velocityField, 100000d, 0d, Double.MAX_VALUE);
                double depth = Tools_Widget.extractDouble(depthField, 100000d, 0d, Double.MAX_VALUE);
                double offsetMin = Tools_Widget.extractDouble(offsetMinField, 300d, 1d, 100000000d);
                double offsetMax = Tools_Widget.extractDouble(offsetMaxField, 300d, 1d, 100000000d);
                double offsetStep = Tools_Widget.extractDouble(offsetStepField, 300d, 1d, 100000000d);
                double timeMax = Tools_Widget.extractDouble(timeMaxField, 3000d, 50d, 1000000d);
                // The lower bounds chain: each of these four values must exceed the one read
                // before it, so the order of these lines matters; with timeMax 3000 the floor for
                // timeStep is 3001, the default 5000 then gives frequency a floor of 5001, and
                // 7000 gives amplitude a floor of 7001.
                double timeStep = Tools_Widget.extractDouble(timeStepField, 5000d, timeMax + 1d, 1000000d);
                double frequency = Tools_Widget.extractDouble(frequencyField, 7000d, timeStep + 1d, 1000000d);
                double amplitude = Tools_Widget.extractDouble(amplitudeField, 9000d, frequency + 1d, 1000000d);

                ParameterTree P = parameters;
                P.int_put(strings[19], traceCount);
                P.int_put(strings[35], traceSpacing);
                P.int_put(strings[13], sampleCount);

                P.double_put(strings[38], shotSpacing);
                P.double_put(strings[44], shotLength);

                P.double_put(strings[56], receiverSpacing);
                P.double_put(strings[26], receiverLength);

                P.double_put(strings[30], velocity);
                P.double_put(strings[24], depth);

                boolean optionSelected = optionCheckBox.isSelected();
                P.bool_put(strings[47], optionSelected);

                // The max-offset field is read separately with its own range of 0 to 20000 and a
                // fallback of 2000.
                double maxOffset = Tools_Widget.extractDouble(maxOffsetField, 2000d, 0d, 20000d);

                // Failures from storing these values are passed through wrap and then logged by
                // the outer handler instead of reaching the caller.
                try {

                    P.double_put(strings[25], maxOffset);

                    P.double_put(strings[4], offsetMin);
                    P.double_put(strings[59], offsetMax);
                    P.double_put(strings[17], offsetStep);
                    P.double_put(strings[60], timeMax);
                    P.double_put(strings[28], timeStep);
                    P.double_put(strings[22], frequency);
                    P.double_put(strings[14], amplitude);

                    // A broadcast is sent only on request; every caller shown here passes false.
                    if( broadcastChange )
                        broadcast(this, strings[21]);

                } catch( Exception exception ) {
                    throw(wrap(exception));
                }

            }

        } catch( Exception e ) {
            ExceptionMonitor.add(e);
        }

    }

    /**
     * Filled once when the class loads and then indexed by number for every label, parameter key
     * and name used above.
     */
    private static final String strings[];
    static {
        // Decoded at class load from two length-prefixed, XOR-masked segments
        String[] decoded = new String[64];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0010';
        // position starts one before the text because each pass moves it forward one step before
        // it reads a chunk.
        int position = -1;
        int seed = 117;
        int segment = -1;

        while( true ) {
            position++;
            // A chunk that would run past the end of the current text ends the loop.
            if( position + chunkLength > packed.length() ) break;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();

            for( int index = 0; index < chars.length; index++ ) {
                int mask;

                // The mask cycles every seven characters and is combined with the segment's seed,
                // so one character value decodes differently by position and by segment.
                switch( index % 7 ) {
                    case 0: mask = 100; break;
                    case 1: mask = 65; break;
                    case 2: mask = 10; break;
                    case 3: mask = 7; break;
                    case 4: mask = 69; break;
                    case 5: mask = 69; break;
                    default: mask = 79; break;
                }

                chars[index] = (char)(chars[index] ^ (seed ^ mask));
            }

            // Interning makes equal decoded strings share one instance.
            decoded[count++] = new String(chars).intern();

            position += chunkLength;
            if( position < packedLength ) {
                // After a chunk, the character at the new position gives the next chunk's length,
                // and the following loop pass steps past it.
                chunkLength = packed.charAt(position);
                continue;
            }

            // segment is -1 while the first segment is read and 0 during the second, so this break
            // runs only after the second segment ends.
            if( segment == 0 )
                break;

            // The state is reset with a new chunk length and seed so that the loop goes on with
            // the second segment.
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0013';
            position = -1;
            seed = 58;
            segment = 0;
        }

        strings = decoded;
    }

    /**
     * Returns the same exception unchanged, so each throw(wrap(e)) rethrows the original
     * exception.
     */
    private static Exception wrap( Exception e )
    { return(e); }

}
