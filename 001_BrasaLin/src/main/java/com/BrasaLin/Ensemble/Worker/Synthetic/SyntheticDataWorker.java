/*
 * Fills each trace of an ensemble with synthetic samples. For every trace it reads three header
 * values, derives a primary and a secondary event time, and writes 400 samples at 4 ms built from
 * a damped cosine wavelet placed at each time. Parameters come from three text fields in an editor
 * that is built on first request; storeParameters copies the field values into the parameter tree,
 * and work reads that tree. Display texts and lookup keys are entries of STRINGS, which the static
 * initializer fills. After work, the same ensemble is the single output.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

//*****************************************************************************
//********  SyntheticDataWorker class
//*****************************************************************************

public class SyntheticDataWorker extends EnsembleWorker_Base implements ActionListener {

	//*******************************************************************************************
	//****************  Class variables
	//*******************************************************************************************
	protected Ensemble ensemble = null;
	/**
	 * Stays null until editorWidget first runs; storeParameters uses it as the sign that the text
	 * fields exist.
	 */
	protected LinearLayoutWidget editorLayout = null;

	protected JTextField gainField, offsetField, nearOffsetField, farOffsetField;

	// The worker's short name; it sets itself up before a run and cannot be interrupted
	protected String shortName = "";
	protected boolean setupBeforeRun = false;
	protected boolean interruptible = false;
	
	
	
	

	//*******************************************************************************************
	//****************  Initialize
	//*******************************************************************************************
	static private final String[] STRINGS;
	static {
		//--- decode the string table ---
		String[] strings = new String[19];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// Chunks are read one after another, starting with length 8. Each later chunk's length is
		// the character just after the previous chunk, and every character is XORed with the
		// current key combined with one of seven masks picked by position modulo 7.
		char chunkLength = (char) 8;
		int pos = -1;
		outer:
		while (true) {
			int key = 34;
			pos++;
			// Ends decoding once the next chunk would run past the packed text; every exit assigns
			// STRINGS exactly once, as a static final field requires.
			if (pos + chunkLength > packed.length()) { STRINGS = strings; break outer; }
			String chunk = packed.substring(pos, pos + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int k = 0; k < chars.length; k++) {
					int mask;
					switch (k % 7) {
					case 0:
						mask = 27;
						break;
					case 1:
						mask = 125;
						break;
					case 2:
						mask = 82;
						break;
					case 3:
						mask = 62;
						break;
					case 4:
						mask = 100;
						break;
					case 5:
						mask = 15;
						break;
					default:
						mask = 39;
						break;
					}
					chars[k] = (char) (chars[k] ^ (key ^ mask));
				}
				String decoded = new String(chars).intern();
				switch (stage) {
				case 0:
					strings[count++] = decoded;
					if ((pos += chunkLength) < packedLength) {
						chunkLength = packed.charAt(pos);
						break;
					}
					STRINGS = strings;
					break outer;
				default:
					strings[count++] = decoded;
					if ((pos += chunkLength) < packedLength) {
						chunkLength = packed.charAt(pos);
						continue outer;
					}
					// When the first packed text runs out, decoding switches to a second packed
					// text with key 32 and an initial chunk length of 2, and stage 0 keeps reading
					// it until it too is used up.
					packed = "";
					packedLength = packed.length();
					chunkLength = (char) 2;
					pos = -1;
					break;
				}
				key = 32;
				pos++;
				chunk = packed.substring(pos, pos + chunkLength);
				stage = 0;
			}
		}
		} //init

	
	
	//*******************************************************************************************
	//****************  Worker interface, abstract method implementations
	//*******************************************************************************************

	//--- specify static basic information about this ensemble-worker ---
	@Override
	public String uniqueID()  { return STRINGS[2]; } 
	
	//--- constructor ---
	/** Constructor */
	public SyntheticDataWorker() {
		// Failures here are only logged, so the fields keep whatever values were assigned before
		// the exception.
		try {
			//--- name ---
			workerName = STRINGS[12];
			shortName = STRINGS[8];

			workerCategory = STRINGS[5];
			setupBeforeRun = true;
			interruptible = false;
			supportsMultithreading = false;

		} catch (Exception e) { ExceptionMonitor.add(e); }
	} //constructor





	//*******************************************************************************************
	//****************  Parameter editor widget
	//*******************************************************************************************
	
	//---------------- callback for parameter editing -----------------
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// Pressing Enter in any of the three fields stores the values and broadcasts the
			// change to listeners.
			storeParameters(true);
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	} //actionPerformed


	
	//---------------- get parameters from widgets --------------------
	@Override
	public void getParametersFromWidget() {
		try {
			// Stores without a broadcast, for when the framework pulls the values itself.
			storeParameters(false);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	} //getParametersFromWidget


	
	//--------------------  store parameters  --------------------------
	public void storeParameters(boolean broadcast_changes) {
		try {
			// With no editor there are no fields to read, so the parameter tree keeps its earlier
			// values.
			if (editorLayout == null)  return;		// widgets not initialized

			//--- store values from widgets into parameter tree ---
			ParameterTree p = parameters;
			p.double_put(STRINGS[13], Tools_Widget.extractDouble(offsetField, 50.0, -9000.0, 9000.0));
			p.double_put(STRINGS[16], Tools_Widget.extractDouble(nearOffsetField, 2500.0, 600.0, 9000.0));
			p.double_put(STRINGS[14], Tools_Widget.extractDouble(farOffsetField, 6000.0, 1000.0, 25000.0));

			//--- send broadcast ---
			if (broadcast_changes) broadcast(this, STRINGS[0]);
			
		} catch (Exception e) { ExceptionMonitor.add(e); }
	} //storeParameters


	
	//--------------------  reload widget parameters from parameters  ---------------
	public void reloadEditorWidgetFromParams() {

	} //reloadEditorWidgetFromParams


	
	//------------------ provide editing widget -------------------------
	@Override
	public boolean hasEditorWidget() { return true; }
	@Override
	public JComponent editorWidget() throws Exception { 
		try {
			// Built only once; later calls return the same layout and fields.
			if (editorLayout == null) {  // first time--layout the initial widget

				//--- create widget layout ---
				editorLayout = LinearLayoutWidget.vert(3, null);
				
				//--- retrieve values ---
				ParameterTree p = parameters;
				double nearOffset = p.double_get(STRINGS[11], 2400.0);
				double farOffset =  p.double_get(STRINGS[17], 6000.0);
				// The first field is seeded from the same key that work reads as gainExponent,
				// defaulting to 0.0.
				double sensorGridSpacing =  p.double_get(STRINGS[7], 0.0);
				
				//--- create widgets ---
				offsetField = new JTextField(Double.toString(sensorGridSpacing));
				nearOffsetField = new JTextField(Double.toString(nearOffset));
				farOffsetField = new JTextField(Double.toString(farOffset));

				offsetField.addActionListener(this);
				nearOffsetField.addActionListener(this);
				farOffsetField.addActionListener(this);

				//--- place into layout ---
				GridLayoutWidget grid = editorLayout.createGridLayoutWidget(3, STRINGS[1], 0);
				int row = 0;
				grid.addSimple(row++, new JLabel(STRINGS[10]), offsetField);	
				grid.addSimple(row++, new JLabel(STRINGS[11]), nearOffsetField);	
				grid.addSimple(row++, new JLabel(STRINGS[17]), farOffsetField);	
				
				editorLayout.addStretch(10);
				
				// Writes the displayed values back at once, so the tree matches the fields even if
				// the user never presses Enter.
				getParametersFromWidget();
			} // if

			//--- return widget layout ---
			return editorLayout;

		} catch (Exception e) { ExceptionMonitor.add(e);  throw e; }
	} //editorWidget

	

	
	//************************************************************************************************
	//***************   Work
	//************************************************************************************************


	
	//-----------------------  main work method ----------------------------------
	protected void work(Ensemble ensemble_in) throws Exception {
		// Read once before the trace loop and tested per trace below.
		int guard = InterruptGuard.state();
		try {
			ensemble = ensemble_in;
			// An empty ensemble returns without changes, but ensemble is already set, so
			// outputValid reports true.
			if (ensemble.traceCount() < 1)  return;

			// Picks up current field values, if the editor exists, before reading the tree.
			storeParameters(false);
			ParameterTree p = parameters;
			double nearOffset =  p.double_get(STRINGS[11], 2400.0);
			double farOffset =  p.double_get(STRINGS[17], 6000.0);
			double gainExponent =  p.double_get(STRINGS[7], 0.0);

			// With the defaults near 2400 and far 6000: sqrt(36e6 - 5.76e6) ≈ 5499.1, divided by
			// 14.4e6, gives y ≈ 3.819e-4.
			double y = Math.sqrt(farOffset*farOffset - nearOffset*nearOffset)/(farOffset*nearOffset);
			// This value is subtracted from the midpoint and offset header values before they are
			// scaled by y.
			double offset = gainExponent;
			// r sets the cosine period and t1 the exponential decay of the wavelet, both in
			// seconds.
			float r = 0.007f;
			float t1 = 0.012f;

			//--- find indexes of important header entries ---
			int offsetIndex = ensemble_in.dictionary().getEntryIndex(STRINGS[9], STRINGS[7]);
			int midPointIndex = ensemble_in.dictionary().getEntryIndex(STRINGS[6], STRINGS[7]);
			int timeIndex = ensemble_in.dictionary().getEntryIndex(STRINGS[4], STRINGS[3]);

			// Sample times are sNum*0.001*sampleInterval seconds, so the 400 samples cover 0 to
			// 1.596 s.
			float sampleInterval = 4.0f;
			float scaleFactor = 3;
			int sampleCount = 400;
			float[] samples = new float[sampleCount];

			//--- loop through traces ---
			for (int tNum=0;  tNum<ensemble_in.traceCount();  ++tNum) {
				EnsembleTrace t = ensemble_in.trace(tNum);
				double offsetVal = t.header().getDouble(offsetIndex);
				double midPointVal = t.header().getDouble(midPointIndex);
				double timeVal = t.header().getDouble(timeIndex);
				// Differences below 1.0, including negative ones, are clamped to 1.0.
				double uOffset = Math.max(1.0, midPointVal-offset);
				double vOffset = Math.max(1.0, offsetVal-offset);

				double uTerm = (uOffset * y);
				double vTerm = (vOffset * y);

				// For example, a time header of 2400 with near offset 2400 puts the primary event
				// at 1.0 s.
				double primaryReflectionTime = timeVal / nearOffset;
				double sNmoTime = timeVal / farOffset;

				// With defaults, offsets of 1000 and 500 add about 0.382 and 0.191 to
				// timeVal/6000.
				double sRflTime =  sNmoTime + vTerm + uTerm;
				// A zero guard returns here, leaving any traces before this one already rewritten.
				if (guard == 0)  return;

				//--- loop through time samples ---
				for (int sNum=0;  sNum<sampleCount;  ++sNum) {
					// Cleared because the same array is refilled for every trace.
					samples[sNum] = 0;
					
					float distanceFromPrimary = (float) Math.abs(primaryReflectionTime - sNum * 0.001 * sampleInterval);
					// The peak is 3.0 at the event time. At d = 0.012 s, cos(1.714) ≈ -0.143 and
					// exp(-1) ≈ 0.368, which gives about -0.158.
					float primarySample = scaleFactor * (float) (Math.cos(distanceFromPrimary/r)*Math.exp(0.0-distanceFromPrimary/t1));
					samples[sNum] += primarySample;

					// The secondary wavelet is added only when sRflTime falls before the primary
					// time; an equal or later time adds nothing.
					int comp = sRflTime<primaryReflectionTime ? -1 : (sRflTime==primaryReflectionTime ? 0 : 1);
					if (comp < 0) {
						float distanceFromSecondary = (float) Math.abs(sRflTime - sNum * 0.001 * sampleInterval);
						float secondarySample = scaleFactor * (float) (Math.cos(distanceFromSecondary/r)*Math.exp(0.0-distanceFromSecondary/t1));
						samples[sNum] += secondarySample;
					} //if
				} // for sNum

				// The trace gets 400 samples starting at coordinate 0 with a 4.0 interval,
				// whatever it held before.
				t.data().insertArray(samples, sampleCount);
				t.data().setFirstSampleCoord(0.0f);
				t.data().setSampleInterval(sampleInterval);
			} // for tNum

		}
		catch (Exception e) { ExceptionMonitor.add(e);  workSucceeded = false;  errorMessage = e.getMessage(); }
	} //work
	
	
	

	
	//*******************************************************************************************
	//****************  Outputs
	//*******************************************************************************************
	public int outputCount()	{ return 1; }		

	//--- output expected type ---
	public boolean outputValid(int outputIndex) throws Exception { 
		try {
			if (outputIndex == 0) {
				// True once work has assigned ensemble, even if work later failed.
				return ensemble != null;				
			}
			else return false;
		} catch (Exception e) { throw wrapException(e); }
	} //outputValid


	//--- output description ---
	public String outputName(int outputIndex) throws Exception { try {
		if (outputIndex == 0) {
			return STRINGS[15];	
		}
	} catch (Exception e) { throw wrapException(e); }
		// Any index other than 0 gets this fallback name.
		return STRINGS[18];
	}


	//--- provide outputs ---
	@Override
	public Ensemble output(int outputIndex) throws Exception {
		try {
			// Returns the ensemble work received, now holding the synthetic samples.
			if (outputIndex == 0) return ensemble;
			else return null;	
		} catch (Exception e) { throw wrapException(e); }
	} //output


	private static Exception wrapException(Exception e) {
		return e;
	}
	

} //class SyntheticDataWorker
