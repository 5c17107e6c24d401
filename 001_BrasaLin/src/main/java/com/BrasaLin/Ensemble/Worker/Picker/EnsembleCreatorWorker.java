package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleBuilder;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class EnsembleCreatorWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener {

    public EnsembleCreatorWorker() {
        title = STRINGS[13];
        try {
            workerName = STRINGS[9];
            workerCategory = STRINGS[23];
            workerDescription = STRINGS[1];
            visible = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    private static final String[] STRINGS;

    // decodes the packed string table
    static {
        String[] decoded = new String[24];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0007';
        int position = -1;
        outer: while (true) {
            int salt = 3;
            position++;
            if (position + chunkLength > packed.length()) { STRINGS = decoded; break outer; }
            String chunk = packed.substring(position, position + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                while (true) {
                    if (charCount <= charIndex) {
                        String value = new String(chars).intern();
                        switch (mode) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    break;
                                }
                                STRINGS = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = ""
                                        .length();
                                chunkLength = '\f';
                                position = -1;
                                break;
                        }
                        salt = 90;
                        position++;
                        chunk = packed.substring(position, position + chunkLength);
                        mode = 0;
                        break;
                    }
                    char current = chars[charIndex];
                    int mask;
                    switch (charIndex % 7) {
                        case 0:
                            mask = 81;
                            break;
                        case 1:
                            mask = 42;
                            break;
                        case 2:
                            mask = 121;
                            break;
                        case 3:
                            mask = 28;
                            break;
                        case 4:
                            mask = 40;
                            break;
                        case 5:
                            mask = 82;
                            break;
                        default:
                            mask = 16;
                            break;
                    }
                    chars[charIndex] = (char) (current ^ (salt ^ mask));
                    charIndex++;
                }
            }
        }
    }

    @Override
    public String uniqueID() {
        return STRINGS[6];
    }

    protected Ensemble inputEnsemble = null;
    protected float[] floatValues = null;
    protected LinearLayoutWidget layout;
    protected SliderWidget slider;
    protected JTextField firstValueField;
    protected JTextField secondValueField;
    protected JTextField thirdValueField;
    protected JButton actionButton;
    protected String title;

    /////////////////////////////////////////
    /// IParameterWidgetListener
    /////////////////////////////////////////

    public void handleParameterWidgetChanged(Object sender) {
        try {
            saveParameters(true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void getParametersFromWidget() {
        try {
            if (layout == null) {
                return;
            }
            saveParameters(false);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void reloadEditorWidgetFromParams() {
        return;
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        try {
            if (layout == null) {
                RefractionSession refSession = RefractionSession.getInstance();
                refSession.refresh();

                layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                GridLayoutWidget grid = layout.createGridLayoutWidget(3, 0);

                firstValueField = new JTextField("");
                secondValueField = new JTextField(STRINGS[11]);
                thirdValueField = new JTextField(STRINGS[2]);

                int row = 0;
                grid.addSimple(row++, new JLabel(STRINGS[5]), firstValueField);
                grid.addSimple(row++, new JLabel(STRINGS[22]), secondValueField);
                grid.addSimple(row++, new JLabel(STRINGS[16]), thirdValueField);

                firstValueField.setText(parameters.string_get(STRINGS[15], ""));
                secondValueField.setText(parameters.string_get(STRINGS[12], STRINGS[21]));
                thirdValueField.setText(parameters.string_get(STRINGS[16], STRINGS[2]));

                firstValueField.addActionListener(this);
                secondValueField.addActionListener(this);

                layout.createGapLabel(20);
                actionButton = layout.createButton(STRINGS[20], this, 0);

                layout.addStretch(10);

                // set size
                Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);
            }
            return layout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    protected void saveParameters(boolean sendEvent) {
        try {
            if (layout == null) {
                return;
            }

            parameters.double_put(STRINGS[0], Tools_Widget.extractDouble(firstValueField, 0.0, 0.0, 5000.0));
            parameters.double_put(STRINGS[8], Tools_Widget.extractDouble(secondValueField, 0.0, 0.0, 5000.0));
            parameters.string_put(STRINGS[16], thirdValueField.getText());

            if (sendEvent) {
                broadcast(this, STRINGS[18]);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        try {
            saveParameters(true);
        } catch (Exception es) {
            ExceptionMonitor.add(es);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (actionButton == e.getSource()) {
                broadcast(this, STRINGS[17]);
                return;
            }
            saveParameters(true);
        } catch (Exception es) {
            ExceptionMonitor.add(es);
        }
    }

    @Override
    public String getColumnName() {
        try {
            return parameters.string_get(STRINGS[3], STRINGS[14]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return STRINGS[2];
        }
    }

    protected void work(Ensemble inputEnsemble) throws Exception {
        try {
            RefractionSession refSession = RefractionSession.getInstance();
            refSession.refresh();

            this.inputEnsemble = inputEnsemble;

            double interceptTimeSeconds = parameters.double_get(STRINGS[15], 0.0);
            double fractionOfMaxOffset = parameters.double_get(STRINGS[12], 50.0);
            String tracesAreaName = parameters.string_get(STRINGS[16], STRINGS[2]);


            if (tracesAreaName.length() < 2) {
                workSucceeded = false;
                errorMessage = STRINGS[4];
                return;
            }

            if (!Tools_Strings.isAlphaNumeric(tracesAreaName, true, false)) {
                workSucceeded = false;
                errorMessage = STRINGS[19];
                return;
            }


            EnsembleBuilder.build(inputEnsemble, tracesAreaName, (float) interceptTimeSeconds, (float) fractionOfMaxOffset);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            workSucceeded = false;
            errorMessage = e.getMessage();
        }
    }

    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int outlet) throws Exception {
        try {
            if (outlet != 0) {
                return false;
            }

            return inputEnsemble != null;
        } catch (Exception e) {
            throw passThrough(e);
        }
    }

    public String outputName(int outlet) throws Exception {
        try {
            if (outlet == 0) {
                return STRINGS[10];
            }
        } catch (Exception e) {
            throw passThrough(e);
        }

        return STRINGS[7];
    }

    @Override
    public Ensemble output(int outlet) throws Exception {
        try {
            if (outlet == 0) {
                return inputEnsemble;
            } else {
                return null;
            }
        } catch (Exception e) {
            throw passThrough(e);
        }
    }

    private static Exception passThrough(Exception e) {
        return e;
    }
}
