/*
 * Measures a noise level on each trace of an ensemble over a sample window and writes it into a
 * new header entry. It optionally flags traces above a threshold, then runs a DC bias computation
 * and ORs the noise and bias flags into a boolean header entry. Parameters live in the inherited
 * parameter tree and are edited through a lazily built Swing panel whose listeners write back
 * through storeParameters. Traces are processed only while the static shared session array is
 * non-null. The ensemble is modified in place and handed out as the single output.
 */
package com.BrasaLin.Ensemble.Worker.QC;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

/**
 * the ensemble worker object that performs noise computation
 */
public class NoiseLevelWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
    // the renormalizer handles computing noise levels and renormalizing data
    protected ArrayRenormalization renormalizer = new ArrayRenormalization();

    // the output ensemble
    protected Ensemble outputEnsemble = null;

    // the array to use for sampling data
    protected float[] scratchData = null;

    // the layout to connect the ui components to
    protected LinearLayoutWidget editorLayout;

    // the widget to change the noise window
    protected SliderWidget windowSlider;

    // the widget to turn on noise flagging
    protected JCheckBox toggleBox;

    // the threshold of when things become noisy
    protected JTextField thresholdField;

    // the widget to turn on dc bias flagging
    protected JCheckBox flagBox;

    // the absolute rejection threshold
    protected JTextField maxWindowField;

    // tools for getting ensemble data
    protected Tools_Ensemble ensembleTools = new Tools_Ensemble();

    /* Instance Methods */

    // worker ID
    @Override public String uniqueID() { return strings[22]; }

    /**
     * Copies every widget value into the parameter tree, so it only works after editorWidget has
     * created the widgets; otherwise the first dereference throws and the exception is only
     * recorded. When to_inform is true, listeners are told through broadcast, while
     * getParametersFromWidget passes false to sync silently.
     */
    protected void storeParameters(boolean to_inform) {
        try {
            parameters.double_put(strings[13], windowSlider.getDoubleValue());
            parameters.double_put(strings[9], Tools_Widget.extractDouble(thresholdField, 10.0, 0.01, 100.0));
            parameters.bool_put(strings[8], toggleBox.isSelected());
            parameters.bool_put(strings[0], flagBox.isSelected());
            parameters.double_put(strings[15], Tools_Widget.extractDouble(maxWindowField, 100.0, 10, 3000));
            if (to_inform) {
                broadcast(this, strings[16]);
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Both checkboxes and the max window field route here, so any click or Enter press stores all
     * parameters and broadcasts.
     */
    @Override
    public void actionPerformed(ActionEvent e) { storeParameters(true); }

    /**
     * The slider and the sub text fields report through this listener callback, with the same
     * effect as actionPerformed.
     */
    public void handleParameterWidgetChanged(Object o) { storeParameters(true); }

    @Override
    public void getParametersFromWidget() {
        try {
            // The editor is built lazily, so before editorWidget is first called the widget fields
            // are null and there is nothing to read.
            if (editorLayout == null)
                return;
            storeParameters(false);
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }

    @Override
    public boolean hasEditorWidget() { return true; }

    @Override
    public javax.swing.JComponent editorWidget() throws Exception {
        try {
            // The panel is built once and cached; later calls return the same panel, and
            // reloadEditorWidgetFromParams does nothing, so the widgets keep the values they were
            // created with.
            if (editorLayout == null) {
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                // The slider starts from the stored window value, or 100 when the key is absent.
                windowSlider = new SliderWidget(this, null, strings[17], 0, parameters.double_get(strings[13], 100.0), 12.0, 2000.0);
                windowSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(windowSlider, -1, null, true);
                editorLayout.addComponent(windowSlider, 0);

                LinearLayoutWidget vertical =  editorLayout.createVertical(0, strings[26], 0);
                // isEnabled is reused for both checkboxes, and each box reads its own key just
                // before it is created.
                boolean isEnabled = parameters.bool_get(strings[8], true);
                toggleBox = new javax.swing.JCheckBox(strings[21]);
                toggleBox.setSelected(isEnabled);
                toggleBox.addActionListener(this);
                vertical.addComponent(toggleBox, 0);

                // startingThreshold is likewise reused for the max window field further down,
                // whose default is 150.
                double startingThreshold = parameters.double_get(strings[9], 20.0);
                thresholdField = vertical.createSubTextField(strings[14], Double.toString(startingThreshold), this);

                LinearLayoutWidget vertical2 = editorLayout.createVertical(0, strings[6], 0);
                isEnabled = parameters.bool_get(strings[0], true);
                flagBox = new javax.swing.JCheckBox(strings[2]);
                flagBox.setSelected(isEnabled);
                flagBox.addActionListener(this);
                vertical2.addComponent(flagBox, 0);
                startingThreshold = parameters.double_get(strings[15], 150.0);
                maxWindowField = vertical2.createSubTextField(strings[24], Double.toString(startingThreshold), this);
                // The max window field gets this object as an action listener as well as being
                // passed to createSubTextField.
                maxWindowField.addActionListener(this);

                editorLayout.addStretch(10);
            }
            return editorLayout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
    
    /**
     * The setters write straight into the parameter tree without touching the widgets or
     * broadcasting, so an open editor keeps showing its old values.
     */
    public void setMinimumWindow(double value) {
        try {
            parameters.double_put(strings[25], value);
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }
    
    public void setThreshold(double value) {
        try {
            parameters.double_put(strings[9], value);
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }
    
    public void setToggleEnabled(boolean isEnabled) {
        try {
            parameters.bool_put(strings[8], isEnabled);
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }
    
    public void setFlagEnabled(boolean isEnabled) {
        try {
            parameters.bool_put(strings[0], isEnabled);
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }

    protected void work(Ensemble source) throws Exception {
        // The shared state is read once before processing, and a null array makes work leave every
        // trace unchanged.
        RefractionSession[] sessions = getSharedStates();
        try {
            int i;
            // The output is the source object itself, so every header edit below is visible to
            // whoever holds the source.
            outputEnsemble = source;

            // extract the parameters from the parameter tree
            double noiseWindowSize, minNoise;
            boolean isNoiseFlaggingOn;
            noiseWindowSize = parameters.double_get(strings[13], 100.0);
            minNoise = parameters.double_get(strings[4], 10.0);
            isNoiseFlaggingOn = parameters.bool_get(strings[7], true);


            // if the window is too small, reject the input
            if (Math.abs(noiseWindowSize) < 4.0) {

                workSucceeded = false;
                errorMessage = strings[28];
                return;
            }

            EnsembleHeaderDictionary dict = source.dictionary();
            // index names the new Double header column that receives each trace's noise level.
            int index = dict.addEntry(strings[19], strings[20], DataType.Double);

            // without shared states the traces are left untouched and the dc bias step is skipped
            processing: {
                for (i = 0; i < source.traceCount(); ++i) {

                    FloatArrayWrapper wrapper;
                    EnsembleTrace trace = source.trace(i);
                    // Although this is checked per trace, the array was read once, so a null value
                    // leaves the whole labelled block and neither the noise nor the bias step
                    // runs.
                    if (sessions == null)
                        break processing;
                    // Traces without data get no noise value and keep their previous noiseFlagged
                    // state.
                    if (!trace.hasData())
                        continue;
                    wrapper = trace.data();
                    // One scratch buffer is reused across traces and calls and is reallocated only
                    // when a trace length differs; the null test must come first because the
                    // length test dereferences the buffer.
                    if (scratchData == null)
                        scratchData = new float[wrapper.length()];
                    if (scratchData.length != wrapper.length())
                        scratchData = new float[wrapper.length()];

                    wrapper.copyToArray(scratchData);
                    // Converts the window to a sample count by integer truncation, e.g. a window
                    // of 100 with a sample interval of 4 gives 25 samples, and 100 with 3 gives
                    // 33.
                    int numSamples = (int) (noiseWindowSize / (wrapper.getSampleInterval()));
                    // The renormalizer's result is scaled by 100 before it is compared, so the
                    // threshold is in those scaled units.
                    float noiseLevel = 100.0F * renormalizer.computeNoiseLevel(scratchData, numSamples);
                    // store noise level for each trace
                    trace.header().putDouble(index, noiseLevel);
                    // The flag is reset first so a flag left from an earlier run does not persist
                    // when the level drops or flagging is off.
                    trace.noiseFlagged = false;
                    if (isNoiseFlaggingOn && noiseLevel > minNoise) {
                        trace.noiseFlagged = true;
                    }
                }

                // handle dc bias computations
                double minWindowSize;
                boolean isHighPassOn;
                minWindowSize = parameters.double_get(strings[27], 150.0);
                isHighPassOn = parameters.bool_get(strings[18], true);
                // This must run after the noise loop and before the combine loop, which reads
                // trace.biasFlagged.
                ensembleTools.computeDCBias(source, isHighPassOn, minWindowSize);
                if (source.dictionary().containsEntry(strings[1], strings[5])) {
                    // index now points at a boolean flag column instead of the noise column.
                    index = source.dictionary().getEntryIndex(strings[1], strings[10]);
                    for (i = 0; i < source.traceCount(); ++i) {

                        EnsembleTrace trace = source.trace(i);
                        // The existing flag value is kept and ORed with the noise and bias flags,
                        // so a trace already flagged stays flagged; with both toggles off the
                        // column is rewritten unchanged.
                        boolean newEntry = trace.header().getBool(index);
                        if (sessions == null)
                            break;
                        if (isNoiseFlaggingOn) {
                            newEntry = newEntry || trace.noiseFlagged;
                        }
                        if (isHighPassOn) {
                            newEntry = newEntry || trace.biasFlagged;
                        }
                        trace.header().putBool(index, newEntry);
                    }
                }
            }
        } catch (Exception e) {
            // Errors are recorded and reported through workSucceeded and errorMessage rather than
            // rethrown.
            ExceptionMonitor.add(e);
            workSucceeded = false;
            errorMessage = e.getMessage();
        }
        // Runs after both success and a caught failure; when the status is 0 the shared array is
        // replaced by a fresh three-slot one, which is non-null, so the next call still processes.
        if (RefractionSession.getStatus() == 0)
            setSharedStates(new RefractionSession[3]);
    }

    // output related
    public int outputCount() { return 1; }

    public boolean outputValid(int index) throws Exception {
        // Valid only once work has run and set outputEnsemble.
        return (index == 0) ? (outputEnsemble != null) : false;
    }

    public String outputName(int index) throws Exception {
        // Any index other than 0 gets the same fallback name.
        return (index == 0) ? strings[11] : strings[29];
    }

    @Override
    public Ensemble output(int index) throws Exception { return (index == 0) ? outputEnsemble : null; }

    public void reloadEditorWidgetFromParams() {
    }

    /* Fields and Constructors */

    public NoiseLevelWorker(){ // constructor
        try {
            // Failures are recorded rather than thrown, so construction always completes.
            workerName = strings[3];
            workerDescription = strings[23];
            workerCategory = strings[12];
            enabled = true;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }
    
    // Shared field
    private static
      RefractionSession[] sharedStates;

    // Accessors
    public static void setSharedStates(RefractionSession[] val) { sharedStates = val; }
    /**
     * The field is static, so all NoiseLevelWorker instances share one session array.
     */
    public static RefractionSession[] getSharedStates() { return sharedStates; }

    // encoded strings, decoded once at class load
    private static final String[] strings;

    static { // class level init

        // Holds up to 30 entries, and slots never filled stay null.
        String[] decoded = new String[30];
        int count = 0;
        // Set before the string loop so the shared states start out non-null.
        setSharedStates(new RefractionSession[1]);
        String packed = "";
        int packedLength = ""
                .length();
        int chunkLength = 6;
        int position = -1;
        int key = 49;
        boolean secondPart = false;
        while (true) {
            position++;
            // The loop ends when the next chunk would run past the end of the packed text.
            if (position + chunkLength > packed.length()) break;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                // Each character is XORed with the key combined with a mask chosen by its position
                // modulo 7.
                switch (j % 7) {
                    case 0:
                        mask = 23;
                        break;
                    case 1:
                        mask = 90;
                        break;
                    case 2:
                        mask = 19;
                        break;
                    case 3:
                        mask = 2;
                        break;
                    case 4:
                        mask = 101;
                        break;
                    case 5:
                        mask = 90;
                        break;
                    default:
                        mask = 121;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            // position moves to the length prefix, and the increment at the top of the loop then
            // steps past it.
            position += chunkLength;
            // While text remains, the character at position gives the length of the next chunk.
            if (position < packedLength) {
                // each following chunk is prefixed by its length
                chunkLength = packed.charAt(position);
                continue;
            }
            // After the second packed text the loop stops; otherwise it switches to the second
            // text with key 84 and an initial chunk length of 16.
            if (secondPart)
                break;
            packed = "";
            packedLength = "".length();
            chunkLength = 16;
            position = -1;
            key = 84;
            secondPart = true;
        }
        // Assigned once; being static final, the array cannot be replaced later, though its
        // entries remain mutable.
        strings = decoded;
    }
}
