/*
 * Loads a travel-time grid, two elevation grids and two velocity grids through FlowControl, then
 * writes a SEG-Y file with one ensemble per inline and one trace per crossline. The sample count
 * comes from the span between the smallest elevation-1 value and the largest time value. Each
 * trace is a column of velocities, chosen by comparing t - i*sampleInterval with the two
 * elevations. Headers carry the grid indices, the coordinates, both elevations, the first velocity
 * and the time. Every grid is indexed with the elevation-1 grid's dimensions, so all five must be
 * at least that size.
 */
package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Math.SurveyGrid;
import com.BrasaLin.Refraction.FlowControl;
import com.BrasaLin.Refraction.RefractionSession;

public class DelayTimeSegyExport extends ActionBase {	
	
	/* Parameters */
	protected double inlineSpacing = 100;
	protected double crosslineSpacing = 100;
	protected int sampleCount = 100;
	protected float sampleInterval = 10;
	/**
	 * Written to samples whose level is at or above the elevation-0 surface.
	 */
	protected double fillDelay = 10000;					
	
	/* Variables */	
	protected double minDelay = Double.MAX_VALUE;
	protected double maxDelay = Double.MIN_VALUE;
	/**
	 * Used to derive depthSteps and increasing. Example: 200 / 10 gives 20 steps.
	 */
	protected double maxOffset = 200;
	protected boolean increasing = true; 	
	protected int depthSteps = 1;		
	/**
	 * Sized to sampleCount in execute and reused for every trace.
	 */
	protected float []depthColumn;		
	protected float []delayColumn;
		
	/* Grids */	
	protected SurveyGrid timeGrid;
	protected float [][]timeValues;		
	protected SurveyGrid elevationGrid0;
	protected float [][]elevationValues0;
	protected SurveyGrid elevationGrid1;
	protected float [][]elevationValues1;
	protected SurveyGrid velocityGrid0;
	protected float [][]velocityValues0;
	protected SurveyGrid velocityGrid1;
	protected float [][]velocityValues1;

	private static final String[] _params;

	/* Decode the string table */
	static {
		String[] strings = new String[21];
		int count = decodeStrings("", (char) 7, 67, strings, 0);
		decodeStrings("", (char) 14, 100, strings, count);
		_params = strings;
	}

	/* Each chunk is preceded by its length, except the first one */
	private static int decodeStrings(String source, char firstLength, int key, String[] strings, int count) {
		int length = source.length();
		char chunkLength = firstLength;
		int position = -1;
		while (true) {
			++position;
			if (position + chunkLength > length) return count;
			char[] chars = source.substring(position, position + chunkLength).toCharArray();
			for ( int index = 0; index < chars.length; ++index ) {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 31;
						break;
					case 1:
						mask = 119;
						break;
					case 2:
						mask = 22;
						break;
					case 3:
						mask = 10;
						break;
					case 4:
						mask = 127;
						break;
					case 5:
						mask = 99;
						break;
					default:
						mask = 52;
						break;
				}
				chars[index] = (char)(chars[index] ^ (key ^ mask));
			}
			strings[count++] = new String(chars).intern();
			position += chunkLength;
			if ( position >= length ) {
				return count;
			}
			chunkLength = source.charAt(position);
		}
	}

	public DelayTimeSegyExport() {		
		persistent = true;    
		actionName = _params[8];
		optional = false;	
		actionFlags = 512;			
	}
	
	@Override
	protected void initialize() {		
	}

	@Override
	public boolean execute(IProgressMonitor progressMonitor) {
		try {
			/* Access the session and project folder */
			RefractionSession session = RefractionSession.getInstance();
			// The returned value is not used.
			session.project().tuning().parameters();
			
			/* Access the travel time grid */
			timeGrid = FlowControl.loadGrid(crosslineSpacing, inlineSpacing, _params[7], false);
			timeValues = timeGrid.values();				

			/* Access the elevation grids */
			elevationGrid0 = FlowControl.loadGrid(crosslineSpacing, inlineSpacing, Pecos.getColNameElev(0), false);
			elevationValues0 = elevationGrid0.values();
			elevationGrid1 = FlowControl.loadGrid(crosslineSpacing, inlineSpacing, Pecos.getColNameElev(1), false);
			elevationValues1 = elevationGrid1.values();
			
			/* Access the velocity grids */
			velocityGrid0 = FlowControl.loadGrid(crosslineSpacing, inlineSpacing, Pecos.getColNameVel(0), false);
			velocityValues0 = velocityGrid0.values();
			velocityGrid1 = FlowControl.loadGrid(crosslineSpacing, inlineSpacing, Pecos.getColNameVel(1), false);
			velocityValues1 = velocityGrid1.values();
			
			/* Determine the minimum and maximum delay times */
			for ( int inlineIndex = 0; inlineIndex < elevationGrid1.numInline(); ++inlineIndex ) {
				for ( int crosslineIndex = 0; crosslineIndex < elevationGrid1.numCrossline(); ++crosslineIndex ) {
					float elev1 = elevationValues1[inlineIndex][crosslineIndex];
					float t = timeValues[inlineIndex][crosslineIndex];
					minDelay = Math.min(minDelay, elev1);
					maxDelay = Math.max(maxDelay, t);
				}
			}
		
			// Example: minDelay 50, maxDelay 1250 and interval 10 give 5 + 120 = 125 samples. The
			// int cast truncates any fraction.
			sampleCount = 5 + (int)((maxDelay - minDelay)/sampleInterval);	
			depthSteps = (int)(maxOffset/sampleInterval);
			// Keeps at least one step when maxOffset is smaller than sampleInterval.
			depthSteps = Math.max(1, depthSteps);	
			if ( maxOffset < 1 ) { increasing = false; }
			depthColumn = new float[sampleCount];
			delayColumn = new float[sampleCount];	
			
			/* Open the SEG-Y */
			Segy_Exporter segyExporter = new Segy_Exporter();
			// The output file is the project path with a fixed suffix appended.
			segyExporter.outputPath = session.projectPath() + _params[1];
			segyExporter.sampleInterval = sampleInterval;
			segyExporter.sampleCount = sampleCount;
						
			/* Setup the SEG-Y header mapping */
			segyExporter.dictionary = new Segy_Dictionary();	
			// Each entry maps a named field, Int to Int with no modification, to a trace header
			// byte position from 200 to 228. The entries are not added in byte order; 228 comes
			// before 216.
			segyExporter.dictionary.addEntry(_params[9], _params[0], DataType.Int, DataType.Int, 200, Segy_Dictionary.Modification.None, 1);
			segyExporter.dictionary.addEntry(_params[16], _params[14], DataType.Int, DataType.Int, 204, Segy_Dictionary.Modification.None, 1);
			segyExporter.dictionary.addEntry(_params[16], _params[4], DataType.Int, DataType.Int, 208, Segy_Dictionary.Modification.None, 1);
			segyExporter.dictionary.addEntry(_params[16], _params[12], DataType.Int, DataType.Int, 212, Segy_Dictionary.Modification.None, 1);
			segyExporter.dictionary.addEntry(_params[16], _params[5], DataType.Int, DataType.Int, 228, Segy_Dictionary.Modification.None, 1);
			segyExporter.dictionary.addEntry(_params[16], _params[11], DataType.Int, DataType.Int, 216, Segy_Dictionary.Modification.None, 1);
			segyExporter.dictionary.addEntry(_params[16], _params[20], DataType.Int, DataType.Int, 220, Segy_Dictionary.Modification.None, 1);
			segyExporter.dictionary.addEntry(_params[16], _params[3], DataType.Int, DataType.Int, 224, Segy_Dictionary.Modification.None, 1);
							
			// Must run before any appendEnsemble call.
			segyExporter.prepareFile();						
			for ( int inlineIndex = 0; inlineIndex < elevationGrid1.numInline(); ++inlineIndex ) {
				
				/* Initialize the ensemble */
				Ensemble ensemble = new Ensemble();				
				int sourceXIndex = ensemble.dictionary().addEntry(_params[16], _params[6], DataType.Int);
				int sourceYIndex =  ensemble.dictionary().addEntry(_params[16], _params[17], DataType.Int);
				int sourceInlineIndex = ensemble.dictionary().addEntry(_params[16], _params[2], DataType.Int);
				int sourceCrosslineIndex =  ensemble.dictionary().addEntry(_params[16], _params[10], DataType.Int);
				int elevation1Index = ensemble.dictionary().addEntry(_params[16], _params[13], DataType.Int);
				int elevation2Index = ensemble.dictionary().addEntry(_params[16], _params[19], DataType.Int);
				int velocity1Index = ensemble.dictionary().addEntry(_params[16], _params[18], DataType.Int);
				int delayTimeIndex = ensemble.dictionary().addEntry(_params[16], _params[15], DataType.Int);
				
				/* Iterate over the cross-lines to build traces */
				for ( int crosslineIndex = 0; crosslineIndex < elevationGrid1.numCrossline(); ++crosslineIndex ) {
					double x = elevationGrid1.xAt(inlineIndex, crosslineIndex);
					double y = elevationGrid1.yAt(inlineIndex, crosslineIndex);
					double elev1 = elevationValues1[inlineIndex][crosslineIndex];
					// The first velocity comes from velocity grid 0 and the second from velocity
					// grid 1.
					double v1Value = velocityValues0[inlineIndex][crosslineIndex];
					double v2Value = velocityValues1[inlineIndex][crosslineIndex];
					double elev0 = elevationValues0[inlineIndex][crosslineIndex];
					double t = timeValues[inlineIndex][crosslineIndex];	
					
					/* Adjust depth for delay times */
					for ( int sampleIndex = 0; sampleIndex < sampleCount; ++sampleIndex ) {
						double d = t - (sampleIndex)*sampleInterval;					
						if (d >= elev0) {
							depthColumn[sampleIndex] = (float)fillDelay;
						}
						else {
							depthColumn[sampleIndex] = (float)v1Value;
						}
						// Checked after the elev0 test, so v2 overrides both earlier choices.
						if (d < elev1) {
							depthColumn[sampleIndex] = (float)v2Value;
						}
					}
					
					/* Copy the column into the trace buffer */
					for ( int dIndex = 0; dIndex < sampleCount; ++dIndex ) {
						// delayColumn is the array handed to the trace, so it receives the
						// finished column.
						delayColumn[dIndex] = depthColumn[dIndex];							
					}
					
					/* Add an ensemble trace */
					EnsembleTrace ensembleTrace = ensemble.addTrace();
					ensembleTrace.header().putDouble(elevation1Index, elev0);
					ensembleTrace.header().putDouble(elevation2Index, elev1);
					ensembleTrace.header().putDouble(velocity1Index, v1Value);
					ensembleTrace.header().putInt(sourceInlineIndex, inlineIndex);
					ensembleTrace.header().putInt(sourceCrosslineIndex, crosslineIndex);
					ensembleTrace.header().putDouble(sourceXIndex, x);
					ensembleTrace.header().putDouble(sourceYIndex, y);
					ensembleTrace.header().putDouble(delayTimeIndex, t);									
					// Inserts exactly sampleCount values, which matches the count set on the
					// exporter.
					ensembleTrace.data().insertArray(delayColumn, sampleCount);
				}
				
				/* Write the ensemble to the stream */
				segyExporter.appendEnsemble(ensemble, false);				
			}
			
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
