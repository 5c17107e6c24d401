/*
 * Collects trace spectra for a full-waveform project, keyed by shot and receiver, and turns them
 * into amplitude maps and station weights. Everything is stored, with an optional velocity model,
 * in the project's folder. addTrace registers the shot and receiver through station, which gives
 * each a lasting index, then adds the trace's Fourier coefficients to the spectrum held under
 * key(shot index, receiver index). amplitude, stationAmplitude and map read those spectra, and
 * setFrequency writes a weight into each station. save and load write and read one layout in one
 * order, so the indices load recreates match the saved keys.
 */
package com.BrasaLin.Refraction.FWI;

import com.SoldeBex.Data.History;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.BrasaLin.Math.SurveyGrid;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Tomography.TomographyModel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/// \brief An FWI project: a folder of the statics project holding the complex spectrum of each shot-receiver trace at
/// evenly spaced frequencies, its shots and receivers (numbered, with their positions) and its velocity model
public class FwiProject
{
	/// \brief A shot or receiver of the project: its number, position, and its weight at the frequency last set
	public static class ReceiverInfo
	{
		/**
		 * id is the station's number and its map key; x, y and z are the position first given for
		 * it.
		 */
		public int id;
		public double x, y, z;
		/**
		 * Set by setFrequency; 0 until then.
		 */
		public double weight = 0.0;
		/// Its place in the project's list of shots or of receivers
		public int index;
	}

	/// The files of the project's folder
	public static final String PARAMETERS_FILE = "fwi.par";
	public static final String DATA_FILE = "spectra.bin";
	public static final String MODEL_FILE = "model.bin";
	public static final String HISTORY_FILE = "history.txt";

	protected final String name;
	protected double spacing;
	protected double frequencyStart;
	protected double frequencyStep;
	protected int samples;

	/// The shots and receivers by number, and in the order taken
	public HashMap_Integers<ReceiverInfo> shots = new HashMap_Integers<>();
	public HashMap_Integers<ReceiverInfo> receivers = new HashMap_Integers<>();
	protected final ArrayList<ReceiverInfo> shotList = new ArrayList<>();
	protected final ArrayList<ReceiverInfo> receiverList = new ArrayList<>();
	/// Per shot and receiver pair (shot index, receiver index): real and imaginary part at each frequency
	protected final HashMap<Long, float[]> spectra = new HashMap<>();

	/// The project's velocity model; none until one is made
	public TomographyModel model = null;
	/// The time that computeTravelTime last found (ms)
	public double travelTime = 0.0;
	protected History history = null;

	/// \brief Open the project of that name in the statics project's folder
	public FwiProject(String name) throws Exception
	{
		this.name = name;
		load();
	}

	/// \brief A new project of no traces: map spacing, and samples frequencies from frequencyStart, frequencyStep apart
	public FwiProject(String name, double spacing, double frequencyStart, double frequencyStep, int samples)
	{
		this.name = name;
		this.spacing = spacing;
		this.frequencyStart = frequencyStart;
		this.frequencyStep = frequencyStep;
		// At least one frequency sample, so spectrum arrays are never empty.
		this.samples = Math.max(1, samples);
	}

	public String name()
	{
		return name;
	}

	public double spacingX()
	{
		return spacing;
	}

	public double frequencyStart()
	{
		return frequencyStart;
	}

	public double frequencyStep()
	{
		return frequencyStep;
	}

	public int sampleCount()
	{
		return samples;
	}

	public int shotCount()
	{
		return shotList.size();
	}

	public int receiverCount()
	{
		return receiverList.size();
	}

	/// \return the project's folder, ending with the separator
	public String folder() throws Exception
	{
		String folder = RefractionSession.getInstance().projectPath() + name + File.separator;
		// Created on every call, so callers can write into the folder without checking it exists.
		new File(folder).mkdirs();
		return folder;
	}

	/// \return the project's history
	public History history() throws Exception
	{
		if (history == null)
			history = new History(folder() + HISTORY_FILE);
		return history;
	}

	/// \return the shot (or receiver) of that number, taken with its position when new
	protected ReceiverInfo station(boolean shot, int id, double x, double y, double z)
	{
		HashMap_Integers<ReceiverInfo> map = shot ? shots : receivers;
		ArrayList<ReceiverInfo> list = shot ? shotList : receiverList;
		// A station seen before keeps its first position and index; the position passed again is
		// ignored.
		if (map.containsKey(id))
			return map.get(id);
		ReceiverInfo info = new ReceiverInfo();
		info.id = id;
		info.x = x;
		info.y = y;
		info.z = z;
		// The index is the station's place in its list, so indices run 0, 1, 2 … in the order
		// stations are first met. The spectra keys rest on them.
		info.index = list.size();
		list.add(info);
		map.put(info, id);
		return info;
	}

	/// \brief Add a trace of a shot and receiver: its spectrum (discrete Fourier transform, sample interval in ms) at
	/// the project's frequencies is added to the pair's
	public void addTrace(int shotId, double sx, double sy, double sz, int receiverId, double rx, double ry, double rz, float[] data, double sampleInterval)
	{
		ReceiverInfo shot = station(true, shotId, sx, sy, sz);
		ReceiverInfo receiver = station(false, receiverId, rx, ry, rz);
		// Each pair's array holds 2 × samples floats: the real part at 2f and the imaginary part
		// at 2f + 1. A second trace of the same pair adds into the same array.
		float[] spectrum = spectra.computeIfAbsent(key(shot.index, receiver.index), k -> new float[2 * samples]);
		for (int f = 0; f < samples; f++)
		{
			// Radians per sample, with the interval turned from ms to s. Example: 10 Hz at 2 ms
			// gives 2π × 10 × 0.002 ≈ 0.126.
			double omega = 2.0 * Math.PI * (frequencyStart + f * frequencyStep) * sampleInterval * 0.001;
			double re = 0.0, im = 0.0;
			for (int n = 0; n < data.length; n++)
			{
				re += data[n] * Math.cos(omega * n);
				// The minus sign gives the forward transform, the sum of x[n] e^(-iωn).
				im -= data[n] * Math.sin(omega * n);
			}
			spectrum[2 * f] += (float)re;
			spectrum[2 * f + 1] += (float)im;
		}
	}

	protected static long key(int shotIndex, int receiverIndex)
	{
		// The shot index goes in the upper 32 bits and the receiver index in the lower. The mask
		// stops sign extension of the int from touching the shot's bits. Shot 2 and receiver 5
		// give 2 × 2^32 + 5.
		return ((long)shotIndex << 32) | (receiverIndex & 0xffffffffL);
	}

	/// \return the amplitude of a pair's spectrum at a frequency sample, linear between samples; -1 where the pair has
	/// no trace or the sample is outside the project's
	public double amplitude(int shotIndex, int receiverIndex, double sample)
	{
		float[] spectrum = spectra.get(key(shotIndex, receiverIndex));
		// Returning -1 lets callers tell a missing pair or an out-of-range sample from a true zero
		// amplitude.
		if (spectrum == null || sample < 0 || sample > samples - 1)
			return -1.0;
		// The min keeps the last sample exact: at sample = samples - 1, f and f1 are both the last
		// and the weight is 0. Sample 2.25 blends 0.75 of sample 2 with 0.25 of sample 3.
		int f = Math.min((int)sample, samples - 1);
		int f1 = Math.min(f + 1, samples - 1);
		double w = sample - f;
		double a0 = Math.hypot(spectrum[2 * f], spectrum[2 * f + 1]);
		double a1 = Math.hypot(spectrum[2 * f1], spectrum[2 * f1 + 1]);
		return (1 - w) * a0 + w * a1;
	}

	/// \return a shot's (or receiver's) mean amplitude over its traces at a frequency sample (all samples when
	/// negative); -1 with no trace
	public double stationAmplitude(ReceiverInfo info, boolean shot, double sample)
	{
		double sum = 0.0;
		int count = 0;
		// A shot pairs with every receiver and a receiver with every shot. Pairs without a trace
		// give -1 and are skipped.
		int partners = shot ? receiverList.size() : shotList.size();
		for (int p = 0; p < partners; p++)
		{
			int s = shot ? info.index : p;
			int r = shot ? p : info.index;
			if (sample >= 0)
			{
				double a = amplitude(s, r, sample);
				if (a >= 0)
				{
					sum += a;
					count++;
				}
				continue;
			}
			// With a negative sample, every frequency of every traced pair counts once, so the
			// mean is over pairs × samples values.
			for (int f = 0; f < samples; f++)
			{
				double a = amplitude(s, r, f);
				if (a >= 0)
				{
					sum += a;
					count++;
				}
			}
		}
		return count == 0 ? -1.0 : sum / count;
	}

	/// \return the frequency sample (fractional) of a frequency
	protected double sampleOf(double frequency)
	{
		// A zero step puts every frequency at sample 0. Example: start 5 Hz and step 2.5 Hz put 12
		// Hz at sample 2.8.
		return frequencyStep == 0 ? 0.0 : (frequency - frequencyStart) / frequencyStep;
	}

	/// \return a map of the shots' (and/or receivers') mean amplitudes at a frequency sample (all when negative),
	/// binned at the project's spacing over the shots and receivers
	protected SurveyGrid map(boolean withShots, boolean withReceivers, double sample)
	{
		// Bounds come from shots and receivers together, so both kinds share one grid whichever
		// kinds are drawn.
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		ArrayList<ReceiverInfo> all = new ArrayList<>(shotList);
		all.addAll(receiverList);
		for (ReceiverInfo info : all)
		{
			minX = Math.min(minX, info.x);
			minY = Math.min(minY, info.y);
			maxX = Math.max(maxX, info.x);
			maxY = Math.max(maxY, info.y);
		}
		Grid3D_Conversion bins = new Grid3D_Conversion();
		bins.setBinSize(spacing, spacing);
		// With no stations there are no bounds to place a grid on, so an empty grid of the bin
		// size is returned.
		if (all.isEmpty())
			return new SurveyGrid(bins);
		bins.setOrigin(minX - 0.5 * spacing, minY - 0.5 * spacing);
		// The bin holding the largest x and y sets how many bins each direction needs.
		int numInline = 1 + bins.inlineIndex(maxX, maxY);
		int numCrossline = 1 + bins.crosslineIndex(maxX, maxY);
		SurveyGrid grid = new SurveyGrid(bins, 0, 0, numInline, numCrossline);
		for (int kind = 0; kind < 2; kind++)
		{
			boolean shot = kind == 0;
			if (shot ? !withShots : !withReceivers)
				continue;
			for (ReceiverInfo info : shot ? shotList : receiverList)
			{
				double a = stationAmplitude(info, shot, sample);
				// Stations with no trace at that sample are left out rather than added as 0.
				if (a >= 0)
					grid.addSample(bins.inlineIndex(info.x, info.y), bins.crosslineIndex(info.x, info.y), (float)a, 0.0F, 1.0F);
			}
		}
		grid.interpolate(0.0, false);
		return grid;
	}

	/// \return the map of the shots' and receivers' mean amplitudes over all frequencies
	public SurveyGrid fullSlice()
	{
		return map(true, true, -1);
	}

	/// \return the map of the shots' mean amplitudes at a frequency sample
	public SurveyGrid shotSlice(int index)
	{
		return map(true, false, Math.max(0, index));
	}

	/// \return the map of the receivers' mean amplitudes at a frequency sample
	public SurveyGrid receiverSlice(int index)
	{
		return map(false, true, Math.max(0, index));
	}

	/// \return the map of the shots' and receivers' mean amplitudes at a frequency (between samples, linear)
	public SurveyGrid frequencySlice(float frequency)
	{
		// The frequency is clamped to the project's range, so one outside it maps the nearest end
		// sample.
		return map(true, true, Math.max(0.0, Math.min(samples - 1, sampleOf(frequency))));
	}

	/// \brief Weigh each shot and receiver by its mean amplitude at a frequency; normalized, the largest of the shots
	/// and the largest of the receivers weigh 1
	public void setFrequency(float frequency, boolean normalize)
	{
		double sample = Math.max(0.0, Math.min(samples - 1, sampleOf(frequency)));
		for (int kind = 0; kind < 2; kind++)
		{
			ArrayList<ReceiverInfo> list = kind == 0 ? shotList : receiverList;
			double largest = 0.0;
			for (ReceiverInfo info : list)
			{
				// A station without traces weighs 0 instead of -1.
				info.weight = Math.max(0.0, stationAmplitude(info, kind == 0, sample));
				largest = Math.max(largest, info.weight);
			}
			// Shots and receivers are normalized separately, each by its own largest weight. A
			// list whose weights are all zero is left as it is.
			if (normalize && largest > 0.0)
				for (ReceiverInfo info : list)
					info.weight /= largest;
		}
	}

	/// \brief Find into travelTime the time (ms) at a location: startTime, plus the distance from the project's
	/// nearest shot beyond minimumOffset at the velocity (m/s); startTime with no shots
	public void computeTravelTime(double x, double y, double z, double startTime, double minimumOffset, double velocity)
	{
		double nearest = Double.MAX_VALUE;
		for (ReceiverInfo shot : shotList)
			nearest = Math.min(nearest, Math.sqrt((shot.x - x) * (shot.x - x) + (shot.y - y) * (shot.y - y) + (shot.z - z) * (shot.z - z)));
		travelTime = startTime;
		// Distance within minimumOffset adds nothing. Example: nearest 1200 m, minimum offset 200
		// m and 2000 m/s give 1000 / 2000 = 0.5 s, so 500 ms is added.
		if (nearest < Double.MAX_VALUE && velocity > 0)
			travelTime += 1000.0 * Math.max(0.0, nearest - minimumOffset) / velocity;
	}

	/// \brief Write the project to its folder: its parameters, stations and spectra, and its model when it has one
	public void save() throws Exception
	{
		String folder = folder();
		java.util.Properties parameters = new java.util.Properties();
		parameters.setProperty("spacing", Double.toString(spacing));
		parameters.setProperty("frequencyStart", Double.toString(frequencyStart));
		parameters.setProperty("frequencyStep", Double.toString(frequencyStep));
		parameters.setProperty("samples", Integer.toString(samples));
		try (FileOutputStream out = new FileOutputStream(folder + PARAMETERS_FILE))
		{
			parameters.store(out, null);
		}
		// Layout: shot count and shots (id, x, y, z), receiver count and receivers, pair count,
		// then each pair's key and its 2 × samples floats. load reads exactly this order.
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(folder + DATA_FILE))))
		{
			// Shots come before receivers, each in index order. load takes them back through
			// station, which therefore gives them the same indices the keys use.
			for (ArrayList<ReceiverInfo> list : java.util.List.of(shotList, receiverList))
			{
				out.writeInt(list.size());
				for (ReceiverInfo info : list)
				{
					out.writeInt(info.id);
					out.writeDouble(info.x);
					out.writeDouble(info.y);
					out.writeDouble(info.z);
				}
			}
			out.writeInt(spectra.size());
			for (Map.Entry<Long, float[]> entry : spectra.entrySet())
			{
				out.writeLong(entry.getKey());
				for (float value : entry.getValue())
					out.writeFloat(value);
			}
		}
		File modelFile = new File(folder + MODEL_FILE);
		if (model == null)
		{
			// A model file left from an earlier save is deleted so that load does not bring back a
			// model the project no longer has.
			modelFile.delete();
			return;
		}
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(modelFile))))
		{
			out.writeDouble(model.originX);
			out.writeDouble(model.originY);
			out.writeDouble(model.spacing);
			out.writeInt(model.countX);
			out.writeInt(model.countY);
			out.writeDouble(model.levelSpacing);
			out.writeInt(model.levels);
			// Per column (i, j): its surface value, then every velocity of that column, matching
			// the nested loops of load.
			for (int i = 0; i < model.countX; i++)
				for (int j = 0; j < model.countY; j++)
				{
					out.writeFloat(model.surface[i][j]);
					for (float v : model.velocity[i][j])
						out.writeFloat(v);
				}
		}
	}

	/// \brief Read the project from its folder
	protected void load() throws Exception
	{
		String folder = folder();
		java.util.Properties parameters = new java.util.Properties();
		try (FileInputStream in = new FileInputStream(folder + PARAMETERS_FILE))
		{
			parameters.load(in);
		}
		spacing = Double.parseDouble(parameters.getProperty("spacing"));
		frequencyStart = Double.parseDouble(parameters.getProperty("frequencyStart"));
		frequencyStep = Double.parseDouble(parameters.getProperty("frequencyStep"));
		samples = Integer.parseInt(parameters.getProperty("samples"));
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(folder + DATA_FILE))))
		{
			for (int kind = 0; kind < 2; kind++)
			{
				int count = in.readInt();
				for (int n = 0; n < count; n++)
					station(kind == 0, in.readInt(), in.readDouble(), in.readDouble(), in.readDouble());
			}
			int pairs = in.readInt();
			for (int p = 0; p < pairs; p++)
			{
				long key = in.readLong();
				// Array sizes come from samples in the parameters file, so the data file must have
				// been written with the same sample count.
				float[] spectrum = new float[2 * samples];
				for (int f = 0; f < spectrum.length; f++)
					spectrum[f] = in.readFloat();
				spectra.put(key, spectrum);
			}
		}
		File modelFile = new File(folder + MODEL_FILE);
		if (!modelFile.exists())
			return;
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(modelFile))))
		{
			// Arguments are read left to right, in the order save wrote the model's header values.
			model = new TomographyModel(in.readDouble(), in.readDouble(), in.readDouble(), in.readInt(), in.readInt(), in.readDouble(), in.readInt());
			for (int i = 0; i < model.countX; i++)
				for (int j = 0; j < model.countY; j++)
				{
					model.surface[i][j] = in.readFloat();
					for (int k = 0; k < model.levels; k++)
						model.velocity[i][j][k] = in.readFloat();
				}
		}
	}
}
