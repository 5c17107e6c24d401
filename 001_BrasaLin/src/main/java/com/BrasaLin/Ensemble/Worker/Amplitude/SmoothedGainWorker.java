package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SmoothedGainWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener{
	
	/**
	 * Reference to the ensemble passed into the worker.
	 */
	protected Ensemble ensemble = null;
	/**
	 * Input/output buffer for the data we read in from the ensemble
	 */
	protected float[] buffer = null;
	protected float[] magnitudes = null;
	/**
	 * Layout of parameter widgets
	 */
	protected LinearLayoutWidget layout;
	/**
	 * Parameter widget used to set the width of the smoothing window
	 */
	protected SliderWidget windowSlider;
	/**
	 * Text field for the exponent applied to the ratio of the numerator to denominator
	 */
	protected JTextField exponentField;
	/**
	 * Offered first when the workers are searched
	 */
	protected boolean isDefaultForSearch = false;
	
	private static final String[] strings;

    // decodes the worker's string table
    static {
        String[] decoded = new String[13];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0005';
        int pos = -1;
        int xorKey = 96;
        boolean lastBlock = false;
        while (true) {
            pos++;
            if (pos + chunkLength > packed.length()) break;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int salt;
                switch (j % 7) {
                    case 0:
                        salt = 98;
                        break;
                    case 1:
                        salt = 8;
                        break;
                    case 2:
                        salt = 92;
                        break;
                    case 3:
                        salt = 99;
                        break;
                    case 4:
                        salt = 92;
                        break;
                    case 5:
                        salt = 18;
                        break;
                    default:
                        salt = 7;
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
            chunkLength = '\u0003';
            pos = -1;
            xorKey = 63;
            lastBlock = true;
        }
        strings = decoded;
    }
	
	/**
	 * Create a new default SmoothedGainWorker object.
	 */
	public SmoothedGainWorker(){
		try{
			this.workerName = strings[11];
			this.workerDescription = strings[9];
			this.workerCategory = strings[12];
			this.isDefaultForSearch = true;
		}catch(Exception e){ExceptionMonitor.add(e);}
	}

	public String uniqueID(){
		return strings[8];
	}
	
	public void handleParameterWidgetChanged(Object context){
		try{
			applyParameters(true);
		}catch(Exception e){ExceptionMonitor.add(e);}
	}
	
	public void actionPerformed(ActionEvent event) {	//only used for the exponent 
		try{
			if(event.getSource()==exponentField){
				applyParameters(true);
			}
		}catch(Exception e){ExceptionMonitor.add(e);}	
	}
	/**
	 * Actually extract the parameters from the editing widget, and then broadcast a message that the parameter has been 
	 * changed.
	 * @param broadcastMessage if true then a message should be broadcast notifying that a new parameter is available 
	 * 							if false then no message should be broadcast
	 */
	protected void applyParameters(boolean broadcastMessage){
		try{
			if(layout==null)
				return;
			
			int factor1 = Tools_Widget.extractInteger(exponentField,2,1,20);
			try{
				parameters.int_put(strings[10], factor1);
				parameters.double_put(strings[5], windowSlider.getDoubleValue());
				
				if(broadcastMessage)
					broadcast(this,strings[3]);
			}catch(Exception e1){throw passThrough(e1);}
		}catch(Exception e){ExceptionMonitor.add(e);}
	}
	
	public void getParametersFromWidget(){
		try{
			if(layout==null)return;
			applyParameters(false);
		}catch(Exception e){ExceptionMonitor.add(e);}
	}
	
	public boolean hasEditorWidget(){
		return true;
	}
	public JComponent editorWidget() throws Exception{
		try{
			if(layout==null){
				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
				
				double width = parameters.double_get(strings[6],50.0);
				windowSlider = new SliderWidget(this,null,strings[1],0,width,1,500);
				windowSlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(windowSlider,-1,null,true);	
				layout.addComponent(windowSlider,0);
				
				GridLayoutWidget layout2 = layout.createGridLayoutWidget(3,0);
				
				int i = parameters.int_get(strings[0],2);
				exponentField = new JTextField(Integer.toString(i));
				exponentField.addActionListener(this);	
				layout2.addSimple(1,new JLabel(strings[4]), exponentField);
				
					
				layout.addStretch(10);
			}
			return layout;
		}catch(Exception e){
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	public void reloadEditorWidgetFromParams(){
		
	}
	protected void work(Ensemble ens) throws Exception{
		int state = AmplitudeWorker.smoothingState();
		try{
			ensemble = ens;
			int order = parameters.int_get(strings[0],2); 
			double window = parameters.double_get(strings[6],50.0);
			
			
			for(int h = 0;h<ens.traceCount()&&state!=0;h++){
				EnsembleTrace tra = ens.trace(h);
			 	if(tra.hasData()){
			 		FloatArrayWrapper w = tra.data();
			 		if(buffer==null)
			 			buffer = new float[(int)w.length()];
			 		if(buffer.length!=w.length()){
			 			buffer = new float[(int)w.length()];
			 		}
			 		if(magnitudes==null)
			 			magnitudes = new float[(int)w.length()];
			 		if(magnitudes.length!=w.length()){
			 			magnitudes = new float[(int)w.length()];
			 		}
			 			
			 		w.copyToArray(buffer);
			 		
			 		int len = (int)(window/w.getSampleInterval()); //convert from interval to samples
			 		len = Math.max(2,len);
			 		for(int jj = 0;jj<2*len&&jj<magnitudes.length&&state!=0;jj++)
			 			magnitudes[jj] = 0.0f;
			 		
		 			for(int j = 2*len;j<buffer.length&&state!=0;j++){
		 				magnitudes[j] = Math.abs(buffer[j]);
		 			}
		 					 		
			 		double numerator = 0.0;
			 		double denominator = 1e-40;//start the denominator as a tiny number so we don't divide by zero
			 		for(int k = 0;k<len&&k<magnitudes.length;k++){
			 			numerator+=magnitudes[k];
			 			denominator+=magnitudes[k];
			 		}
			 		
			 		
			 		for(int j = len;j<buffer.length&&state!=0;j++){
			 			numerator-=magnitudes[j-len];
			 			numerator+=magnitudes[j]; //continue the "moving average"
			 			denominator+=magnitudes[j];
			 			
			 			double ratio = numerator/denominator;
			 			double factor = Math.pow(ratio,order);
			 			factor = Math.max(factor,0.20);
			 			buffer[j]*=(float)factor;
			 		}
			 		
			 		
			 		w.insertArray(buffer, buffer.length);
			 	}
			}
		}catch(Exception e){
			ExceptionMonitor.add(e);
			workSucceeded = false;
			errorMessage = e.getMessage();
		}
		try{
			if(RefractionSession.getStatus()==0)
				AmplitudeWorker.setSmoothingState(++state);
		}catch(Exception e){throw passThrough(e);}
	}
	public int outputCount(){
		return 1;
	}
	public boolean outputValid(int r) throws Exception{
		try{
			if(r!=0)
				return false;
			return ensemble!=null;
		}catch(Exception e){throw passThrough(e);}
	}
	public String outputName(int r)throws Exception{
		try{
			if(r==0)
				return strings[2];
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
	private static Exception passThrough(Exception e) {
		return e;
	}
}
