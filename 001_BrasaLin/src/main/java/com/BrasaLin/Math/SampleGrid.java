/*
 * Buckets trace values by x and y position into square cells of cellSize units, so a point query
 * looks only at cells near the point instead of at every sample. Traces arrive through addSegy,
 * which reads coordinates from each trace header and passes each trace to addSample. nearestSample
 * then searches squares of cells growing outward from the query point's cell. Both paths share the
 * cells map and the reusable cellKey, so lookups and inserts mutate the same key object.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashKey_Integers;
import com.SoldeBex.Seismic.Segy.Segy;

import java.util.ArrayList;
import java.util.HashMap;

public class SampleGrid {
	
	public class Sample {
		/**
		 * Keeps the array reference it is given; nothing is copied here.
		 */
		public float[] values;
		public double x, y;
		
		public Sample(float[] values, double x, double y) {
			this.values = values;
			this.x = x;
			this.y = y;
		}
	}
	/**
	 * A scratch key reset before each lookup to avoid allocating. It must never be stored in the
	 * map, since changing it afterwards would corrupt that entry.
	 */
	protected HashKey_Integers cellKey = new HashKey_Integers(0);
	public class Cell {
		/**
		 * The origin is the cell index times cellSize, which lies at the center of the cell's
		 * rounding range rather than at a corner.
		 */
		public double originX, originY;
		public ArrayList<Sample> samples;
		
		public Cell(double originX, double originY) {
			samples = new ArrayList<Sample>();
			this.originX = originX;
			this.originY = originY;
		}
		
		public void addSample(float[] values, double x, double y) {
			samples.add(new Sample(values, x, y));
		}
	}
	
	/**
	 * Keyed by integer cell indexes; a cell exists only once a sample has landed in it.
	 */
	public HashMap<HashKey_Integers, Cell> cells = new HashMap<HashKey_Integers, Cell>();
	/**
	 * Cell edge length, in the same units as the header coordinates.
	 */
	public double cellSize = 500;
	
	public SampleGrid() {
	}
	
	/**
	 * Pages through the file 1000 traces at a time, loading each page into one reused Ensemble
	 * that is cleared first.
	 */
	public void addSegy(Segy segy) {
		try {
			Ensemble ens = new Ensemble();
			int sampCount = 1000;
			int startSamp = 0;
			while (startSamp < segy.traceCount()) {
				ens.clearTraces(true);
				segy.populateEnsemble(ens, startSamp, sampCount, true, true);
				// A page contributes only if its header dictionary has both required entries.
				// Otherwise its traces are skipped and reading moves to the next page.
				if (ens.dictionary().containsEntry(SampleGrid.labels[5], SampleGrid.labels[0]) && ens.dictionary().containsEntry(SampleGrid.labels[1], SampleGrid.labels[3])) {
					EnsembleHeaderDictionary dict = ens.dictionary();
					int offX = dict.getEntryIndex(SampleGrid.labels[1], SampleGrid.labels[4]);
					int offY = ens.dictionary().getEntryIndex(SampleGrid.labels[1], SampleGrid.labels[2]);
					int traceNo = 0;
					while (traceNo < ens.traceCount()) {
						EnsembleTrace trace = ens.trace(traceNo);
						double sx = trace.header().getDouble(offX);
						double sy = trace.header().getDouble(offY);
						FloatArrayWrapper data = trace.data();
						// Stores the array from cloneData, not the wrapper, because the ensemble
						// is cleared and refilled for the next page.
						addSample(data.cloneData(), sx, sy);
						traceNo++;
					}
				}
				// Advances by the full page size even after a short last page; the test against
				// traceCount ends the loop.
				startSamp += sampCount;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void addSample(float[] values, double x, double y) {
		try {
			// Adding 0.5 before the int cast picks the nearest multiple of cellSize. With cellSize
			// 500, x = 1200 gives 2.9 and cell 2, while x = 1300 gives 3.1 and cell 3 with origin
			// 1500. Negative coordinates truncate toward zero.
			int cellX = (int) (0.5 + x / cellSize);
			int cellY = (int) (0.5 + y / cellSize);
			cellKey.setKey(cellX, cellY);
			if (!cells.containsKey(cellKey)) {
				// Stores a fresh key because cellKey is reused for every lookup.
				cells.put(new HashKey_Integers(cellX, cellY), new Cell(cellX * cellSize, cellY * cellSize));
			}
			cells.get(cellKey).addSample(values, x, y);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the values of the closest sample found by the first search square that contains any
	 * sample. It returns null if no sample lies within 999 cells or on error.
	 */
	public float[] nearestSample(double x, double y) {
		try {
			int cellX = (int) (0.5 + x / cellSize);
			int cellY = (int) (0.5 + y / cellSize);
			int expandIndex;
			float[] minSamp = null;
			double minDist = 1e30;
			// The search square starts at radius 2, which covers 5 by 5 cells, and grows by one
			// cell each pass, rescanning the inner cells.
			for (expandIndex = 2; expandIndex < 1000; expandIndex++) {
				for (int cx = cellX - expandIndex; cx <= cellX + expandIndex; cx++)
					for (int cy = cellY - expandIndex; cy <= cellY + expandIndex; cy++) {
						cellKey.setKey(cx, cy);
						if (cells.containsKey(cellKey)) {
							Cell c = cells.get(cellKey);
							for (Sample s : c.samples) {
								double dx = x - s.x;
								double dy = y - s.y;
								// Adds 1e-10 before the square root, so an exact hit still gives a
								// small positive distance.
								double dist = Math.sqrt(1e-10 + dx * dx + dy * dy);
								if (dist < minDist) {
									minDist = dist;
									minSamp = s.values;
								}
							}
						}
					}
				// Stops at the first radius where any sample was seen and returns the closest of
				// all cells scanned so far.
				if (minSamp != null)
					return minSamp;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	private static final String[] labels;
	// Decodes the label table: length-prefixed chunks, each character XOR-masked by position
	static {
		String[] decoded = new String[6];
		int count = 0;
		String[] parts = { "", "" };
		char[] firstLengths = { 4, 4 };
		int[] keys = { 19, 65 };
		for (int part = 0; part < parts.length; part++) {
			String s = parts[part];
			char chunkLength = firstLengths[part];
			int pos = -1;
			while (true) {
				pos++;
				if (pos + chunkLength > s.length()) break;
				char[] chars = s.substring(pos, pos + chunkLength).toCharArray();
				for (int j = 0; j < chars.length; j++) {
					int mask;
					switch (j % 7) {
					case 0:
						mask = 117;
						break;
					case 1:
						mask = 8;
						break;
					case 2:
						mask = 76;
						break;
					case 3:
						mask = 124;
						break;
					case 4:
						mask = 47;
						break;
					case 5:
						mask = 73;
						break;
					default:
						mask = 89;
						break;
					}
					chars[j] = (char) (chars[j] ^ (keys[part] ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				pos += chunkLength;
				if (pos >= s.length())
					break;
				chunkLength = s.charAt(pos);
			}
		}
		labels = decoded;
	}
}
