/*
 * Builds a synthetic wavefield record from a set of source traces and stores it in an output
 * ensemble. runInversion sorts the source traces and copies a leading window of each one into a
 * pair of output traces with position headers. It then sizes a velocity grid around the last
 * accepted source and fills it with 1000 divided by travel times from the session's calculator.
 * Finally it steps one solver through the window, writing a grid lookup into every second output
 * trace at each sample. Callers fill sourceEnsemble and set the public parameters before calling
 * runInversion; every header column name comes from a table built once by the static initializer.
 */
package com.BrasaLin.WaveEquation;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Tomography.VNS.TravelTimeCalculator;

public class RefractionInverter
{
	/**
	 * Traces are read from sourceEnsemble, outputEnsemble is cleared and rebuilt on each run, and
	 * geometry is resized and reoriented by runInversion, so the getters expose live state rather
	 * than snapshots.
	 */
	protected Ensemble primaryEnsemble = new Ensemble();
	protected Ensemble outputEnsemble = new Ensemble();
	protected Ensemble sourceEnsemble = new Ensemble();
	protected VelocityGrid geometry = new VelocityGrid();
	
	/**
	 * Only the solver picked by mode is initialised and advanced; mode 2 and mode 3 share
	 * thirdSolver.
	 */
	public SecondOrderSolver firstSolver = new SecondOrderSolver();
	public ModelSampler secondSolver = new ModelSampler();
	public FirstOrderSolver thirdSolver = new FirstOrderSolver();
	
	/**
	 * Used twice as a field: as the cut-off on each source trace's distance header and to set the
	 * grid half-width. Inside runInversion a local of the same name, taken from the calculator,
	 * hides it from the vertical limits onward.
	 */
	public double maxTravelTime = 1000;
	public double windowLength = 300;
	public double gridSpacing = 50;
	public double stepSize = 0.25;
	public int margin = 10;
	/**
	 * 0 uses firstSolver, 1 uses secondSolver, and 2 and 3 use thirdSolver with a different last
	 * argument to advance. Any other value leaves the grid unstepped, but the sampling loop still
	 * runs.
	 */
	public int mode = 0;
	/**
	 * Holds the header and format names filled in by the static initializer. Some slots feed
	 * several names (slot 16 feeds five, slot 3 six), so addEntry receives the same name
	 * repeatedly.
	 */
	private static final String[] strings;
	
	public Ensemble getPrimaryEnsemble()
	{
		return primaryEnsemble;
	}
	
	public Ensemble getOutputEnsemble()
	{
		return outputEnsemble;
	}
	
	public Ensemble getSourceEnsemble()
	{
		return sourceEnsemble;
	}
	
	public VelocityGrid getGeometry()
	{
		return geometry;
	}
	
	/**
	 * Any exception ends the run partway and is handed to ExceptionMonitor instead of propagating,
	 * so the output ensemble may be left partly built.
	 */
	public void runInversion()
	{
		int i, j, k;
		
		try
		{
			// Get header keys used in this function
			String OUTPUT_TRACE_OFFSET = strings[15];
			String OUTPUT_TRACE_OFFSET_UNITS = strings[17];
			String SOURCE_POINT_DISTANCE = strings[14];
			String SOURCE_POINT_DISTANCE_UNITS = strings[7];
			String SOURCE_SORT_KEY = strings[2];
			String RECEIVER_POINT_DISTANCE = strings[14];
			String RECEIVER_POINT_DISTANCE_UNITS = strings[7];
			String SOURCE_POINT_X = strings[12];
			String SOURCE_POINT_X_UNITS = strings[8];
			String RECEIVER_POINT_X = strings[16];
			String RECEIVER_POINT_X_UNITS = strings[0];
			String SOURCE_POINT_Y = strings[16];
			String SOURCE_POINT_Y_UNITS = strings[10];
			String RECEIVER_POINT_Y = strings[16];
			String RECEIVER_POINT_Y_UNITS = strings[1];
			String SOURCE_POINT_Z = strings[16];
			String SOURCE_POINT_Z_UNITS = strings[11];
			String RECEIVER_POINT_Z = strings[16];
			String RECEIVER_POINT_Z_UNITS = strings[4];
			String SOURCE_POINT_X_STEP = strings[18];
			String SOURCE_POINT_X_STEP_UNITS = strings[0];
			String RECEIVER_POINT_X_STEP = strings[3];
			String RECEIVER_POINT_X_STEP_UNITS = strings[0];
			String SOURCE_POINT_Y_STEP = strings[3];
			String SOURCE_POINT_Y_STEP_UNITS = strings[1];
			String RECEIVER_POINT_Y_STEP = strings[3];
			String RECEIVER_POINT_Y_STEP_UNITS = strings[1];
			String SOURCE_POINT_Z_STEP = strings[3];
			String SOURCE_POINT_Z_STEP_UNITS = strings[4];
			String RECEIVER_POINT_Z_STEP = strings[3];
			String RECEIVER_POINT_Z_STEP_UNITS = strings[4];
			String VELOCITY_NAME = strings[9];
			String DEPTH_NAME = strings[5];
			String RESULT_FORMAT = strings[6];
			String ITERATION_FORMAT1 = strings[13];
		
			// Sort source traces
			sourceEnsemble.sortDouble(0, SOURCE_POINT_DISTANCE, SOURCE_SORT_KEY);
			
			// Clear traces from output ensemble
			outputEnsemble.clearTraces(false);

			// Add offset column to output ensemble
			int OUTPUT_OFFSET_INDEX = outputEnsemble.dictionary().addEntry(OUTPUT_TRACE_OFFSET, OUTPUT_TRACE_OFFSET_UNITS, DataType.Double);
			
			// Add source distances
			int SOURCE_DISTANCE_INDEX = sourceEnsemble.dictionary().addEntry(SOURCE_POINT_DISTANCE, SOURCE_POINT_DISTANCE_UNITS, DataType.Double);
			int OUTPUT_DISTANCE_INDEX = outputEnsemble.dictionary().addEntry(RECEIVER_POINT_DISTANCE, RECEIVER_POINT_DISTANCE_UNITS, DataType.Double);
			
			// Add source and output position columns
			int SOURCE_X_INDEX = sourceEnsemble.dictionary().addEntry(SOURCE_POINT_X, SOURCE_POINT_X_UNITS, DataType.Double);
			int OUTPUT_X_INDEX = outputEnsemble.dictionary().addEntry(RECEIVER_POINT_X, RECEIVER_POINT_X_UNITS, DataType.Double);
			int SOURCE_Y_INDEX = sourceEnsemble.dictionary().addEntry(SOURCE_POINT_Y, SOURCE_POINT_Y_UNITS, DataType.Double);
			int OUTPUT_Y_INDEX = outputEnsemble.dictionary().addEntry(RECEIVER_POINT_Y, RECEIVER_POINT_Y_UNITS, DataType.Double);
			int SOURCE_Z_INDEX = sourceEnsemble.dictionary().addEntry(SOURCE_POINT_Z, SOURCE_POINT_Z_UNITS, DataType.Double);
			int OUTPUT_Z_INDEX = outputEnsemble.dictionary().addEntry(RECEIVER_POINT_Z, RECEIVER_POINT_Z_UNITS, DataType.Double);
			
			// Add source and output step columns
			int SOURCE_DX_INDEX = sourceEnsemble.dictionary().addEntry(SOURCE_POINT_X_STEP, SOURCE_POINT_X_STEP_UNITS, DataType.Double);
			int OUTPUT_DX_INDEX = outputEnsemble.dictionary().addEntry(RECEIVER_POINT_X_STEP, RECEIVER_POINT_X_STEP_UNITS, DataType.Double);
			int SOURCE_DY_INDEX = sourceEnsemble.dictionary().addEntry(SOURCE_POINT_Y_STEP, SOURCE_POINT_Y_STEP_UNITS, DataType.Double);
			int OUTPUT_DY_INDEX = outputEnsemble.dictionary().addEntry(RECEIVER_POINT_Y_STEP, RECEIVER_POINT_Y_STEP_UNITS, DataType.Double);
			int SOURCE_DZ_INDEX = sourceEnsemble.dictionary().addEntry(SOURCE_POINT_Z_STEP, SOURCE_POINT_Z_STEP_UNITS, DataType.Double);
			int OUTPUT_DZ_INDEX = outputEnsemble.dictionary().addEntry(RECEIVER_POINT_Z_STEP, RECEIVER_POINT_Z_STEP_UNITS, DataType.Double);
			
			// Initialize working buffers
			double previousOffset = 0;
			float[] originalWavelet = new float[2];
			float[] inputSamples = new float[2];
			float sampleInterval = 4;
			int samples = 20;
			
			// Add traces to output ensemble
			double zmin = Double.MAX_VALUE;
			double zmax = -Double.MAX_VALUE;
			double xsrc = 0;
			double ysrc = 0;
			double zsrc = 0;
			for (i=0; i<sourceEnsemble.traceCount(); i++)
			{
				EnsembleTrace sourceTrace = sourceEnsemble.trace(i);
				// The buffer is only reallocated when the trace length changes, so equal-length
				// traces reuse it.
				if (inputSamples.length != sourceTrace.data().length()) inputSamples = new float[sourceTrace.data().length()];
				sourceTrace.data().copyToArray(inputSamples);
				sampleInterval = sourceTrace.data().getSampleInterval();
				// Rounds the window to whole samples, e.g. 300 / 4 + 0.5 gives 75; this count
				// sizes the wavelet and the number of time steps.
				samples = (int)(0.5 + (windowLength / sampleInterval));
				if (originalWavelet.length != samples) originalWavelet = new float[samples];
				
				// Initialize original wavelet trace impulse
				for (j=0; j<originalWavelet.length; j++)
				{
					originalWavelet[j] = 0;
				}
				for (j=0; j<Math.min(samples, inputSamples.length); j++)
				{
					originalWavelet[j] = inputSamples[j];
				}
				
				// Add traces before and after geophone source point
				if (sourceTrace.header().getDouble(SOURCE_DISTANCE_INDEX) < maxTravelTime)
				{
					// Each accepted source yields two adjacent output traces whose offsets
					// straddle its sort position, e.g. source 3 gives 2.85 then 3.15, so the +0.15
					// trace always lands at an odd index.
					for (j=0; j<=1; j++)
					{
						previousOffset = i - 0.15;
						if (j == 1) previousOffset = i + 0.15;
						
						// Add trace with the wavelet to output ensemble
						EnsembleTrace targetTrace = outputEnsemble.addTrace();
						targetTrace.data().setSampleInterval(sampleInterval);
						targetTrace.data().insertArray(originalWavelet, samples);
						
						// Save source point coordinates
						xsrc = sourceTrace.header().getDouble(SOURCE_X_INDEX);
						ysrc = sourceTrace.header().getDouble(SOURCE_Y_INDEX);
						zsrc = sourceTrace.header().getDouble(SOURCE_Z_INDEX);
						
						// Save model boundaries
						zmin = Math.min(zmin, sourceTrace.header().getDouble(SOURCE_Z_INDEX));
						zmin = Math.min(zmin, sourceTrace.header().getDouble(SOURCE_DZ_INDEX));
						zmax = Math.max(zmax, sourceTrace.header().getDouble(SOURCE_Z_INDEX));
						zmax = Math.max(zmax, sourceTrace.header().getDouble(SOURCE_DZ_INDEX));
						
						// Save source trace header values to output trace
						targetTrace.header().putDouble(OUTPUT_OFFSET_INDEX, previousOffset);
						targetTrace.header().putDouble(OUTPUT_X_INDEX, sourceTrace.header().getDouble(SOURCE_X_INDEX));
						targetTrace.header().putDouble(OUTPUT_Y_INDEX, sourceTrace.header().getDouble(SOURCE_Y_INDEX));
						targetTrace.header().putDouble(OUTPUT_Z_INDEX, sourceTrace.header().getDouble(SOURCE_Z_INDEX));
						targetTrace.header().putDouble(OUTPUT_DX_INDEX, sourceTrace.header().getDouble(SOURCE_DX_INDEX));
						targetTrace.header().putDouble(OUTPUT_DY_INDEX, sourceTrace.header().getDouble(SOURCE_DY_INDEX));
						targetTrace.header().putDouble(OUTPUT_DZ_INDEX, sourceTrace.header().getDouble(SOURCE_DZ_INDEX));
						targetTrace.header().putDouble(OUTPUT_DISTANCE_INDEX, sourceTrace.header().getDouble(SOURCE_DISTANCE_INDEX));
					}
				}
			}
			
			// Number of grid points in X and Y
			int halfPoints = margin + (int)(maxTravelTime / gridSpacing);
			int xpoints = 1 + 2 * halfPoints;
			int ypoints = xpoints;
			
			// Get the travel time calculator
			TravelTimeCalculator calculator = RefractionSession.getInstance().getCalculator();
			float[] times = calculator.getTravelTimes();
			// From here on maxTravelTime is this local, the last entry of the calculator's time
			// table, not the field.
			float maxTravelTime = times[times.length-1];
			
			// Set vertical limits of velocity model
			double zstart = zmin - maxTravelTime;
			zstart = zstart - (margin * gridSpacing);
			int zpoints = margin + (int)((zmax - zstart) / gridSpacing);
			
			// Initialize the trace index
			int indexTrace = 0;
			
			// Display model size parameters
			System.out.format(RESULT_FORMAT, zmin, zmax, zstart, maxTravelTime, zpoints);
			
			// Grid origin in X and Y
			double Xmin = xsrc - (halfPoints * gridSpacing);
			double Ymin = ysrc - (halfPoints * gridSpacing);
			
			// Set velocity model configuration
			geometry.setSize(xpoints, ypoints, zpoints);
			geometry.setAngle(0);
			geometry.setSpacing(gridSpacing);
			geometry.setOrigin(Xmin, Ymin, zstart);	
			
			// Create output velocity model
			float[][][] output = geometry.createVelocity(VELOCITY_NAME);
			
			// Compute velocity model from travel times
			for (i=0; i<xpoints; i++)
			{
				for (j=0; j<ypoints; j++)
				{
					for (k=0; k<zpoints; k++)
					{
						double posX = Xmin + (i * gridSpacing);
						double posY = Ymin + (j * gridSpacing);
						double posZ = zstart + (k * gridSpacing);
					
						// Compute traveltime at this grid point
						calculator.computeTravelTime(posX, posY, posZ, true, true);
		                double traveltime = calculator.travelTime;
		                		                
						// Save traveltime as velocity
						output[i][j][k] = (float)(1000 / traveltime);
					}
				}
			}
			
			// Check source time step size for stability
			if (stepSize >= sampleInterval) stepSize = sampleInterval;
			else
			{
				int substeps = (int)(0.5 + (sampleInterval / stepSize));
				stepSize = sampleInterval / substeps;
			}

			// Initialize solver for the selected mode
			if (mode == 0)
			{
				firstSolver.init(geometry, xsrc, ysrc, zsrc, stepSize);
				// Modes 0 and 1 smooth with 0.5 while modes 2 and 3 use 0.006, each over margin
				// cells.
				firstSolver.smooth(geometry, margin, 0.5);
			}
			
			// Initialize solver for the selected mode
			if (mode == 1)
			{
				secondSolver.init(geometry, xsrc, ysrc, zsrc, stepSize);
				secondSolver.smooth(geometry, margin, 0.5);
			}

			// Initialize solver for the selected mode
			if (mode == 2)
			{
				thirdSolver.init(geometry, xsrc, ysrc, zsrc, stepSize);
				thirdSolver.smooth(geometry, margin, 0.006);
			}
			
			// Initialize solver for the selected mode
			if (mode == 3)
			{
				thirdSolver.init(geometry, xsrc, ysrc, zsrc, stepSize);
				thirdSolver.smooth(geometry, margin, 0.006);
			}
						
			// Step the wavefield through each output sample
			for (j=0; j<samples; j++)
			{
				// Write iteration number
				System.out.println(String.format(ITERATION_FORMAT1, j, samples, sampleInterval, stepSize));
				
				// Sample the wavefield at every second output trace
				for (indexTrace=1; indexTrace<outputEnsemble.traceCount(); indexTrace=indexTrace+2)
				{	
					EnsembleTrace outputTrace = outputEnsemble.trace(indexTrace);
	            
					// Get current geophone location
					double geox = outputTrace.header().getDouble(OUTPUT_DX_INDEX);
					double geoy = outputTrace.header().getDouble(OUTPUT_DY_INDEX);
					double geoz = outputTrace.header().getDouble(OUTPUT_DZ_INDEX);
					
					// Move the grid position to the geophone location
					geometry.setPosition(geox, geoy, geoz, true);
					
					// Save wavefield value to output trace
					outputTrace.data().copyToArray(originalWavelet);
					originalWavelet[j] = geometry.lookup(DEPTH_NAME);
	            	outputTrace.data().insertArray(originalWavelet, originalWavelet.length);
				}
				
				// Advance wavefield model to next time step
				if (mode == 0) firstSolver.advance(geometry, sampleInterval);
				if (mode == 1) secondSolver.advance(geometry, sampleInterval);
				if (mode == 2) thirdSolver.advance(geometry, sampleInterval, 0);
				if (mode == 3) thirdSolver.advance(geometry, sampleInterval, +1);
			}
			
			// Collect any Exceptions in this routine
		} catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
	
	/**
	 * Fills the 19-slot name table once when the class loads, decoding two sources in turn.
	 */
	static
	{
		String[] decoded = new String[19];
		int count = 0;
		String source = "";
		int length = source.length();
		int chunkLength = 7;
		int position = -1;
		// Each character is XORed with key combined with a mask that repeats every seven
		// positions; the second source uses key 68 and a first chunk length of 4.
		int key = 47;
		boolean lastSource = false;
		while (true)
		{
			// Each chunk is XORed with the key and a repeating seven-value mask
			position++;
			if (position + chunkLength > source.length()) break;
			char[] chars = source.substring(position, position + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0:
						mask = 117;
						break;
					case 1:
						mask = 122;
						break;
					case 2:
						mask = 55;
						break;
					case 3:
						mask = 70;
						break;
					case 4:
						mask = 45;
						break;
					case 5:
						mask = 98;
						break;
					default:
						mask = 66;
						break;
				}
				chars[i] = (char)(chars[i] ^ (key ^ mask));
			}
			// Each decoded chunk takes the next table slot, so the table order is the order of
			// chunks across both sources.
			decoded[count++] = new String(chars).intern();
			
			// The character after each chunk holds the length of the next chunk
			position += chunkLength;
			if (position < length)
			{
				// The character after a chunk gives the next chunk's length as its char code, and
				// the loop ends once a chunk would run past the source.
				chunkLength = source.charAt(position);
				continue;
			}
			if (lastSource) break;
			
			// Continue with the second encoded source
			source = "";
			length = source.length();
			chunkLength = 4;
			position = -1;
			key = 68;
			lastSource = true;
		}
		strings = decoded;
	}
}
