package com.BrasaLin.Action.Tomography.VNS;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Gui;
import com.BrasaLin.Action.Diagnostics;
import com.BrasaLin.Application.Launcher;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Tomography.VNS.TravelTimeCalculator;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PickState;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyPanel;

/// The VNS depth export of the session's travel-time model, which the tomography panel's VNS run fills: from the main
/// window, to the file the user chooses; and its grid modes, on a model with no nodes
class VnsSegyExportTest
{
	static final IProgressMonitor MONITOR = new IProgressMonitor()
	{
		public void setPercentDone(double percent)
		{
		}

		public void setMessage_Level1(String message)
		{
		}

		public void setMessage_Level2(String message)
		{
		}
	};

	String projectName;

	@BeforeEach
	void openProject()
	{
		projectName = RefractionSession.getInstance().getName();
		RefractionSession.getInstance().setProjectPath("VnsSegyExportTest");
	}

	@AfterEach
	void closeProject()
	{
		RefractionSession.getInstance().setProjectPath(projectName);
		RefractionSession.getInstance().getInteractiveModel().reset();
		RefractionSession.getInstance().getCalculator().setNodes(new double[0][], new double[0][], new float[0][], new float[0], new float[0][][]);
	}

	static VnsSegyExport export(Path dir)
	{
		VnsSegyExport export = new VnsSegyExport();
		export.outputFileName = dir.resolve("model.sgy").toString();
		export.maxDepth = 500.0;
		export.minDepth = 0.0;
		export.depthInterval = 25.0;
		export.exportSlowness = true;
		return export;
	}

	/// The tomography panel of the main window: one location picked at (1000, 500), surface 100, grid step 25 m, its
	/// first breaks a straight branch of 2000 m/s, then its VNS run. Project > Actions > VnsSegyExport, to the file
	/// chosen: a trace per node of the model, sampled every 25 m from the surface down to the deepest level, each
	/// sample the model's velocity there (1000 / slowness)
	@Test
	void vnsModelOfTheTomographyPanelIsWrittenToTheChosenFile(@TempDir Path dir) throws Exception
	{
		JFrame frame = Launcher.openFrame("VnsSegyExportTest", null);
		try
		{
			Gui.onEdt(Gui.menuItem(frame, "Project", "TomographyPanel")::doClick);
			TomographyPanel panel = Gui.find(frame.getContentPane(), TomographyPanel.class, null);
			PickState picks = Gui.field(panel, "pickState");
			JButton vns = Gui.field(panel, "vnsButton");
			Gui.onEdt(() -> {
				RefractionSession.getInstance().getInteractiveModel().setPickLocation(1000.0, 500.0, 100.0, 25.0);
				picks.mouseReleased(0.0, 0.0, 1);
				picks.mouseReleased(1000.0, 500.0, 1);
				picks.mouseReleased(1000.0, 500.0, 2);
				vns.doClick();
			});
			TravelTimeCalculator model = RefractionSession.getInstance().getCalculator();
			assertTrue(model.lineCount() > 0);

			JMenuItem item = Gui.menuItem(frame, "Project", "Actions", "VnsSegyExport");
			FutureTask<Object> run = Gui.start(() -> { item.doClick(); return null; });
			JFileChooser chooser = Gui.find(Gui.waitFor(JDialog.class).getContentPane(), JFileChooser.class, null);
			File file = dir.resolve("model.sgy").toFile();
			Gui.onEdt(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); });
			assertEquals(Diagnostics.Status.Done, Gui.progressStatus(run));

			Segy segy = new Segy();
			segy.setFileName(file.getPath());
			assertEquals(model.lineCount() * model.nodeCount(), segy.traceCount());
			float[] depths = model.getDepths();
			assertEquals((int) (1.5 + depths[depths.length - 1] / 25.0), segy.samplesPerTrace());
			Ensemble traces = new Ensemble();
			segy.populateEnsemble(traces, 0, (int) segy.traceCount(), false, true);
			for (int t = 0; t < traces.traceCount(); t++)
				for (int i = 0; i < segy.samplesPerTrace(); i++)
					assertEquals(2000.0f, traces.trace(t).data().getSample(i), 0.01f);
		}
		finally
		{
			frame.dispose();
		}
	}

	@Test
	void rangeGridNeedsMoreThanOneCrosslineAndInline(@TempDir Path dir)
	{
		VnsSegyExport export = export(dir);
		export.isRangeGrid = true;
		export.crosslines = new int[] { 10, 11, 10 };
		export.inlines = new int[] { 1, 1, 5 };
		assertFalse(export.execute(MONITOR));
		assertFalse(new File(export.outputFileName).exists());
	}

	/// Over the project's survey grid, each bin is looked up in the model: with no nodes there, the export fails; with
	/// one, every bin of the grid is written
	@Test
	void inlineGridWritesEveryBinAndFailsWhereTheModelHasNoNodes(@TempDir Path dir) throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		Ensemble traces = new Ensemble();
		int sx = traces.dictionary().addEntry(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_X, DataType.Double);
		int sy = traces.dictionary().addEntry(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_Y, DataType.Double);
		int rx = traces.dictionary().addEntry(Tools_Ensemble.GROUP_RECEIVER, Tools_Ensemble.NAME_X, DataType.Double);
		int ry = traces.dictionary().addEntry(Tools_Ensemble.GROUP_RECEIVER, Tools_Ensemble.NAME_Y, DataType.Double);
		// midpoints (5, 5) and (5, 25): on 10 m bins, inline 0, crosslines 0 to 2
		for (double y : new double[] { 0.0, 20.0 })
		{
			EnsembleTrace trace = traces.addTrace();
			trace.header().putDouble(sx, 0.0);
			trace.header().putDouble(sy, y);
			trace.header().putDouble(rx, 10.0);
			trace.header().putDouble(ry, y + 10.0);
		}
		TraceTable_Huge table = new TraceTable_Huge(session.projectPath(), "traces", traces, 1);
		table.appendEnsemble(traces);
		table.finishedAppending(null);
		Grid3D_Conversion bins = session.getGridConversion();
		Grid3D_Conversion saved = bins.clone();
		bins.setOrigin(0.0, 0.0);
		bins.setBinSize(10.0, 10.0);
		bins.setInlineAngle(0.0);
		try
		{
			session.updateSurveyGrid();
			assertEquals(1, session.getSurveyGrid().numInline());
			assertEquals(3, session.getSurveyGrid().numCrossline());
			VnsSegyExport export = export(dir);
			export.isInlineGrid = true;
			assertFalse(export.execute(MONITOR));
			// one node under the bins: a trace per bin, the last crossline too
			session.getCalculator().setNodes(new double[][] { { 5.0 } }, new double[][] { { 15.0 } }, new float[][] { { 100.0f } },
					new float[] { 0.0f, 500.0f }, new float[][][] { { { 0.5f, 0.5f } } });
			assertTrue(export.execute(MONITOR));
			Segy segy = new Segy();
			segy.setFileName(export.outputFileName);
			assertEquals(3, segy.traceCount());
		}
		finally
		{
			bins.setOrigin(saved.originX(), saved.originY());
			bins.setBinSize(saved.inlineBinSize(), saved.crosslineBinSize());
			bins.setInlineAngle(saved.inlineAngle());
		}
	}
}
