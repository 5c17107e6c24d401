/*
 * Generates synthetic seismic-style traces: for every trace in the input ensemble it fills a noise
 * buffer, adds one decaying cosine wavelet per entry at a time derived from that trace's offset
 * and azimuth header values, and writes the buffer back into the same trace. Parameters come from
 * a lazily built Swing editor holding one velocity field and a grid of entry rows, and pressing
 * Enter in any field re-reads all of them into the parameter tree. work calls
 * storeParametersAndNotify(false) first so recent edits apply, but that call does nothing until
 * editorWidget has built the fields.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.MathHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SyntheticTraceWorker2 extends EnsembleWorker_Base implements ActionListener
{
	/**
	 * Set to the input of the most recent work call; it is the only output, so output(0) hands
	 * back the modified input object, and outputValid(0) is false until work has run.
	 */
	protected Ensemble outputEnsemble = null;
	/**
	 * Null until editorWidget first runs; storeParametersAndNotify checks it to avoid reading
	 * fields that do not exist yet.
	 */
	protected LinearLayoutWidget editorLayout = null;

	/**
	 * Parallel lists: index i of each list is one entry row of the grid, and each holds
	 * ENTRY_COUNT fields once the editor is built.
	 */
	protected ArrayList<JTextField> frequencyFields,widthFields,skewFields,phaseFields,amplitudeFields;
	protected JTextField velocityField;
	/**
	 * Sets both the number of editor rows and the number of wavelets summed into each trace.
	 */
	protected static final int ENTRY_COUNT = 5;

	protected MathHelper mathHelper = new MathHelper();

	// The worker is neither experimental nor deprecated
	protected boolean experimental = false;
	protected boolean deprecated = false;

	public SyntheticTraceWorker2() {
		try
		{
			// Worker description
			workerCategory = STRINGS[13];
			workerDescription = STRINGS[17];
			workerName = STRINGS[15];
			enabled = true;
			experimental = false;
			deprecated = false;
		}
		catch(Exception e)
		{
			// Failures while setting metadata are logged, not thrown, so construction still
			// returns an object.
			ExceptionMonitor.add(e);
		}
	}
	public String uniqueID() { return STRINGS[6]; }
	/**
	 * Registered on every text field, so it re-reads all fields, not only the edited one, and then
	 * broadcasts.
	 */
	public void actionPerformed(ActionEvent e) {

		try{
		// Upon widget changed
		storeParametersAndNotify(true);}catch(Exception ex){ExceptionMonitor.add(ex);}
	}

	public void getParametersFromWidget() {try{storeParametersAndNotify(false);}catch(Exception e){ExceptionMonitor.add(e);}}

	public void storeParametersAndNotify(boolean _notifyOthers)
	{
		try
		{
		// Guards calls made before the editor exists, such as from work; stored parameters are
		// left unchanged.
		if (editorLayout == null) return;

		parameters.double_put(STRINGS[7],Tools_Widget.extractDouble(velocityField, 3000.0, 1000.0, 6000.0));

		// Read all the layout parameters
		double previousFreq = 500.0;
		for (int i = 0; i < ENTRY_COUNT; i++)
		{
			// The numbers passed here chain from the previous row: row 0 gets 600, 510 and 5500,
			// and if row 0 reads 5000, row 1 gets 5100, 5010 and 10000.
			double frequency = Tools_Widget.extractDouble(frequencyFields.get(i),previousFreq+100.0,previousFreq+10.0,previousFreq+5000.0);
			double width = Tools_Widget.extractDouble(widthFields.get(i),400.0,10.0,5000.0);
			double skew = Tools_Widget.extractDouble(skewFields.get(i),0.0,-2.0,2.0);
			double phase = Tools_Widget.extractDouble(phaseFields.get(i),0.0,-360.0,360.0);
			double amplitude = Tools_Widget.extractDouble(amplitudeFields.get(i),0.0,0.0,20.0);
			parameters.double_put(""+Integer.toString(i),frequency);
			parameters.double_put(""+Integer.toString(i),width);
			parameters.double_put(""+Integer.toString(i),skew);
			parameters.double_put(""+Integer.toString(i),phase);
			parameters.double_put(""+Integer.toString(i),amplitude);
			// Carries this row's value forward so the next row's numeric arguments are offset from
			// it.
			previousFreq = frequency;
		}

		// Whenever parameters change, we'll let others know
		if (_notifyOthers) broadcast(this,STRINGS[0]);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public boolean hasEditorWidget() { return true; }

	public JComponent editorWidget() throws Exception
	{
		try
		{
		// Built once; later calls return the same layout.
		if (editorLayout == null)
		{
			editorLayout = LinearLayoutWidget.vert(3, null);

			double velocity = parameters.double_get(STRINGS[7],3000.0);
			velocityField = new JTextField(Double.toString(velocity));
			velocityField.addActionListener(this);
			editorLayout.addHorzPair(new JLabel(STRINGS[2]),0,velocityField,10);

			frequencyFields = new ArrayList<JTextField>();
			widthFields = new ArrayList<JTextField>();
			skewFields = new ArrayList<JTextField>();
			phaseFields = new ArrayList<JTextField>();
			amplitudeFields = new ArrayList<JTextField>();
			for (int i = 0; i < ENTRY_COUNT; i++) {
				// Defaults grow with the row: row 0 falls back to 5000 and 500, row 2 to 6000 and
				// 1100.
				double frequency = parameters.double_get(""+Integer.toString(i),5000+500*i);
				double width = parameters.double_get(""+Integer.toString(i),500+300*i);
				frequencyFields.add(new JTextField(Double.toString(frequency)));
				widthFields.add(new JTextField(Double.toString(width)));
				// The JTextField(int) constructor sets a column count, so these fields start with
				// no text.
				skewFields.add(new JTextField(0));
				phaseFields.add(new JTextField(0));
				amplitudeFields.add(new JTextField(0));
			}
			GridLayoutWidget grid = editorLayout.createGridLayoutWidget(0,null,0);
			int row = 0;
			// The header takes row 0, so entry rows occupy rows 1 to ENTRY_COUNT.
			grid.addSimple(row++,new JLabel(STRINGS[14]),new JLabel(STRINGS[12]),new JLabel(STRINGS[4]),new JLabel(STRINGS[16]),new JLabel(STRINGS[10]));
			for (int i = 0; i < ENTRY_COUNT; i++) {
				frequencyFields.get(i).addActionListener(this);
				widthFields.get(i).addActionListener(this);
				skewFields.get(i).addActionListener(this);
				phaseFields.get(i).addActionListener(this);
				amplitudeFields.get(i).addActionListener(this);
				grid.addSimple(row++,frequencyFields.get(i),widthFields.get(i),skewFields.get(i),phaseFields.get(i),amplitudeFields.get(i));
			}

			editorLayout.addStretch(10);
			Tools_FontChanger.changeSizeOfFont(editorLayout, -2, null, true);

			// Store the initial widget values as parameters
			getParametersFromWidget();
		}

		return editorLayout;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			// Rethrown after logging so the caller still sees the failure.
			throw e;
		}
	}

	/**
	 * Computes a = 1e-6·f²·V² + (1+2c)·x², b = 2c·x⁴/(1e-20+a) and r = 1e-6·f² + (x²−b)/V²,
	 * returning 1000·√r. With c = 0, b is 0; for f = 1000, x = 3000, V = 3000, r = 1 + 1 = 2,
	 * giving about 1414.2.
	 */
	protected double estimateDispersion(double frequency,double offset,double inlineVelocity,double crosslineVelocity)
	{
		double a =  1.0e-6*frequency*frequency*(inlineVelocity*inlineVelocity) +
                (1+2.0*crosslineVelocity)*(offset*offset);
    	// The 1e-20 keeps the divisor nonzero when a is 0.
    	double b =  2.0*crosslineVelocity*(offset*offset)*(offset*offset) / (1.0e-20+a);
    	double result = 1.0e-6*frequency*frequency + (offset*offset-b)/(inlineVelocity*inlineVelocity);
    	// Non-positive r returns 0 instead of reaching Math.sqrt, which would give NaN for
    	// negatives.
    	if (result > 0.0) return 1000.0 * Math.sqrt(result);
    	else return 0.0;
	}

	protected void work(Ensemble input) throws Exception
	{
		try
		{
		outputEnsemble = input;
		// An empty ensemble is still recorded as the output, with nothing generated.
		if (input.traceCount() < 1) return;

		// Get recent edits
		storeParametersAndNotify(false);

		double velocity = parameters.double_get(STRINGS[8], 3000.0);
		double interval = 4.0; // ms
		// Rounds velocity/interval: 3000 with 4 ms gives 750 samples.
		int sampleCount = (int)(0.5 + velocity / interval);
		// One buffer serves every trace; the noise loop rewrites all sampleCount entries before
		// wavelets are added.
		float data[] = new float[sampleCount];
		Random random = new Random();

		// Get index for offset and azimuth
		int offsetIndex = input.dictionary().getEntryIndex(STRINGS[9], STRINGS[11]);
		int stationAzimuthIndex = input.dictionary().getEntryIndex(STRINGS[18], STRINGS[1]);

		// Loop over traces
		for (int iTrace = 0; iTrace < input.traceCount(); iTrace++)
		{
			// Add some noise to the trace
			for (int i = 0; i < sampleCount; i++)
			{
				// nextDouble lies in [0,1), so each noise sample lies in (−0.2, 0.2].
				data[i] = 0.4F*(0.5F-(float)random.nextDouble());
			}

			// Get the offset and bearing
			EnsembleTrace trace = input.trace(iTrace);
			double offset = trace.header().getDouble(offsetIndex);
			// The azimuth goes straight into cos and sin beside theta in radians, so this code
			// treats it as radians.
			double azimuth = trace.header().getDouble(stationAzimuthIndex);

			// Add an arrival for each entry
			for (int iEntry = 0; iEntry < ENTRY_COUNT; iEntry++)
			{
				// Get parameters
				double xt = parameters.double_get(""+Integer.toString(iEntry),0.0);
				double velfast = parameters.double_get(""+Integer.toString(iEntry),5000+500*iEntry);
				double wid = 0.001*parameters.double_get(""+Integer.toString(iEntry),1000.0);
				double theta = parameters.double_get(""+Integer.toString(iEntry),0.0);
				double zeta = parameters.double_get(""+Integer.toString(iEntry),0.0);
				// Convert theta from degrees to radians
				theta = Math.PI*theta/180.0;

				// Compute the fast (inline) and slow (crossline) velocities
				double inlineFactor = 1 + 0.01 * zeta;
				// zeta acts as a percentage split: zeta = 10 with 5000 gives fast 5500 and slow
				// 4500.
				double crosslineFactor = 1 - 0.01 * zeta;
				double velslow = velfast * crosslineFactor;
				velfast = velfast * inlineFactor;

				// Compute the effective velocity at this offset/azimuth
				double cosfac = Math.cos(theta - azimuth);
				double sinfac = Math.sin(theta - azimuth);
			    // Elliptical slowness: when theta equals azimuth, cos is 1 and veloc equals
			    // velfast; perpendicular to it, veloc equals velslow.
			    double temp = cosfac*cosfac/(velfast*velfast) + sinfac*sinfac/(velslow*velslow);
			    double veloc = 1.0/Math.sqrt(temp);

				// Compute the moveout
				double moveout = estimateDispersion(1000.0*wid, offset, veloc, xt);
				// Removes estimateDispersion's 1000 factor so moveout compares with sample times
				// i·0.001·interval, i.e. 0.004 s per sample.
				moveout = 0.001 * moveout;

				// Add a wavelet to the output
				for (int i = 0; i < sampleCount; i++)
				{
					// The absolute value makes the wavelet symmetric about the moveout time.
					float depth = (float)Math.abs(moveout-i*0.001*interval);
					float u = depth/0.012F;
					float v = depth/0.007F;
					// Peaks at 5 where depth is 0; at depth 0.012, cos(1.714)·e⁻¹·5 is about
					// −0.26.
					float value = 5.0F * (float)(Math.cos(v)*Math.exp(-u));
					data[i] += value;
				}
			}

			// Store data
			trace.data().insertArray(data, sampleCount);
			trace.data().setSampleInterval((float)interval);
			trace.data().setFirstSampleCoord(0.0F);
		}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			// Failure is reported through workSucceeded and errorMessage instead of being thrown.
			workSucceeded = false;
			errorMessage = e.getMessage();
		}
	}

	public int outputCount() { return 1; }

	/**
	 * Only index 0 exists, and it is valid once work has set outputEnsemble.
	 */
	public boolean outputValid(int _index) throws Exception { try{if (_index != 0) return false; else return outputEnsemble != null;}catch(Exception e){throw passThrough(e);} }

	/**
	 * Index 0 and every other index take different entries of the table.
	 */
	public String outputName(int _index) throws Exception             {try{if (_index == 0) return STRINGS[3]; else return STRINGS[5];}catch(Exception e){throw passThrough(e);}}

	public Ensemble output(int _index) throws Exception               {try{if (_index == 0) return outputEnsemble; else return null;}catch(Exception e){throw passThrough(e);}}
	/**
	 * Empty, so field text is never refreshed from changed parameters.
	 */
	public void reloadEditorWidgetFromParams() {}
	/**
	 * Returns the exception unchanged, so callers rethrow the original.
	 */
	private static Exception passThrough(Exception _e) { return _e; }
	private static final String STRINGS[];

	// Decodes the packed string table
	static {
		// Nineteen slots cover indices 0 to 18 used above.
		String[] decoded = new String[19];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\b';
		int position = -1;
		outer:
		while (true) {
			// Each chunk's characters are XORed with key ^ mask, where mask cycles through seven
			// values by index % 7; decoded strings are interned and stored in order, and each
			// chunk's length comes from the character just before it.
			int key = 90;
			position++;
			// If the text left is shorter than the current chunk length, the table is published as
			// decoded so far.
			if (position + chunkLength > packed.length()) { STRINGS = decoded; break outer; }
			String chunk = packed.substring(position, position + chunkLength);
			int mode = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (mode) {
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
								// Once the first packed text is used up, decoding restarts on a
								// second text with chunk length 13 and, below, key 42 and mode 0.
								chunkLength = '\r';
								position = -1;
								break;
						}
						key = 42;
						position++;
						chunk = packed.substring(position, position + chunkLength);
						mode = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 120;
							break;
						case 1:
							mask = 58;
							break;
						case 2:
							mask = 50;
							break;
						case 3:
							mask = 117;
							break;
						case 4:
							mask = 25;
							break;
						case 5:
							mask = 61;
							break;
						default:
							mask = 32;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}
}
