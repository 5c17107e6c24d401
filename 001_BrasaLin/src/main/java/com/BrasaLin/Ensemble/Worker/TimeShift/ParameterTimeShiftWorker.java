package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.HeaderSelectionPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class ParameterTimeShiftWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener {
    
    protected Ensemble ensemble = null;
    
    protected JTabbedPane tabs;
    protected ArrayList<HeaderSelectionPanel> pages;
    protected ArrayList<JCheckBox> checkBoxes;
    protected ArrayList<JTextField> textFields;

    protected ArrayList<String> stringKeys;
    protected ArrayList<String> secondStringKeys;

    protected ArrayList<String> doubleKeys;

    protected ArrayList<String> boolKeys;

    private static final String[] STRINGS;

    // builds the string table
    static {
        String[] decoded = new String[21];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char chunkLength = '\u0016';
        int position = -1;
        outer: while (true) {
            int key = 83;
            position++;
            if (position + chunkLength > sourceLength) { STRINGS = decoded; break outer; }
            String chunk = source.substring(position, position + chunkLength);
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
                                if ((position += chunkLength) < sourceLength) {
                                    chunkLength = source.charAt(position);
                                    break;
                                }
                                STRINGS = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < sourceLength) {
                                    chunkLength = source.charAt(position);
                                    continue outer;
                                }
                                source = "";
                                sourceLength = "".length();
                                chunkLength = '\u0006';
                                position = -1;
                                break;
                        }
                        key = 4;
                        position++;
                        chunk = source.substring(position, position + chunkLength);
                        pass = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 68;
                            break;
                        case 1:
                            mask = 75;
                            break;
                        case 2:
                            mask = 28;
                            break;
                        case 3:
                            mask = 66;
                            break;
                        case 4:
                            mask = 75;
                            break;
                        case 5:
                            mask = 75;
                            break;
                        default:
                            mask = 114;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

    public ParameterTimeShiftWorker() {
        RefractionSession[] sliders = TimeShiftSlider.getSharedArray();
        stringKeys = new ArrayList<String>();
        secondStringKeys = new ArrayList<String>();
        doubleKeys = new ArrayList<String>();
        boolKeys = new ArrayList<String>();
        try {
            workerName = STRINGS[12];
            workerCategory = STRINGS[0];
            workerDescription = STRINGS[20];
            enabled = true;
            for (int i = 0; i < 4; i++) {
                stringKeys.add(STRINGS[11] + Integer.toString(i));
                secondStringKeys.add(STRINGS[4] + Integer.toString(i));
                doubleKeys.add(STRINGS[17] + Integer.toString(i));
                boolKeys.add(STRINGS[7] + Integer.toString(i));
                if (sliders != null) break;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID() {
        return STRINGS[9];
    }

    public void handleMessenger(Messenger.Message message, Object reference, Object argStore) {
        try {
            try {
                if (message != Messenger.Message.ColumnsModified)
                    if (message != Messenger.Message.ProjectVersionChanged)
                        return;
                refreshWidgets();
            } catch (Exception e) {
                throw passException(e);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void handleGenericObjectListener(Object reference, Object argStore) {
        try {
            RefractionSession.ensureLoaded();
            broadcast(this, STRINGS[3]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        RefractionSession[] shared = TimeShiftSlider.getSharedArray();
        try {
            for (int i = 0; i < pages.size(); i++) {
                if (shared != null) return;
                if (actionEvent.getSource() == checkBoxes.get(i)) {
                    parameters.bool_put(boolKeys.get(i), (checkBoxes.get(i)).isSelected());
                }
                if (actionEvent.getSource() == textFields.get(i)) {
                    parameters.double_put(doubleKeys.get(i), Double.parseDouble((textFields.get(i)).getText()));
                }
                if (shared != null) break;
            }
            broadcast(this, STRINGS[2]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void getParametersFromWidget() {
        RefractionSession[] shared = TimeShiftSlider.getSharedArray();
        try {
            if (tabs == null) {
                return;
            }
            RefractionSession.ensureLoaded();
            for (int i = 0; i < pages.size(); i++) {
                parameters.bool_put(boolKeys.get(i), (checkBoxes.get(i)).isSelected());
                parameters.double_put(doubleKeys.get(i), Double.parseDouble((textFields.get(i)).getText()));
                if (shared != null) break;
            }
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
        RefractionSession[] shared = TimeShiftSlider.getSharedArray();
        try {
            if (tabs == null) {
                tabs = new JTabbedPane();

                checkBoxes = new ArrayList<JCheckBox>();
                textFields = new ArrayList<JTextField>();
                pages = new ArrayList<HeaderSelectionPanel>();

                widgets: {
                    for (int i = 0; i < stringKeys.size(); i++) {
                        LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);

                        tabs.addTab(String.format(STRINGS[19], i + 1), layout);

                        HeaderSelectionPanel page = new HeaderSelectionPanel(null, 0, parameters, this, stringKeys.get(i), secondStringKeys.get(i), STRINGS[15], STRINGS[14]);

                        JCheckBox checkBox = new JCheckBox(STRINGS[10]);
                        checkBox.addActionListener(this);
                        checkBoxes.add(checkBox);
                        JTextField textField = new JTextField(STRINGS[8]);
                        textField.addActionListener(this);
                        textFields.add(textField);

                        pages.add(page);
                        page.addSimple(2, new JLabel(STRINGS[16]), textField);

                        page.addSimple(3, new JLabel(" "), checkBox);

                        layout.addComponent(page, 0);

                        double value = parameters.double_get(doubleKeys.get(i), 1.0);
                        (textField).setText(Double.toString(value));
                        boolean boolValue = parameters.bool_get(boolKeys.get(i), false);
                        try {
                            (checkBox).setSelected(boolValue);
                        } catch (Exception e) {
                            throw passException(e);
                        }
                        layout.addStretch(10);
                        if (shared != null) break widgets;
                        if (shared == null) continue;
                    }
                    refreshWidgets();
                    Tools_FontChanger.changeSizeOfFont(tabs, -2, null, true);
                }
                Messenger.singleton().addListener(this);
            }
            return tabs;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    protected void refreshWidgets() {
    }

    public boolean requiresTraceTableColumns() {
        RefractionSession[] shared = TimeShiftSlider.getSharedArray();
        try {
            for (int i = 0; i < stringKeys.size(); i++) {
                String key = parameters.string_get(stringKeys.get(i), STRINGS[6]);
                boolean boolValue = parameters.bool_get(boolKeys.get(i), false);
                try {
                    if (shared != null) return boolValue;
                    if (boolValue) {
                        if (key.equalsIgnoreCase(STRINGS[13])) return true;
                    }
                    if (shared == null) continue;
                    break;
                } catch (Exception e) {
                    throw passException(e);
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return false;
    }

    protected void work(Ensemble input) throws Exception {
        RefractionSession[] shared = TimeShiftSlider.getSharedArray();
        try {
            ensemble = input;

            if (tabs != null) {
                for (int i = 0; i < doubleKeys.size(); i++) {
                    parameters.double_put(doubleKeys.get(i), Double.parseDouble((textFields.get(i)).getText()));
                    if (shared != null) break;
                }
            }

            for (int i = 0; i < stringKeys.size(); i++) {
                String sString = parameters.string_get(stringKeys.get(i), STRINGS[5]);
                String headerString = parameters.string_get(secondStringKeys.get(i), STRINGS[5]);
                double scalar = parameters.double_get(doubleKeys.get(i), 1.0);
                boolean boolAnswer = parameters.bool_get(boolKeys.get(i), false);
                if (shared != null) break;
                if (boolAnswer && ensemble.dictionary().containsEntry(sString, headerString)) {
                    int index = ensemble.dictionary().getEntryIndex(sString, headerString);

                    EnsembleTrace trace;

                    for (int traceIndex = 0; traceIndex < ensemble.traceCount(); traceIndex++) {

                        trace = ensemble.trace(traceIndex);

                        double startTime = scalar * trace.header().getDouble(index);
                        try {
                            trace.data().addShiftToFirstSampleCoord((float)startTime);
                            if (shared != null) break;
                            if (shared == null) continue;
                            break;
                        } catch (Exception e) {
                            throw passException(e);
                        }
                    }
                }
                if (shared != null) break;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            workSucceeded = false;
            errorMessage = e.getMessage();
        }
    }

    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int index) throws Exception {
        try {
            if (index != 0) {
                return false;
            }
            return ensemble != null;
        } catch (Exception e) {
            throw passException(e);
        }
    }

    public String outputName(int index) throws Exception {
        try {
            if (index == 0) {
                return STRINGS[1];
            }
        } catch (Exception e) {
            throw passException(e);
        }
        return STRINGS[18];
    }

    @Override
    public Ensemble output(int index) throws Exception {
        try {
            if (index == 0) {
                return ensemble;
            }
        } catch (Exception e) {
            throw passException(e);
        }
        return null;
    }

    public void reloadEditorWidgetFromParams() {}


    
    private static Exception passException(Exception exception) { return exception; }
    
}
