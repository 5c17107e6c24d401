/*
 * Adds a float column to the session's trace table, fills every row with -9999, and then fills it
 * from a text file of values. Lines in the file that begin a shot carry two integers, which
 * loadEnsemble matches against the shot table to load that shot's traces. The value lines that
 * follow are numbered from 1, and writeTraceValue sends each one to the trace whose source header
 * equals that number. The fields ensemble, sourceEntryIndex and targetEntryIndex carry the chosen
 * shot from loadEnsemble to writeTraceValue.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * Reads a text file of per-trace values (valuesPath) and writes each value,
 * plus the offset, into a new float column of the trace table. Every trace
 * starts at -9999. Ensemble lines select the shot to write to; value lines
 * are assigned to the traces of that shot in order.
 */
public class TraceValueImport extends ActionBase 
{
	/**
	 * Set by the caller before execute: the column name, the input file, and an amount added to
	 * every value written.
	 */
	public String      valueName;
	public String      valuesPath;
	public double      offset;
	
	/**
	 * When ensemble is null, no shot matched, so writeTraceValue drops the value lines until the
	 * next shot line.
	 */
	protected Ensemble    ensemble;
	protected int         sourceEntryIndex;
	protected int         targetEntryIndex;
	
	/**
	 * These column indices are found in execute, and loadEnsemble reads them, so execute must run
	 * first.
	 */
	protected Table_Abstract   shotTable;
	protected int              inlineColumn;
	protected int              crosslineColumn;
	protected int              ensembleColumn;
	protected ITraceTable         traceTable;
	protected int              valueColumn;
	
	private static final String[] strings;
	
	static
	{
		String[] decoded = new String[11];
		int count = decodeStrings("", '\u0016', 126, decoded, 0);
		decodeStrings("", '\u0019', 3, decoded, count);
		strings = decoded;
	}
	
	
	public TraceValueImport()
	{
		valueName  = strings[10];
		valuesPath = "";
		offset     = 0;
		
		persistent = true;
		
		actionName = strings[9];
		optional = false;
		actionFlags = 512;
	}
	
	
	// Each segment of the data is preceded by a character holding its length; the first length is passed in.
	private static int decodeStrings(String data, int firstLength, int key, String[] target, int count)
	{
		// Each character is XORed with key ^ mask(i % 7), and each result is interned. Decoding
		// stops when the next segment would run past the end of the data.
		int length = firstLength;
		int pos = 0;
		
		while(true)
		{
			if(pos + length > data.length()) return count;
			char[] chars = data.substring(pos, pos + length).toCharArray();
			
			for(int i = 0; i < chars.length; i++)
				chars[i] = (char)(chars[i] ^ (key ^ mask(i % 7)));
			
			target[count++] = new String(chars).intern();
			
			pos += length;
			if(pos >= data.length())
				return count;
			
			length = data.charAt(pos);
			pos++;
		}
	}
	
	
	/**
	 * The values repeat every seven characters, and positions 6, 13 and so on use the default.
	 */
	private static int mask(int index)
	{
		switch(index)
		{
			case 0:  return 99;
			case 1:  return 102;
			case 2:  return 38;
			case 3:  return 27;
			case 4:  return 32;
			case 5:  return 76;
			default: return 97;
		}
	}
	
	
	@Override
	protected void initialize() { }
	
	
	/**
	 * Loads the shot whose row in the shot table matches the given crossline and inline values.
	 */
	protected void loadEnsemble(int crosslineValue, int inlineValue) throws Exception
	{
		try
		{
			// Clearing first means a failed search leaves no stale shot from the line before.
			ensemble = null;
			
			RefractionSession session = com.BrasaLin.Refraction.RefractionSession.getInstance();
			
			// This is a linear scan in which the first row matching both values wins.
			for(int row = 0; row < shotTable.row_count(); row++)
			{
				int shotInline = shotTable.getInt(row, inlineColumn);
				int shotCrossline = shotTable.getInt(row, crosslineColumn);
			
				if(shotInline == inlineValue && shotCrossline == crosslineValue)
				{
					int shotTraceId = shotTable.getInt(row, ensembleColumn);
			
					ensemble = new Ensemble();
					session.ensemble_Shot(ensemble, shotTraceId, false);
					
					EnsembleHeaderDictionary dictionary = ensemble.dictionary();
					// The indices are looked up again for each shot because every ensemble has its
					// own header dictionary.
					sourceEntryIndex = dictionary.getEntryIndex(strings[1], strings[6]);
					targetEntryIndex = ensemble.dictionary().getEntryIndex(strings[2], strings[4]);
					return;
				}
			}
		}
		catch(Exception ex)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	
	protected void writeTraceValue(int sourceValue, float value) throws Exception 
	{
		try
		{
			if(ensemble == null) return;
			
			// For example, a value of 2.5 with an offset of 0.5 stores 3.0.
			value += offset;
			
			// Only the first trace whose source header matches receives the value, and its target
			// header gives the row in the trace table.
			for(int i = 0; i < ensemble.traceCount(); i++)
			{
				int sourceVal = ensemble.trace(i).header().getInt(sourceEntryIndex);
				
				if(sourceVal == sourceValue)
				{
					long targetRow = ensemble.trace(i).header().getInt(targetEntryIndex);
					traceTable.putFloat(targetRow, valueColumn, value);
					return;
				}
			}
		}
		catch(Exception ex)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	
	@Override
	public boolean execute(IProgressMonitor progressMonitor) 
	{
		try
		{
			// A missing file returns false without setting errorMessage or hasError.
			if(!Tools_FileSystem.exists_file(valuesPath))
			{
				return false;
			}
			
			com.BrasaLin.Refraction.RefractionSession refractionSession = com.BrasaLin.Refraction.RefractionSession.getInstance();
			
			shotTable = refractionSession.shotTable();
			inlineColumn = shotTable.column_indexOfColumn(strings[5]);
			crosslineColumn = shotTable.column_indexOfColumn(strings[3]);
			ensembleColumn = shotTable.column_indexOfColumn(strings[8]);

			traceTable = refractionSession.getTraceSource().traceTable();
			// Each run appends a new column instead of reusing one.
			valueColumn = traceTable.column_append(valueName, DataType.Float); 
			
			progressMonitor.setMessage_Level1(strings[0]);
			
			// The -9999 fill marks traces that get no value, and progress is updated every 10000
			// rows.
			for(long i = 0; i < traceTable.rowCount(); i++)
			{
				traceTable.putFloat(i, valueColumn, -9999);
				
				if(i % 10000 == 0)
					progressMonitor.setPercentDone(100.0 * i / traceTable.rowCount());
			}
			
			progressMonitor.setPercentDone(0);
			progressMonitor.setMessage_Level1(strings[7]);
			
			BufferedReader reader = new BufferedReader(new FileReader(valuesPath));
			String line = reader.readLine();
			
			// sourceValue is the 1-based position of a value line within the current shot.
			int sourceValue = 1;
			int targetValue = -9999;
			int prevTargetValue = -9999;
			
			// Cancelling stops the loop, but the reader is still closed, the section is saved, and
			// true is returned.
			while(line != null && !cancelled) 
			{
				if(!line.startsWith("")) // read the data
				{   
					ArrayList<String> parts = Tools_Strings.tokenizer(line);
					
					if(parts.size() >= 1)
					{
						if(parts.get(0).equalsIgnoreCase(""))
						{
							if(parts.size() == 2)
							{
								float value = Float.parseFloat(parts.get(1));
								writeTraceValue(sourceValue, value);
							}
								
							// The count also goes up for lines without a second field, which keeps
							// later lines aligned with their trace positions.
							sourceValue++; 
						}
						
						// a line that starts a new ensemble
						if(parts.size() == 3 && parts.get(0).equalsIgnoreCase(""))
						{
							sourceValue = 1;  // reset counters 
							// A shot line "S 12 34" passes 12 as the crossline and 34 as the
							// inline.
							targetValue = Integer.parseInt(parts.get(1));
							prevTargetValue = Integer.parseInt(parts.get(2));
							loadEnsemble(targetValue, prevTargetValue);  // opens correct ensemble 
						}
					}
				}
				
				line = reader.readLine();
			}
			
			reader.close();
			// This saves the values written into the trace table.
			traceTable.saveCurrentSection();
		}
		catch(Exception ex)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
			errorMessage = ex.getMessage();
			hasError = true;
			return false; 
		}
		
		return true;
	}
}
