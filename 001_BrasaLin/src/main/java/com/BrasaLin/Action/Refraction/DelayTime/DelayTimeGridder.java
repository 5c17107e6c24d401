/*
 * Bins one line's delay-time picks from the shared trace table onto the shared survey grid, then
 * interpolates and smooths them, and turns the gridded secondary values into velocities as 1000/t.
 * A row is kept only if it is unmuted, is on the requested line, has a delay from 0.1 up to 6000
 * and an offset of at least 10, and gives offset*1000/delay inside a velocity window that depends
 * on the units. After optional filtering and clipping, the grid is stored into both shared stages,
 * which are then persisted and auto-scaled. The project is marked modified and a history entry is
 * saved. It needs DelayTimeShared to already hold the trace table, grid, column indices and line
 * count.
 */
package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Data.History;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Math.SurveyGrid;
import com.BrasaLin.Refraction.RefractionSession;

public class DelayTimeGridder extends ActionBase {
	
	/* Parameters */
	public boolean			printSummary 		= true;
	/**
	 * Used only by the preset chosen when printSummary is false.
	 */
	public int				smoothPasses 		= 1;
	public boolean			applySmoothing 		= false;
	public double			smoothFactor 		= 2.0;
	public boolean			clipToPolygon		= false;	
	public double			polygonMinDelay 	= 30.0;
	public double			polygonMaxDelay 	= 30000.0;

	private static final String[] _params;

	/* Decode the string table */
	static {
		String[] strings = new String[7];
		// The second run starts at the count returned by the first, so its strings are appended
		// after the first run's entries in the same array.
		int count = decodeStrings("", (char) 6, 22, strings, 0);
		decodeStrings("", (char) 12, 73, strings, count);
		_params = strings;
	}

	/* Each chunk is preceded by its length, except the first one */
	private static int decodeStrings(String source, char firstLength, int key, String[] strings, int count) {
		// Splits source into chunks: the first chunk is firstLength chars long, and each later
		// chunk's length is the char just before it. Every char is XORed with key ^ mask, where
		// mask cycles with period 7 over the char's index within its chunk. Returns the updated
		// count of filled slots.
		int length = source.length();
		char chunkLength = firstLength;
		int position = -1;
		while (true) {
			++position;
			// Stops when a chunk would run past the end, so a short trailing chunk is dropped
			// instead of making substring throw.
			if (position + chunkLength > length) return count;
			char[] chars = source.substring(position, position + chunkLength).toCharArray();
			for ( int index = 0; index < chars.length; ++index ) {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 30;
						break;
					case 1:
						mask = 18;
						break;
					case 2:
						mask = 125;
						break;
					case 3:
						mask = 63;
						break;
					case 4:
						mask = 16;
						break;
					case 5:
						mask = 76;
						break;
					default:
						mask = 22;
						break;
				}
				chars[index] = (char)(chars[index] ^ (key ^ mask));
			}
			strings[count++] = new String(chars).intern();
			position += chunkLength;
			if ( position >= length ) {
				return count;
			}
			// The loop's ++position then steps past this length char to the start of the chunk's
			// data.
			chunkLength = source.charAt(position);
		}
	}
	
	public DelayTimeGridder() {
		persistent = true;
		actionName = _params[3];
		optional = true;
		actionFlags = 512;
		runInBackground = false;
		modal = true;		
	}
	
	@Override
	public boolean execute(IProgressMonitor progressMonitor) {
		try {
			/* Access the session */
			RefractionSession session = RefractionSession.getInstance();
			// These bounds hold for feet. Otherwise both are divided by 3.1, giving about 129.0 to
			// 9354.8.
			double minVel = 400;
			double maxVel = 29000;
			if ( !session.units_feet() ) {
				maxVel = maxVel/3.1;
				minVel = minVel/3.1;
			}
						
			/* Access the trace table and line number */
			TraceTable_Huge tt = DelayTimeShared.traceTable;
			// The returned value is not used.
			parameters.string_get(_params[6], _params[2]);
			int lineNumber = parameters.int_get(_params[0], 1);
			// Line numbers are 1-based and capped at DelayTimeShared.lineCount.
			if ( lineNumber < 1 || lineNumber > DelayTimeShared.lineCount ) {
				errorMessage = _params[1];
				hasError = true;
				return false;
			}
			
			/* Bin grid dimensions */
			SurveyGrid sGrid = DelayTimeShared.grid;		
			// Clearing prevents samples from an earlier run or line from mixing into this line's
			// grid.
			sGrid.clear();
			
			/* Bin all of the trace data */			
			int inlineIndex = 0;
			int offsetIndex = 0;
			int skipCount = 0;
			for ( long rowIndex = 0; rowIndex < tt.rowCount(); ++rowIndex) {								
				int lineIndex = tt.getInt(rowIndex, DelayTimeShared.lineColumn);
				float delayTime = tt.getFloat(rowIndex, DelayTimeShared.delayTimeColumn);
				float offsetValue = tt.getFloat(rowIndex, DelayTimeShared.offsetColumn);
				int mutedFlag = tt.getInt(rowIndex, DelayTimeShared.muteColumn);
				if (!(mutedFlag==0&&lineNumber==lineIndex&&delayTime>=0.1f&&delayTime<6000.0f&&offsetValue>=10.0f)) { continue; }
				// Example: offset 300 and delay 100 give 3000, which is inside the feet window of
				// 400 to 29000.
				double velocityValue = (offsetValue*1000.0/delayTime);
				// skipCount counts only velocity rejects, not rows dropped by the filter above.
				if ( velocityValue < minVel || velocityValue > maxVel ) { ++skipCount; continue; }
				inlineIndex = tt.getInt(rowIndex, DelayTimeShared.inlineColumn);
				offsetIndex = tt.getInt(rowIndex, DelayTimeShared.crosslineColumn);
				sGrid.addSample(inlineIndex, offsetIndex, offsetValue, delayTime, 1.0f);			
			}
			System.out.println(_params[5] + skipCount);
			
			/* Choose the gridding preset */
			boolean useHough = printSummary;
			
			/* Grid and smooth the data */		
			if (useHough) {
				// When printSummary is true, the fixed preset is used: interpolation 7.0 and 5
				// smoothing passes. Otherwise it uses 2.0 and smoothPasses.
				sGrid.interpolate(7.0, true);
				sGrid.smooth(5);
			}
			else {
				sGrid.interpolate(2.0, true);
				sGrid.smooth(smoothPasses);
			}

			/* Set velocity */
			float [][]vArray = sGrid.values();
			float [][]tArray = sGrid.secondaryValues;
			int numInline = sGrid.numInline();
			int numCrossline = sGrid.numCrossline();
			for ( int index0 = 0; index0 < numInline; ++index0 ) {
				for ( int index1 = 0; index1 < numCrossline; ++index1 ) {
					// The primary grid is overwritten from the secondary values. For example, t =
					// 250 gives 4.0. A zero cell gives float Infinity.
					vArray[index0][index1] = 1000.0f/tArray[index0][index1];
				}
			}
						
			/* Smooth the velocity */
			if ( applySmoothing ) {
				sGrid.filter(smoothFactor);
			}
						
			/* Clip to polygon */
			if ( clipToPolygon ) {
				// Clips with the configured min/max delay bounds and PolygonUsage.NotUsed.
				sGrid.clip((float)polygonMinDelay, (float)polygonMaxDelay, PolygonUsage.NotUsed, null);
			}
						
			/* Save the grids */
			DelayTimeShared.primaryStage.store(sGrid, lineNumber);			
			DelayTimeShared.secondaryStage.store(sGrid, lineNumber);
									
			/* Persist the stage grids */
			DelayTimeShared.primaryStage.persist();
			DelayTimeShared.secondaryStage.persist();
			
			/* Auto scale */
			DelayTimeShared.primaryStage.autoScale();
			DelayTimeShared.secondaryStage.autoScale();	
			
			/* Mark the refraction project as modified */
			session.project().setModified();
			DelayTimeShared.primaryStage.modified = true; 
			DelayTimeShared.secondaryStage.modified = true; 
						
			/* Add history entry */            
			History history = session.project().history();
			history.addWithTime(_params[4] + Integer.toString(lineNumber));
			history.save();
			
			return true;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			hasError = true;
			return false;                   	   
		}
	}	
}
