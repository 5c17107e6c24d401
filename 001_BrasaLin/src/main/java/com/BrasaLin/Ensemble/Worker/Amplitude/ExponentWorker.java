/*
 * Raises every sample of every trace in an ensemble to a user-set power while keeping its sign,
 * and exposes the processed ensemble as its single output. The exponent is kept in the inherited
 * parameter store. The editor builds one slider from the stored value, and moving the slider
 * writes the value back through getParametersFromWidget and broadcasts a change notice. work reads
 * the exponent, copies each trace into a reusable buffer, transforms it sample by sample and
 * inserts it back into the trace.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import javax.swing.JComponent;

public class ExponentWorker extends EnsembleWorker_Base implements IParameterWidgetListener {
	protected Ensemble ensemble = null;
	/**
	 * Scratch copy of one trace, reused across traces and runs and reallocated whenever a trace's
	 * length differs from the buffer's length.
	 */
	protected float[] sampleBuffer = null;
	
	private static final String[] STRINGS;
	
	static {
		String[] strings = new String[9];
		// The second block continues filling the table at the index the first call returned.
		int count = decodeStrings("", 29, 89, strings, 0);
		decodeStrings("", 37, 92, strings, count);
		STRINGS = strings;
	}
	
	// Decodes one block of encoded chunks; every chunk after the first is preceded by its length.
	private static int decodeStrings(String block, int firstLength, int key, String[] target, int count) {
		int[] mask = { 37, 100, 54, 114, 49, 80, 126 };
		int chunkLength = firstLength;
		int pos = 0;
		while (true) {
			// Returns the next free slot in target as soon as a chunk would overrun the block.
			if (pos + chunkLength > block.length()) return count;
			char[] chars = block.substring(pos, pos + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; ++j) {
				chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
			}
			target[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= block.length())
				return count;
			// The char after each chunk holds the length of the next chunk.
			chunkLength = block.charAt(pos);
			++pos;
		}
	}
	
	public ExponentWorker() {
		try {
			workerName = STRINGS[2];
			workerDescription = STRINGS[7];
			workerCategory = STRINGS[4];
			
			this.refreshOnChange = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public String uniqueID() {
		return STRINGS[0];
	}
	
	public void setMinimumValue(double valueUV) {
		try {
			// Values below 0.1 are raised to 0.1, so 0 or a negative input is stored as 0.1.
			valueUV = Math.max(.1, valueUV);
			parameters.double_put(STRINGS[3], valueUV);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// Parameter sliders
	protected LinearLayoutWidget editorLayout;
	protected SliderWidget exponentSlider;
	
	// IParameterWidgetListener
	@Override
	public void handleParameterWidgetChanged(Object sender) {
		try {
			getParametersFromWidget();
			
			this.broadcast(this, STRINGS[1]);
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
		try {
			// Built only once; later calls return the same layout, and the slider takes the stored
			// exponent (default 1.0) only at first build.
			if (editorLayout == null) {
				editorLayout = new LinearLayoutWidget (LinearLayoutWidget.Direction.Vertical, 0, null);
				
				double exponent = parameters.double_get(STRINGS[6], 1.0);
				// The slider range is 0.1 to 10, and the same key serves as both the slider label
				// and the parameter key.
				exponentSlider = new SliderWidget(this, null, STRINGS[6], 0, exponent, .1, 10);
				exponentSlider.setRangeLocked(true);
				Tools_FontChanger.changeSizeOfFont(exponentSlider, -1, null, true);
				
				editorLayout.addComponent (exponentSlider, 0);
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
			// Without an editor the slider is null, so the stored parameters are left untouched.
			if (editorLayout == null)
				return;
			
			// write values to parameters
			parameters.double_put(STRINGS[6], exponentSlider.getDoubleValue());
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
			
			// The default exponent of 1.0 leaves every sample unchanged.
			double exponent = parameters.double_get(STRINGS[6], 1.0);
			
			float val = 0;
			
			for (int traceIndex = 0; traceIndex < inputEnsemble.traceCount(); ++traceIndex) {
				EnsembleTrace trace = inputEnsemble.trace(traceIndex);
				
				// A nonzero flag from SessionKillFlag.demand ends the run before any trace is
				// processed, without marking a failure.
				if (killFlag != 0)
					return;
				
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
					
					for (int i = 0; i < sampleBuffer.length; ++ i) {
						val = sampleBuffer[i];
						
						// Positive samples become val to the power of exponent, computed as
						// exp(exponent*ln val); for example, 4 with exponent 0.5 gives 2.
						if (val > 0) {
							val = (float) (Math.exp(exponent*Math.log(val)));
						}
						// After the positive branch val is still positive, so only samples that
						// started negative reach here. They are mirrored, so -4 with exponent 0.5
						// gives -2, and zero passes both tests unchanged.
						if (val < 0) {
							val = (float) (-1*Math.exp(exponent*Math.log(-1*val)));
						}
							
						sampleBuffer[i] = val;
							
						//increments progress counter
						if (killFlag != 0) {
							int progress = RefractionSession.getCounter(); progress++; RefractionSession.setCounter(progress);
							break;
						}
					}
					// Writes the transformed buffer back into the trace over its full length.
					data.insertArray(sampleBuffer, sampleBuffer.length);
				}
			}
			
		} catch (Exception ex) {
			// Errors are logged and reported through workSucceeded and errorMessage instead of
			// being thrown to the caller.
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
		
		// Valid only for index 0, and only after work has stored an ensemble.
		return ensemble != null;
	}
	@Override
	public String outputName(int index) throws Exception {
		if (index != 0)
			return STRINGS[8];
		
		return STRINGS[5];
	}
	@Override
	public Ensemble output(int index) throws Exception {
		// Returns the same ensemble object that was passed to work, or null before the first run
		// and for any other index.
		if (index != 0)
			return null;
		
		return this.ensemble;
	}
}
