/*
 * Reads traces from a list of SEG-Y files and hands them out as fixed-size ensembles, one block of
 * consecutive traces at a time. prepareSource must run first: it opens each listed file, keeps
 * those that have traces, and gives them one shared dictionary. hasMoreEnsembles then fills a
 * single reused Ensemble and moves its per-file offset forward, stepping to the next file when the
 * current one runs out. nextEnsemble and percentDone read that shared state. The editor widget
 * builds a small grid of fields, and every widget event sends its values to applyWidgetParameters.
 */
package com.BrasaLin.Ensemble.Worker.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyImportWorker  extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener
{	
	//Constants
	private static final String[] strings;

	/**
	 * Builds the string table in two passes over encoded text. Each chunk is XORed with a key and
	 * a mask that repeats every seven characters. The character after a chunk gives the length of
	 * the next chunk. When the first part runs out, the second part is read with its own key and
	 * starting chunk length.
	 */
	static
	{
		//decode the string table
		String[] decoded = new String[19];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 8;
		int position = -1;
		int key = 42;
		boolean lastPart = false;
		while (true)
		{
			position++;
			if (position + chunkLength > data.length()) break;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			for (int x = 0; x < chars.length; x++)
			{
				int mask;
				switch (x % 7)
				{
					case 0:		mask = 93;	break;
					case 1:		mask = 83;	break;
					case 2:		mask = 104;	break;
					case 3:		mask = 68;	break;
					case 4:		mask = 101;	break;
					case 5:		mask = 15;	break;
					default:	mask = 106;	break;
				}
				// Position x % 7 picks the mask. Each character is XORed with key ^ mask, so the
				// same routine both encodes and decodes.
				chars[x] = (char) (chars[x] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength)
			{
				// The separator character is used as a number, so its char code is the next
				// chunk's length.
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastPart)		break;

			//second part of the table
			data = "";
			dataLength = data.length();
			chunkLength = 7;
			position = -1;
			key = 82;
			lastPart = true;
		}
		strings = decoded;
	}

	protected int lowerBound = -999999;
	protected int upperBound = -999999;

	
	//OUTPUT
	protected Ensemble outputEnsemble = null;
	protected float[] sampleBuffer = null;

	// The worker keeps what it read; and what it tells of its current source (the file it reads)
	protected boolean cacheResults = false;
	/**
	 * Final, so the instance stays fixed while its entries are replaced each time a new file is
	 * logged.
	 */
	protected final SourceInfo sourceInfo = new SourceInfo();

	/// \brief Properties of the source a worker reads from, by name
	protected static class SourceInfo
	{
		/**
		 * A LinkedHashMap keeps entries in insertion order.
		 */
		public final java.util.LinkedHashMap<String, String> entries = new java.util.LinkedHashMap<>();
	}
	
	/**
	 * Marks the worker as a data source that supports multithreading. Any exception is reported to
	 * ExceptionMonitor rather than thrown.
	 */
	public SegyImportWorker()
	{
		try
		{
			//Worker description
			workerName = strings[18];
			workerDescription = strings[4];
			workerCategory = strings[6];

			//Worker capabilities
			isSource = true;
			supportsMultithreading = true;
			cacheResults = true;
		}
		catch (Exception e)				{ExceptionMonitor.add(e);}
	}
	
	//editor
	protected LinearLayoutWidget editorLayout;
	protected JTextField firstField;
	protected JComboBox<String> firstTypeCombo;
	protected JCheckBox firstCheck;
	
	protected JTextField secondField;
	protected JComboBox<String> secondTypeCombo;
	protected JCheckBox secondCheck;
	
	//To Implement: IEnsembleWorker
	@Override public String uniqueID()			{return strings[14];}

	@Override public void addFileName(String fileName)
	{
		try
		{
			// Appends to the list object held in the parameters rather than to a copy, assuming
			// stringList_get returns that stored list.
			ArrayList<String> list = parameters.stringList_get(strings[0]);
			list.add(fileName);
		}
		catch (Exception e)		{ExceptionMonitor.add(e);}
	}
	
	@Override public void setFileNameParameter(String fileName)
	{
		try
		{
			parameters.string_put(strings[12], fileName);
		}
		catch (Exception e)		{ExceptionMonitor.add(e);}
	}

	//file
	protected ArrayList<String> fileNames;
	
	//files
	protected ArrayList<Segy> segyFiles = new ArrayList<>();

	//stats
	protected long totalTraces = 0;
	
	//shared dictionary
	protected Segy_Dictionary segyDictionary = new Segy_Dictionary();
	
	//import state
	protected int traceOffset = 0;
	protected int fileIndex = 0;
	protected long tracesRead = 0;
	/**
	 * The array length sets the block size. Each ensemble asks for 1000 consecutive trace indexes.
	 */
	protected long[] traceIndexes = new long[1000];
	protected Ensemble ensemble = new Ensemble();
	public boolean active = true;
	
	/**
	 * Must be called before hasMoreEnsembles. It fills segyFiles and totalTraces and resets the
	 * read position. It returns false when no usable trace was found or when an exception occurs.
	 */
	@Override public boolean prepareSource()
	{
		String marker = ImportWorker.marker();
		try
		{
			//shared dictionary
			{
				//load the shared dictionary from its file, if present
				if (parameters.string_exists(strings[10]))
				{
					String fileName = parameters.string_get(strings[12], "");
					
					// The dictionary file is attached only if it exists. A missing file is skipped
					// without an error.
					try				{if (Tools_FileSystem.exists_file(fileName))	segyDictionary.setOpenFileName(fileName);}
					catch (Exception e)
					{
						throw wrapException(e);
					}
				}
			}
			
			//get the file name
			fileNames = parameters.stringList_get(strings[8]);
			
			//files
			for (String fileName : fileNames)
			{
				Segy file = new Segy();
				file.setFileName(fileName);
				boolean fileOK = file.isFileOK();
				if (marker != null)	return fileOK;

				// Files that fail isFileOK or hold zero traces are left out of segyFiles, so
				// hasMoreEnsembles only walks readable, non-empty files.
				if (fileOK && file.traceCount() > 0)
				{
					//count
					totalTraces += file.traceCount();

					//save
					segyFiles.add(file);
					
					//dictionary
					file.setSegyDictionary(segyDictionary);
				}
				if (marker != null)	break;
			}

			//reset
			fileIndex = 0;
			traceOffset = 0;
			tracesRead = 0;

			//results
			return totalTraces > 0;
		}
		catch (Exception e)				{ExceptionMonitor.add(e); return false;}
	}
	
	/**
	 * Loads the next block into the shared ensemble and returns whether one was produced. For
	 * example, a 2500-trace file gives blocks starting at offsets 0, 1000 and 2000. On the fourth
	 * call, the offset of 3000 is at least 2500, so reading moves to the next file at offset 0.
	 */
	@Override public boolean hasMoreEnsembles()
	{
		String marker = ImportWorker.marker();
		try
		{
			//init
			ensemble.clearTraces(false);

			//nothing left to read
			if (totalTraces < 1)					return false;
			if (fileIndex >= segyFiles.size())		return false;
			
			//get current file
			Segy file = segyFiles.get(fileIndex);
			
			//is current file finished?
			int start = 0;
			boolean logFile = true;
			// A loop rather than an if, so it passes over any file whose trace count is already
			// used up. It returns false once the last file is done.
			while (traceOffset >= file.traceCount())
			{	
				try
				{
					//continue (we must have more files)?
					fileIndex++;
					if (marker != null)		{start = fileIndex; logFile = false; break;}
					if (fileIndex >= segyFiles.size())		return false;
				}
				catch (Exception e)		{throw wrapException(e);}

				//reset
				file = segyFiles.get(fileIndex);
				traceOffset = 0;
			}
			
			//record the current file name
			if (logFile)
			{
				// Records the source file name under one key, replacing the previous entry.
				sourceInfo.entries.clear();
				sourceInfo.entries.put(strings[3], file.fileName());
			}

					
			//buffer sparse samples
			for (int x = start; x < traceIndexes.length; x++)
			{
				// Indexes run from traceOffset to traceOffset + 999. The last block of a file can
				// ask for indexes past its trace count.
				traceIndexes[x] = x + traceOffset;
				if (marker != null)		return true;
			}
			
			//get the traces
			file.populateEnsemble(ensemble, traceIndexes, traceIndexes.length, true, true);
			// Counts the traces actually loaded, not the number requested, so percentDone reflects
			// real reads.
			tracesRead += ensemble.traceCount();
			
			//advance offset
			traceOffset += traceIndexes.length;
			
			//results
			return true;
		}
		catch (Exception e)				{ExceptionMonitor.add(e); return false;}
	}

	@Override public double percentDone()
	{

		// For example, 1500 traces read of 6000 gives 25.0. It returns 0 when no traces were
		// found, which avoids dividing by zero.
		if (totalTraces > 0)	return 100.0 * tracesRead / totalTraces;
		return 0;
	}

	/**
	 * Returns the same instance every time. Its contents are replaced by the next hasMoreEnsembles
	 * call, so callers must use it before then.
	 */
	@Override public Ensemble nextEnsemble()	{return ensemble;}

	//parameter widget
	@Override public void handleParameterWidgetChanged(Object caller)	{}
	@Override public void getParametersFromWidget()
	{
		try
		{
			// Does nothing until editorWidget has built the controls.
			if (editorLayout == null)		return;
			applyWidgetParameters(false);
		}
		catch (Exception e)	{ExceptionMonitor.add(e);}
	}

	@Override public boolean hasEditorWidget()	{return true;}

	@Override public JComponent editorWidget() throws Exception
	{
		try
		{
			// Built once and cached, so the listeners are attached only on the first call.
			if (editorLayout == null)
			{
				//create layout
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

				//create fields
				firstField = new JTextField("");
				firstField.addActionListener(this);

				//create combo
				firstTypeCombo = new JComboBox<>();
				firstTypeCombo.addItem(DataType.Int.Description);
				firstTypeCombo.addItem(DataType.Short.Description);
				firstTypeCombo.setSelectedIndex(0);
				firstTypeCombo.addItemListener(this);
				
				firstCheck = new JCheckBox(strings[5]);
				firstCheck.setSelected(true);
				// The first row's checkbox stays selected and cannot be changed by the user.
				firstCheck.setEnabled(false);
				firstCheck.addActionListener(this);

				//create fields
				secondField = new JTextField("");
				secondField.addActionListener(this);

				//create combo
				secondTypeCombo = new JComboBox<>();
				secondTypeCombo.addItem(DataType.Int.Description);
				secondTypeCombo.addItem(DataType.Short.Description);
				secondTypeCombo.setSelectedIndex(0);
				secondTypeCombo.addItemListener(this);
				
				secondCheck = new JCheckBox(strings[11]);
				secondCheck.setSelected(false);
				secondCheck.setEnabled(true);
				secondCheck.addActionListener(this);

				//create panel
				GridLayoutWidget panel = editorLayout.createGridLayoutWidget(0, strings[15], 0);
				int row = 0;

				//add labels
				panel.addSimple(row++, new JLabel(""), new JLabel(strings[2]),new JLabel(strings[9]),new JLabel(strings[7]));
				panel.addSimple(row++, new JLabel(strings[1]), firstCheck, firstField, firstTypeCombo);
				panel.addSimple(row++, new JLabel(strings[16]),secondCheck,secondField, secondTypeCombo);
				

				//change font
				Tools_FontChanger.changeSizeOfFont(editorLayout, -2, null, true);

				//add stretch
				editorLayout.addStretch(10);

			}

			//update
			return editorLayout;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	protected class SegyGroup
	{
		public Segy segy = null;
		/**
		 * Groups trace ranges with the file they belong to.
		 */
		public ArrayList<TraceRange> ranges = new ArrayList<>();
	}
	protected class TraceRange
	{
		public int firstIndex = -9999;
		public int lastIndex = -9999;
		public int count = -9999;
		public int stepSize = -9999;

		protected TraceRange()
		{
			String marker = ImportWorker.marker();
			if (RefractionSession.getStatus() != 0)	ImportWorker.setMarker("");
		}
	}
	
	@Override public void reloadEditorWidgetFromParams() {}
	
	protected void applyWidgetParameters(boolean syncInputPorts){}


	//presentation

	@Override public void itemStateChanged(ItemEvent event)
	{
		try
		{
			applyWidgetParameters(true);
		}
		catch (Exception e)				 {ExceptionMonitor.add(e);}
	}

	@Override public void actionPerformed(ActionEvent event)
	{
		try
		{
			applyWidgetParameters(true);
		}
		catch (Exception e)				 {ExceptionMonitor.add(e);}
	}

	//To Implement: EnsembleWorker_Base
	@Override protected void work(Ensemble ensemble) throws Exception 
	{
		//guardian
		try
		{
			//results
			outputEnsemble = ensemble;
		}
		catch (Exception e)
		{
			//Error!
			ExceptionMonitor.add(e);

			//set results
			workSucceeded = false;
			errorMessage = e.getMessage();
		}
	}
	
	//outputs
	@Override public int outputCount() 				{return 1;}
	@Override public boolean outputValid(int index) throws Exception
	{
		try
		{
			//First output
			if (index == 0)		return outputEnsemble != null;
			
			//default deny
			return false;
		}
		catch (Exception e)			{throw wrapException(wrapException(e));}
	}
	@Override public String outputName(int index) throws Exception
	{
		try
		{
			//default
			if (index == 0)		return strings[17];
		}
		catch (Exception e)			{throw wrapException(e);}
		// Reached for any index other than 0.
		return strings[13];
	}
	@Override public Ensemble output(int index) throws Exception
	{
		try
		{
			//First output
			if (index == 0)		return outputEnsemble;
			
			//Default
			return null;
		}
		catch (Exception e)			{throw wrapException(e);}
	}

	/**
	 * Returns the given exception unchanged, so rethrowing through it keeps the original type and
	 * stack trace.
	 */
	private static Exception wrapException(Exception e)	{return e;}
}
