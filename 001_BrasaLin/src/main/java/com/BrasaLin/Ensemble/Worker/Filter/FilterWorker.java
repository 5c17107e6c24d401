package com.BrasaLin.Ensemble.Worker.Filter;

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
import com.BrasaLin.Math.Filter.FilterSettings;
import com.BrasaLin.Math.Filter.TraceFilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class FilterWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {

	protected TraceFilter filter = new TraceFilter();
	protected FilterSettings filterSettings = new FilterSettings();
	protected Ensemble ensemble = null;
	protected float[] buffer = null;
	
	protected LinearLayoutWidget editorPanel;
	protected SliderWidget frequencySlider, widthSlider;
	protected JTextField lengthField;

	// Set once the worker is set up
	protected boolean initialized = false;

	private static final String[] STRINGS;

	// Decodes the string table.
	static {
		String[] decoded = new String[16];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\u0006';
		int position = -1;
		outer: while (true) {
			int key = 64;
			position++;
			if (position + chunkLength > packed.length()) { STRINGS = decoded; break outer; }
			String chunk = packed.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int k = 0; k < chars.length; k++) {
					int mask;
					switch (k % 7) {
						case 0:
							mask = 71;
							break;
						case 1:
							mask = 44;
							break;
						case 2:
							mask = 63;
							break;
						case 3:
							mask = 118;
							break;
						case 4:
							mask = 41;
							break;
						case 5:
							mask = 125;
							break;
						default:
							mask = 44;
							break;
					}
					chars[k] = (char) (chars[k] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (stage) {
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
						packedLength = "".length();
						chunkLength = '\u000b';
						position = -1;
						break;
				}
				key = 119;
				position++;
				chunk = packed.substring(position, position + chunkLength);
				stage = 0;
			}
		}
	}

	public FilterWorker() {
		super();
		try {
			workerName = STRINGS[8];

			workerCategory = STRINGS[15];

			workerDescription = STRINGS[6];
			filter.setSettings(filterSettings);
			initialized = true;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public String uniqueID() {
		return STRINGS[13];
	}

	/**
	 * A parameter widget has changed.
	 */
	@Override
	public void handleParameterWidgetChanged(Object parameterWidget) {
		try {
			saveParameters(true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == lengthField) {
				saveParameters(true);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Save all the parameter fields to the current parameter set
	 */
	protected void saveParameters(boolean updateDailog) {
		try {
			int newLength = Tools_Widget.extractInteger(lengthField, 41, 11, 121);
			try {
				parameters.int_put(STRINGS[7], newLength);
				parameters.double_put(STRINGS[1], frequencySlider.getDoubleValue());
				parameters.double_put(STRINGS[5], widthSlider.getDoubleValue());
				if (updateDailog) {
					broadcast(this, STRINGS[12]);
				}
			} catch (Exception e) {
				throw wrapError(e);
			}
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/*******************
	 * Parameter Widget stuff
	 */

	@Override
	public void getParametersFromWidget() {
		try {
			if (editorPanel == null) return;
			saveParameters(false);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public JComponent editorWidget() throws Exception {
		try {
			if (editorPanel == null) {
				editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

				double frequency = parameters.double_get(STRINGS[4], 60.0);
				frequencySlider = new SliderWidget(this, null, STRINGS[11], 0, frequency, 1.0, 120.0);
				frequencySlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(frequencySlider, -1, null, true);
				editorPanel.addComponent(frequencySlider, 0);

				double width = parameters.double_get(STRINGS[10], 2.0);
				widthSlider = new SliderWidget(this, null, STRINGS[14], 0, width, 1.0, 20.0);
				widthSlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(widthSlider, -1, null, true);
				editorPanel.addComponent(widthSlider, 0);

				GridLayoutWidget grid = editorPanel.createGridLayoutWidget(3, 0);

				int length = parameters.int_get(STRINGS[0], 41);
				lengthField = new JTextField(Integer.toString(length));
				lengthField.addActionListener(this);
				grid.addSimple(0, new JLabel(STRINGS[3]), lengthField);

				editorPanel.addStretch(10);
			}
			return editorPanel;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	@Override
	public boolean hasEditorWidget() {
		return true;
	}

	@Override
	public void reloadEditorWidgetFromParams() {
		return;
	}

	/***************************************************************************************/

	@Override
	protected void work(Ensemble contributor) throws Exception {
		// Checked once; a non-null reason stops the work early.
		String abortReason = WorkGuard.abortReason();
		try {
			ensemble = contributor;
			//
			// Get parameter settings.
			int length = parameters.int_get(STRINGS[7], 41);
			double frequency = parameters.double_get(STRINGS[1], 60.0);
			double width = parameters.double_get(STRINGS[5], 2.0);
			filterSettings.setFrequency((float) frequency);
			filterSettings.setWidth((float) width);
			filter.setLength(length);
			//
			// Iterate over traces.
			for (int j = 0; j< contributor.traceCount(); j++) {
				EnsembleTrace trace = contributor.trace(j);
				if (abortReason != null) break;
				//
				// Work on this trace only if it has data.
				if (!trace.hasData()) continue;
				//
				// Access data as a float array wrapper.
				FloatArrayWrapper floatArray = trace.data();
				//
				// If conversion buffer is empty, create it.
				if (buffer == null) buffer = new float[floatArray.length()];
				//
				// Re-create the conversion buffer if it is the wrong size.
				if (buffer.length != floatArray.length()) buffer = new float[floatArray.length()];
				//
				// Copy data to conversion buffer.
				floatArray.copyToArray(buffer);
				//
				// Filter in place.
				filter.setSampleInterval(floatArray.getSampleInterval());
				filter.apply(buffer, buffer.length);
				//
				// Copy back to the float array wrapper.
				floatArray.insertArray(buffer, buffer.length);
			}
		} catch(Exception e) {
			ExceptionMonitor.add(e);
			workSucceeded = false;
			errorMessage = e.getMessage();
		}
	}

	/*******************
	 * Ensemble puppeteer
	 */

	@Override
	public int outputCount() {
		return 1;
	}

	@Override
	public boolean outputValid(int outputK) throws Exception {
		try {
			if (outputK == 0) return ensemble != null;
			return false;
		} catch (Exception e) {
			try {
				throw wrapError(e);
			} catch (Exception e1) {
				throw wrapError(e1);
			}
		}
	}

	@Override
	public String outputName(int outputK) throws Exception {
		try {
			if (outputK == 0) {
				return STRINGS[9];
			}
			return STRINGS[2];
		} catch (Exception ex) {
			throw wrapError(ex);
		}
	}

	@Override
	public Ensemble output(int outputK) throws Exception {
		try {
			if (outputK == 0) return ensemble;
			return null;
		} catch (Exception e) {
			throw wrapError(e);
		}
	}
	
	/***************************************************************************************/

	// Returns the exception unchanged so it can be rethrown.
	private static Exception wrapError(Exception cause) {
		return cause;
	}
	
}
