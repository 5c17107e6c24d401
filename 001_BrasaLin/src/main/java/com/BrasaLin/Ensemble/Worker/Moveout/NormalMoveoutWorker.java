package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComponent;

/**
 * Performs moveout correction on a single ensemble.
 */
public class NormalMoveoutWorker extends EnsembleWorker_Base implements IParameterWidgetListener {

    //region State
    protected Ensemble ensemble = null;
    protected float[] weights = null;
    //endregion
    //region Widget Stuff
    protected LinearLayoutWidget layout;
    protected SliderWidget velocitySlider;
    protected SliderWidget offsetSlider;
    //endregion

    /// Standard constructor
    public NormalMoveoutWorker() {
        try {
            this.workerName = strings[9];
            this.workerDescription = strings[4];
            this.workerCategory = strings[2];
            this.refreshOnChange = true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public String uniqueID(){
        return strings[8];
    }

    //region Widget Stuff
    @Override
    public void handleParameterWidgetChanged(Object caller){
        try {
            getParametersFromWidget();
            broadcast(this, strings[7]);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void getParametersFromWidget(){
        try {
            if (this.layout == null) { return; }

            ParameterTree tree = this.parameters;
            tree.double_put(strings[9],velocitySlider.getDoubleValue());
            this.parameters.double_put(strings[12],offsetSlider.getDoubleValue());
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

                double vel = parameters.double_get(strings[3],2000.0);
                double offset = parameters.double_get(strings[5],2000.0);

                this.velocitySlider = new SliderWidget(this, null, strings[6], 0, vel,100.0,30000.0);
                this.offsetSlider = new SliderWidget(this, null, strings[10], 0, offset,0.0,10000.0);

                velocitySlider.setRangeLocked(false);

                Tools_FontChanger.changeSizeOfFont(velocitySlider,-1,null,true);
                Tools_FontChanger.changeSizeOfFont(offsetSlider,-1,null,true);

                this.layout.addComponent(this.velocitySlider,0);
                this.layout.addComponent(this.offsetSlider,0);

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

            double vel = parameters.double_get(strings[9],0.0);
            double offset = parameters.double_get(strings[12],2000.0);

            if (Math.abs(vel) < .001) { this.workSucceeded = false; this.errorMessage = strings[1]; return; }

            boolean success = Tools_Ensemble.applyNormalMoveout(this.ensemble, vel, offset);

            if(! success){
                this.workSucceeded = false;
                this.errorMessage = strings[11];
            }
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
            if (iOutput == 0) { return strings[13];}
        } catch (Exception ex) {
            throw passThrough(ex);
        }
        return strings[0];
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
        String[] decoded = new String[14];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0005';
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
                                chunkLength = '\u0004';
                                position = -1;
                                break;
                        }
                        key = 51;
                        position++;
                        chunk = encoded.substring(position, position + chunkLength);
                        phase = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 79;
                            break;
                        case 1:
                            mask = 85;
                            break;
                        case 2:
                            mask = 119;
                            break;
                        case 3:
                            mask = 101;
                            break;
                        case 4:
                            mask = 33;
                            break;
                        case 5:
                            mask = 93;
                            break;
                        default:
                            mask = 126;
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
