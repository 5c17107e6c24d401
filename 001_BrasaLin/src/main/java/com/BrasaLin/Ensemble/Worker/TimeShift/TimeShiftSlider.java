package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Ensemble.EnsembleSettingsWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

public class TimeShiftSlider extends EnsembleWorker_Base
    implements GenericObjectListener.Listener, ActionListener, Messenger.Listener, IParameterWidgetListener
{
    protected Ensemble outputEnsemble = null;
    protected LinearLayoutWidget editorPanel;
    protected SliderWidget shiftSlider;
    protected EnsembleSettingsWidget firstSettingsWidget;
    protected EnsembleSettingsWidget secondSettingsWidget;
    protected EnsembleSettingsWidget thirdSettingsWidget;
    /// Show the three trace-flagging settings and, when any flags traces, shift only those
    protected boolean advancedMode = false;
    private static RefractionSession[] sharedArray;
    private static final String[] strings;
    
    // Decodes the string table from its packed, XOR-masked form.
    static {
        final String[] decoded = new String[28];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0002';
        int position = -1;
        setSharedArray(null);
        int key = 111;
        boolean lastPart = false;
        while (true) {
            ++position;
            if (position + chunkLength > packedLength) break;
            final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; ++index) {
                final int mask;
                switch (index % 7) {
                    case 0: {
                        mask = 28;
                        break;
                    }
                    case 1: {
                        mask = 19;
                        break;
                    }
                    case 2: {
                        mask = 39;
                        break;
                    }
                    case 3: {
                        mask = 100;
                        break;
                    }
                    case 4: {
                        mask = 95;
                        break;
                    }
                    case 5: {
                        mask = 69;
                        break;
                    }
                    default: {
                        mask = 57;
                        break;
                    }
                }
                chars[index] = (char)(chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\r';
            position = -1;
            key = 103;
            lastPart = true;
        }
        strings = decoded;
    }
    
    public static void setSharedArray(final RefractionSession[] sessions) {
        TimeShiftSlider.sharedArray = sessions;
    }
    
    public static RefractionSession[] getSharedArray() {
        return TimeShiftSlider.sharedArray;
    }
    
    public TimeShiftSlider() {
        try {
            final String[] texts = TimeShiftSlider.strings;
            this.workerName = texts[8];
            this.workerCategory = texts[18];
            this.workerDescription = texts[24];
            this.enabled = true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    public boolean requiresTraceTableColumns() {
        return false;
    }
    
    @Override
    public String uniqueID() {
        return TimeShiftSlider.strings[20];
    }
    
    public void handleParameterWidgetChanged(final Object source) {
        try {
            this.getParametersFromWidget();
            this.broadcast(this, TimeShiftSlider.strings[19]);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    public void handleMessenger(final Messenger.Message message, final Object data, final Object extra) {
    }
    
    public void handleGenericObjectListener(final Object source, final Object value) {
        try {
            this.getParametersFromWidget();
            this.broadcast(this, TimeShiftSlider.strings[22]);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        try {
            this.broadcast(this, TimeShiftSlider.strings[22]);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override
    public void getParametersFromWidget() {
        try {
            if (this.editorPanel == null) {
                return;
            }
            try {
                parameters.double_put(TimeShiftSlider.strings[25], this.shiftSlider.getDoubleValue());
                if (this.firstSettingsWidget != null) {
                    this.firstSettingsWidget.saveParameters();
                }
            }
            catch (Exception ex) {
                throw wrapException(ex);
            }
            try {
                if (this.secondSettingsWidget != null) {
                    this.secondSettingsWidget.saveParameters();
                }
            }
            catch (Exception ex) {
                throw wrapException(ex);
            }
            try {
                if (this.thirdSettingsWidget != null) {
                    this.thirdSettingsWidget.saveParameters();
                }
            }
            catch (Exception ex) {
                throw wrapException(ex);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override
    public boolean hasEditorWidget() {
        return true;
    }
    
    @Override
    public JComponent editorWidget() throws Exception {
        try {
            if (this.editorPanel == null) {
                this.editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                final double initialShift = parameters.double_get(TimeShiftSlider.strings[1], 0.0);
                this.shiftSlider = new SliderWidget(this, null, TimeShiftSlider.strings[17], 0, initialShift, -2000.0, 2000.0);
                this.shiftSlider.setRangeLocked(true);
                Tools_FontChanger.changeSizeOfFont(this.shiftSlider, -1, null, true);
                this.editorPanel.addComponent(this.shiftSlider, 0);
                if (this.advancedMode) {
                    this.editorPanel.createGapLabel(20);
                    this.editorPanel.addComponent(new JLabel(TimeShiftSlider.strings[2]), 0);
                    final JTabbedPane tabs = new JTabbedPane();
                    this.firstSettingsWidget = new EnsembleSettingsWidget(0, null, parameters.ParameterTree_get(TimeShiftSlider.strings[12]));
                    tabs.addTab(TimeShiftSlider.strings[13], this.firstSettingsWidget);
                    this.secondSettingsWidget = new EnsembleSettingsWidget(0, null, parameters.ParameterTree_get(TimeShiftSlider.strings[16]));
                    tabs.addTab(TimeShiftSlider.strings[11], this.secondSettingsWidget);
                    this.thirdSettingsWidget = new EnsembleSettingsWidget(0, null, parameters.ParameterTree_get(TimeShiftSlider.strings[6]));
                    tabs.addTab(TimeShiftSlider.strings[14], this.thirdSettingsWidget);
                    this.editorPanel.addComponent(tabs, 0);
                }
                this.editorPanel.addStretch(10);
            }
            return this.editorPanel;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
    
    protected boolean flagTraces(final Ensemble ensemble, final ParameterTree parameterTree) {
        try {
            if (!parameterTree.bool_get(TimeShiftSlider.strings[0], false)) {
                return false;
            }
            final String firstValue = parameterTree.string_get(TimeShiftSlider.strings[9], TimeShiftSlider.strings[3]);
            final String secondValue = parameterTree.string_get(TimeShiftSlider.strings[10], TimeShiftSlider.strings[7]);
            final double lowerLimit = parameterTree.double_get(TimeShiftSlider.strings[15], -1.0E20);
            final double upperLimit = parameterTree.double_get(TimeShiftSlider.strings[21], -1.0E20);
            Tools_Ensemble.flagTracesForInputEnsemble(ensemble, firstValue, secondValue, lowerLimit, upperLimit);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
        return true;
    }
    
    protected void work(final Ensemble ensemble) throws Exception {
        final RefractionSession[] sessions = getSharedArray();
        try {
            this.outputEnsemble = ensemble;
            boolean thirdFlagged = false;
            boolean firstFlagged = false;
            boolean secondFlagged = false;
            Tools_Ensemble.clearFlagTracesForInputEnsemble(ensemble);
            if (this.advancedMode) {
                firstFlagged = this.flagTraces(ensemble, parameters.ParameterTree_get(TimeShiftSlider.strings[27]));
                secondFlagged = this.flagTraces(ensemble, parameters.ParameterTree_get(TimeShiftSlider.strings[5]));
                thirdFlagged = this.flagTraces(ensemble, parameters.ParameterTree_get(TimeShiftSlider.strings[26]));
            }
            final boolean anyFlagged = firstFlagged || secondFlagged || thirdFlagged;
            final double shift = parameters.double_get(TimeShiftSlider.strings[25], 0.0);
            int i = 0;
            do {
                if (i >= ensemble.traceCount()) {
                    return;
                }
                final EnsembleTrace trace = ensemble.trace(i);
                boolean shiftTrace = true;
                if (sessions != null) {
                    return;
                }
                // With any flagging active, only flagged traces are shifted.
                if (anyFlagged) {
                    shiftTrace = trace.flagged;
                }
                if (shiftTrace && trace.hasData()) {
                    final FloatArrayWrapper data = trace.data();
                    data.addShiftToFirstSampleCoord((float)shift);
                }
                ++i;
            } while (sessions == null);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            this.workSucceeded = false;
            this.errorMessage = ex.getMessage();
        }
    }
    
    public int outputCount() {
        return 1;
    }
    
    public boolean outputValid(final int index) throws Exception {
        try {
            if (index != 0) {
                return false;
            }
            return this.outputEnsemble != null;
        } catch (Exception ex) {
            try {
                throw wrapException(ex);
            } catch (Exception ex2) {
                throw wrapException(ex2);
            }
        }
    }
    
    public String outputName(final int index) throws Exception {
        try {
            if (index == 0) {
                return TimeShiftSlider.strings[23];
            }
        } catch (Exception ex) {
            throw wrapException(ex);
        }
        return TimeShiftSlider.strings[4];
    }
    
    @Override
    public Ensemble output(final int index) throws Exception {
        try {
            if (index == 0) {
                return this.outputEnsemble;
            }
        } catch (Exception ex) {
            throw wrapException(ex);
        }
        return null;
    }
    
    public void reloadEditorWidgetFromParams() {
    }
    
    private static Exception wrapException(final Exception ex) {
        return ex;
    }
}
