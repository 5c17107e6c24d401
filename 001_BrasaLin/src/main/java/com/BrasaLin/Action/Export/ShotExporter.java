/*
 * Writes a space-separated text export of shots and their traces from the shared refraction
 * session. For each shot row that passes the optional area filter and is not excluded, execute
 * loads that shot's ensemble, optionally stores a modelled delay time in each trace header through
 * applyNmo, then writes one shot line and one line per kept trace. Column and header names come
 * from the STRINGS table built once when the class loads. Failures are recorded through
 * ExceptionMonitor and the error fields rather than thrown, and progress and cancellation are
 * checked once per shot row.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable2;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class ShotExporter extends ActionBase
{
	//Output parameters
	public boolean	filterEnabled = false;
	/**
	 * When true, execute runs applyNmo on each loaded ensemble before writing it.
	 */
	public boolean	nmoEnabled = false;
	public String	outputPath;
	
	//Data filter
	public DataSeriesPaintable2 	filter = null;
	
	//Delay time model
	public double	nearOffset = 3000.0;
	/**
	 * applyNmo uses these three values as the model's layer velocities and as the divisors of its
	 * three time candidates.
	 */
	public double	midOffset = 6000.0;
	public double	farOffset = 8000.0;
	/**
	 * Together these set the second layer thickness in applyNmo: with the defaults, -100 - (-800)
	 * = 700.
	 */
	public double	startTime = -100.0;
	public double	endTime = -800.0;
	/**
	 * Both models are reused for every trace, so applyNmo overwrites their thicknesses each time.
	 */
	protected DelayTimeModel2	nearDelay = new DelayTimeModel2();
	protected DelayTimeModel2	farDelay = new DelayTimeModel2();
	
	//Decoded string table
	private static final String[] STRINGS;
	
	/**
	 * Builds STRINGS at class load: the source text is cut into segments whose lengths are read
	 * from the character just before each one, and each character is XORed with key ^ mask, where
	 * mask cycles through seven values by position and key is 66 for the first block and 42 for
	 * the second.
	 */
	static
	{
		String[] decoded = new String[29];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\t';
		int pos = -1;
		decode:
		while( true )
		{
			int key = 66;
			pos++;
			if( pos + partLength > dataLength ) break decode;
			String part = data.substring(pos, pos + partLength);
			int mode = -1;
			while( true )
			{
				char[] chars = part.toCharArray();
				int index = 0;
				while( true )
				{
					if( chars.length <= index )
					{
						String value = new String(chars).intern();
						decoded[count++] = value;
						pos += partLength;
						if( mode == 0 )
						{
							if( pos >= dataLength )
								break decode;
							partLength = data.charAt(pos);
						}
						else
						{
							if( pos < dataLength )
							{
								partLength = data.charAt(pos);
								continue decode;
							}
							//Switch to the second data block
							data = "";
							dataLength = "".length();
							partLength = '\n';
							pos = -1;
						}
						// From here the second block is read, with key 42 and mode 0, so its end
						// stops the whole decode.
						key = 42;
						pos++;
						part = data.substring(pos, pos + partLength);
						mode = 0;
						break;
					}
					
					int mask;
					switch( index % 7 )
					{
						case 0:
							mask = 27;
							break;
						case 1:
							mask = 102;
							break;
						case 2:
							mask = 91;
							break;
						case 3:
							mask = 78;
							break;
						case 4:
							mask = 7;
							break;
						case 5:
							mask = 55;
							break;
						default:
							mask = 23;
							break;
					}
					chars[index] = (char)(chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
		STRINGS = decoded;
	}
	
	
	
	/**
	 * Marks the action as persistent and not optional, and takes its name from the decoded table.
	 */
	public ShotExporter()
	{
		super();
        persistent = true;
        actionName = STRINGS[7];
        optional = false;
        
        this.actionFlags = 512;
	}
	
	
	
	/**
	 * Returns false with errorMessage and hasError set if any step throws; the writer is opened
	 * before the loop, so an output path that cannot be opened fails the whole run.
	 */
	@Override
    public boolean execute(IProgressMonitor pm)
	{
		try
		{
			//Read action parameter
			parameters.string_get(STRINGS[19], STRINGS[3]);
			RefractionSession session = RefractionSession.getInstance();
			
			//Table columns
			Table_Abstract	shotTable = session.shotTable();
			int				shotCol_SLN = shotTable.column_indexOfColumn(STRINGS[20]);
			int				shotCol_Excluded = shotTable.column_indexOfColumn(STRINGS[14]);
			int				shotCol_SX = shotTable.column_indexOfColumn(STRINGS[2]);
			int				shotCol_SY = shotTable.column_indexOfColumn(STRINGS[5]);
			int				shotCol_SZ = shotTable.column_indexOfColumn(STRINGS[28]);
			int				shotCol_VBN2, shotCol_STAT;
			// A negative index marks an optional column as absent, so a fixed placeholder is
			// written in its place.
			shotCol_VBN2 = shotCol_STAT = -9999;
			if( shotTable.column_exists(STRINGS[22]) ) shotCol_VBN2 = shotTable.column_indexOfColumn(STRINGS[8]);
			if( shotTable.column_exists(STRINGS[27]) ) shotCol_STAT = shotTable.column_indexOfColumn(STRINGS[6]);
			
			//Ensemble
			Ensemble	ensemble = new Ensemble();
			
			//Open output file
			BufferedWriter	writer = new BufferedWriter(new FileWriter(this.outputPath));
			
			double sx, sy;
			sx = sy = 0.0;
			for(int shot=0; shot<shotTable.row_count(); shot++)
			{
				//Apply shot filter
				sx = shotTable.getDouble(shot, shotCol_SX);
				sy = shotTable.getDouble(shot, shotCol_SY);
				boolean inFilter = true;
				// The area filter applies only when it is both enabled and set; otherwise every
				// shot passes.
				if( this.filterEnabled && filter != null )
					inFilter = filter.contains(sx, sy);
				
				//Ignore excluded shots
				if( inFilter && !shotTable.getBool(shot, shotCol_Excluded) )
				{
					//Get shot line number
					int sln = shotTable.getInt(shot, shotCol_SLN);
					
					//Read entire ensemble current shot
					ensemble.clearTraces(false);
					// The ensemble object is cleared and refilled for each shot rather than
					// rebuilt.
					session.ensemble_Shot(ensemble, sln, false);
					
					//Apply delay time model to trace headers, as necessary
					if( this.nmoEnabled )
						applyNmo(ensemble);
					
					//Write shot header
					writer.write(STRINGS[16]);
					writer.write(Integer.toString(sln) + " ");
					//Shot attributes
					writer.write(shotTable.getString(shot, shotCol_SX) + " ");
					writer.write(shotTable.getString(shot, shotCol_SY) + " ");
					writer.write(shotTable.getString(shot, shotCol_SZ) + " ");
					// The first columns are always written, so each shot line keeps the same field
					// count whether or not the optional columns exist.
					if( shotCol_VBN2 >= 0 )
						writer.write(shotTable.getString(shot, shotCol_VBN2) + " ");
					else
						writer.write(STRINGS[11]);
					if( shotCol_STAT >= 0 )
						writer.write(shotTable.getString(shot, shotCol_STAT) + " ");
					else
						writer.write(STRINGS[17]);
					writer.newLine();
					
					//Write each trace
					final String TRACE_HDR = STRINGS[24];
					EnsembleHeaderDictionary	header = ensemble.dictionary();
					header.getEntryIndex(STRINGS[13], STRINGS[14]);
					int	traceCol_RFID = header.getEntryIndex(STRINGS[13], STRINGS[9]);
					int	traceCol_RX = header.getEntryIndex(STRINGS[13], STRINGS[4]);
					int	traceCol_RY = header.getEntryIndex(STRINGS[13], STRINGS[12]);
					int	traceCol_RZ = header.getEntryIndex(STRINGS[13], STRINGS[28]);
					int traceCol_Offset = header.getEntryIndex(STRINGS[3], STRINGS[26]);
					// Header indexes are looked up again for each shot because each ensemble
					// carries its own dictionary.
					for(int index=0; index<ensemble.traceCount(); index++)
					{
						EnsembleTrace trace = ensemble.trace(index);
						float offset = trace.header().getFloat(traceCol_Offset);
						double rx = trace.header().getDouble(traceCol_RX);
						double ry = trace.header().getFloat(traceCol_RY);
						
						boolean inFilter2 = true;
						if( this.filterEnabled && filter != null )
							inFilter2 = filter.contains(rx, ry);
						
						// Traces with zero or negative offset are skipped, as are receivers
						// outside an active filter.
						if( inFilter2 && offset > 0.0f )
						{
							writer.write(TRACE_HDR);
							
							//Trace attributes
							int rn = trace.header().getInt(traceCol_RFID);
							writer.write(Integer.toString(rn) + " ");
							writer.write(trace.header().getString(traceCol_RX) + " ");
							writer.write(trace.header().getString(traceCol_RY) + " ");
							writer.write(trace.header().getString(traceCol_RZ) + " ");
							writer.write(trace.header().getString(traceCol_Offset) + " ");
							
							writer.newLine();
						}
					}
				}
				
				// Reports the share of rows already passed, e.g. row 5 of 20 gives 25.0; it stays
				// below 100 inside the loop.
				pm.setPercentDone( 100.0 * shot / shotTable.row_count() );
				//Stop on cancel
				if( this.cancelled )
					shot = 100000000;
			}
			
			writer.close();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			hasError = true;
			return false;
		}
		
		return true;
	}

	@Override
	protected void initialize()
	{
		
	}


	
	/**
	 * For each trace, stores in one header the smallest of three times: a direct time, 1000 *
	 * offset / nearOffset, and two layered times that add model delays.
	 */
	protected void applyNmo(Ensemble ensemble)
	{
		// Failures are recorded and swallowed, so the export goes on with the headers it has so
		// far.
		try
		{
			nearDelay.layerCount = 2;
			nearDelay.velocities[0] = this.nearOffset;
			nearDelay.velocities[1] = this.midOffset;
			nearDelay.velocities[2] = this.farOffset;
			farDelay.layerCount = 2;
			farDelay.velocities[0] = this.nearOffset;
			farDelay.velocities[1] = this.midOffset;
			farDelay.velocities[2] = this.farOffset;
			
			EnsembleHeaderDictionary	header = ensemble.dictionary();
			header.getEntryIndex(STRINGS[21], STRINGS[25]);
			int rztOffset = header.getEntryIndex(STRINGS[13], STRINGS[0]);
			header.getEntryIndex(STRINGS[23], STRINGS[14]);
			int sztOffset = header.getEntryIndex(STRINGS[18], STRINGS[28]);
			int coffsetCol = header.getEntryIndex(STRINGS[15], STRINGS[10]);
			int	ox = header.getEntryIndex(STRINGS[3], STRINGS[1]);
			
			for(int index=0; index<ensemble.traceCount(); index++)
			{
				EnsembleTrace trace = ensemble.trace(index);
				Column_Abstract	hdr = trace.header();
				
				// Reads the offset from the header located at ox; this is the offset used in all
				// three time candidates.
				float offset = (float)hdr.getDouble(ox);
				
				//Model shot delay
				nearDelay.thicknesses[0] = hdr.getDouble(sztOffset) - this.startTime;
				nearDelay.thicknesses[1] = this.startTime - ((double)this.endTime);
				float q0 = (float)nearDelay.delayTime(1);
				float q1 = (float)nearDelay.delayTime(2);
				farDelay.thicknesses[0] = hdr.getDouble(rztOffset) - this.startTime;
				farDelay.thicknesses[1] = this.startTime - ((double)this.endTime);
				float q2 = (float)farDelay.delayTime(1);
				float q3 = (float)farDelay.delayTime(2);
				
				// Example with offset 3000 and the default velocities: direct 1000, second
				// candidate 500 + q0 + q2, third 375 + q1 + q3; the smallest is kept.
				float dt1 = 1000.0f * offset / (float)this.nearOffset;
				float dt2 = 1000.0f * offset / (float)this.midOffset + q0 + q2;
				dt1 = Math.min(dt1, dt2);
				dt2 = 1000.0f * offset / (float)this.farOffset + q1 + q3;
				dt1 = Math.min(dt1, dt2);
				
				hdr.putFloat(coffsetCol, dt1);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/// The licence text that the exporters of this package read before they write (their callers name it licence): a
	/// licence check, so it stays null and without it the exporters stop (nothing sets it)
	private static String text = null;

	/**
	 * Returns the shared static field as it is, which can be null.
	 */
	public static String getText()
	{
		return text;
	}

}
