package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class MoveoutTrendWorker2 extends EnsembleWorker_Base implements IParameterWidgetListener, Messenger.Listener, ActionListener {
    //region State
    protected Ensemble ensemble = null;
    protected float[] weights = null;
    //endregion
    //region Widget Stuff
    protected LinearLayoutWidget layout;
    protected JCheckBox checkBox;
    protected SliderWidget slider;
    //endregion

    /// Standard constructor
    public MoveoutTrendWorker2() {
        try {
            this.workerName = strings[7];
            this.workerDescription = strings[4];
            this.workerCategory = strings[0];
            this.refreshOnChange = true;
            this.listensToMessenger = true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public String uniqueID(){
        return strings[6];
    }

    //region Broadcast Interface
    @Override
    public void handleMessenger(Messenger.Message message, Object from, Object extra){
        try {
            if (message == Messenger.Message.MoveoutTrendModified) {
                broadcast(this, strings[5]);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    //endregion

    //region Widget Stuff
    @Override
    public void handleParameterWidgetChanged(Object caller){

    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            if (event.getSource() == checkBox) {
                getParametersFromWidget();
                broadcast(this, strings[2]);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void getParametersFromWidget(){
        try {
            if (this.layout == null){
                return;
            }

            if (checkBox != null) {
                this.parameters.bool_put(strings[8], checkBox.isSelected());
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
            if (this.layout == null) {
                this.layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
                this.layout.addStretch(10);
            }

            return this.layout;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void reloadEditorWidgetFromParams() {
    }

    //endregion

    //region Work
    @Override
    protected void work(Ensemble input) throws Exception {
        int[] shared = MoveoutStackWorker.getSharedIndices();

        try {
            this.ensemble = input;

            this.parameters.bool_get(strings[1],false);

            RefractionSession.getInstance().getMoveoutTrend().apply(
                    this.ensemble,
                    false);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            this.workSucceeded = false;
            this.errorMessage = ex.getMessage();
        }

        // Count this ensemble as processed when shared indices are set
        if(shared != null){
            int processed = RefractionSession.getCounter();
            RefractionSession.setCounter(++processed);
        }
    }
    //endregion

    //region Outputs
    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int iOutput) throws Exception {
        try {
            if (iOutput != 0) {
                return false;
            }
            return !(this.ensemble == null);
        } catch (Exception ex) {
            try { throw passThrough(ex); } catch(Exception ex2) { throw passThrough(ex2); }
        }
    }

    public String outputName(int iOutput) throws Exception {
        try{
            if (iOutput == 0) { return strings[9];}
        } catch (Exception ex) {
            throw passThrough(ex);
        }
        return strings[3];
    }

    public Ensemble output(int iOutput) throws Exception {
        try {
            if (iOutput == 0) { return this.ensemble; }
        } catch (Exception ex) {
            throw passThrough(ex);
        }
        return null;
    }

    private static Exception passThrough(Exception ex) {
        return ex;
    }
    //endregion

    //region Strings
    private static final String[] strings;

    // Decodes the string table
    static {
        String[] decoded = new String[10];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0007';
        int position = -1;
        outer:
        while (true) {
            int key = 82;
            position++;
            if (position + chunkLength > encodedLength) { strings = decoded; break outer; }
            String chunk = encoded.substring(position, position + chunkLength);
            int phase = -1;
            while (true) {
                int currentPhase = phase;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int currentKey = key;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (currentPhase) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    break;
                                }
                                strings = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = "".length();
                                chunkLength = '\b';
                                position = -1;
                                break;
                        }
                        key = 66;
                        position++;
                        chunk = encoded.substring(position, position + chunkLength);
                        phase = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 67;
                            break;
                        case 1:
                            mask = 27;
                            break;
                        case 2:
                            mask = 4;
                            break;
                        case 3:
                            mask = 81;
                            break;
                        case 4:
                            mask = 73;
                            break;
                        case 5:
                            mask = 66;
                            break;
                        default:
                            mask = 3;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (currentKey ^ mask));
                    index++;
                }
            }
        }
    }
    //endregion
}
