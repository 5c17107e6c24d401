/*
 * Writes each ensemble that reaches it during a processing sequence to a SEG-Y file, and passes
 * the same ensemble on unchanged as its single output. The editor panel is built once and loads
 * the output path, optional name, sample count and sample interval from the parameter tree.
 * getParametersFromWidget writes those fields back. On the first Processing-sequence call, work
 * syncs the widget values, configures and prepares a Segy_Exporter, then appends the ensemble;
 * later calls reuse that exporter and append to the same file.
 */
package com.BrasaLin.Ensemble.Worker.Export;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.FileSelectWidget;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyExportWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener
{
	/**
	 * Set by work to the most recent input ensemble; while still null, outputValid(0) reports
	 * false.
	 */
	protected Ensemble outputEnsemble = null;
	protected LinearLayoutWidget editorLayout = null;
	protected FileSelectWidget pathWidget;
	protected FileSelectWidget nameWidget;
	protected JTextField sizeField;
	protected JTextField intervalField;
	/**
	 * Created lazily in work and kept for the life of the worker, so prepareFile runs once and
	 * every later ensemble is appended to the file it opened.
	 */
	protected Segy_Exporter segyExporter = null;

	// The worker is no interactive one and leaves the samples as they are; the guard checked before each run
	protected boolean interactive = false;
	protected boolean modifiesData = false;
	protected com.BrasaLin.Ensemble.Worker.Filter.WorkGuard guard = new com.BrasaLin.Ensemble.Worker.Filter.WorkGuard();
	
	/**
	 * Filled once at class load by two decodeStrings passes; the second pass starts at the index
	 * the first returned, so strings packed with different keys share one array and are looked up
	 * by position.
	 */
	private static final String[] lookupStrings;
	static
	{
		String[] table = new String[18];
		int count = decodeStrings("", 19, 21, table, 0);
		decodeStrings("", 6, 78, table, count);
		lookupStrings = table;
	}
	
	// Unpacks length-prefixed, XOR-masked strings into the table, starting at index count
	private static int decodeStrings(String packed, int length, int key, String[] table, int count)
	{
		int pos = 0;
		while (true)
		{
			// Stops when the remaining text is shorter than the declared length, returning the
			// next free table index.
			if (pos + length > packed.length()) return count;
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			// Each character is XORed with key ^ mask(i % 7), so the mask repeats every seven
			// characters within one string.
			for (int i=0;i<chars.length;i++) chars[i] = (char)(chars[i] ^ (key ^ mask(i % 7)));
			table[count++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) return count;
			// After the first string, whose length is the argument, each string is preceded by one
			// character that holds its length.
			length = packed.charAt(pos);
			pos++;
		}
	}
	
	/**
	 * Returns one of seven per-position values; every index from 6 upward falls to the default.
	 */
	private static int mask(int index)
	{
		switch (index)
		{
			case 0: return 119;
			case 1: return 42;
			case 2: return 87;
			case 3: return 45;
			case 4: return 70;
			case 5: return 91;
			default: return 79;
		}
	}
	
	public SegyExportWorker()
	{
		try
		{
			workerName = lookupStrings[8];
	        workerCategory = lookupStrings[15];
	        workerDescription = lookupStrings[16];
	        interactive = false;
	        modifiesData = false;
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	public void handleGenericObjectListener(Object sender, Object msg) {}

	public String uniqueID() { return lookupStrings[12]; }
	public boolean hasEditorWidget() { return true; }
	
	public JComponent editorWidget() throws Exception
	{
		try
		{
			// Built only on the first call, so later calls return the same panel and its fields
			// keep what the user typed.
			if (editorLayout==null)
			{
				editorLayout = LinearLayoutWidget.vert(3,null);
				
				pathWidget = new FileSelectWidget(false,3,lookupStrings[6],this);
				nameWidget = new FileSelectWidget(false,3,lookupStrings[11],this);
				nameWidget.required = false;
				editorLayout.addComponent(pathWidget,0);
				editorLayout.addComponent(nameWidget,0);
				
				GridLayoutWidget grid = new GridLayoutWidget(3,null);
				sizeField = new JTextField();
				intervalField = new JTextField();
				int i=0; grid.addSimple(i++,new JLabel(lookupStrings[0]),sizeField); grid.addSimple(i++,new JLabel(lookupStrings[7]),intervalField);
				editorLayout.addComponent(grid,0); editorLayout.addStretch(10);
				
				String p = parameters.string_get(lookupStrings[3],""); String n = parameters.string_get(lookupStrings[13],"");
				
				int size = parameters.int_get(lookupStrings[14],500);
				// Clamps the stored interval to the range 1 to 10. For example, a stored 0.5 is
				// shown as 1.0 and a stored 12 as 10.0.
				double maxInterval = parameters.double_get(lookupStrings[17],4.0); maxInterval = Math.max(maxInterval,1.0); maxInterval = Math.min(maxInterval,10.0); 

				intervalField.setText(Double.toString(maxInterval)); pathWidget.setPath(p); nameWidget.setPath(n); sizeField.setText(Integer.toString(size));
			}
			return editorLayout;
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); return null; }		
	}

	public void getParametersFromWidget()
	{
		try
		{
			// Before the editor exists there are no fields to read, so the stored parameters are
			// left as they are.
			if (editorLayout==null) return;
							
			ParameterTree pt = parameters; pt.string_put(lookupStrings[3],pathWidget.getPath()); pt.string_put(lookupStrings[13],nameWidget.getPath());
						
			// The arguments give a fallback of 100 and bounds of 0 to 2000 for the typed size.
			int size = Tools_Widget.extractInteger(sizeField,100,0,2000);
			pt.int_put(lookupStrings[14],size);
			
			double interval = Tools_Widget.extractDouble(intervalField,4,0.25,10.0);
			pt.double_put(lookupStrings[17],interval);

		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	public void reloadEditorWidgetFromParams() {}
	
	protected void work(Ensemble ensembleIn) throws Exception
	{
		// Runs outside the try block, so an exception thrown here leaves work directly instead of
		// being recorded below.
		guard.check();
		
		try
		{
			// Assigned before the sequence check, so the input still passes through as the output
			// when nothing is exported.
			outputEnsemble = ensembleIn;

			if (sequence.type != EnsembleWorker_Sequence.SequenceType.Processing)
			{
				return;
			}
	
			if (segyExporter == null)
			{
				// Copies the current widget values into the parameters first, so the exporter is
				// configured with what is on screen.
				getParametersFromWidget();
	
				segyExporter = new Segy_Exporter();
	
				String fileName = parameters.string_get(lookupStrings[4],"");
				segyExporter.dictionary = new Segy_Dictionary();
				segyExporter.dictionary.setOpenFileName(fileName);
				segyExporter.outputPath = parameters.string_get(lookupStrings[2],"");
				segyExporter.sampleCount = parameters.int_get(lookupStrings[10],500);
				segyExporter.sampleInterval = (float)parameters.double_get(lookupStrings[1],4.0);
				
				// Called only after the dictionary, path, sample count and interval are set on the
				// exporter.
				segyExporter.prepareFile();
			}
	
			segyExporter.appendEnsemble(ensembleIn);
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); workSucceeded=false; errorMessage=ex.getMessage(); }
		// Reached after the catch, so the report is made on failed runs too, whenever the session
		// status is 0.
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
			// Index 0 gets one name; every other index falls through to the name below.
			if (i==0) return lookupStrings[5];
		}
		catch (Exception ex) { throw ex; }
		return lookupStrings[9];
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
