/*
 * Relocates one end point shared by an ensemble's traces to the position that maximizes a
 * distance-weighted sum of per-trace energy. work checks the ensemble, picks which header pair
 * holds the moved coordinate and which holds the fixed far end, then runs a shrinking grid search
 * that calls evaluateEnergy for each candidate. evaluateEnergy writes the candidate into every
 * trace header, recomputes offsets, runs the session evaluator and sums weighted energies. It
 * depends on the index, radius and step fields that work sets first. Finally the original
 * coordinates are written back and the best position is recorded on the ensemble's relocation
 * fields.
 */
package com.BrasaLin.Ensemble.Worker.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.BrasaLin.Refraction.RefractionSession;

import javax.swing.JComponent;

public class ReceiverCoordinateOptimizer extends EnsembleWorker_Base implements IParameterWidgetListener 
{
	private static final String[] STRINGS;

	// Builds the string table from two packed blocks; each entry is followed by the length of the next one
	static {
		String[] decoded = new String[29];
		int count = 0;
		String block = "";
		int blockLength = "".length();
		int partLength = 4;
		int position = -1;
		int key = 52;
		boolean secondBlock = false;
		while (true) {
			position++;
			if (position + partLength > block.length()) break;
			String part = block.substring(position, position + partLength);
			decoded[count++] = decode(part, key);
			position += partLength;
			if (position < blockLength) {
				partLength = block.charAt(position);
				continue;
			}
			if (secondBlock) {
				break;
			}
			block = "";
			blockLength = "".length();
			partLength = 7;
			position = -1;
			key = 69;
			secondBlock = true;
		}
		STRINGS = decoded;
	}

	/**
	 * Each character is XORed with the key combined with a mask chosen by its position modulo 7,
	 * and the result is interned.
	 */
	private static String decode(String part, int key) {
		char[] chars = part.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 17;
					break;
				case 1:
					mask = 73;
					break;
				case 2:
					mask = 42;
					break;
				case 3:
					mask = 12;
					break;
				case 4:
					mask = 106;
					break;
				case 5:
					mask = 65;
					break;
				default:
					mask = 77;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

	protected Ensemble currentEnsemble = null;

	protected int xCoordIndex, yCoordIndex;
	protected int offsetXIndex, offsetYIndex;
	protected double originX, originY;
	protected double centerX, centerY;
	protected double bestEnergy, initialEnergy;
	/**
	 * Both are overwritten by the unit branch at the start of each work call, so the shrinking of
	 * searchStep in one run never carries into the next.
	 */
	protected double weightRadius = 100, searchStep = 1000; 

	protected String resultKey = STRINGS[18]; 
	protected float sampleWindow = 30; 
	protected double minOffset = 0, maxOffset = 3000;

	public ReceiverCoordinateOptimizer()
	{
		try
		{
			workerName = STRINGS[19];
			workerCategory = STRINGS[21];
			workerDescription = STRINGS[10];
			enabled = true;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	public String uniqueID() { return STRINGS[14]; }


	public void handleParameterWidgetChanged(Object widget) {}
	
	public void getParametersFromWidget() {}
	
	public boolean hasEditorWidget() { return false; } 

	/**
	 * Always logs and rethrows, matching hasEditorWidget returning false.
	 */
	public JComponent editorWidget() throws Exception {
		try { throw new Exception(STRINGS[2]); }
		catch (Exception e) { ExceptionMonitor.add(e); throw e; } }  

	public boolean execute(Ensemble ensemble) {
		// Exceptions escaping work become a plain false result; otherwise the flag set by work is
		// returned.
		try { work(ensemble); return workSucceeded; }
		catch (Exception e) { return false; } }

	protected void work(Ensemble ensemble) throws Exception 
	{   
		int state = getRunState();
		try 
		{
			workSucceeded = false;
			// Cleared first so any early return leaves the ensemble marked as not relocated.
			ensemble.relocated = false;

			currentEnsemble = ensemble;
			if (currentEnsemble.traceCount() < 1) {
				workSucceeded = false; errorMessage = STRINGS[12];
				return;
			}

			boolean ok = Tools_Ensemble.computeAzimuthAndOffset(currentEnsemble);
			if (!ok) {
				workSucceeded = false; errorMessage = STRINGS[26];
				return;
			}

			float window = 200.0f;
			Tools_Ensemble.computeEnergy(currentEnsemble, STRINGS[16], window);

			int shot = Tools_Ensemble.isShotEnsemble(currentEnsemble);
			int receiver = Tools_Ensemble.isReceiverEnsemble(currentEnsemble);

			// The candidate position is written to xCoordIndex/yCoordIndex, while weights are
			// measured against offsetXIndex/offsetYIndex; receiver and shot ensembles swap which
			// header group plays each role, and any other ensemble fails.
			if (receiver >= 0)
			{
				this.xCoordIndex = currentEnsemble.dictionary().getEntryIndex(STRINGS[4], STRINGS[27]);
				this.yCoordIndex = currentEnsemble.dictionary().getEntryIndex(STRINGS[28], STRINGS[17]);
				this.offsetXIndex = currentEnsemble.dictionary().getEntryIndex(STRINGS[11], STRINGS[5]);
				this.offsetYIndex = currentEnsemble.dictionary().getEntryIndex(STRINGS[0], STRINGS[8]);
			}
			else if (shot >= 0)
			{
				this.offsetXIndex = currentEnsemble.dictionary().getEntryIndex(STRINGS[28], STRINGS[5]);
				this.offsetYIndex = currentEnsemble.dictionary().getEntryIndex(STRINGS[28], STRINGS[8]); 
				this.xCoordIndex  = currentEnsemble.dictionary().getEntryIndex(STRINGS[0], STRINGS[5]);
				this.yCoordIndex  = currentEnsemble.dictionary().getEntryIndex(STRINGS[0], STRINGS[8]);
			}
			else {
				workSucceeded = false; errorMessage = STRINGS[23];
				return;
			}

			// The first trace's coordinates serve as the starting point for the whole ensemble.
			this.originX = currentEnsemble.trace(0).header().getDouble(xCoordIndex);
			this.originY = currentEnsemble.trace(0).header().getDouble(yCoordIndex);
			this.centerX = originX;
			this.centerY = originY;

			initialEnergy = evaluateEnergy(currentEnsemble, originX, originY);
			bestEnergy = initialEnergy;
			System.out.println(STRINGS[25] + Double.toString(bestEnergy));

			RefractionSession refSession = RefractionSession.getInstance();
			double searchRange = 5000.0;
			if (refSession.units_feet()) {
				searchRange = 6000.0;
				this.weightRadius = 200.0;
				this.searchStep = 400.0;
			}
			else { // for meters
				searchRange = 2000.0;
				this.weightRadius = 10;
				this.searchStep = 100;
			}

			// Example in meters: (int)(0.5 + 2000 / 100) = 20, so each pass tests a 41 by 41 grid
			// of 1681 candidates; in feet, 6000 / 400 gives 15 and a 31 by 31 grid.
			int steps = (int)(0.5 + searchRange / searchStep);

			double bestX = centerX, bestY = centerY;

			// The step count stays fixed while the step shrinks, so both the resolution and the
			// covered area narrow each pass; in meters the step runs 100, 60, 36, 21.6, 12.96,
			// 7.776.
			for (int iter = 0; iter < 6; iter++)
			{
				for (int dx = -steps; dx <= steps; dx++)
				{
					for (int dy = -steps; dy <= steps; dy++)
					{
						double traceX = centerX + dx * searchStep;
						double traceY = centerY + dy * searchStep;

						double energy = evaluateEnergy(currentEnsemble, traceX, traceY);

						// The strict comparison keeps the earlier point on ties, and if no
						// candidate beats bestEnergy the center does not move for the next pass.
						if (energy > bestEnergy)
						{
							bestEnergy = energy;
							bestX = traceX;
							bestY = traceY;
						}
					}
				}

				System.out.println(String.format(STRINGS[24],iter,(float)searchStep,(float)(bestEnergy) ));

				centerX = bestX;
				centerY = bestY;
				searchStep *= 0.60;
			}

			double dx = centerX - originX;
			double dy = centerY - originY;
			// The tiny constant keeps the square root strictly positive even when the point never
			// moved; atan2 gives the azimuth in radians from the x axis.
			double distance = Math.sqrt(dx * dx + dy * dy + 0.000001);
			double azimuth  = Math.atan2(dy,dx);

			System.err.println(String.format(STRINGS[1],(float)distance));

			// Restore the original coordinates; the relocation is reported on the ensemble instead
			for (int k = 0; k < ensemble.traceCount(); k++) {
                EnsembleTrace trace = ensemble.trace(k);
				trace.header().putDouble(xCoordIndex, originX);
				trace.header().putDouble(yCoordIndex, originY); }
			// Needed because evaluateEnergy left the last candidate's coordinates and offsets in
			// the headers.
			Tools_Ensemble.computeAzimuthAndOffset(ensemble);

			ensemble.relocated = true;
			ensemble.relocationAzimuth    = azimuth;
			ensemble.relocationDistance = distance;
			ensemble.relocatedX = centerX;
			ensemble.relocatedY = centerY;
			workSucceeded = true;
		}
		catch (Exception e) { ExceptionMonitor.add(e); workSucceeded = false; errorMessage = e.getMessage(); }
		// The static run state is advanced only when the session reports a nonzero status.
		if (RefractionSession.getStatus() != 0) {
			state++;
			setRunState(state);
		}
	}

	/**
	 * Overwrites the coordinate headers of every trace as a side effect, so callers must restore
	 * them afterwards.
	 */
	protected double evaluateEnergy(Ensemble ensemble, double x, double y)
	{
		try
		{
			for (int k = 0; k < ensemble.traceCount(); k++) {
                EnsembleTrace trace = ensemble.trace(k);
				trace.header().putDouble(xCoordIndex, x);
				trace.header().putDouble(yCoordIndex, y); }

			Tools_Ensemble.computeAzimuthAndOffset(ensemble);

			// The session evaluator runs on the moved geometry before the energy entry is read.
			RefractionSession.getInstance().getEvaluator().evaluate(ensemble,resultKey,false);

			double energy = 0;

			int energyIndex = ensemble.dictionary().addEntry(STRINGS[22], STRINGS[13], DataType.Double);
			ensemble.dictionary().getEntryIndex(STRINGS[7],resultKey);
			ensemble.dictionary().getEntryIndex(STRINGS[7],STRINGS[9]);
			int firstSkipIndex = ensemble.dictionary().getEntryIndex(STRINGS[0],STRINGS[3]);
			int secondSkipIndex   = ensemble.dictionary().getEntryIndex(STRINGS[28],STRINGS[20]);
			int optionalIndex = -9999;
			if (ensemble.dictionary().containsEntry(STRINGS[7], STRINGS[20]))
				optionalIndex = ensemble.dictionary().getEntryIndex(STRINGS[7], STRINGS[20]);

			for (int k = 0; k < ensemble.traceCount(); k++)
			{
                EnsembleTrace trace = ensemble.trace(k);
				boolean ignore = false;
				// Killed, muted or deleted traces, and traces whose header flags at either skip
				// index are set, add nothing to the sum.
				if (trace.killed || trace.muted || trace.deleted 
					|| trace.header().getBool(firstSkipIndex)
					|| trace.header().getBool(secondSkipIndex))
					ignore = true;

				if (!ignore)
				{
					double dx = x - trace.header().getDouble(offsetXIndex);
					double dy = y - trace.header().getDouble(offsetYIndex);
					// The small constant keeps the distance nonzero when the candidate sits
					// exactly on a trace's far end.
					double offDistance = Math.sqrt(0.0001 + dx * dx + dy * dy);

					// Weight falls from 1 toward 0 with distance; with weightRadius 10, a trace 10
					// units away gets 10 / 20 = 0.5.
					double weight = (weightRadius / (weightRadius + offDistance));

					double value = trace.header().getDouble(energyIndex);

					energy += (value * weight);
				}
			}

			return energy;
		}
		catch (Exception e) { ExceptionMonitor.add(e); return 0.0; }
	}


	public int outputCount() { return 1; }

	public boolean outputValid(int output) throws Exception
	{ 
		try
		{
			if (output != 0) return false;
			// True once work has stored an ensemble, even if that run later failed.
			return currentEnsemble != null;
		}
		catch (Exception e) { throw e; }
	}

	public String outputName(int output) throws Exception
	{ 
		try
		{
			if (output == 0) return STRINGS[6];
			return STRINGS[15];
		}
		catch (Exception e) { throw e; }  
	}

	public Ensemble output(int output) throws Exception
	{
		try
		{
			// The same ensemble object that work received and modified is returned.
			if (output == 0) return currentEnsemble;
			return null;
		}
		catch (Exception e) { throw e; }
	}

	public void reloadEditorWidgetFromParams() {}

    private static int runState;

    public static int getSentinel() {
        // Returns a nonzero constant only while runState is still zero.
        return runState == 0 ? 108 : 0;
    }

    public static int getRunState() {
        return ReceiverCoordinateOptimizer.runState;
    }

    public static void setRunState(final int runState) {
        ReceiverCoordinateOptimizer.runState = runState;
    }

    static {
        ReceiverCoordinateOptimizer.runState = 0;
    }
}
