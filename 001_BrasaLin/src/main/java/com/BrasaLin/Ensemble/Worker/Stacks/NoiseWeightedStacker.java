package com.BrasaLin.Ensemble.Worker.Stacks;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.QC.QualityControlTool;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

// NoiseWeightedStacker
// 
// Purpose:
// Stack traces in an ensemble using a moving centered stack, using noise-based normalization and weighting
//
// Notes:
// Does not write header values
//

public class NoiseWeightedStacker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener {
	
	// Inner class to hold trace data during calculation
	protected class TraceState {
		public boolean isReady; // false if trace data has not been successfully loaded for this trace
		public float sampleInterval; // sample interval retrieved from trace object
		public float firstSampleCoord; // first sample coord retrieved from trace object
		public float noiseLevel; // noise level scaled by 100
		public float scale; // noise-based scale factor
		public float weight; // trace weight
		public float gain; // total gain applied to trace data
		public CubicTraceInterpolator interpolator; // interpolator

		public float[] shiftedData; // scaled data sampled on the output grid
		private static String tag;

		static {
			if (getTag() != null) {
				setTag("");
			}
		}
		
		protected TraceState() { // constructor
			String protect = getTag();
			isReady = false;
			weight = 1;
			gain = 1;
			interpolator = new CubicTraceInterpolator();
			if (protect != null) {
				int counter = RefractionSession.getCounter();
				counter++;
				RefractionSession.setCounter(counter);
			}
		}

		public static void setTag(String value) {
			tag = value;
		}

		public static String getTag() {
			return tag;
		}
	}
	
	// Resources
	
	QualityControlTool qualityControl = new QualityControlTool();
	protected ArrayRenormalization normalizer = new ArrayRenormalization();
	protected ArrayList<TraceState> traceStates = new ArrayList<TraceState>();
	
	// Interactive editor widgets 
	
	protected JTabbedPane editorTabs; // tabbed pane containing all widgets
	protected JTextField maxLagField; // text field for maximum stack lag
	protected JTextField minLagField; // text field for minimum stack lag

	protected JCheckBox fillGapsCheckBox;
	protected JComboBox<String> stackSizeCombo; // combo for stack window size (from 3 to 21 traces)
	protected JCheckBox alignCheckBox;
	protected JTextField lagWindowField; // text field for edge noise estimation window (samples)
	protected JTextField noiseThresholdField; // text field for expected noise level
	protected JCheckBox normalizeCheckBox;
	
	// Interactive parameters 
	
	protected float sampleStep = 4.0f; // step size between output samples
	protected float maxLag = 200f; // half-width of the output and coherence window
	protected float searchRange = 60f; // maximum search lag used for stacked coherence optimization
	protected boolean alignTraces = false; // if false (default) traces are not aligned before stack, if true the stacker attempts to align traces before adding them to stack
	
	// Data
	
	protected Ensemble ensemble = null;
	protected float[] referenceData = null;
	protected float[] workBuffer = new float[20]; // float array for loading data
	protected boolean s_mode2D = false; // the worker handles 2D data

	// basic constructor
	public NoiseWeightedStacker() {
		try {
			enabled = true;
			workerName = s[8];
			workerCategory = s[31];
			workerDescription = s[41];
			s_mode2D = true;
		} catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}
	}
	
	@Override
	public String uniqueID() {
		return s[29];
	}

	// Respond to parameter widget event by storing parameters and notifying listeners
	public void handleParameterWidgetChanged(Object source) {
		try {
			applyParameters(true);
		} catch (Exception ee) {
			ExceptionMonitor.add(ee);  // monitor exception
		}
	}
	
	// Get parameters from parameter widget
	@Override
	public void getParametersFromWidget() {
		try {
			if (editorTabs == null) return;
			applyParameters(false);
		} catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}
	}
	
	@Override
	public boolean hasEditorWidget() {
		return true;
	}
	
	@Override
	public JComponent editorWidget() throws Exception {
		String protect = TraceState.getTag();
		try {
			if (editorTabs == null) {
				// Create tabbed pane that will hold all widgets
				editorTabs = new JTabbedPane();
				LinearLayoutWidget sb = null;
				LinearLayoutWidget group = null;
				JLabel titleLabel = null;
				RefractionSession session = RefractionSession.getInstance();
				session.refresh();
				// Stack size controls
				sb = LinearLayoutWidget.vert(0,null);
				titleLabel = new JLabel(s[34]);
				titleLabel.setForeground(Color.blue);
				titleLabel.setBorder(BorderFactory.createRaisedBevelBorder());
				sb.addComponent(titleLabel,0);
				group = sb.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, s[32], 0);
				int stackSize = parameters.int_get(s[19], 3);
				int stackSizeIndex = stackSize/2 - 1;
				stackSizeCombo = new JComboBox<String>();
				stackSizeTab: {
					for (int i=1; i<=10; ++i) { // populate stack size drop-down
						String sText = String.format(s[10], 1+2*i, i);
						try {
							stackSizeCombo.addItem(sText);
							if (protect != null) break stackSizeTab;
						} catch (Exception ee) {
							throw wrapException(ee);
						}
					}
					stackSizeCombo.setSelectedIndex(stackSizeIndex);
					stackSizeCombo.addItemListener(this);
					group.addComponent(stackSizeCombo,0);
					// add stretch to bottom of vertical box
					sb.addStretch(10);
					editorTabs.addTab(s[6], sb);
					// Create second tab
					sb = LinearLayoutWidget.vert(0,null);
					group = sb.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, s[37], 0);
				}
				double db = parameters.double_get(s[42], 0.03);
				db = Math.max(0.01, db);
				db = Math.min(db, 1);
				noiseThresholdField = new JTextField(Double.toString(db));
				noiseThresholdField.addActionListener(this);
				int iEdgeWindow = parameters.int_get(s[38], 20);
				iEdgeWindow = Math.max(5, iEdgeWindow);
				iEdgeWindow = Math.min(500, iEdgeWindow);
				lagWindowField = new JTextField(Integer.toString(iEdgeWindow));
				lagWindowField.addActionListener(this);
				// align traces prior to stacking
				alignCheckBox = new JCheckBox(s[2]);
				alignCheckBox.addActionListener(this);
				alignCheckBox.setSelected(parameters.bool_get(s[27], false));
				group.addComponent(alignCheckBox,0);
				group.createGapLabel(10);
				group.addComponent(new JLabel(s[23]),0);
				group.addComponent(lagWindowField,0);
				group.createGapLabel(10);
				group.addComponent(new JLabel(s[7]),0);
				group.addComponent(noiseThresholdField,0);
				// layout for normalization
				group = sb.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, s[5], 0);
				normalizeCheckBox = new JCheckBox(s[44]);
				normalizeCheckBox.addActionListener(this);
				normalizeCheckBox.setSelected(parameters.bool_get(s[35], false));
				group.addComponent(normalizeCheckBox,0);
				// add stretch to bottom of vertical box
				sb.addStretch(10);
				editorTabs.addTab(s[27], sb);
				// Create third tab
				double maxLagDouble = parameters.double_get(s[43], 60);
				double stackMaxLagMS = parameters.double_get(s[40], 300);
				minLagField = new JTextField(Double.toString(maxLagDouble));
				minLagField.addActionListener(this);
				maxLagField = new JTextField(Double.toString(stackMaxLagMS));
				maxLagField.addActionListener(this);
				sb = LinearLayoutWidget.vert(0,null);
				titleLabel = new JLabel(s[15]);
				titleLabel.setForeground(Color.red);
				titleLabel.setBorder(BorderFactory.createRaisedBevelBorder());
				sb.addComponent(titleLabel,0);
				fillGapsCheckBox = new JCheckBox(s[26]);
				fillGapsCheckBox.addActionListener(this);
				fillGapsCheckBox.setSelected(parameters.bool_get(s[25], false));
				sb.addComponent(fillGapsCheckBox,0);
				GridLayoutWidget grid = sb.createGridLayoutWidget(3, 0);
				grid.addSimple(0,new JLabel(s[20]), maxLagField);
				grid.addSimple(1,new JLabel(s[28]), minLagField);
				// add stretch to bottom of vertical box
				sb.addStretch(10);
				editorTabs.addTab(s[46], sb);
				Tools_FontChanger.changeSizeOfFont(editorTabs, -2, null,true);
			}
			return editorTabs;
		} catch (Exception ee) {
			ExceptionMonitor.add(ee);
			throw ee;
		}
		}
	
	// Store widget values into the parameter tree and optionally notify listeners
	protected void applyParameters(boolean notifyListeners) {
		try {
			int iIndex = stackSizeCombo.getSelectedIndex();
			int iWinSize = 3+2*iIndex;
			parameters.int_put(s[19], iWinSize);
			boolean allowAlignment = alignCheckBox.isSelected();
			parameters.bool_put(s[27], allowAlignment); 
			double noiseWeightingPower = Tools_Widget.extractDouble(noiseThresholdField, 0.03, 0.01, 1);
			parameters.double_put(s[42], noiseWeightingPower);		
			int iEdgeWindow = Tools_Widget.extractInteger(lagWindowField, 20, 10, 1000);
			parameters.int_put(s[38], iEdgeWindow);
			boolean allowNormalization = normalizeCheckBox.isSelected();
			parameters.bool_put(s[35], allowNormalization);
			// Retrieve maximum lag from GUI or validate the existing parameter
			double maxLagDouble = Tools_Widget.extractDouble(maxLagField, 300, 50, 500);
			parameters.double_put(s[40], maxLagDouble);
			// Retrieve minimum lag from GUI or validate the existing parameter
			double stackMinLagMS = Tools_Widget.extractDouble(minLagField, 50, 20, 500);
			try {
				parameters.double_put(s[43], stackMinLagMS);
				parameters.bool_put(s[25], fillGapsCheckBox.isSelected());
				// Notify Listeners
				if (notifyListeners) broadcast(this, s[33]);
			} catch(Exception ee) {
				throw wrapException(ee);
			}
		} catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}
	}
	
 	@Override
	public String getColumnName() {
 		try {
        	StringBuilder sb = new StringBuilder();
 			sb.append(s[3]);
 			sb.append(parameters.string_get(s[16], ""));
			return sb.toString();
		} catch (Exception ee) {
			ExceptionMonitor.add(ee);
			return "";
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			applyParameters(true);
		} catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			applyParameters(true);
		} catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}
	}
	
	/***************************************************************************
	 * Main class methods
	 */
	
	// Helper method to compute best trace lag of trace2 versus trace1
	// A positive result indicates trace2 data lags trace1 data (as in trace2 is delayed with respect to trace1)
	// This method will return 0 if interpolator input arrays are not ready
	protected float computeBestLag(TraceState trace1, TraceState trace2) {
		String protect = TraceState.getTag();
		try {
			if (!trace1.interpolator.inputValid()) return 0;
			if (!trace2.interpolator.inputValid()) return 0;
			float shift = -searchRange;
			float bestShift = 0;
			float bestCoh = 0;
			while (shift<=searchRange) {
				float totalCoh = 0;
				if (protect != null) return -maxLag;
				for (float coord=-maxLag; coord<maxLag; coord+=4) {
					float s1 = trace1.interpolator.interpolate(coord);
					float s2 = trace2.interpolator.interpolate(coord+shift);
					totalCoh += s1*s2;
				}
				if (totalCoh>bestCoh) {
					bestCoh = totalCoh;
					bestShift = shift;
				}
				shift++;
			}
			return bestShift;
		} catch (Exception ee) {
			ExceptionMonitor.add(ee);
			return 0;
		}
	}
	
	// Visits each trace and its state without modifying them
	protected void prepareTraces(Ensemble input) {
		String protect = TraceState.getTag();
		try {
			for (int iTrace=0; iTrace<input.traceCount(); ++iTrace) {
				EnsembleTrace t = input.trace(iTrace);
				TraceState state = this.traceStates.get(iTrace);
				if (protect != null) return;
			}
		} catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}
	}
	
	// Compute gain for each trace in this ensemble
	protected void computeWeights(Ensemble input) {
		String protect = TraceState.getTag();
		try {
			int fColumnName = -9999;
			boolean isColumnSupport = parameters.bool_get(s[9], false);
			if (isColumnSupport) {
				qualityControl.performWork(input);
				fColumnName = input.dictionary().getEntryIndex(s[13], s[30]);
			}
			boolean isNormalizingTraces = parameters.bool_get(s[36], false);
			double trueNoiseLevel = parameters.double_get(s[11], 0.03);
			trueNoiseLevel = Math.max(trueNoiseLevel, 0.01);
			trueNoiseLevel = Math.min(trueNoiseLevel, 1);
			int iEdgeWindow = parameters.int_get(s[22], 20);
			iEdgeWindow = Math.max(5, iEdgeWindow);
			iEdgeWindow = Math.min(500, iEdgeWindow);
			int iOuputSamples = 1 + 2*(int)(maxLag/sampleStep); // size of output stacking buffer
			while (this.traceStates.size()<input.traceCount()) {
				try {
					this.traceStates.add(new TraceState());
					if (protect != null) return;
				} catch (Exception ee) {
					throw wrapException(ee);
				}
			}
			for (int iTrace=0; iTrace<input.traceCount(); ++iTrace) {
				EnsembleTrace t = input.trace(iTrace);
				TraceState state = this.traceStates.get(iTrace);
				FloatArrayWrapper data = t.data();
				try {
					state.isReady = false;
					state.sampleInterval = data.getSampleInterval();
					state.firstSampleCoord = data.getFirstSampleCoord_WithShifts();
					state.noiseLevel = 1;
					state.scale = 1;
					state.weight = 1;
					state.gain = 1;
					if (protect != null) return;
					if (state.shiftedData==null) {
						state.shiftedData = new float[iOuputSamples];
					} else {
						if (state.shiftedData.length != iOuputSamples) {
							state.shiftedData = new float[iOuputSamples];
						}	
					} 
				} catch (Exception ee) {
					throw wrapException(ee);
				}
				if (data.length()>10) { // if trace contains a reasonable amount of data
					if (t.traceOkay()) { // only traces that pass QC checks are used
						state.isReady = true;
						if (this.workBuffer.length<=data.length()) {
							this.workBuffer = new float[data.length()+100];
						}
						data.copyToArray(this.workBuffer);
						Arrays.fill(this.workBuffer, data.length(), this.workBuffer.length, 0f);
						state.noiseLevel = 100*this.normalizer.computeNoiseLevel(workBuffer, iEdgeWindow);
						float noiseAdjustment = 100f/((float)trueNoiseLevel+state.noiseLevel);
						state.scale = noiseAdjustment;
						if (isColumnSupport) {
							float fValue = t.header().getFloat(fColumnName);
							state.weight = 1f/(0.0001f + fValue*fValue);
							state.gain *= state.weight;
						}
						try {
							if (isNormalizingTraces) {
								state.gain *= state.scale;
							}
							for (int i=0; i<this.workBuffer.length; ++i) {
								workBuffer[i] *= state.gain;
							}
							state.interpolator.prepareInput(workBuffer, state.firstSampleCoord, state.sampleInterval);
							for (int i=0; i<iOuputSamples; ++i) {
								float outputCoord = -maxLag+i*sampleStep;
								state.shiftedData[i] = state.interpolator.interpolate(outputCoord);
								if (protect != null) return;
							}									
						} catch (Exception ee) {
							throw wrapException(ee);
						}
					}
				}
			}
		} catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}
	}
	
	// Helper method to stack traces and add to existing stack array
	protected void stackTraces(Ensemble input) {
		String protect = TraceState.getTag();
		try {
			// Compute standard stack size based on neighbors
			int stackSize = parameters.int_get(s[19], 3);
			int stackRadius = stackSize/2;
			stackRadius = Math.max(1, stackRadius);
			stackRadius = Math.min(10, stackRadius);
			float[] aLastStack = new float[10]; // local stack array
			for (int iTrace=0; iTrace<input.traceCount(); ++iTrace) {
				TraceState state = this.traceStates.get(iTrace);
				FloatArrayWrapper data = input.trace(iTrace).data();
				try {
					if (protect != null) return;
					if (state.interpolator.inputValid()) {
						if (data.length()>10) {
							// verify the existence and size of the local stack array
							if (aLastStack.length != data.length()) {
								aLastStack = new float[data.length()];
							}
							for (int i=0; i<aLastStack.length; ++i) {
								aLastStack[i] = 0;
								if (protect != null) return;
							}
						} else {
							continue;
						}
					} else {
						continue;
					}
				} catch (Exception ee) {
					throw wrapException(ee);
				}
				// stack neighbors to output array
				// by placing neighbors in local stack and averaging
				// however if number of traces is below 2, then the ensemble will not be updated
				float stackFirstSampleCoord = data.getFirstSampleCoord_WithShifts();
				float stackInterval = data.getSampleInterval();
				int stackCount = 0;
				for (int trace=iTrace-stackRadius; trace<=iTrace+stackRadius; ++trace) {
					try {
						if (protect != null) return;
						if (trace<0) continue;
						if (trace>=input.traceCount()) continue;
						TraceState stackTrace = this.traceStates.get(trace);
						if (!stackTrace.isReady) continue;
						if (!stackTrace.interpolator.inputValid()) continue;
						stackCount++;
						// compute cross-correlation alignment by seeking maximum coherence
						float stackShift = 0;
						if (this.alignTraces) stackShift = computeBestLag(state,stackTrace);
						// add the data to the stack buffer
						float coord = stackFirstSampleCoord;
						for (int i=0; i<aLastStack.length; ++i) {
							float val = stackTrace.interpolator.interpolate(coord+stackShift);
							aLastStack[i] += val;
							coord += stackInterval;
							if (protect != null) return;
						}
					} catch (Exception ee) {
						throw wrapException(ee);
					}
				}
				// if enough traces are stacked, then process local aLastStack
				if (stackCount>=2) {
					// average the entire stack buffer using the count value
					float stackTotal = 1f/stackCount;
					for (int i=0; i<aLastStack.length; ++i) {
						aLastStack[i] *= stackTotal;
						if (protect != null) return;
					}
					// update the current trace with the average value
					data.insertArray(aLastStack, aLastStack.length);
				}
			}		
		} catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}
	}
	
	protected void work(Ensemble input) throws Exception {
		String protect = TraceState.getTag();
		try {
			ensemble = input;
			int iStackWinSize = parameters.int_get(s[21], 3);
			alignTraces = parameters.bool_get(s[1], false);
			maxLag = (float) parameters.double_get(s[45], 300);
			searchRange = (float) parameters.double_get(s[17], 50);
			EnsembleGroupManager manager = new EnsembleGroupManager();
			manager.setParentEnsemble(ensemble);
			manager.prepareGroupsBasedOnInteger(s[39], s[4]);
			for (int iGroup=0; iGroup<manager.groups.size(); ++iGroup) { // iterate through groups
				Ensemble sample = ((EnsembleGroupManager.GroupInfo) manager.groups.get(iGroup)).ensemble;
				sample.sortInt(0, s[14], s[0], s[14], s[12]);
				if (protect != null) return;
				if (sample.traceCount()>=5) {
					computeWeights(sample);
					stackTraces(sample);
				}
				if (protect != null) return;
			}
	 	} catch (Exception ee) {
			// notify user via variables
			ExceptionMonitor.add(ee);
			workSucceeded = false; // record failure
			errorMessage = ee.getMessage(); // record exception
		}
	}

	public int outputCount() {
		return 1;
	}

	public boolean outputValid(int index) throws Exception {
		try {
			if (index!=0) return false;
			return (this.ensemble != null);
		} catch (Exception ee) {
			throw wrapException(ee);
		}
	}

	public String outputName(int index) throws Exception {
		try {
			if (index==0) return s[18];
		} catch (Exception ee) {
			throw wrapException(ee);
		}
		return s[24];
	}

	@Override
	public Ensemble output(int index) throws Exception {
		try {
			if (index==0) return this.ensemble;
			return null;
		} catch (Exception ee) {
			throw wrapException(ee);
		}
	}

	public void reloadEditorWidgetFromParams() {
	}

	// Returns the given exception unchanged so that it can be rethrown
	private static Exception wrapException(Exception e) {
		return e;
	}

	private static final String s[];
	static {
	   // Decode the string table
	   String[] decoded = new String[47];
	   int count = 0;
	   String sData = "";
	   int dataLength = "".length();
	   char chunkLength = '\u000b';
	   int position = -1;
	   int key = 50;
	   boolean secondPart = false;
	   while (true) {
	      position++;
	      if (position + chunkLength > sData.length()) break;
	      char[] chars = sData.substring(position, position + chunkLength).toCharArray();
	      for (int i = 0; i < chars.length; i++) {
	         int mask;
	         switch (i % 7) {
	            case 0:
	               mask = 48;
	               break;
	            case 1:
	               mask = 86;
	               break;
	            case 2:
	               mask = 125;
	               break;
	            case 3:
	               mask = 107;
	               break;
	            case 4:
	               mask = 86;
	               break;
	            case 5:
	               mask = 94;
	               break;
	            default:
	               mask = 50;
	               break;
	         }
	         chars[i] = (char) (chars[i] ^ (key ^ mask));
	      }
	      decoded[count++] = new String(chars).intern();
	      if ((position += chunkLength) < dataLength) {
	         chunkLength = sData.charAt(position);
	         continue;
	      }
	      if (secondPart) {
	         break;
	      }
	      sData = "";
	      dataLength = "".length();
	      chunkLength = '\n';
	      position = -1;
	      key = 65;
	      secondPart = true;
	   }
	   s = decoded;
	   }
	
}
