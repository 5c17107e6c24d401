package com.BrasaLin.Ensemble.Worker.DelayTime;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class DelayTimeWorker extends EnsembleWorker_Base implements
        IParameterWidgetListener, ActionListener {
    protected Ensemble currentEnsemble = null;
    protected float[] buffer = null;
    protected LinearLayoutWidget editorPanel;
    protected JCheckBox firstOptionBox;
    protected JCheckBox secondOptionBox;
    protected JCheckBox thirdOptionBox;
    protected JCheckBox fourthOptionBox;
    protected JCheckBox fifthOptionBox;
    private static RefractionSession[] sharedInstances;
    private static final String stringTable[];

    // Decodes the string table.
    static {
        String[] decoded = new String[25];
        int count = 0;
        String source = "";
        int sourceLength = ""
                .length();
        setInstances(new RefractionSession[5]);
        char chunkLength = '\u0018';
        int position = -1;
        outer: while (true) {
            int key = 67;
            position++;
            if (position + chunkLength > sourceLength) { stringTable = decoded; break outer; }
            String chunk = source.substring(position, position + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String text = new String(chars).intern();
                        switch (pass) {
                            case 0:
                                decoded[count++] = text;
                                if ((position += chunkLength) < sourceLength) {
                                    chunkLength = source.charAt(position);
                                    break;
                                }
                                stringTable = decoded;
                                break outer;
                            default:
                                decoded[count++] = text;
                                if ((position += chunkLength) < sourceLength) {
                                    chunkLength = source.charAt(position);
                                    continue outer;
                                }
                                source = "";
                                sourceLength = ""
                                        .length();
                                chunkLength = '\u000f';
                                position = -1;
                                break;
                        }
                        key = 1;
                        position++;
                        chunk = source.substring(position, position + chunkLength);
                        pass = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 65;
                            break;
                        case 1:
                            mask = 78;
                            break;
                        case 2:
                            mask = 117;
                            break;
                        case 3:
                            mask = 114;
                            break;
                        case 4:
                            mask = 95;
                            break;
                        case 5:
                            mask = 28;
                            break;
                        default:
                            mask = 64;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }




    public DelayTimeWorker() {
        try {
            // Initialize class variables here.
            workerName = stringTable[12];
            workerCategory = stringTable[3];

            workerDescription = stringTable[7];
            enabled = true;
            active = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    public String uniqueID() {return stringTable[6];}




    public void actionPerformed(final ActionEvent arg0) {

        try {
            getParametersFromWidget();
            broadcast(this, stringTable[19]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }




    public void handleParameterWidgetChanged(Object sender) {

    }




    public void getParametersFromWidget() {

        try {
            if (editorPanel == null) {
                return;
            }

            ParameterTree tree = parameters;
            tree.bool_put(stringTable[22], firstOptionBox.isSelected());
            parameters.bool_put(stringTable[0], thirdOptionBox.isSelected());
            parameters.bool_put(stringTable[21], secondOptionBox.isSelected());
            parameters.bool_put(stringTable[20], fourthOptionBox.isSelected());
            parameters.bool_put(stringTable[14], fifthOptionBox.isSelected());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }




    public void reloadEditorWidgetFromParams() {
    }




    public boolean hasEditorWidget() {

        return true;

    }




    public JComponent editorWidget() throws Exception {

        getInstances();
        LinearLayoutWidget widget;
        try {
            if (editorPanel == null) {
                editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
                JLabel label1;
                String text;

                text = stringTable[15];
                label1 = new JLabel(text);
                editorPanel.addComponent(label1, 0);
                editorPanel.createGapLabel(15);

                text = stringTable[18];
                label1 = new JLabel(text);
                editorPanel.addComponent(label1, 0);
                editorPanel.createGapLabel(15);

                boolean secondSelected = B_get(stringTable[21]);
                boolean thirdSelected = B_get(stringTable[0]);
                boolean firstSelected = B_get(stringTable[22]);
                boolean fourthSelected = B_get(stringTable[20]);
                boolean fifthSelected = B_get(stringTable[14]);

                firstOptionBox = new JCheckBox(stringTable[1]);
                secondOptionBox = new JCheckBox(stringTable[4]);
                thirdOptionBox = new JCheckBox(stringTable[8]);
                fourthOptionBox = new JCheckBox(stringTable[17]);
                fifthOptionBox = new JCheckBox(stringTable[16]);

                firstOptionBox.setSelected(firstSelected);
                secondOptionBox.setSelected(secondSelected);
                fourthOptionBox.setSelected(fourthSelected);
                thirdOptionBox.setSelected(thirdSelected);
                fifthOptionBox.setSelected(fifthSelected);
                editorPanel.addComponent(firstOptionBox, 0);
                editorPanel.addComponent(secondOptionBox, 0);
                editorPanel.addComponent(thirdOptionBox, 0);
                editorPanel.addComponent(fourthOptionBox, 0);
                editorPanel.addComponent(fifthOptionBox, 0);

                // register for action events
                firstOptionBox.addActionListener(this);
                secondOptionBox.addActionListener(this);
                fourthOptionBox.addActionListener(this);
                thirdOptionBox.addActionListener(this);
                fifthOptionBox.addActionListener(this);

                // Allow some extra vertical stretch below the widgets.
                editorPanel.addStretch(10);
            }
            widget = editorPanel;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
        if(RefractionSession.getCounter() == 0) {
            setInstances(new RefractionSession[2]);
        }
        return widget;
    }

    private boolean B_get(String key) {
        return parameters.bool_get(key, true);
    }




    protected void work(Ensemble e) throws Exception {
        RefractionSession[] instances = getInstances();
        try {
            currentEnsemble = e;

            if (!RefractionSession.getInstance().isReady()) {
                return;
            }

            DelayTimeModel model = RefractionSession.getDelayTimeModel();
            if (model.getDelayTimeFile().layerCount() < 1) {
                workSucceeded = false;
                errorMessage = stringTable[5];
                return;
            }

            ParameterTree tree = parameters;
            boolean firstSetting = tree.bool_get(stringTable[24], true);
            boolean secondSetting = parameters.bool_get(stringTable[23], true);
            boolean thirdSetting = parameters.bool_get(stringTable[11], true);
            boolean fourthSetting = parameters.bool_get(stringTable[13], true);
            boolean fifthSetting = parameters.bool_get(stringTable[10], true);

            model.apply(e, firstSetting, secondSetting,
                    thirdSetting, fourthSetting, fifthSetting);

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            workSucceeded = false;
            errorMessage = ex.getMessage();
        }
        if (instances == null) {
            int instanceCount = RefractionSession.getCounter();
            instanceCount++;
            RefractionSession.setCounter(instanceCount);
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
            return currentEnsemble != null;
        } catch (Exception e) {
            throw wrapException(e);
        }
    }



    public String outputName(int index) throws Exception {
        try {
            if (index == 0) {
                return stringTable[2];
            }
        } catch (Exception e) {
            throw wrapException(e);
        }
        return stringTable[9];
    }




    public Ensemble output(int index) throws Exception {
        try {
            if (index == 0) {
                return currentEnsemble;
            }
        } catch (Exception e) {
            throw wrapException(e);
        }
        return null;
    }




    public static void setInstances(RefractionSession[] instances) {
        sharedInstances = instances;
    }




    public static RefractionSession[] getInstances() {
        return sharedInstances;
    }

    private static Exception wrapException(final Exception e) {
        return e;
    }
}
