/*
 * compute and export share read and rotate: read loads one trace range from all three files with
 * the shared header dictionary and runs the processing sequence on each component, and rotate
 * applies a fixed 3 by 3 matrix to each trace's samples. compute handles a window of traces for
 * display and keeps them in inputs and the three Component ensembles. export walks every trace in
 * chunks of 100 and writes each station's L, Q and T as a three-trace ensemble. valid, azimuth,
 * dip, sequence and exportPath are only read here.
 */
package com.BrasaLin.Windows.Shear;

// The three-component traces of the shear analysis: read from three SEG-Y files, processed, rotated and exported.

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleGraph;

import javax.swing.JProgressBar;

/// \brief Three-component traces, one component a file (source: first horizontal, reference: second horizontal,
/// target: vertical, trace i of each file recorded at one station), rotated into the direction of a ray.
/// With azimuth a (from the first horizontal toward the second) and dip d (from the vertical), the rotated components are
/// L = sin d cos a H1 + sin d sin a H2 + cos d Z (along the ray), Q = -cos d cos a H1 - cos d sin a H2 + sin d Z (across it,
/// in the vertical plane through it) and T = -sin a H1 + cos a H2 (transverse).
public class TraceBundle
{
	/// \brief One rotated component: L, Q or T
	public static class Component
	{
		public final Ensemble ensemble = new Ensemble();
	}

	public final Segy sourceFile = new Segy();
	public final Segy referenceFile = new Segy();
	public final Segy targetFile = new Segy();
	/// The trace-header dictionary that the files are read and the export written with (none while it names no file)
	public final Segy_Dictionary outputFile = new Segy_Dictionary();
	/// The processing applied to each component before the rotation
	public EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive);
	/// The rotated components of the traces computed last
	public final Component firstComponent = new Component();
	public final Component secondComponent = new Component();
	public final Component thirdComponent = new Component();
	/// The input components of the traces computed last, processed
	public final Ensemble[] inputs = { new Ensemble(), new Ensemble(), new Ensemble() };
	/// True when the three files are read and hold as many traces each
	public boolean valid = false;
	/// Rotation angles, in radians
	public double azimuth = 0.0;
	public double dip = 0.0;
	/// The SEG-Y file export writes
	public String exportPath = "";

	/// \brief Read binWidth traces from trace index on (counted from 1) of each file, process and rotate them; the graph
	/// shows the inputs on its first three plots and L, Q, T on the next three (as many as it has)
	public void compute(EnsembleGraph graph, int index, int binWidth) throws Exception
	{
		// Clearing comes first, so an invalid bundle hands empty ensembles to the graph instead of
		// the traces computed before.
		Component[] outputs = { firstComponent, secondComponent, thirdComponent };
		for (int k = 0; k < 3; k++)
		{
			inputs[k].clearTraces(true);
			outputs[k].ensemble.clearTraces(true);
		}
		if (valid)
		{
			// Only the source file's count is checked, because valid already requires the three
			// files to match.
			long count = sourceFile.traceCount();
			// index counts from 1 and is clamped into the file: with 50 traces, index 0 starts at
			// trace 0 and index 80 at trace 49.
			long first = Math.max(0, Math.min(index - 1, count - 1));
			// At least one trace is read and never past the end: with 50 traces, first 45 and
			// binWidth 10 read 5; an empty file reads none.
			int n = (int) Math.min(Math.max(binWidth, 1), count - first);
			read(first, n, inputs);
			rotate(inputs, new Ensemble[] { firstComponent.ensemble, secondComponent.ensemble, thirdComponent.ensemble });
		}
		if (graph == null)
			return;
		for (int k = 0; k < 3; k++)
		{
			// A graph with fewer plots gets only as many ensembles as it has plots, the inputs
			// first.
			if (k < graph.getComponentCount())
				graph.setEnsemble(k, inputs[k]);
			if (k + 3 < graph.getComponentCount())
				graph.setEnsemble(k + 3, outputs[k].ensemble);
		}
	}

	/// \brief Read count traces from first on of the three files into the ensembles, each passed through the sequence
	protected void read(long first, int count, Ensemble[] into) throws Exception
	{
		Segy[] files = { sourceFile, referenceFile, targetFile };
		// Headers are read only when the dictionary names a file, and all three files get the same
		// dictionary, so they share one header layout.
		boolean headers = outputFile.isFileNameValid();
		for (int k = 0; k < 3; k++)
		{
			into[k].clearTraces(true);
			files[k].setSegyDictionary(outputFile);
			files[k].populateEnsemble(into[k], first, count, headers, true);
			// A null or empty sequence leaves the traces as they were read.
			if (sequence != null && sequence.size() > 0)
			{
				Ensemble processed = sequence.work(into[k]);
				// work may return a different ensemble, so its result is copied back and the
				// caller's ensemble ends up holding the processed traces.
				if (processed != into[k])
					processed.copyToOtherEnsemble(into[k]);
			}
		}
	}

	/// \brief Rotate the input components, trace by trace, into L, Q, T: each output a copy of its input (headers and
	/// sampling) holding the rotated samples
	public void rotate(Ensemble[] in, Ensemble[] out)
	{
		double sd = Math.sin(dip), cd = Math.cos(dip), sa = Math.sin(azimuth), ca = Math.cos(azimuth);
		// Rows give L, Q and T and columns weigh H1, H2 and Z; for example, dip 90 degrees with
		// azimuth 0 gives L = H1, Q = Z and T = H2.
		double[][] m = { { sd * ca, sd * sa, cd }, { -cd * ca, -cd * sa, sd }, { -sa, ca, 0.0 } };
		for (int k = 0; k < 3; k++)
			in[k].copyToOtherEnsemble(out[k]);
		// Only traces present in all three components are rotated, each over the samples the three
		// share.
		int traces = Math.min(in[0].traceCount(), Math.min(in[1].traceCount(), in[2].traceCount()));
		for (int t = 0; t < traces; t++)
		{
			float[] h1 = in[0].trace(t).data().cloneData();
			float[] h2 = in[1].trace(t).data().cloneData();
			float[] z = in[2].trace(t).data().cloneData();
			int n = Math.min(h1.length, Math.min(h2.length, z.length));
			for (int k = 0; k < 3; k++)
			{
				float[] r = new float[n];
				for (int i = 0; i < n; i++)
					r[i] = (float) (m[k][0] * h1[i] + m[k][1] * h2[i] + m[k][2] * z[i]);
				out[k].trace(t).data().insertArray(r, n);
			}
		}
	}

	/// \brief Rotate every trace of the files and write L, Q, T of each station in turn to exportPath, the progress
	/// bar (when there is one) counting the stations
	/// \throws Exception when the files are not valid or the export cannot be written
	public void export(JProgressBar progress) throws Exception
	{
		if (!valid)
			throw new Exception("The three component files are not valid");
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.outputPath = exportPath;
		// Without a dictionary file the exporter is given none.
		exporter.dictionary = outputFile.isFileNameValid() ? outputFile : null;
		// The sample count and interval come from the source file and are set before prepareFile,
		// which runs once before any station is appended.
		exporter.sampleCount = sourceFile.samplesPerTrace();
		exporter.sampleInterval = (float) sourceFile.sampleInterval();
		exporter.prepareFile();
		long count = sourceFile.traceCount();
		if (progress != null)
		{
			progress.setMinimum(0);
			// The bar counts traces, which is one per station.
			progress.setMaximum((int) count);
		}
		Ensemble[] in = { new Ensemble(), new Ensemble(), new Ensemble() };
		Ensemble[] out = { new Ensemble(), new Ensemble(), new Ensemble() };
		Ensemble station = new Ensemble();
		// The traces go in chunks: for example, 250 traces are read as 100, 100 and 50, with the
		// last chunk cut to count minus first.
		int chunk = 100;
		for (long first = 0; first < count; first += chunk)
		{
			int n = (int) Math.min(chunk, count - first);
			read(first, n, in);
			rotate(in, out);
			for (int t = 0; t < n; t++)
			{
				// Each station starts empty, so the exporter receives exactly three traces per
				// station, L, Q and T in that order.
				station.clearTraces(true);
				for (int k = 0; k < 3; k++)
					append(out[k], t, station);
				exporter.appendEnsemble(station);
			}
			if (progress != null)
				progress.setValue((int) (first + n));
		}
	}

	/// \brief Add a copy of trace t of the ensemble (its header entries too) to the station
	protected static void append(Ensemble from, int t, Ensemble station)
	{
		// Header entries are added only with the station's first trace, taken from that ensemble's
		// dictionary; later traces reuse them, and their values are copied by index.
		if (station.traceCount() == 0)
			for (int e = 0; e < from.dictionary().entryCount(); e++)
				station.dictionary().addEntry(from.dictionary().entryGroup(e), from.dictionary().entryName(e), from.dictionary().entryType(e));
		com.SoldeBex.Ensemble.EnsembleTrace trace = from.trace(t);
		com.SoldeBex.Ensemble.EnsembleTrace copy = station.addTrace();
		// The copy's header is resized to the source size first, then every value is copied by
		// position as a double.
		int size = trace.header().size();
		copy.header().resize(size);
		for (int h = 0; h < size; h++)
			copy.header().putDouble(h, trace.header().getDouble(h));
		float[] samples = trace.data().cloneData();
		copy.data().insertArray(samples, samples.length);
		copy.data().setSampleInterval(trace.data().getSampleInterval());
	}
}
