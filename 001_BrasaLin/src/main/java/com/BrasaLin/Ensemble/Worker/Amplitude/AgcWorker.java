/*
 * Applies automatic gain control to every trace of an ensemble and exposes the processed ensemble
 * as its single output. Settings live in the inherited parameter store. The editor builds a window
 * slider, a gain slider and a two-option choice group from the stored values. Any slider or choice
 * change copies the widget values back through getParametersFromWidget and then broadcasts a
 * change notice. work reads the stored window, gain and method, turns the window into a sample
 * count for each trace, and runs ArrayRenormalization.applyAGC on a reusable buffer before writing
 * the samples back into the trace.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.ChoiceGroupWidget;

import javax.swing.JComponent;

public class AgcWorker extends EnsembleWorker_Base
	implements IParameterWidgetListener, GenericObjectListener.Listener
{
	/**
	 * Shared AGC engine; this one instance is reused for every trace in every run.
	 */
	protected ArrayRenormalization renormalizer = new ArrayRenormalization();
	protected Ensemble ensemble = null;
	/**
	 * Scratch copy of one trace's samples, kept between traces and runs and reallocated only when
	 * a trace's length differs from the buffer's length.
	 */
	protected float[] sampleBuffer = null;
	
	/**
	 * Text table filled once in the static block; every name, description, parameter key and
	 * message in this class is looked up by index here.
	 */
	private static final String[] STRINGS;
	
	static {
		String[] strings = new String[20];
		// The second block is appended after the first, starting at the count the first call
		// returned.
		int count = decodeStrings("", 9, 45, strings, 0);
		decodeStrings("", 5, 61, strings, count);
		STRINGS = strings;
	}
	
	// Decodes one block of encoded chunks; every chunk after the first is preceded by its length.
	private static int decodeStrings(String block, int firstLength, int key, String[] target, int count) {
		int[] mask = { 12, 80, 116, 35, 8, 123, 117 };
		int chunkLength = firstLength;
		int pos = 0;
		while (true) {
			// Stops as soon as the next chunk would run past the end of the block; the return
			// value is the next free slot in target.
			if (pos + chunkLength > block.length()) return count;
			char[] chars = block.substring(pos, pos + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; ++j) {
				// Each char is XORed with the block key combined with a seven-entry mask that
				// cycles by position within the chunk.
				chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
			}
			target[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= block.length())
				return count;
			// The char right after a chunk is read as the length of the next chunk, not as text.
			chunkLength = block.charAt(pos);
			++pos;
		}
	}
	
	public AgcWorker() {
		try {
			workerName = STRINGS[16];
			workerDescription = STRINGS[2];
			workerCategory = STRINGS[7];
			
			this.refreshOnChange = true;
			
			// Seeds a default window of 400 and a gain of 0 under the keys the editor sliders
			// read.
			parameters.double_put(STRINGS[3], 400.0);
			parameters.double_put(STRINGS[6], 0.0);
			
			double x = parameters.double_get(STRINGS[3], 200.0);
			float g= (float) parameters.double_get(STRINGS[6], 0.0);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public String uniqueID() {
		return STRINGS[10];
	}
	
	public void setWindowLength(double lengthSec) {
		try {
			// Clamps the window to a floor of 20, so a request of 5 is stored as 20; larger values
			// pass through unchanged.
			lengthSec = Math.max(20.0, lengthSec);
			parameters.double_put(STRINGS[3], lengthSec);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// Parameter sliders
	protected LinearLayoutWidget editorLayout;
	protected SliderWidget windowSlider;
	protected SliderWidget gainSlider;
	protected ChoiceGroupWidget choiceGroup;
	
	// IParameterWidgetListener
	@Override
	public void handleParameterWidgetChanged(Object sender) {
		try {
			getParametersFromWidget();
			
			// Listeners are notified only after the parameters are written, so they see the new
			// values.
			this.broadcast(this, STRINGS[4]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public boolean hasEditorWidget() {
		return true;
	}
	// ChoiceGroup listener
	public void handleGenericObjectListener(Object sender, Object eventData) {
		try {
			getParametersFromWidget();
		    
			this.broadcast(this, STRINGS[15]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public JComponent editorWidget() throws Exception {
		int killFlag = SessionKillFlag.demand();
		try {
			// The widgets are built only once and the same layout is returned on later calls, so
			// slider values come from the parameters only at first build.
			if (editorLayout == null) {
				editorLayout = new LinearLayoutWidget (LinearLayoutWidget.Direction.Vertical, 0, null);
				
				double windowSec = parameters.double_get(STRINGS[3], 200.0);
				windowSlider = new SliderWidget(this, null, STRINGS[14], 0, windowSec, 12.0, 2000.0);
				windowSlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(windowSlider, -1, null, true);
				
				double gain = parameters.double_get(STRINGS[6], 0.0);
				gainSlider = new SliderWidget (this, null, STRINGS[5], 0, gain, 0.0, 100.0);
				gainSlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(gainSlider, -1, null, true);
				
				choiceGroup = new ChoiceGroupWidget (LinearLayoutWidget.Direction.Vertical, STRINGS[8], STRINGS[19], STRINGS[13]);
				
				// Stored choice index: 0 selects the first option and any other value selects the
				// second.
				int val = parameters.int_get(STRINGS[9], 0);
			
				if (val == 0) {
					choiceGroup.setSelectedIndex(0);
					if (killFlag != 0) {
						choiceGroup.setSelectedIndex(1);
					}
				}
				else {
					choiceGroup.setSelectedIndex(1);
				}
				
	            // Add listener for selection changes
	            choiceGroup.getModel().addListener(this);
				
				
				editorLayout.addComponent (windowSlider, 0);
				editorLayout.addComponent (gainSlider, 0);
				editorLayout.addComponent (choiceGroup, 0);
				editorLayout.addStretch(10);
			}
			
			return editorLayout;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public void getParametersFromWidget() {
		try {
			// Before the editor exists the sliders are null, so nothing is written and the stored
			// parameters stay as they are.
			if (editorLayout == null)
				return;
			
			// write values to parameters
			parameters.double_put(STRINGS[6], gainSlider.getDoubleValue());
			parameters.double_put(STRINGS[3], windowSlider.getDoubleValue());
			parameters.int_put(STRINGS[9], choiceGroup.getSelectedIndex());
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void reloadEditorWidgetFromParams() {
		// nothing handled yet
	}

	@Override
	protected void work(Ensemble inputEnsemble) throws Exception
	{
		int killFlag = SessionKillFlag.demand();
		try {
			this.ensemble = inputEnsemble;
			
			double windowSec = parameters.double_get(STRINGS[17], 200);
			float gain = (float) parameters.double_get(STRINGS[0], 0.0);
			
			// A window shorter than 4 in either sign fails the run with a stored message instead
			// of throwing; the ensemble is still recorded as the output.
			if (Math.abs(windowSec) < 4.0) {
				workSucceeded = false;
				errorMessage = STRINGS[11];
			}
			else {
				int val = parameters.int_get(STRINGS[12],0);
				
				ArrayRenormalization.AgcMethod method = ArrayRenormalization.AgcMethod.Center;
				
				// Choice index 1 selects Bottom; 0 or any other value keeps Center.
				if (val == 1) {
					method = ArrayRenormalization.AgcMethod.Bottom;
				}
				
				for (int traceIndex = 0; traceIndex < inputEnsemble.traceCount(); ++traceIndex) {
					EnsembleTrace trace = inputEnsemble.trace(traceIndex);
					
					// A nonzero flag from SessionKillFlag.demand ends the run before any trace is
					// processed, with no error set.
					if (killFlag != 0)
						return;
					
					// Traces without data are skipped and keep their content.
					if (trace.hasData())
					{
						FloatArrayWrapper data = trace.data();
						
						if (sampleBuffer == null) {
							sampleBuffer = new float[data.length()];
						}
						
						if (sampleBuffer.length != data.length()) {
							sampleBuffer = new float[data.length()];
						}
						
						data.copyToArray (sampleBuffer);
						
						// The window is converted to samples for each trace and truncated: 400
						// with a sample interval of 2 gives 200, and with 3 gives 133.
						int windowSamples = (int) (windowSec / data.getSampleInterval());
						
						this.renormalizer.applyAGC(sampleBuffer, gain, windowSamples, method);
							
						// Writes the processed buffer back into the trace's data wrapper over its
						// full length.
						data.insertArray(sampleBuffer, sampleBuffer.length);
					}
				}
			}
			
		} catch (Exception ex) {
			
			// Failures are logged and reported through workSucceeded and errorMessage rather than
			// propagated to the caller.
			ExceptionMonitor.add(ex);
			workSucceeded = false;
			errorMessage = ex.getMessage();
		}
	}
	
	@Override
	public int outputCount() {
		return 1;
	}
	@Override
	public boolean outputValid(int index) throws Exception {
		if (index != 0)
			return false;
		
		// Only index 0 exists, and it becomes valid once work has stored an ensemble.
		return ensemble != null;
	}
	@Override
	public String outputName(int index) throws Exception {
		if (index != 0)
			return STRINGS[18];
		
		return STRINGS[1];
	}
	@Override
	public Ensemble output(int index) throws Exception {
		if (index != 0)
			return null;
		
		return this.ensemble;
	}
}
