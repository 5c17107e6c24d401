package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_2D_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.QC.QualityControlTool;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class NoiseFilterWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener
{
    QualityControlTool qc_tool = new QualityControlTool();
    protected FFT_2D_Wrapper fft = new FFT_2D_Wrapper();
    protected ArrayRenormalization renormalizer = new ArrayRenormalization();
    protected ArrayList<TraceState> trace_states = new ArrayList<TraceState>();
    protected Ensemble output_ensemble = null;
    protected float[] work_buffer = null;

    protected LinearLayoutWidget editor_layout;

    protected SliderWidget low_cut_slider;
    protected SliderWidget high_cut_slider;

    protected JTextField noise_window_field;
    protected JTextField noise_threshold_field;
    protected JTextField start_time_field;
    protected JTextField window_length_field;

    protected float[] sample_buffer = new float[20];
    protected int active_trace_count = 0;

    private static final String[] STRINGS;

    // decodes the class string table
    static
    {
        String[] table = new String[33];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0013';
        int position = -1;
        outer: while (true)
        {
            int key = 7;
            position++;
            if (position + chunkLength > encoded.length()) break;
            String chunk = encoded.substring(position, position + chunkLength);
            int mode = -1;
            while (true)
            {
                int currentMode = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true)
                {
                    if (charCount <= index)
                    {
                        String decoded = new String(chars).intern();
                        switch (currentMode)
                        {
                            case 0:
                                table[count++] = decoded;
                                if ((position += chunkLength) < encodedLength)
                                {
                                    chunkLength = encoded.charAt(position);
                                    break;
                                }
                                break outer;
                            default:
                                table[count++] = decoded;
                                if ((position += chunkLength) < encodedLength)
                                {
                                    chunkLength = encoded.charAt(position);
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = "".length();
                                chunkLength = '\u000b';
                                position = -1;
                                break;
                        }
                        key = 36;
                        position++;
                        chunk = encoded.substring(position, position + chunkLength);
                        mode = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7)
                    {
                        case 0:
                            mask = 109;
                            break;
                        case 1:
                            mask = 82;
                            break;
                        case 2:
                            mask = 11;
                            break;
                        case 3:
                            mask = 95;
                            break;
                        case 4:
                            mask = 119;
                            break;
                        case 5:
                            mask = 29;
                            break;
                        default:
                            mask = 81;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
        STRINGS = table;
    }

    protected class TraceState
    {
        public boolean valid = false;
        public float sample_interval;
        public float first_sample;
        public float noise_level;
        public float weight_e;
        public float weight_f = 1.0f;
        public float weight_g = 1.0f;

        public CubicTraceInterpolator interpolator = new CubicTraceInterpolator();
        public float[] samples;

        protected TraceState()
        {
            String guard = WorkGuard.abortReason();
            // a set guard bumps the shared session counter
            if (guard != null)
            {
                int counter = RefractionSession.getCounter();
                counter++;
                RefractionSession.setCounter(counter);
            }
        }
    };

    public NoiseFilterWorker()
    {
        enabled = true;
        workerName = STRINGS[15];
        workerCategory = STRINGS[6];
        workerDescription = STRINGS[28];
        supportsMultithreading = true;
    }

    public String uniqueID()
    {
        return STRINGS[1];
    }

    public void handleParameterWidgetChanged(Object source)
    {
        storeParameters(true);
    }

    public void getParametersFromWidget()
    {
        if (editor_layout == null)
        {
            return; // nothing to do.
        }
        storeParameters(false);
    }

    public boolean hasEditorWidget()
    {
        return true;
    }

    public JComponent editorWidget() throws Exception
    {
        try
        {
            if (editor_layout == null)
            {
                editor_layout = LinearLayoutWidget.vert(0, null);

                RefractionSession state = RefractionSession.getInstance();
                state.refresh();

                JLabel label = new JLabel(STRINGS[24]);
                label.setForeground(Color.blue);
                label.setBorder(BorderFactory.createRaisedBevelBorder());
                editor_layout.addComponent(label, 0);

                int low_cut_percent = (int) parameters.double_get(STRINGS[12], 20.0);
                low_cut_slider = new SliderWidget(this, null, STRINGS[14], 0, low_cut_percent, 1.0, 99);
                low_cut_slider.setRangeLocked(true);
                Tools_FontChanger.changeSizeOfFont(low_cut_slider, 0, null, true);
                editor_layout.addComponent(low_cut_slider, 0);

                int high_cut_percent = (int) parameters.double_get(STRINGS[9], 35.0);
                high_cut_slider = new SliderWidget(this, null, STRINGS[25], 0, high_cut_percent, 1, 99.0);
                high_cut_slider.setRangeLocked(true);
                Tools_FontChanger.changeSizeOfFont(high_cut_slider, 0, null, true);
                editor_layout.addComponent(high_cut_slider, 0);

                int row_index = 0;
                GridLayoutWidget table = editor_layout.createGridLayoutWidget(3, 0);

                double default_start_time = parameters.double_get_range(STRINGS[7], -300, -2000, 0);
                start_time_field = new JTextField(Double.toString(default_start_time));
                start_time_field.addActionListener(this);

                table.addComponent(new JLabel(STRINGS[2]), row_index, 0);
                table.addComponent(start_time_field, row_index++, 1, 0, 1 + 9, 1, 1);

                double default_sample_window = parameters.double_get_range(STRINGS[3], 500, 200, 2000);
                window_length_field = new JTextField(Double.toString(default_sample_window));
                window_length_field.addActionListener(this);

                table.addComponent(new JLabel(STRINGS[5]), row_index, 0);
                table.addComponent(window_length_field, row_index++, 1, 0, 1 + 9, 1, 1);

                double default_noise_window = parameters.double_get_range(STRINGS[22], 200, 50, 2000);
                noise_window_field = new JTextField(Double.toString(default_noise_window));
                noise_window_field.addActionListener(this);

                table.addComponent(new JLabel(STRINGS[32]), row_index, 0);
                table.addComponent(noise_window_field, row_index++, 1, 0, 1 + 9, 1, 1);

                double default_noise_threshold = parameters.double_get_range(STRINGS[20], .2, .01, .99);
                noise_threshold_field = new JTextField(Double.toString(default_noise_threshold));
                noise_threshold_field.addActionListener(this);

                table.addComponent(new JLabel(STRINGS[13]), row_index, 0);
                table.addComponent(noise_threshold_field, row_index++, 1, 0, 1 + 9, 1, 1);

                editor_layout.addStretch(10);

            }

            return editor_layout;
        }
        catch (Exception xe)
        {
            ExceptionMonitor.add(xe);
            throw xe;
        }
    }

    protected void storeParameters(boolean b_notify_listener)
    {
        try
        {
            parameters.double_put(STRINGS[17], high_cut_slider.getDoubleValue());
            parameters.double_put(STRINGS[16], low_cut_slider.getDoubleValue());

            double default_start_time = Tools_Widget.extractDouble(start_time_field, -300, -2000, 0);
            parameters.double_put(STRINGS[29], default_start_time);

            double default_sample_window = Tools_Widget.extractDouble(window_length_field, 500, 200, 2000);
            parameters.double_put(STRINGS[8], default_sample_window);

            double default_noise_window = Tools_Widget.extractDouble(noise_window_field, 200, 50, 2000);
            parameters.double_put(STRINGS[0], default_noise_window);

            double default_noise_threshold = Tools_Widget.extractDouble(noise_threshold_field, .2, .01, .99);
            parameters.double_put(STRINGS[19], default_noise_threshold);

            if (b_notify_listener)
            {
                broadcast(this, STRINGS[21]);
            }
        }
        catch (Exception xe)
        {
            ExceptionMonitor.add(xe);
        }
    }

    public String getColumnName()
    {
        try
        {
            StringBuilder sb = new StringBuilder();

            sb.append(STRINGS[11]);
            sb.append(parameters.string_get(STRINGS[4], ""));

            return sb.toString();
        }
        catch (Exception xe)
        {
            ExceptionMonitor.add(xe);
            return "";
        }
    }

    public void itemStateChanged(ItemEvent source)
    {
        storeParameters(true);
    }

    public void actionPerformed(ActionEvent source)
    {
        storeParameters(true);
    }

    public void reloadEditorWidgetFromParams()
    {

    }

    protected void interpolateTraces(Ensemble ens)
    {
        String guard = WorkGuard.abortReason();
        try
        {
            for (int trace_index = 0; trace_index < ens.traceCount(); trace_index++)
            {
                EnsembleTrace trace = ens.trace(trace_index);
                TraceState trace_state = trace_states.get(trace_index);
                FloatArrayWrapper data = trace.data();
                if (guard != null)
                {
                    return;
                }

                if (work_buffer == null)
                {
                    work_buffer = new float[data.length()];
                }
                else if (work_buffer.length != data.length())
                {
                    work_buffer = new float[data.length()];
                }

                data.copyToArray(work_buffer);
                trace_state.interpolator.prepareInput(trace_state.samples, (float) start_time, 4.0f);

                for (int result_sample = 0; result_sample < data.length(); result_sample++)
                {
                    float eval_time = trace_state.first_sample + result_sample * trace_state.sample_interval;
                    work_buffer[result_sample] = trace_state.interpolator.interpolate(eval_time);

                    if (guard != null)
                    {
                        return;
                    }
                }

                data.insertArray(work_buffer, work_buffer.length);
            }
        }
        catch (Exception xe)
        {
            ExceptionMonitor.add(xe);
        }
    }

    protected void computeNoiseLevels(Ensemble ens)
    {
        String guard = WorkGuard.abortReason();
        try
        {
            while (trace_states.size() < ens.traceCount())
            {
                trace_states.add(new TraceState());
                if (guard != null)
                {
                    return;
                }
            }

            int windowSize = (int) (.5 + noise_window / 4.0);
            active_trace_count = 0;
            for (int trace_index = 0; trace_index < ens.traceCount(); trace_index++)
            {
                EnsembleTrace trace = ens.trace(trace_index);
                TraceState trace_state = trace_states.get(trace_index);
                FloatArrayWrapper data = trace.data();

                trace_state.valid = false;
                trace_state.sample_interval = data.getSampleInterval();
                trace_state.first_sample = data.getFirstSampleCoord_WithShifts();
                trace_state.noise_level = 1.0f;
                trace_state.weight_e = 1.0f;
                trace_state.weight_f = 1.0f;
                trace_state.weight_g = 1.0f;

                if (guard != null)
                {
                    return;
                }

                if (trace_state.samples == null)
                {
                    trace_state.samples = new float[sample_count];
                }
                else if (trace_state.samples.length != sample_count)
                {
                    trace_state.samples = new float[sample_count];
                }

                if (data.length() > 10)
                {
                    if (trace.traceOkay())
                    {
                        active_trace_count++;
                        trace_state.valid = true;

                        if (sample_buffer.length <= data.length())
                        {
                            sample_buffer = new float[100 + data.length()];
                        }

                        data.copyToArray(sample_buffer);
                        trace_state.interpolator.prepareInput(sample_buffer, trace_state.first_sample, trace_state.sample_interval);

                        for (int result_sample = 0; result_sample < sample_count; result_sample++)
                        {
                            float eval_time = (float) (start_time + result_sample * 4.0f);
                            trace_state.samples[result_sample] = trace_state.interpolator.interpolate(eval_time);

                            if (guard != null)
                            {
                                return;
                            }
                        }

                        trace_state.noise_level = renormalizer.computeNoiseLevel(trace_state.samples, windowSize);

                        if (trace_state.noise_level > noise_threshold)
                        {
                            for (int i = 0; i < sample_count; i++)
                            {
                                trace_state.samples[i] = 0.0f;

                                if (guard != null)
                                {
                                    return;
                                }
                            }

                        }
                    }
                }

            }
        }
        catch (Exception xe)
        {
            ExceptionMonitor.add(xe);
        }
    }

    double low_cut_percent = .20;
    double high_cut_percent = .20;
    double start_time = .20;
    double sample_window = .20;
    int sample_count = 100;
    double noise_window = .20;
    double noise_threshold = .20;

    protected void work(Ensemble input) throws Exception
    {
        String guard = WorkGuard.abortReason();
        try
        {
            this.output_ensemble = input;

            this.low_cut_percent = .01 * parameters.double_get(STRINGS[12], 20.0);
            this.high_cut_percent = .01 * parameters.double_get(STRINGS[9], 35.0);

            this.start_time = parameters.double_get_range(STRINGS[7], -300, -2000, 0.0);
            this.sample_window = parameters.double_get_range(STRINGS[3], 500, 200, 2000);
            this.sample_count = (int) (.5 + (sample_window / 4.0));

            this.noise_window = parameters.double_get_range(STRINGS[22], 200, 50, 2000);
            this.noise_threshold = parameters.double_get_range(STRINGS[20], .2, .01, .99);

            EnsembleGroupManager group_manager = new EnsembleGroupManager();
            group_manager.setParentEnsemble(output_ensemble);
            group_manager.prepareGroupsBasedOnInteger(STRINGS[10], STRINGS[18]);

            for (int group_index = 0; group_index < group_manager.groups.size(); group_index++)
            {
                Ensemble group = ((EnsembleGroupManager.GroupInfo) group_manager.groups.get(group_index)).ensemble;

                group.sortInt(0, STRINGS[27], STRINGS[31], STRINGS[27], STRINGS[23]);
                if (guard != null)
                {
                    return;
                }

                if (group.traceCount() < 5)
                {
                    continue;
                }

                computeNoiseLevels(group);

                FFT_2D_Wrapper active_fft = new FFT_2D_Wrapper();
                if (active_trace_count != group.traceCount())
                {
                    continue;
                }

                active_fft.setExternalDimensions(sample_count, active_trace_count);
                for (int column_index = 0; column_index < active_trace_count; column_index++)
                {
                    active_fft.insertColumn_Float(column_index, trace_states.get(column_index).samples);

                    if (guard != null)
                    {
                        return;
                    }
                }
                active_fft.forward();
                active_fft.filter(high_cut_percent, low_cut_percent);
                active_fft.inverse();

                for (int column_index = 0; column_index < active_trace_count; column_index++)
                {
                    active_fft.getColumn_Float(column_index, trace_states.get(column_index).samples);
                    if (guard != null)
                    {
                        return;
                    }
                }

                this.interpolateTraces(group);
            }

        }
        catch (Exception xe)
        {
            ExceptionMonitor.add(xe);

            workSucceeded = false;
            errorMessage = xe.getMessage();
        }
    }

    public int outputCount()
    {
        return 1;
    }

    public boolean outputValid(int index) throws Exception
    {
        if (index != 0)
        {
            return false;
        }

        return (output_ensemble != null);
    }

    public String outputName(int index) throws Exception
    {
        if (index == 0)
        {
            return STRINGS[30];
        }

        return STRINGS[26];
    }

    public Ensemble output(int index) throws Exception
    {
        if (index == 0)
        {
            return output_ensemble;
        }

        return null;
    }

}
