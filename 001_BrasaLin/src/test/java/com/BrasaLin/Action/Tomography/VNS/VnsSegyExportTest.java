package com.BrasaLin.Action.Tomography.VNS;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Path;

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
import com.BrasaLin.Refraction.RefractionSession;

/// The VNS depth export of the session's travel-time model. Nothing in the program makes a model yet, so the session's
/// has no nodes: the export writes a SEG-Y of no traces, sampled in depth as asked, where the model has no nodes to
/// give, and fails where it has to look a location up in it.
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

	@Test
	void exportWritesADepthSegyThatSegyReads(@TempDir Path dir) throws Exception
	{
		VnsSegyExport export = export(dir);
		assertTrue(export.execute(MONITOR));
		Segy segy = new Segy();
		segy.setFileName(export.outputFileName);
		assertTrue(segy.isFileOK());
		assertEquals(0, segy.traceCount());
		// (500 - 0) / 25 + 1 depth samples
		assertEquals(21, segy.samplesPerTrace());
		try (RandomAccessFile file = new RandomAccessFile(export.outputFileName, "r"))
		{
			// sample interval 25 000, in the binary header's microseconds, and distances in metres
			file.seek(3216);
			assertEquals(25000, file.readUnsignedShort());
			file.seek(3254);
			assertEquals(1, file.readUnsignedShort());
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

	/// Over the project's survey grid, each bin is looked up in the model: with no nodes there, the export fails
	@Test
	void inlineGridFailsWhereTheModelHasNoNodes(@TempDir Path dir) throws Exception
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
		}
		finally
		{
			bins.setOrigin(saved.originX(), saved.originY());
			bins.setBinSize(saved.inlineBinSize(), saved.crosslineBinSize());
			bins.setInlineAngle(saved.inlineAngle());
		}
	}
}
