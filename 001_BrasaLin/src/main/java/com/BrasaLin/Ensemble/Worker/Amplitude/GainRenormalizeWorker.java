/*
 * Applies a windowed gain renormalisation to the traces of an ensemble and exposes the result as
 * its single output. Settings live in the inherited parameters store. The constructor seeds their
 * defaults. The editor widget, built on first request, shows sliders and check boxes, and widget
 * events copy their values back and broadcast a change. work reads the parameters and copies each
 * trace that has data into a reused buffer. It passes the buffer to the ArrayRenormalization
 * helper with the window converted to samples, then writes the buffer back into the trace. output
 * returns the same ensemble object that work received.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * A worker used to renormalise the data trace by trace.
 */
public class GainRenormalizeWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {

	/**
	 * Used to perform the AGC / renormalising
	 */
	protected ArrayRenormalization renormalizer = new ArrayRenormalization();
	/**
	 * Pointer to the input ensemble
	 */
	protected Ensemble ensemble = null;
	/**
	 * Input/output buffer array for data that is drawn from the trace 
	 */
	protected float[] buffer = null;
	/**
	 * Layout widget containing the editor's other widgets
	 */
	protected LinearLayoutWidget layout; 
	/**
	 * A parameter widget used to set the width of the renormalisation window
	 */
	protected SliderWidget windowSlider;
	/**
	 * A parameter widget used to set the 'strength' of the AGC
	 */
	protected SliderWidget strengthSlider;
	/**
	 * Checkbox used to invert the renormalisation
	 */
	protected JCheckBox enableBox;
	/**
	 * Checkbox used to reverse the renormalisation
	 */
	protected JCheckBox reverseBox;
	/**
	 * Offered first when the workers are searched
	 */
	protected boolean isDefaultForSearch = false;
	
	private static final String[] strings;

    // decodes the worker's string table
    static {
        String[] decoded = new String[20];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\b';
        int pos = -1;
        int xorKey = 75;
        boolean lastBlock = false;
        while (true) {
            pos++;
            if (pos + chunkLength > packed.length()) break;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int salt;
                switch (j % 7) {
                    case 0:
                        salt = 43;
                        break;
                    case 1:
                        salt = 42;
                        break;
                    case 2:
                        salt = 38;
                        break;
                    case 3:
                        salt = 112;
                        break;
                    case 4:
                        salt = 38;
                        break;
                    case 5:
                        salt = 109;
                        break;
                    default:
                        salt = 88;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (xorKey ^ salt));
            }
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastBlock)
                break;
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0017';
            pos = -1;
            xorKey = 5;
            lastBlock = true;
        }
        strings = decoded;
    }
	
	/**
	 * Create a new default GainRenormalizeWorker object.
	 */
	public GainRenormalizeWorker(){
		try{
			this.workerName = strings[5];
			this.workerDescription = strings[19];
			this.workerCategory = strings[17];
			this.isDefaultForSearch = true;
			
			// Defaults: a window of 50 and a strength of 2, with both flags off; the strength is
			// later scaled by 0.01 in work.
			parameters.double_put(strings[14], 50.0);
			parameters.double_put(strings[1], 2.0);
			parameters.bool_put(strings[6], false);
			parameters.bool_put(strings[8], false);
			
			
		}catch(Exception e){ExceptionMonitor.add(e);}
	}
	
	public String uniqueID(){
		return strings[2];
	}
	
	/**
	 * Set the width of the window used to renormalize the trace; widths below 20 are raised to 20
	 * @param w The new window width
	 */
	public void setWindowSize(double w){
		try{
			// Narrow windows are clamped rather than rejected, so a request of 12 is stored as 20
			// while 35 is stored unchanged.
			w = Math.max(20.0, w);
			parameters.double_put(strings[14], w);
		}catch(Exception e){ExceptionMonitor.add(e);}
	}
	
	public void handleParameterWidgetChanged(Object context){
		try{
			// Parameters are copied from the widgets before the broadcast, so listeners that react
			// to the message already read the new values.
			getParametersFromWidget();
			broadcast(this,strings[9]);
		}catch(Exception e){ExceptionMonitor.add(e);}
	}
	
	public void actionPerformed(ActionEvent event) {	
		try{
			// The check boxes register this object as their listener, so toggling either one
			// stores all widget values and then broadcasts.
			getParametersFromWidget();
			broadcast(this,strings[3]);
		}catch(Exception e){ExceptionMonitor.add(e);}	
	}
	
	public boolean hasEditorWidget(){
		return true;
	}
	public JComponent editorWidget() throws Exception{
		try{
			// The widgets are created once and reused on later calls, so the stored parameters are
			// read into them only at construction.
			if(layout==null){
				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
				
				double width = parameters.double_get(strings[14],50.0);
				// The window slider starts at the stored width within 12 to 400, and its range is
				// unlocked.
				windowSlider = new SliderWidget(this,null,strings[4],0,width,12,400);
				windowSlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(windowSlider,-1,null,true);
				
				double factor = parameters.double_get(strings[1],2.0);
				// The strength slider is locked to 1 to 50, which work maps to factors of 0.01 to
				// 0.5.
				strengthSlider = new SliderWidget(this,null,strings[1],0,factor,1.0,50.0);
				strengthSlider.setRangeLocked(true);
				Tools_FontChanger.changeSizeOfFont(strengthSlider,-1,null,true);
				
				enableBox = new JCheckBox(strings[18]);
				enableBox.addActionListener(this);
				enableBox.setSelected(parameters.bool_get(strings[6], false));
				
				reverseBox = new JCheckBox(strings[15]);
				reverseBox.addActionListener(this);
				reverseBox.setSelected(parameters.bool_get(strings[8],false));
				
				layout.addComponent(windowSlider,0);
				layout.addComponent(strengthSlider,0);
				layout.addComponent(enableBox,0);
				layout.addComponent(reverseBox,0);
				
				layout.addStretch(10);
				
			}
			return layout;
		}catch(Exception e){
			ExceptionMonitor.add(e);
			// The exception is both recorded and rethrown, so the caller still sees the failure.
			throw e;
		}
	}
	public void reloadEditorWidgetFromParams(){
		
	}
	public void getParametersFromWidget(){
		try{
			// Until editorWidget has run the sliders and boxes are null, so there is nothing to
			// read.
			if(layout==null)return;
			
			parameters.double_put(strings[11], windowSlider.getDoubleValue());
			parameters.double_put(strings[16], strengthSlider.getDoubleValue());
			parameters.bool_put(strings[0], enableBox.isSelected());
			parameters.bool_put(strings[10], reverseBox.isSelected());
		}catch(Exception e){ExceptionMonitor.add(e);}
	}

	protected void work(Ensemble ens) throws Exception{
		// The state is read once and not changed inside work, so the trace loop either processes
		// traces or skips them all, depending on whether it equals zero.
		int state = AmplitudeWorker.renormalizeState();
		try{
			ensemble = ens;
			
			double window = parameters.double_get(strings[14],200.0);
			float factor = (float)parameters.double_get(strings[1],2.0);
			boolean inv = parameters.bool_get(strings[6], false);
			boolean rev = parameters.bool_get(strings[8],false);
			// Maps the slider's strength to a fraction; for example, 2.0 becomes 0.02.
			factor*=0.01f;
			
			
			// A window narrower than 4 in either sign marks the run as failed and leaves every
			// trace unchanged.
			if(Math.abs(window)<4.0){
				workSucceeded = false;
				errorMessage = strings[12];
			}else{
			 	for(int h = 0;h<ens.traceCount()&&state==0;h++){
				 	EnsembleTrace tra = ens.trace(h);
				 	if(tra.hasData()){
				 		FloatArrayWrapper w = tra.data();
				 		// The buffer is kept between traces and calls, and it is reallocated only
				 		// when a trace's length differs from the last one.
				 		if(buffer==null)
				 			buffer = new float[(int)w.length()];
				 		if(buffer.length!=w.length()){
				 			buffer = new float[(int)w.length()];
				 		}
				 		w.copyToArray(buffer);
				 		
				 		// The window is in sample-interval units; for example, 50 with an interval
				 		// of 2 gives 25 samples, truncated toward zero.
				 		int len = (int)(window/w.getSampleInterval()); //convert from interval to samples
				 		renormalizer.applyPrePost(buffer, factor, len, !inv, rev);
				 		
				 		// Writes the processed samples back over the trace's own data, so the
				 		// ensemble is modified rather than copied.
				 		w.insertArray(buffer, buffer.length);
				 	}
				}
			 	
			}
		}catch(Exception e){
			// Failures are recorded in workSucceeded and errorMessage instead of being thrown;
			// traces already processed keep their changes.
			ExceptionMonitor.add(e);
			workSucceeded = false;
			errorMessage = e.getMessage();
		}
	}
	public int outputCount(){
		return 1;
	}
	public boolean outputValid(int r) throws Exception{
		try{
			if(r!=0)
				return false;
			// Index 0 is valid only after work has stored an ensemble.
			return ensemble!=null;
		}catch(Exception e){throw passThrough(e);}
	}
	public String outputName(int r)throws Exception{
		try{
			if(r==0)
				return strings[13];
		}catch(Exception e){throw passThrough(e);}
		return strings[7];
	}
	public Ensemble output(int r) throws Exception{
		try{
			if(r==0)
				return ensemble;
			return null;
		}catch(Exception e){throw passThrough(e);}
	}
	/**
	 * Returns its argument unchanged, so the catch blocks rethrow the original exception.
	 */
	private static Exception passThrough(Exception e) {
		return e;
	}
}
