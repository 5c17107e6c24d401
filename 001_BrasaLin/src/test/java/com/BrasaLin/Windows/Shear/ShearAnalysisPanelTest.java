package com.BrasaLin.Windows.Shear;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleGraph;

import java.nio.file.Path;

import javax.swing.JProgressBar;

/// The shear rotation that the panel runs: three-component traces polarised along a known ray are rotated onto it, and
/// exported; and the plots of the panel's graph after a refresh of its files
class ShearAnalysisPanelTest
{
	@TempDir
	Path root;

	static final int TRACES = 5, SAMPLES = 100, PEAK = 50;
	static final double AZIMUTH = 30.0, DIP = 60.0;

	/// One component file: a spike of the given amplitude at sample PEAK of every trace
	String write(String name, double amplitude) throws Exception
	{
		Ensemble ensemble = new Ensemble();
		for (int t = 0; t < TRACES; t++)
		{
			float[] samples = new float[SAMPLES];
			samples[PEAK] = (float) (amplitude * (t + 1));
			samples[PEAK + 1] = (float) (0.5 * amplitude * (t + 1));
			ensemble.addTrace().data().insertArray(samples, SAMPLES);
		}
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.outputPath = root.resolve(name).toString();
		exporter.sampleCount = SAMPLES;
		exporter.sampleInterval = 4.0f;
		exporter.prepareFile();
		exporter.appendEnsemble(ensemble);
		return exporter.outputPath;
	}

	@Test
	void rotatesThreeComponentsOntoTheRayAndExportsThem() throws Exception
	{
		double a = Math.toRadians(AZIMUTH), d = Math.toRadians(DIP);
		String h1 = write("h1.sgy", Math.sin(d) * Math.cos(a));
		String h2 = write("h2.sgy", Math.sin(d) * Math.sin(a));
		String z = write("z.sgy", Math.cos(d));
		String out = root.resolve("rotated.sgy").toString();

		TraceBundle traces = new TraceBundle();
		traces.sourceFile.setFileName(h1, false);
		traces.referenceFile.setFileName(h2, false);
		traces.targetFile.setFileName(z, false);
		traces.valid = traces.sourceFile.isFileOK() && traces.referenceFile.isFileOK() && traces.targetFile.isFileOK();
		assertTrue(traces.valid);
		traces.azimuth = a;
		traces.dip = d;
		EnsembleGraph graph = new EnsembleGraph(6);
		traces.compute(graph, 2, 3);

		// traces 2 to 4 of the files, rotated: all on L, nothing on Q and T
		assertEquals(3, traces.firstComponent.ensemble.traceCount());
		for (int t = 0; t < 3; t++)
		{
			float[] l = traces.firstComponent.ensemble.trace(t).data().cloneData();
			float[] q = traces.secondComponent.ensemble.trace(t).data().cloneData();
			float[] tr = traces.thirdComponent.ensemble.trace(t).data().cloneData();
			assertEquals(t + 2, l[PEAK], 1e-5);
			assertEquals(0.5 * (t + 2), l[PEAK + 1], 1e-5);
			assertEquals(0.0, q[PEAK], 1e-5);
			assertEquals(0.0, tr[PEAK], 1e-5);
		}

		// the export: L, Q, T of every station in turn, read back
		traces.exportPath = out;
		JProgressBar progress = new JProgressBar();
		traces.export(progress);
		Segy rotated = new Segy();
		rotated.setFileName(out);
		assertTrue(rotated.isFileOK());
		assertEquals(3 * TRACES, rotated.traceCount());
		Ensemble back = new Ensemble();
		rotated.populateEnsemble(back, 0, 3 * TRACES, false, true);
		assertEquals(2.0, back.trace(3).data().cloneData()[PEAK], 1e-5);
		assertEquals(0.0, back.trace(4).data().cloneData()[PEAK], 1e-5);
		assertEquals(0.0, back.trace(5).data().cloneData()[PEAK], 1e-5);
		assertEquals(TRACES, progress.getValue());
	}

	/// A refresh of the files shows each component on its own plot of the graph
	@Test
	void refreshShowsEachComponentOnItsOwnPlot() throws Exception
	{
		com.SoldeBex.Shared.SharedApplicationData.singleton().setHomePath(root.toString());
		ShearAnalysisPanel panel = new ShearAnalysisPanel();
		panel.refreshFileStatus();
		com.BrasaLin.Windows.Java2D.Paintables.PaintSettings[] plots = com.BrasaLin.Gui.field(panel.graph, "gathers");
		assertSame(panel.traces.secondComponent.ensemble, com.BrasaLin.Gui.field(plots[1], "ensemble"));
		assertSame(panel.traces.thirdComponent.ensemble, com.BrasaLin.Gui.field(plots[2], "ensemble"));
	}

	@Test
	void filesOfUnequalTraceCountsAreNotValid() throws Exception
	{
		TraceBundle traces = new TraceBundle();
		traces.sourceFile.setFileName(write("a.sgy", 1.0));
		traces.referenceFile.setFileName(write("b.sgy", 1.0));
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.outputPath = root.resolve("short.sgy").toString();
		exporter.sampleCount = SAMPLES;
		exporter.prepareFile();
		traces.targetFile.setFileName(exporter.outputPath);
		assertEquals(0, traces.targetFile.traceCount());
		traces.valid = false;
		traces.compute(null, 1, 100);
		assertEquals(0, traces.firstComponent.ensemble.traceCount());
		assertThrows(Exception.class, () -> traces.export(null));
	}
}
