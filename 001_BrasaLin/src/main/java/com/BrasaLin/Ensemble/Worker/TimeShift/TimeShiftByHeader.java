package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.FlowControl;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class TimeShiftByHeader extends EnsembleWorker_Base
    implements GenericObjectListener.Listener, ActionListener, Messenger.Listener
{
    protected Ensemble outputEnsemble = null;
    protected LinearLayoutWidget editorPanel;
    protected ComboStringListWrapper columnCombo;
    private static final String[] strings;

    // Decodes the string table from its packed, XOR-masked form.
    static {
        final String[] decoded = new String[18];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\b';
        int position = -1;
        int key = 36;
        boolean lastPart = false;
        while (true) {
            ++position;
            if (position + chunkLength > packedLength) break;
            final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; ++index) {
                final int mask;
                switch (index % 7) {
                    case 0: {
                        mask = 115;
                        break;
                    }
                    case 1: {
                        mask = 49;
                        break;
                    }
                    case 2: {
                        mask = 6;
                        break;
                    }
                    case 3: {
                        mask = 75;
                        break;
                    }
                    case 4: {
                        mask = 87;
                        break;
                    }
                    case 5: {
                        mask = 3;
                        break;
                    }
                    default: {
                        mask = 97;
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
            chunkLength = '\u0004';
            position = -1;
            key = 64;
            lastPart = true;
        }
        strings = decoded;
    }
    
    public TimeShiftByHeader() {
        try {
            final String[] texts = TimeShiftByHeader.strings;
            this.workerName = texts[4];
            this.workerCategory = texts[9];
            this.workerDescription = texts[13];
            this.enabled = true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override
    public String uniqueID() {
        return strings[17];
    }
    
    public void handleMessenger(final Messenger.Message message, final Object data, final Object extra) {
        try {
            try {
                try {
                    if (message != Messenger.Message.ColumnsModified && message != Messenger.Message.ProjectVersionChanged) {
                        return;
                    }
                }
                catch (Exception ex) {
                    throw wrapException(ex);
                }
                this.populateCombo();
            }
            catch (Exception ex) {
                throw wrapException(ex);
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    public void handleGenericObjectListener(final Object source, final Object value) {
        try {
            parameters.string_put(TimeShiftByHeader.strings[14], this.columnCombo.getSelectedString());
            this.broadcast(this, TimeShiftByHeader.strings[7]);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        try {
            this.broadcast(this, TimeShiftByHeader.strings[1]);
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
            parameters.string_put(TimeShiftByHeader.strings[2], this.columnCombo.getSelectedString());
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
                final String selectedColumn = parameters.string_get(TimeShiftByHeader.strings[2], TimeShiftByHeader.strings[10]);
                (this.columnCombo = new ComboStringListWrapper()).listener().addListener(this);
                this.columnCombo.setPreferredSelected(selectedColumn);
                this.editorPanel.addComponent(new JLabel(TimeShiftByHeader.strings[3]), 0);
                this.editorPanel.addComponent(this.columnCombo, 0);
                this.populateCombo();
                this.editorPanel.addStretch(10);
                Messenger.singleton().addListener(this);
            }
            return this.editorPanel;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
    
    protected void populateCombo() {
        try {
            RefractionSession.ensureLoaded();
            if (this.editorPanel == null) {
                return;
            }
            ArrayList<String> list = null;
            if (AppType.isRefraction()) {
                list = FlowControl.getColumnNames(TimeShiftByHeader.strings[0]);
            }
            if (AppType.isVelocity()) {}
            Collections.sort(list);
            this.columnCombo.setStringArray(list);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    protected void work(final Ensemble ensemble) throws Exception {
        final RefractionSession[] sharedArray = TimeShiftSlider.getSharedArray();
        shifting: {
            try {
                this.outputEnsemble = ensemble;
                if (this.editorPanel != null) {
                    parameters.string_put(TimeShiftByHeader.strings[2], this.columnCombo.getSelectedString());
                }
                final String headerName = parameters.string_get(TimeShiftByHeader.strings[2], TimeShiftByHeader.strings[6]);
                if (this.outputEnsemble.dictionary().containsEntry(TimeShiftByHeader.strings[8], headerName)) {
                    final int entryIndex = this.outputEnsemble.dictionary().getEntryIndex(TimeShiftByHeader.strings[11], headerName);
                    int traceIndex = 0;
                    while (traceIndex < this.outputEnsemble.traceCount()) {
                        final EnsembleTrace trace = this.outputEnsemble.trace(traceIndex);
                        final double shift = trace.header().getDouble(entryIndex);
                        trace.data().addShiftToFirstSampleCoord((float)shift);
                        ++traceIndex;
                        if (sharedArray != null) {
                            break shifting;
                        }
                    }
                }
                final EnsembleHeaderDictionary dictionary = this.outputEnsemble.dictionary();
                if (dictionary.containsEntry(TimeShiftByHeader.strings[16], headerName)) {
                    final int entryIndex = this.outputEnsemble.dictionary().getEntryIndex(TimeShiftByHeader.strings[12], headerName);
                    int traceIndex = 0;
                    while (traceIndex < this.outputEnsemble.traceCount()) {
                        final EnsembleTrace trace = this.outputEnsemble.trace(traceIndex);
                        final double shift = trace.header().getDouble(entryIndex);
                        trace.data().addShiftToFirstSampleCoord((float)shift);
                        ++traceIndex;
                        if (sharedArray != null) {
                            break;
                        }
                    }
                }
            }
            catch (Exception ex) {
                ExceptionMonitor.add(ex);
                this.workSucceeded = false;
                this.errorMessage = ex.getMessage();
            }
        }
        try {
            if (RefractionSession.getStatus() == 0) {
                TimeShiftSlider.setSharedArray(new RefractionSession[5]);
            }
        }
        catch (Exception ex) {
            throw wrapException(ex);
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
                return TimeShiftByHeader.strings[5];
            }
        } catch (Exception ex) {
            throw wrapException(ex);
        }
        return TimeShiftByHeader.strings[15];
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
