/*
 * Generates synthetic traces in place on an input ensemble. For each trace it reads source and
 * receiver coordinates from header entries, takes their straight-line distance and sums four
 * damped-cosine pulses into a fresh sample array, at times derived from eight spacing values. Ten
 * text fields feed getParametersFromWidget, which writes the shared parameters store; work reads
 * the store back with defaults before generating. The worker emits nothing by itself: after work,
 * output port 0 returns the same ensemble it was given, with trace data and two header entries
 * overwritten.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SyntheticTraceWorker extends EnsembleWorker_Base implements ActionListener {
    /**
     * Set by work and read by outputValid and output, so port 0 stays invalid until work has run
     * at least once.
     */
    protected Ensemble inputEnsemble = null;
    protected Ensemble scratchEnsemble = new Ensemble();

    protected LinearLayoutWidget editorLayout = null;
    /**
     * Built lazily in editorWidget and null until then, which is why getParametersFromWidget
     * checks editorLayout first.
     */
    protected JTextField firstSpacingField, secondSpacingField, thirdSpacingField, fourthSpacingField, 
    	fifthSpacingField, sixthSpacingField, seventhSpacingField, eighthSpacingField, outputLengthField, 
        scaleField;
    /**
     * Besides firstSpacing, these divide a distance in work and the band methods to give a time,
     * so they act as rates; they are fields because the band methods read them directly.
     */
    protected double firstSpacing, secondSpacing, thirdSpacing, fourthSpacing, 
    	fifthSpacing, sixthSpacing, seventhSpacing, eighthSpacing, outputLength, 
        scale;

    // The worker runs when the sequence runs it, not by itself
    protected boolean autoRun = false;

    public SyntheticTraceWorker() {
        super();

        try {
            workerName = strings[36];
            workerCategory = strings[12];
            workerDescription = strings[14];
            acceptsInput = false;
            autoRun = false;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }


    @Override
    public String uniqueID() {
        return strings[51];
    }

    @Override
    public boolean hasMoreEnsembles() {
        // This and nextEnsemble report that the worker never produces ensembles of its own;
        // results reach the sequence only through output(0).
        return false;
    }
    
    @Override
    public double percentDone() {
        return 0;
    }

    @Override
    public Ensemble nextEnsemble() {
        return null;
    }

    //-------- editor panel stuff ---------------------------------------------------------//

    @Override
    public void getParametersFromWidget() {
        try {
            // Without the editor there are no fields to read, so stored or default parameter
            // values stay as they are.
            if (editorLayout==null)
                return;

            firstSpacing = Tools_Widget.extractDouble(firstSpacingField, 100.0, 10.0, 500.0);
            // secondSpacing's numeric arguments are built from firstSpacing, so firstSpacing must
            // be extracted first; with firstSpacing 100 they are 200, 110 and 1100.
            secondSpacing = Tools_Widget.extractDouble(secondSpacingField, firstSpacing+100.0, firstSpacing+10.0, firstSpacing+1000.0);
            parameters.double_put(strings[0], firstSpacing);
            parameters.double_put(strings[35], secondSpacing);

            thirdSpacing = Tools_Widget.extractDouble(thirdSpacingField, 3000.0, 1000.0, 5000.0);
            parameters.double_put(strings[21], thirdSpacing);
            // Chained on thirdSpacing: with thirdSpacing 3000 the numbers passed are 5000, 3500
            // and 8000. The band methods take the square root of fifthSpacing² minus
            // thirdSpacing², which is NaN if fifthSpacing is the smaller.
            fifthSpacing = Tools_Widget.extractDouble(fifthSpacingField, thirdSpacing+2000.0, thirdSpacing+500.0, thirdSpacing+5000.0);
            fourthSpacing = Tools_Widget.extractDouble(fourthSpacingField, 200.0, 100.0, 3000.0);
            parameters.double_put(strings[47], fifthSpacing);
            parameters.double_put(strings[17], fourthSpacing);

            // Chained on fifthSpacing the same way: with fifthSpacing 5000 the numbers are 7000,
            // 5500 and 10000, so it must run after fifthSpacing is set.
            seventhSpacing = Tools_Widget.extractDouble(seventhSpacingField, fifthSpacing+2000.0, fifthSpacing+500.0, fifthSpacing+5000.0);
            sixthSpacing = Tools_Widget.extractDouble(sixthSpacingField, 200.0, 100.0, 3000.0);
            parameters.double_put(strings[53], seventhSpacing);
            parameters.double_put(strings[32], sixthSpacing);

            // Chained on seventhSpacing: with 7000 the numbers are 9000, 7500 and 12000;
            // computeBandFour takes square roots against eighthSpacing, so it must be read last of
            // the spacings.
            eighthSpacing = Tools_Widget.extractDouble(eighthSpacingField, seventhSpacing+2000.0, seventhSpacing+500.0, seventhSpacing+5000.0);
            parameters.double_put(strings[22], eighthSpacing);
            scale = Tools_Widget.extractDouble(scaleField, 1000.0, 300.0, 2000.0);
            outputLength = Tools_Widget.extractDouble(outputLengthField, 3000.0, 2000.0, 5000.0);
            parameters.double_put(strings[30], scale);
            parameters.double_put(strings[9], outputLength);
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
            if (editorLayout == null) {
                // Built only on the first call; later calls return the same layout with its
                // existing fields and values.
                editorLayout = LinearLayoutWidget.vert(3, null);

                firstSpacingField = new JTextField(strings[42]);
                secondSpacingField = new JTextField(strings[28]);

                thirdSpacingField = new JTextField(strings[37]);
                fourthSpacingField = new JTextField(strings[48]);
                fifthSpacingField = new JTextField(strings[2]);

                sixthSpacingField = new JTextField(strings[45]);
                seventhSpacingField = new JTextField(strings[15]);
                eighthSpacingField = new JTextField(strings[15]);

                outputLengthField = new JTextField(strings[15]);
                scaleField = new JTextField(strings[15]);

                // Pressing Enter in any field routes to actionPerformed, which re-reads every
                // field, not just the edited one.
                firstSpacingField.addActionListener(this);
                secondSpacingField.addActionListener(this);
                thirdSpacingField.addActionListener(this);
                fourthSpacingField.addActionListener(this);
                fifthSpacingField.addActionListener(this);
                sixthSpacingField.addActionListener(this);
                seventhSpacingField.addActionListener(this);
                eighthSpacingField.addActionListener(this);
                outputLengthField.addActionListener(this);
                scaleField.addActionListener(this);

                // The fallbacks given here are the same numbers work uses as defaults, so the
                // editor and an editor-less run start from identical values.
                parameters.double_get(firstSpacingField, strings[38], 100.0);
                parameters.double_get(secondSpacingField, strings[25], 400.0);
                parameters.double_get(outputLengthField, strings[50], 3000.0);
                parameters.double_get(scaleField, strings[52], 1500.0);

                parameters.double_get(thirdSpacingField, strings[16], 3000.0);
                parameters.double_get(fifthSpacingField, strings[27], 5000.0);
                parameters.double_get(fourthSpacingField, strings[34], 500.0);
                parameters.double_get(seventhSpacingField, strings[40], 7000.0);
                parameters.double_get(sixthSpacingField, strings[7], 500.0);
                parameters.double_get(eighthSpacingField, strings[39], 10000.0);
                
                // yStep rises by one per call, so the rows stack in the order written: label and
                // field side by side on each row.
                GridLayoutWidget gridLayout = editorLayout.createGridLayoutWidget(3, 0);
                int yStep = 0;
                gridLayout.addSimple(yStep++, new JLabel(strings[49]), firstSpacingField);
                gridLayout.addSimple(yStep++, new JLabel(strings[4]), secondSpacingField);
                gridLayout.addSimple(yStep++, new JLabel(strings[43]), thirdSpacingField);
                gridLayout.addSimple(yStep++, new JLabel(strings[19]), fourthSpacingField);
                gridLayout.addSimple(yStep++, new JLabel(strings[26]), fifthSpacingField);
                gridLayout.addSimple(yStep++, new JLabel(strings[41]), sixthSpacingField);
                gridLayout.addSimple(yStep++, new JLabel(strings[33]), seventhSpacingField);
                gridLayout.addSimple(yStep++, new JLabel(strings[8]), eighthSpacingField);
                gridLayout.addSimple(yStep++, new JLabel(strings[46]), outputLengthField);
                gridLayout.addSimple(yStep++, new JLabel(strings[13]), scaleField);
                editorLayout.addStretch(10);
                // editorLayout is already non-null here, so the guard passes and the parameters
                // store receives the field values as soon as the editor exists.
                getParametersFromWidget();
            }

            return editorLayout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            // Logged and rethrown so the caller still sees the failure instead of receiving a null
            // widget.
            throw e;
        }
    }

    public void reloadEditorWidgetFromParams() {
    }

    //-------- end of editor panel stuff --------------------------------------------------//




    protected void work(Ensemble ens) throws Exception {
        try {
            // The ensemble is modified trace by trace below and returned unchanged in identity by
            // output(0).
            inputEnsemble = ens;

            // Pushes current field values into the store first, so the reads below see what the
            // editor shows; with no editor the stored or default values apply.
            getParametersFromWidget();

            firstSpacing = parameters.double_get(strings[0], 100.0);
            secondSpacing = parameters.double_get(strings[35], 400.0);
            outputLength = parameters.double_get(strings[9], 3000.0);
            scale = parameters.double_get(strings[30], 1500.0);

            thirdSpacing = parameters.double_get(strings[21], 3000.0);
            fifthSpacing = parameters.double_get(strings[47], 5000.0);
            fourthSpacing = parameters.double_get(strings[17], 500.0);
            seventhSpacing = parameters.double_get(strings[53], 7000.0);
            sixthSpacing = parameters.double_get(strings[32], 500.0);
            eighthSpacing = parameters.double_get(strings[22], 10000.0);

            // Used as the time between samples in milliseconds: addKernel places sample lp at lp
            // times this value, and it is set as the trace's sample interval.
            double sampleRate = 4.0;
            // Adding 0.5 before truncating rounds to the nearest count: outputLength 3000 gives
            // 750 samples, 3002 gives 751.
            int sampleCount = (int) (0.5 + outputLength / sampleRate);
            float[] samples = new float[sampleCount];

            double sourceX, sourceY;
            double receiverX, receiverY;
            double offset, time;

            // Header indices are looked up once per ensemble and reused for every trace, which
            // assumes all traces share the ensemble's dictionary.
            int sourceXIndex = ens.dictionary().getEntryIndex(strings[5], strings[31]);
            int sourceYIndex = ens.dictionary().getEntryIndex(strings[24], strings[1]);
            int midXIndex = ens.dictionary().getEntryIndex(strings[24], strings[18]);

            int receiverXIndex = ens.dictionary().getEntryIndex(strings[11], strings[23]);
            int receiverYIndex = ens.dictionary().getEntryIndex(strings[44], strings[10]);
            int midYIndex = ens.dictionary().getEntryIndex(strings[44], strings[6]);

            // One samples array serves every trace and is cleared at the start of each pass, so
            // pulses from the previous trace never carry over.
            for (int lp = 0; lp < ens.traceCount(); lp++) {
                EnsembleTrace trc = ens.trace(lp);

                for (int sampleIndex = 0; sampleIndex<samples.length; sampleIndex++)
                    samples[sampleIndex] = 0;

                sourceX = trc.header().getDouble(sourceXIndex);
                sourceY = trc.header().getDouble(sourceYIndex);

                receiverX = trc.header().getDouble(receiverXIndex);
                receiverY = trc.header().getDouble(receiverYIndex);

                double deltaX = receiverX-sourceX;
                double deltaY = receiverY-sourceY;

                // Horizontal distance between source and receiver: source (0,0) and receiver
                // (3000,4000) give 5000.
                offset = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                // getFirstSpacing ignores its coordinates and returns firstSpacing, so
                // sourceSpacing and receiverSpacing are always equal here.
                double sourceSpacing = getFirstSpacing(sourceX, sourceY);
                double receiverSpacing = getFirstSpacing(receiverX, receiverY);

                // Two header entries are overwritten with 5000 plus the spacing, e.g. 5100 when
                // firstSpacing is 100.
                trc.header().putDouble(midXIndex, 5000 + sourceSpacing);
                trc.header().putDouble(midYIndex, 5000 + receiverSpacing);

                // First pulse, offset over thirdSpacing in milliseconds: offset 5000 and
                // thirdSpacing 3000 give about 1666.7 ms, between samples 416 and 417.
                double deltaTime = 1000.0 * offset / thirdSpacing;
                time = 0;
                addKernel(samples, (float) sampleRate, (float) (time + deltaTime), 100);

                // Second pulse adds a delay for each end: with firstSpacing 100, thirdSpacing 3000
                // and fifthSpacing 5000 each end adds about 26.7 ms, and 5000 over 5000 adds 1000,
                // so the pulse sits near 1053.3 ms.
                time = computeBandTwo(sourceSpacing);
                time += computeBandTwo(receiverSpacing);
                deltaTime = 1000.0 * offset / fifthSpacing;
                addKernel(samples, (float) sampleRate, (float) (deltaTime + time), 100);

                // Same pattern against seventhSpacing; computeBandThree also adds a fixed term
                // from fourthSpacing, so the delay grows with both spacings.
                time = computeBandThree(sourceSpacing);
                time += computeBandThree(receiverSpacing);
                deltaTime = 1000.0 * offset / seventhSpacing;
                addKernel(samples, (float) sampleRate, (float) (deltaTime + time), 100);

                // Fourth pulse uses eighthSpacing and includes terms for fourthSpacing and
                // sixthSpacing as well.
                time = computeBandFour(sourceSpacing);
                time += computeBandFour(receiverSpacing);
                deltaTime = 1000.0 * offset / eighthSpacing;
                addKernel(samples, (float) sampleRate, (float) (deltaTime + time), 100);

                // The first sample sits at time zero and samples are 4 ms apart, matching the
                // times addKernel used.
                trc.data().insertArray(samples, samples.length);
                trc.data().setFirstSampleCoord(0.0f);
                trc.data().setSampleInterval((float) sampleRate);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            workSucceeded = false;
            errorMessage = e.getMessage();
        }
    }

    /**
     * Adds one pulse to every sample: the gap in milliseconds between the sample time and the
     * pulse time is turned into seconds, then a cosine of it is damped by a decaying exponential
     * and scaled by kernelSize.
     */
    protected void addKernel(float[] samples, float sampleInterval, float slantPathDeltaTime, float kernelSize) {
        try {
            for (int lp = 0; lp<samples.length; lp++) {
                // Absolute value makes the pulse symmetric; a sample exactly on the pulse time has
                // distance zero and gains the full kernelSize, 100 here.
                float distance = (float) Math.abs(0.001*(slantPathDeltaTime-lp*sampleInterval));
                // The exponential falls to about 0.37 at 12 ms from the pulse, so far samples get
                // small but nonzero additions.
                samples[lp] += kernelSize * (float) (Math.cos(distance / 0.007f) * Math.exp(0.0 - distance / 0.012f));
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Returns firstSpacing for any position; both callers in work receive the same value.
     */
    protected double getFirstSpacing(double x, double y) {
        try {
            return firstSpacing;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return 400;
        }
    }

    protected double computeTotalSpacing(double xdist) {
        try {
            double SPDT;

            SPDT = 1000.0 * (xdist / thirdSpacing + ((double) fourthSpacing / fifthSpacing) + (sixthSpacing / seventhSpacing));
            return (SPDT);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return 0;
        }
    }

    /**
     * Delay for one end as xdist times the square root of fifthSpacing² minus thirdSpacing²,
     * divided by their product, in milliseconds: 100, 5000 and 3000 give 1000·100·4000/15000 ≈
     * 26.7.
     */
    protected double computeBandTwo(double xdist) {
        try {
            double ymnt_star_1;

            ymnt_star_1 = (1000.0 * xdist * Math.sqrt(fifthSpacing *
                    fifthSpacing - thirdSpacing * thirdSpacing)) / (fifthSpacing * thirdSpacing);
            return (ymnt_star_1);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return 20.0;
        }
    }

    /**
     * Sum of two terms: xdist measured between seventhSpacing and thirdSpacing, plus fourthSpacing
     * measured between seventhSpacing and fifthSpacing, each built like computeBandTwo.
     */
    protected double computeBandThree(double xdist) {
        try {
            double ymnt_star_2;
            double ymnt_star_3;
            double ymnt_star;

            ymnt_star_2 = 1000.0 * xdist * Math.sqrt(seventhSpacing *
                    seventhSpacing - thirdSpacing * thirdSpacing) / (seventhSpacing * thirdSpacing);
            ymnt_star_3 = 1000.0 * fourthSpacing * Math.sqrt(seventhSpacing *
                        seventhSpacing - fifthSpacing * fifthSpacing) / (seventhSpacing * fifthSpacing);
            ymnt_star = ymnt_star_2 + ymnt_star_3;
            return (ymnt_star);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return 20.0;
        }
    }

    /**
     * Three terms: xdist against thirdSpacing, fourthSpacing against fifthSpacing and sixthSpacing
     * against seventhSpacing, each paired with eighthSpacing; any pair with eighthSpacing the
     * smaller gives NaN.
     */
    protected double computeBandFour(double xdist) {
        try {
            double ymnt_star_2;
            double ymnt_star_3;
            double ymnt_star_4;
            double ymnt_star;

            ymnt_star_2 = 1000.0 * xdist * Math.sqrt(eighthSpacing *
                    eighthSpacing - thirdSpacing * thirdSpacing) / (eighthSpacing * thirdSpacing);
            ymnt_star_3 = 1000.0 * fourthSpacing * Math.sqrt(eighthSpacing *
                        eighthSpacing - fifthSpacing * fifthSpacing) / (eighthSpacing * fifthSpacing);
            ymnt_star_4 = 1000.0 * sixthSpacing * Math.sqrt(eighthSpacing * eighthSpacing - seventhSpacing *
                        seventhSpacing) / (eighthSpacing * seventhSpacing);
            ymnt_star = ymnt_star_2 + ymnt_star_3 + ymnt_star_4;
            return (ymnt_star);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return 20.0;
        }
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            getParametersFromWidget();
            broadcast(this, strings[3]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * A single output port, index 0; the three methods below treat any other index as absent.
     */
    public int outputCount() {
        return 1;
    }

    /**
     * True only once work has stored an ensemble; other port indices are never valid.
     */
    public boolean outputValid(int portIndex) throws Exception {
        try {
            if (portIndex == 0)
                return inputEnsemble != null;
            else
                return false;
        } catch (Exception e) {
            throw e;
        }
    }
    /**
     * Port 0 gets its own name and any other index falls through to a second name.
     */
    public String outputName(int portIndex) throws Exception{
        try {
            if (portIndex==0)
                return strings[20];
        } catch (Exception e) {
            throw e;
        }
        return strings[29];
    }

    @Override
    public Ensemble output(int portIndex) throws Exception {
        try {
            if (portIndex == 0)
                return inputEnsemble;
            else
                return null;
        } catch (Exception e) {
            throw e;
        }
    }

    private static final String[] strings;

    // Decodes two blocks of length-prefixed chunks; each block XORs with its own key
    // combined with a mask that repeats every seven characters.
    static {
        // Fifty-four slots, matching the highest index used in this class, 53.
        String[] table = new String[54];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int chunkLength = 12;
        // Starting at -1 lets the increment at the top of the loop land on 0 for the first chunk.
        int position = -1;
        int key = 109;
        boolean secondBlock = false;
        while (true) {
            position++;
            // If a chunk would run past the end of the current block, the whole loop stops,
            // including any second block not yet begun.
            if (position + chunkLength > encoded.length()) break;
            String chunk = encoded.substring(position, position + chunkLength);
            char[] chars = chunk.toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 60;
                        break;
                    case 1:
                        mask = 7;
                        break;
                    case 2:
                        mask = 45;
                        break;
                    case 3:
                        mask = 119;
                        break;
                    case 4:
                        mask = 33;
                        break;
                    case 5:
                        mask = 70;
                        break;
                    default:
                        mask = 30;
                        break;
                }
                // Each character is XORed with the block key combined with the position mask, so
                // the same input character maps differently at different positions.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            // Strings are interned and stored in order, so their table index is the order in which
            // the chunks appear.
            table[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                // The character after each chunk holds the next chunk's length; the increment at
                // the top of the loop then skips past it, e.g. a 12-character chunk at 0 to 11
                // leaves the length at 12 and the next chunk starting at 13.
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // After the first block, the loop restarts on the second block with its own key and
            // starting chunk length; the secondBlock flag ends the loop after that block.
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = 9;
            position = -1;
            key = 82;
            secondBlock = true;
        }
        strings = table;
    }
}
