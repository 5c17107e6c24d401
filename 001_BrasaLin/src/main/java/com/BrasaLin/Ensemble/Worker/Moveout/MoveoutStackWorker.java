package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Stack.ProcessSettings;
import com.BrasaLin.Stack.StackApplier;
import com.BrasaLin.Stack.StackCatalog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class MoveoutStackWorker extends EnsembleWorker_Base implements IParameterWidgetListener, Messenger.Listener, ActionListener {
    //region State
    protected Ensemble ensemble = null;
    protected float[] weights = null;

    protected StackApplier stackProcessor = new StackApplier();

    //endregion
    //region Widget Stuff
    protected LinearLayoutWidget layout;
    protected SliderWidget slider;
    private static int[] sharedIndices;
    //endregion

    /// Standard constructor
    public MoveoutStackWorker() {
        try {
            this.workerName = strings[3];
            this.workerDescription = strings[2];
            this.workerCategory = strings[1];
            this.refreshOnChange = true;
            this.listensToMessenger = true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public String uniqueID(){
        return strings[0];
    }

    //region Broadcast Interface
    @Override
    public void handleMessenger(Messenger.Message message, Object from, Object extra){

    }
    //endregion

    //region Widget Stuff
    @Override
    public void handleParameterWidgetChanged(Object caller){

    }

    @Override
    public void actionPerformed(ActionEvent event) {

    }

    @Override
    public void getParametersFromWidget(){
        try {
            if (this.layout != null){
                return;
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
        try {
            this.ensemble = input;

            if(this.ensemble.traceCount() < 1){
                return;
            }

            this.ensemble.trace(0).data().length();

            StackCatalog catalog = RefractionSession.getInstance().getStackCatalog();
            String stackName = (String) catalog.names().get(0);

            ProcessSettings stackOptions = catalog.settings(stackName);

            stackProcessor.apply(this.ensemble,stackOptions,0.0F,35.0);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            this.workSucceeded = false;
            this.errorMessage = ex.getMessage();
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
            if (iOutput == 0) { return strings[5];}
        } catch (Exception ex) {
            throw passThrough(ex);
        }
        return strings[4];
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

    //region Shared Indices
    static public void setSharedIndices(int[] value){
        MoveoutStackWorker.sharedIndices = value;
    }

    static public int[] getSharedIndices() {
        return sharedIndices;
    }
    //endregion

    //region Strings
    private static final String[] strings;

    // Decodes the string table
    static {
        String[] decoded = new String[6];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0017';
        setSharedIndices((int[]) null);
        int position = -1;
        outer:
        while (true) {
            int key = 91;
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
                                chunkLength = '\u0005';
                                position = -1;
                                break;
                        }
                        key = 2;
                        position++;
                        chunk = encoded.substring(position, position + chunkLength);
                        phase = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 77;
                            break;
                        case 1:
                            mask = 69;
                            break;
                        case 2:
                            mask = 126;
                            break;
                        case 3:
                            mask = 78;
                            break;
                        case 4:
                            mask = 43;
                            break;
                        case 5:
                            mask = 62;
                            break;
                        default:
                            mask = 2;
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
