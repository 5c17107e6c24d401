/*
 * Band-pass filters every trace of an incoming ensemble in place and returns that same ensemble as
 * its only output. The filter takes its design from a BandpassDesign with four corner frequencies
 * and uses a window length. The editor holds one field for the window and one for each corner.
 * Pressing Enter in any field, or a parameter-widget change, runs pushParameters, which bounds the
 * values, stores them in the parameter tree and broadcasts a change. work reads the parameters
 * again on every call, configures the design and filter, and then filters each trace that has data
 * through a reused scratch buffer.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.Filter.BandpassDesign;
import com.BrasaLin.Math.Filter.SmoothingFilter;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class BandpassFilterWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
	/**
	 * Given filterDesign in the constructor, so later setCorners calls on the design reach this
	 * filter without rewiring.
	 */
	protected SmoothingFilter filter = new SmoothingFilter();
	protected BandpassDesign filterDesign = new BandpassDesign();
	protected Ensemble outputEnsemble = null;
	/**
	 * Scratch copy of one trace, reused across traces and calls and replaced only when a trace
	 * length differs.
	 */
	protected float[] sampleBuffer = null;

	protected LinearLayoutWidget editorLayout;
	protected JTextField lowCutField;
	protected JTextField lowPassField;
	protected JTextField highPassField;
	protected JTextField highCutField;
	protected JTextField windowField;

	// The worker changes the samples; the guard checked before each run
	protected boolean modifiesData = false;
	protected WorkGuard guard = new WorkGuard();
	
	private static final String[] lookupStrings;
	static
	{
		String[] table = new String[22];
		int count = decodeStrings("", 15, 6, table, 0);
		decodeStrings("", 5, 74, table, count);
		lookupStrings = table;
	}
	
	// Unpacks length-prefixed, XOR-masked strings into the table, starting at index count
	private static int decodeStrings(String packed, int length, int key, String[] table, int count)
	{
		int pos = 0;
		while (true)
		{
			if (pos + length > packed.length()) return count;
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int i=0;i<chars.length;i++) chars[i] = (char)(chars[i] ^ (key ^ mask(i % 7)));
			table[count++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) return count;
			length = packed.charAt(pos);
			pos++;
		}
	}
	
	private static int mask(int index)
	{
		switch (index)
		{
			case 0: return 32;
			case 1: return 26;
			case 2: return 61;
			case 3: return 123;
			case 4: return 43;
			case 5: return 28;
			default: return 85;
		}
	}
	
	public BandpassFilterWorker()
	{
		try
		{
			workerName = lookupStrings[9];
	        workerCategory = lookupStrings[0];
	        workerDescription = lookupStrings[11];
	        
	        filter.setDesign(filterDesign);
	        // Overrides the false set by the field initializer.
	        modifiesData = true;
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	public String uniqueID() { return lookupStrings[18]; }
	public void handleParameterWidgetChanged(Object widget)
	{
		try { pushParameters(true); }
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	public void actionPerformed(ActionEvent e)
	{
		try { pushParameters(true); }
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	protected void pushParameters(boolean broadcast)
	{
		try
		{
			if (editorLayout==null) return;
			
			// Each corner passes the previous corner as its minimum, chaining lowCut, lowPass,
			// highPass and highCut in rising order. For example, with lowCut at 20, a typed
			// lowPass of 10 lies below the allowed range.
			float lowCut = (float)Tools_Widget.extractDouble(lowCutField,5.0,0.0,100.0);
			float lowPass = (float)Tools_Widget.extractDouble(lowPassField,10.0,lowCut,120.0);
			float highPass = (float)Tools_Widget.extractDouble(highPassField,35.0,lowPass,140.0);
			float highCut = (float)Tools_Widget.extractDouble(highCutField,45.0,highPass,200.0);
			
			ParameterTree pt = parameters; pt.double_put(lookupStrings[2],lowCut); pt.double_put(lookupStrings[6],lowPass);
			pt.double_put(lookupStrings[1],highPass); pt.double_put(lookupStrings[19],highCut);
				
			// The window is bounded to 11 through 121, with 21 as the fallback.
			int window = Tools_Widget.extractInteger(windowField,21,11,121);
			pt.int_put(lookupStrings[10],window);

			// Only user edits broadcast; getParametersFromWidget passes false, so syncing the
			// parameters does not notify listeners.
			if (broadcast) broadcast(this,lookupStrings[7]);
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	public void getParametersFromWidget()
	{
		try
		{
			if (editorLayout==null) return;
			
			// Reuses the same bounding and storing as user edits, without the broadcast.
			pushParameters(false);
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	public boolean hasEditorWidget() { return true; }
	public JComponent editorWidget() throws Exception
	{
		try
		{
			// Built only once; later calls return the same panel.
			if (editorLayout==null)
			{
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
				GridLayoutWidget grid = editorLayout.createGridLayoutWidget(3,0);
				
				ParameterTree pt = parameters;
				int window = pt.int_get(lookupStrings[12],21);
				float lowCut = (float)pt.double_get(lookupStrings[5],5.0);
				float lowPass = (float)pt.double_get(lookupStrings[17],10.0);
				float highPass = (float)pt.double_get(lookupStrings[15],35.0);
				float highCut = (float)pt.double_get(lookupStrings[16],45.0);
				
				windowField = new JTextField(Integer.toString(window));
				lowCutField = new JTextField(Float.toString(lowCut));
				lowPassField = new JTextField(Float.toString(lowPass));
				highPassField = new JTextField(Float.toString(highPass));
				highCutField = new JTextField(Float.toString(highCut));
				
				// Pressing Enter in any of the five fields reaches actionPerformed, which pushes
				// and broadcasts the parameters.
				windowField.addActionListener(this);
				lowCutField.addActionListener(this);
				lowPassField.addActionListener(this);
				highPassField.addActionListener(this);
				highCutField.addActionListener(this);

				int i=0; grid.addSimple(i++,new JLabel(lookupStrings[21]),windowField);
				grid.addSimple(i++,new JLabel(lookupStrings[3]),lowCutField);
				grid.addSimple(i++,new JLabel(lookupStrings[13]),lowPassField);
				grid.addSimple(i++,new JLabel(lookupStrings[4]),highPassField);
				grid.addSimple(i++,new JLabel(lookupStrings[14]),highCutField);
				
				editorLayout.addStretch(10);
			}
			return editorLayout;
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; }
	}

	public void reloadEditorWidgetFromParams() {}
	
	protected void work(Ensemble ensembleIn) throws Exception
	{
		// The result is kept; a non-null message stops the trace loop before the first trace,
		// although the design and window are still set.
		String guardMessage = guard.check();
		
		try
		{
			// Refers to the input itself, so the filtered samples written below change the
			// ensemble that is passed on.
			outputEnsemble = ensembleIn;
			
			ParameterTree pt = parameters;
			int window = pt.int_get(lookupStrings[10],21);
			float lowCut = (float)pt.double_get(lookupStrings[2],5.0);
			float lowPass = (float)pt.double_get(lookupStrings[6],10.0);
			float highPass = (float)pt.double_get(lookupStrings[1],35.0);
			float highCut = (float)pt.double_get(lookupStrings[19],45.0);
			
			// Set on every call, so edits made between ensembles apply to the next one.
			filterDesign.setCorners(lowCut,lowPass,highPass,highCut);
			filter.setLength(window);
			
			for (int i=0;i<ensembleIn.traceCount() && guardMessage==null;i++)
			{
				EnsembleTrace trace = ensembleIn.trace(i);
				// Traces without data are skipped and left untouched.
				if (!trace.hasData()) continue;
				
				FloatArrayWrapper data = trace.data();
				// The buffer is sized to the trace. For example, 1000-sample traces share one
				// array; a 1500-sample trace then gets a new array, which is reused after that.
				if (sampleBuffer==null) sampleBuffer = new float[data.length()];
				if (sampleBuffer.length != data.length()) sampleBuffer = new float[data.length()];
				
				data.copyToArray(sampleBuffer);
				
				// Taken from each trace, since traces in one ensemble may carry different sample
				// intervals.
				filter.setSampleInterval(data.getSampleInterval());
				filter.apply(sampleBuffer,sampleBuffer.length);
				
				// Writes the filtered copy back into the trace data.
				data.insertArray(sampleBuffer,sampleBuffer.length);
			}
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); workSucceeded=false; errorMessage=ex.getMessage(); }
		// Runs after the catch, so the report is made whether or not filtering failed, whenever
		// the session status is 0.
		if (RefractionSession.getStatus()==0) guard.report("");
	}
	public int outputCount() { return 1; }
	public boolean outputValid(int i) throws Exception
	{
		try
		{
			if (i!=0) return false;
			return (outputEnsemble!=null);
		}
		
		catch (Exception ex) { throw ex; }
	}
	public String outputName(int i) throws Exception
	{
		try
		{
			// Index 0 gets one name; any other index gets the fallback name below.
			if (i==0) return lookupStrings[8];
		}
		catch (Exception ex) { throw ex; }
		return lookupStrings[20];
	}
	public Ensemble output(int i) throws Exception
	{
		try
		{
			if (i==0) return outputEnsemble;
			return null;
		}
		
		catch (Exception ex) { throw ex; }
	}
}
