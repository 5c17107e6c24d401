package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class SyntheticEnsembleWorker2 extends EnsembleWorker_Base {

    protected class SyntheticPoint {
        public int index;
        public double position;
        public double mapped;   // Velocity
        public double scaled;   // 1000 * frequency / velocity
        public double delay;
    }
    protected Ensemble inputEnsemble = null;

    protected ArrayList<SyntheticPoint> sweepPoints = new ArrayList<SyntheticPoint>();
    protected ArrayList<SyntheticPoint> ensemblePoints = new ArrayList<SyntheticPoint>();
    protected int ensembleIndex = 0;
    protected Ensemble outputEnsemble = new Ensemble();

    protected LinearLayoutWidget editorLayout = null;
    protected JTextField rangeField;
    protected JTextField spacingField;
    protected JTextField minFreqField;
    protected JTextField maxFreqField;
    protected JTextField bandwidthField;
    protected JTextField gapField;
    protected JTextField thicknessField;
    protected JTextField depthField;

    protected JTextField[] frequencyFields = new JTextField[5];
    protected JTextField[] amplitudeFields;

    // The worker takes no input, so no more than one
    protected boolean allowsMultipleInputs = false;

    private static final String[] strings;

    // Decodes the table of parameter keys and labels
    static {
        String[] table = new String[58];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        char chunkLength = '\u0005';
        int key = 4;
        boolean lastBlob = false;
        int pos = -1;
        while (true) {
            pos++;
            if (pos + chunkLength > blob.length()) break;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 80;
                        break;
                    case 1:
                        mask = 124;
                        break;
                    case 2:
                        mask = 125;
                        break;
                    case 3:
                        mask = 51;
                        break;
                    case 4:
                        mask = 61;
                        break;
                    case 5:
                        mask = 11;
                        break;
                    default:
                        mask = 27;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            table[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            if (lastBlob) {
                break;
            }
            lastBlob = true;
            blob = "";
            blobLength = blob.length();
            chunkLength = '\u000e';
            key = 66;
            pos = -1;
        }
        strings = table;
    }

    public SyntheticEnsembleWorker2() {
        super();
        try {
            workerName = strings[23];
            workerCategory = strings[9];
            workerDescription = strings[16];
            acceptsInput = false;
            allowsMultipleInputs = false;
            isSource = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** uniqueID()
     *
     * This name uniquely identifies the class of worker.
     */
    public String uniqueID() {
        return strings[19];
    }

    public double rampValue(double x, double startVal, double endVal, double h) {
        double v = 1000;

        try {
            double w = 5000, t = 6000;
            double s = t + h;
            double du = 1000;

            if (x >= w && x <= t) {
                v = startVal + (endVal - startVal) * (x - w) / (t - w);
                return v;
            }

            if (x >= s && x <= s + du) {
                v = endVal + (startVal - endVal) * (x - s) / du;
                return v;
            }

            if (x >= t && x <= s) {
                v = endVal;
                return v;
            }

            v = startVal;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return v;
    }

    public double computeScaledRatio(double vel, double freq) {
        return 1000 * freq / vel;
    }

    public boolean prepareSource() {

        try {
            getParametersFromWidget();

            sweepPoints.clear();
            ensemblePoints.clear();
            ensembleIndex = 0;

            double maxOffset = parameters.double_get(strings[20], 20000);
            double freq = parameters.double_get(strings[17], 50);
            double v0 = parameters.double_get(strings[40], 1300);
            double v1 = parameters.double_get(strings[26], 1000);
            double v2 = parameters.double_get(strings[14], 8000);
            double anisotropyRatio = parameters.double_get(strings[42], 2000);
            anisotropyRatio = Math.max(anisotropyRatio, v0 + 200);
            parameters.double_put(strings[42], anisotropyRatio);

            int index;

            // Create list of sweep points
            index = 1000;
            for (double x=0; x <= maxOffset; x += 50, index++) {
                SyntheticPoint pt = new SyntheticPoint();
                pt.index = index;
                pt.position = x;
                pt.mapped = rampValue(x, v1, v0, v2);
                pt.scaled = computeScaledRatio(pt.mapped, freq);
                pt.delay = freq * Math.sqrt(anisotropyRatio * anisotropyRatio - pt.mapped * pt.mapped) / (anisotropyRatio * pt.mapped);
                sweepPoints.add(pt);
            }

            // Create list of ensemble points
            index = 1000;
            for (double x=25; x <= maxOffset; x += 50, index++) {
                SyntheticPoint pt = new SyntheticPoint();
                pt.index = index;
                pt.position = x;
                pt.mapped = rampValue(x, v1, v0, v2);
                pt.scaled = computeScaledRatio(pt.mapped, freq);
                pt.delay = freq * Math.sqrt(anisotropyRatio * anisotropyRatio - pt.mapped * pt.mapped) / (anisotropyRatio * pt.mapped);
                ensemblePoints.add(pt);
            }

            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return true;
    }

    public boolean hasMoreEnsembles() {
        try {
            if (ensembleIndex >= ensemblePoints.size())
                return false;

            if (ensembleIndex == ensemblePoints.size() / 2)
                System.out.println(strings[34]);

            double dxLimit = parameters.double_get(strings[28], 3000);
            double timeLimit = parameters.double_get(strings[37], 3000);

            SyntheticPoint ensPt = ensemblePoints.get(ensembleIndex);

            outputEnsemble.clearTraces(false);
            int traceRole_key = outputEnsemble.dictionary().addEntry(strings[41], strings[44], DataType.Int);
            int ensNo_key = outputEnsemble.dictionary().addEntry(strings[32], strings[47], DataType.Int);
            int pos_key = outputEnsemble.dictionary().addEntry(strings[27], strings[3], DataType.Double);
            int posStart_key = outputEnsemble.dictionary().addEntry(strings[27], strings[11], DataType.Double);
            int posEnd_key = outputEnsemble.dictionary().addEntry(strings[27], strings[54], DataType.Double);
            int mappedIntScaledKey = outputEnsemble.dictionary().addEntry(strings[43], strings[5], DataType.Int);
            int mappedTagKey = outputEnsemble.dictionary().addEntry(strings[2], strings[55], DataType.Double);
            int mappedDoubleScaledKey = outputEnsemble.dictionary().addEntry(strings[2], strings[57], DataType.Double);
            int mappedDelayKey = outputEnsemble.dictionary().addEntry(strings[2], strings[53], DataType.Double);

            // Gather layer information and traveltimes
            double freqMap[] = new double[frequencyFields.length];
            double velocityMap[] = new double[frequencyFields.length];
            for (int i=0; i<frequencyFields.length; i++) {
                freqMap[i] = parameters.double_get(strings[37]+Integer.toString(i), 500+i*200);
                velocityMap[i] = parameters.double_get(strings[39]+Integer.toString(i), 2000+i*200);
            }

            // Allocate trace sample buffer
            float dt = 4;
            int ns = (int)(timeLimit / dt);
            float temp[] = new float[ns];

            double dxStep = parameters.double_get(strings[42], 2000);
            for (SyntheticPoint pt : sweepPoints) {
                // For each shot
                double dx = Math.abs(pt.position - ensPt.position);
                if (!(dx <= dxLimit))
                    continue;

                // Compute seismic signal
                EnsembleTrace tr = outputEnsemble.addTrace();
                tr.header().putInt(traceRole_key, 1);
                tr.header().putInt(ensNo_key, ensPt.index);
                tr.header().putDouble(pos_key, ensPt.position);
                tr.header().putDouble(posStart_key, 0.0);
                tr.header().putDouble(posEnd_key, 1000);
                tr.header().putInt(mappedIntScaledKey, pt.index);
                tr.header().putDouble(mappedTagKey, pt.position);
                tr.header().putDouble(mappedDoubleScaledKey, 0.0);
                tr.header().putDouble(mappedDelayKey, 1000);

                for (int i=0; i<ns; i++)
                    temp[i] = 0.0f;

                for (int iLayer=0; iLayer<frequencyFields.length; iLayer++) {
                    double v0 = freqMap[iLayer];
                    double v1 = velocityMap[iLayer];
                    v0 = 0.001f * v0;
                    double t0 = Math.sqrt(v0 * v0 + (dx / v1) * (dx / v1));
                    t0 += 0.001 * (ensPt.scaled + pt.scaled);
                    for (int i=0; i<ns; i++) {
                        float t = (float)Math.abs(t0 - i * 0.001 * dt);
                        float T = 0.007f;
                        float W = 0.012f;
                        // Wavelet plus random noise
                        float val = 0.5f * (0.5f - (float)Math.random());
                        val += 3 * (float)(Math.cos(t / T) * Math.exp(0 - t/W));
                        temp[i] += val;
                    }
                }

                // Compute hyperbola
                double z = (pt.delay + ensPt.delay);
                double v = 0.5 * (pt.mapped + ensPt.mapped);
                double t0 = dx / v;
                t0 = Math.min(t0, z + dx / dxStep);
                for (int i=0; i<ns; i++) {
                    float t = (float)Math.abs(t0 - i * 0.001 * dt);
                    float T = 0.007f;
                    float W = 0.012f;
                    float val = (float)(Math.cos(t / T) * Math.exp(0 - t/W));
                    temp[i] += 3 * val;
                }

                tr.data().insertArray(temp, ns);
                tr.data().setSampleInterval(dt);
                tr.data().setFirstSampleCoord(0);

            }

            ensembleIndex++;
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return false;
    }

    public double percentDone() {
        return 100.0 * ensembleIndex / (0.01 + ensemblePoints.size());
    }

    public Ensemble nextEnsemble() {
        return outputEnsemble;
    }

    public void getParametersFromWidget() {
        try {
            if (editorLayout == null)
                return;

            for (int i=0; i<frequencyFields.length; i++) {
                parameters.double_put(strings[36]+Integer.toString(i), Tools_Widget.extractDouble(frequencyFields[i], 500, 100, 3000));
                parameters.double_put(strings[24]+Integer.toString(i), Tools_Widget.extractDouble(amplitudeFields[i], 2000, 500, 100000));
            }

            parameters.double_put(strings[15], Tools_Widget.extractDouble(spacingField, 50, 10, 200));
            parameters.double_put(strings[0], Tools_Widget.extractDouble(minFreqField, 1000, 800, 3000));
            parameters.double_put(strings[10], Tools_Widget.extractDouble(maxFreqField, 1500, 1000, 4000));
            parameters.double_put(strings[21], Tools_Widget.extractDouble(bandwidthField, 8000, 2000, 20000));
            parameters.double_put(strings[49], Tools_Widget.extractDouble(gapField, 2000, 4000, 5000));
            parameters.double_put(strings[52], Tools_Widget.extractDouble(rangeField, 40000, 10000, 100000));
            parameters.double_put(strings[38], Tools_Widget.extractDouble(thicknessField, 3000, 500, 6000));
            parameters.double_put(strings[37], Tools_Widget.extractDouble(depthField, 3000, 1000, 10000));
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public boolean hasEditorWidget() {
        return true;
    }

    public javax.swing.JComponent editorWidget() throws Exception {
        try {
            if (editorLayout == null) {
                editorLayout = LinearLayoutWidget.vert(3, null);

                spacingField = new JTextField(strings[29]);
                minFreqField = new JTextField(strings[48]);
                maxFreqField = new JTextField(strings[22]);
                bandwidthField = new JTextField(strings[12]);
                gapField = new JTextField(strings[45]);
                rangeField = new JTextField(strings[7]);
                thicknessField = new JTextField(strings[35]);
                depthField = new JTextField(strings[51]);
                frequencyFields = new JTextField[5];
                amplitudeFields = new JTextField[5];


                GridLayoutWidget grid = editorLayout.createGridLayoutWidget(3, strings[1], 0);
                int column = 0;
                grid.addSimple(column++, new JLabel(strings[33]), rangeField);
                grid.addSimple(column++, new JLabel(strings[46]), spacingField);
                grid.addSimple(column++, new JLabel(strings[31]), minFreqField);
                grid.addSimple(column++, new JLabel(strings[25]), maxFreqField);
                grid.addSimple(column++, new JLabel(strings[13]), bandwidthField);
                grid.addSimple(column++, new JLabel(strings[50]), gapField);
                grid.addSimple(column++, new JLabel(strings[18]), thicknessField);
                grid.addSimple(column++, new JLabel(strings[30]), depthField);

                grid = editorLayout.createGridLayoutWidget(3, strings[6], 0);
                for (int i=0; i<frequencyFields.length; i++) {
                    frequencyFields[i] = new JTextField(Integer.toString(500 + 500 * i));
                    amplitudeFields[i] = new JTextField(Integer.toString(2000 + 200 * i));
                    grid.addSimple(i, new JLabel(strings[56]), frequencyFields[i], amplitudeFields[i]);
                }

                editorLayout.addStretch(10);
                getParametersFromWidget();
            }

            return editorLayout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
    public void reloadEditorWidgetFromParams() {
    }

    protected void work(Ensemble in) throws Exception {
        try {
            inputEnsemble = in;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            workSucceeded = false;
            errorMessage = e.getMessage();
        }
    }

    // region Multiple output support
    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int index) throws Exception {
        if (index != 0)
            return false;
        return inputEnsemble != null;
    }

    public String outputName(int index) throws Exception {
        if (index == 0)
            return strings[8];
        return strings[4];
    }

    public Ensemble output(int index) throws Exception {
        if (index == 0)
            return inputEnsemble;
        return null;
    }

}
