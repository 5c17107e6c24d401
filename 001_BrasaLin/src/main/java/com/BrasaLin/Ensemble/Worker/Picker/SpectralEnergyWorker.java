/*
 * Turns each trace of an incoming ensemble into either its instantaneous energy (the square of
 * each sample) or a smoothed derivative of that energy, as chosen by two parameters. An editor
 * panel holds a transform choice and a size spinner, and every change to either widget goes
 * through pushParameters, which writes both values into the shared parameter tree and then
 * broadcasts. work later reads the tree, reuses worker-owned float buffers across traces, and
 * writes the chosen result back into each trace. The processed ensemble is then offered as the
 * single output at index 0.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.Filter.WorkGuard;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.ChoiceGroupWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The worker is its own listener for the choice model, the spinner, item, action and generic
 * object events, so all of them share one path into the parameter tree.
 */
public class SpectralEnergyWorker extends EnsembleWorker_Base
        implements IParameterWidgetListener, ActionListener, ItemListener, ChangeListener, GenericObjectListener.Listener {

    /**
     * work sets this to the very ensemble object it was given, so trace edits show through both
     * references; it stays null until the first run, which is what outputValid reports.
     */
    protected Ensemble outputEnsemble = null;


    /**
     * - The input signal.
     */
    protected float[] samples = new float[10];

    /**
     * Each of these buffers keeps the same length as samples and is reallocated with it in work,
     * so an index that is valid in samples is valid in all four.
     */
    protected float[] cumulativeEnergy = new float[10];
    protected float[] energy = new float[10];
    protected float[] energyDerivative = new float[10];
    protected LinearLayoutWidget editorPanel;
    protected ChoiceGroupWidget transformChoice;
    /**
     * Holds the derivative half-width; editorWidget limits it to 1 through 20 with a start value
     * of 1.
     */
    protected SpinnerNumberModel transformSizeModel;
    protected JSpinner transformSizeSpinner;

    /// The guard checked before each run
    protected WorkGuard guard = new WorkGuard();

    /**
     * Holds the text used for the worker's name, category, description, widget labels and
     * parameter keys; the static block below fills it once.
     */
    private static final String[] STRINGS;

    // decodes the worker's string table
    static {
        // Entries are stored in order through count as each chunk is processed, and STRINGS is
        // assigned when the input runs out.
        String[] decoded = new String[17];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\b';
        int pos = -1;
        outer: while (true) {
            int key = 75;
            pos++;
            if (pos + chunkLength > packed.length()) { STRINGS = decoded; break outer; }
            String chunk = packed.substring(pos, pos + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (pass) {
                            case 0:
                                decoded[count++] = value;
                                // After a chunk is consumed, the character at the new position
                                // gives the length of the next chunk.
                                if ((pos += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(pos);
                                    break;
                                }
                                STRINGS = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(pos);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = ""
                                        .length();
                                chunkLength = '\t';
                                pos = -1;
                                break;
                        }
                        key = 121;
                        pos++;
                        chunk = packed.substring(pos, pos + chunkLength);
                        pass = 0;
                        break;
                    }
                    int mask;
                    // Each character is XORed with the chunk key combined with a mask that repeats
                    // every seven character positions.
                    switch (index % 7) {
                        case 0:
                            mask = 39;
                            break;
                        case 1:
                            mask = 44;
                            break;
                        case 2:
                            mask = 124;
                            break;
                        case 3:
                            mask = 18;
                            break;
                        case 4:
                            mask = 57;
                            break;
                        case 5:
                            mask = 125;
                            break;
                        default:
                            mask = 118;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }


    /**
     * Sets the metadata the host shows for this worker; any failure is logged rather than
     * rethrown, so construction always completes.
     */
    public SpectralEnergyWorker() {
        try {
            this.enabled = true;
            this.workerName = STRINGS[13];
            this.workerCategory = STRINGS[16];
            this.workerDescription = STRINGS[5];
            this.visible = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }


    /**
     * Every UI and object notification ends in pushParameters(true), so the tree and its listeners
     * see each widget change right away.
     */
    public void handleGenericObjectListener(Object param, Object result) {
        try {
            this.pushParameters(true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }


    @Override
    public String uniqueID() {
        return STRINGS[7];
    }


    public void handleParameterWidgetChanged(Object trigger) {
        try {
            this.pushParameters(true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    @Override
    public void getParametersFromWidget() {
        try {
            if (this.editorPanel == null) {
                return;
            }
            this.pushParameters(false);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }


    @Override
    public JComponent editorWidget() throws Exception {
        try {
            // The panel is built lazily on the first call, and later calls return the same panel
            // with the same listeners attached.
            if (this.editorPanel == null) {
                RefractionSession p = RefractionSession.getInstance();
                p.refresh();


                // make top-level widget

                this.editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);


                // transform type widget

                this.transformChoice = new ChoiceGroupWidget(LinearLayoutWidget.Direction.Horizontal, STRINGS[11],

                        STRINGS[4], STRINGS[1], STRINGS[14]);
                this.editorPanel.addComponent(this.transformChoice, 0);
                // Registering this worker on the choice model routes selection changes to the
                // listener callbacks below.
                this.transformChoice.getModel().addListener(this);


                // transform size
                this.transformSizeModel = new SpinnerNumberModel(1, 1, 20, 1);
                this.transformSizeSpinner = new JSpinner(this.transformSizeModel);
                this.editorPanel.addHorzPair(new JLabel(STRINGS[3]), 2, this.transformSizeSpinner, 2);
                this.transformSizeSpinner.addChangeListener(this);


                // spacer

                this.editorPanel.addStretch(10);


                // finish up top-level widget

                Tools_FontChanger.changeSizeOfFont(this.editorPanel, -2, null, true);
            }


            // return top-level widget

            return this.editorPanel;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }


    public void markChanged() {
        try {
            // Sets a boolean flag in the shared parameter tree; nothing else in this worker reads
            // it.
            parameters.bool_put(STRINGS[15], true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    protected void pushParameters(boolean broadcast_flag) {
        try {
            // Before the editor exists there are no widgets to read, so the tree keeps its earlier
            // values.
            if (this.editorPanel == null) {
                return;
            }
            ParameterTree p = parameters;
            // The selected index is stored as a plain int, and work maps 1 to energy and 2 to the
            // derivative.
            p.int_put(STRINGS[12], transformChoice.getSelectedIndex());
            p.int_put(STRINGS[2], this.transformSizeModel.getNumber().intValue());

            if (broadcast_flag) {
                this.broadcast(this, STRINGS[0]);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    @Override
    public void stateChanged(ChangeEvent e) {
        try {
            this.pushParameters(true);
        } catch (Exception ee) {
            ExceptionMonitor.add(ee);
        }

    }

    @Override
    public String getColumnName() {
        try {
            return STRINGS[8];
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return "";
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        try {
            pushParameters(true);
        } catch (Exception ee) {
            ExceptionMonitor.add(ee);
        }

    }


    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            pushParameters(true);
        } catch (Exception ee) {
            ExceptionMonitor.add(ee);
        }

    }


    protected void work(Ensemble raw_ens) throws Exception {
        // check runs once per call; a non-null id makes the trace loop stop at the first trace
        // before any data is changed.
        String delay_id = this.guard.check();
        try {
            RefractionSession p = RefractionSession.getInstance();
            p.refresh();


            // copy from arg

            this.outputEnsemble = raw_ens;


            // unpack params

            int which_transform = this.parameters.int_get(STRINGS[12], 0);
            // Defaults apply when keys are absent: transform 0 leaves traces untouched, and size 1
            // uses a single central difference.
            int transform_size = this.parameters.int_get(STRINGS[10], 1);


            // loop over traces

            for (int tr_index = 0; tr_index < this.outputEnsemble.traceCount(); tr_index++) {
                EnsembleTrace tr = this.outputEnsemble.trace(tr_index);
                int data_len = tr.data().length();
                if (delay_id != null) {
                    break;
                }


                // expand buffers as needed

                if (data_len > this.samples.length) {
                    // Buffers grow only when a trace is longer than the current length, with 100
                    // extra slots so slightly longer traces reuse them; they never shrink.
                    this.samples = new float[data_len + 100];
                    this.cumulativeEnergy = new float[data_len + 100];
                    this.energy = new float[data_len + 100];
                    this.energyDerivative = new float[data_len + 100];
                }


                // get data

                tr.data().copyToArray(this.samples);


                // compute cumulative energy

                this.cumulativeEnergy[0] = samples[0] * samples[0];
                // Each entry is the previous sum plus the current sample squared, so samples 1, 2,
                // 3 give 1, 5, 14.
                for (int e = 1; e < data_len; e++) {
                    this.cumulativeEnergy[e] = this.cumulativeEnergy[e - 1] + (this.samples[e] * this.samples[e]);
                    if (delay_id != null) {
                        break;
                    }
                    if (delay_id != null) {
                        break;
                    }
                }


                // compute instantaneous energy

                for (int fi = 0; fi < data_len; fi++) {
                    // Squaring makes every energy value non-negative regardless of the sample's
                    // sign.
                    this.energy[fi] = this.samples[fi] * this.samples[fi];
                    if (delay_id != null) {
                        break;
                    }
                    if (delay_id != null) {
                        break;
                    }
                }


                // zero the edges, then average the central differences of the energy
                for (int ii = 0; ii <= transform_size; ii++) {
                    // With transform_size 2 and data_len 10 this zeroes indices 0, 1, 2 and 9, 8,
                    // 7; a trace of length transform_size or less makes the upper index negative
                    // and throws, which the catch below records as a failed run.
                    this.energyDerivative[ii] = 0.0f;
                    this.energyDerivative[(data_len - 1) - ii] = 0.0f;
                    if (delay_id != null) {
                        break;
                    }
                    if (delay_id != null) {
                        break;
                    }
                }
                // Only indices whose full window of transform_size neighbours on each side lies
                // inside the trace are computed; with size 2 and length 10 that is indices 3 to 6.
                for (int i = transform_size + 1; i < (data_len - 1) - transform_size; i++) {
                    float sum = 0.0f;
                    for (int j = 1; j <= transform_size; j++) {
                        // Each lag j contributes a central difference over a span of 2j, so for i
                        // equal to 3 and size 2 the terms are (e[4]-e[2])/2 and (e[5]-e[1])/4.
                        float ref0 = (this.energy[i + j] - this.energy[i - j]) / (2 * j);
                        sum += ref0;
                        if (delay_id != null) {
                            break;
                        }
                    }


                    // Averaging over the lags yields the mean slope estimate, so size 1 reduces to
                    // a plain central difference.
                    this.energyDerivative[i] = sum / transform_size;
                    if (delay_id != null) {
                        break;
                    }
                }


                // insert results

                if (which_transform == 1) {
                    // Only the first data_len values are written back, so the slack at the end of
                    // the buffer never reaches the trace.
                    tr.data().insertArray(this.energy, data_len);
                }
                if (which_transform == 2) {
                    tr.data().insertArray(this.energyDerivative, data_len);
                }
                if (delay_id != null) {
                    break;
                }
            }
        } catch (Exception e) {
            // A failure stops processing of the remaining traces and marks the whole run as
            // failed, with the exception text as its message.
            ExceptionMonitor.add(e);
            this.workSucceeded = false;
            this.errorMessage = e.getMessage();
        }
        // The guard is told about the run only when the session reports a non-zero status.
        if (RefractionSession.getStatus() != 0) {
            this.guard.report("");
        }
    }


    /**
     * The worker exposes exactly one output, at index 0.
     */
    public int outputCount() {
        return 1;
    }


    public boolean outputValid(int idx) throws Exception {
        if (idx == 0) {
            // Index 0 counts as valid only once work has assigned an ensemble; every other index
            // is invalid.
            return this.outputEnsemble != null;
        }
        return false;
    }


    public String outputName(int idx) throws Exception {
        if (idx == 0) {
            // Any index other than 0 gets a second, separate name.
            return STRINGS[9];
        }
        return STRINGS[6];
    }


    @Override
    public Ensemble output(int idx) throws Exception {
        if (idx == 0) {
            return this.outputEnsemble;
        }
        return null;
    }


    /**
     * The widgets are not refreshed from the tree here, so they keep whatever values they last
     * held.
     */
    public void reloadEditorWidgetFromParams() {
    }


}
