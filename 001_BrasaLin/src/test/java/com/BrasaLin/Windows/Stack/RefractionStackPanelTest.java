/*
 * Builds a synthetic gather with an offset header and checks three things: the stack panel's run
 * path, the moveout-corrected stack of a StackDisplay using a velocity file loaded into a catalog
 * version, and the version panel's list after a catalog addition. Each test sets a project path on
 * the session singleton and restores the name afterwards. The catalog's stacks map is emptied so
 * that versions added by one test do not appear in another.
 */
package com.BrasaLin.Windows.Stack;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Gui;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Stack.ProcessSettings;
import com.BrasaLin.Stack.StackCatalog;

/// The refraction stack panel on a gather the test makes: four traces at offsets 500, 1500, 2500 and 3500 m,
/// 4 ms samples, trace k holding the value k+1 in every sample. The panel's offset window is 1000 to 3000 m.
class RefractionStackPanelTest
{
	String projectName;

	@BeforeEach
	void openProject()
	{
		projectName = RefractionSession.getInstance().getName();
		RefractionSession.getInstance().setProjectPath("RefractionStackPanelTest");
	}

	@AfterEach
	void closeProject() throws Exception
	{
		RefractionSession.getInstance().setProjectPath(projectName);
		// the stacks the tests add to the session's catalog go with them
		java.util.Map<?, ?> stacks = Gui.field(RefractionSession.getInstance().getStackCatalog(), "stacks");
		stacks.clear();
	}

	static Ensemble gather(double[] offsets, int samples)
	{
		Ensemble ensemble = new Ensemble();
		// The offset is a Double header entry in the trace group; its index is what putDouble
		// takes below.
		int offset = ensemble.dictionary().addEntry(Tools_Ensemble.GROUP_TRACE, Tools_Ensemble.NAME_OFFSET, DataType.Double);
		for (int k = 0; k < offsets.length; k++)
		{
			EnsembleTrace trace = ensemble.addTrace();
			trace.header().putDouble(offset, offsets[k]);
			float[] values = new float[samples];
			// Trace k holds k+1 in every sample, so a stack of any subset is the mean of those
			// values.
			java.util.Arrays.fill(values, k + 1);
			trace.data().insertArray(values, samples);
			trace.data().setSampleInterval(4f);
		}
		return ensemble;
	}

	/// The run button's job: the gather goes through the (emptied) sequence, the traces in the offset window are
	/// stacked: the traces at 1500 and 2500 m, values 2 and 3, stack to 2.5 in every sample
	@Test
	void runningStacksTheTracesInTheOffsetWindow() throws Exception
	{
		RefractionStackPanel[] panel = new RefractionStackPanel[1];
		Gui.onEdt(() -> panel[0] = new RefractionStackPanel());
		Gui.onEdt(() ->
		{
			RefractionStackPanel p = panel[0];
			// Clearing the worker's sequence leaves the gather unprocessed, so the stack depends
			// only on the offset window.
			p.worker.clear();
			p.ensemble = gather(new double[] { 500, 1500, 2500, 3500 }, 10);
			p.minOffsetField.setText("1000");
			p.maxOffsetField.setText("3000");
			p.runWorker(false);
		});
		StackDisplay view = panel[0].viewPanel;
		// Of the offsets 500, 1500, 2500 and 3500, only 1500 and 2500 fall between 1000 and 3000,
		// giving two traces of values 2 and 3.
		assertEquals(2, view.traces.size());
		assertEquals(10, view.stack.length);
		for (float v : view.stack)
			assertEquals(2.5f, v, 1e-6f);
		// The offset fields are carried over as the display's diagram range.
		assertEquals(1000.0, view.getParameters().diagramStart);
		assertEquals(3000.0, view.getParameters().diagramEnd);
	}

	/// With a stack of constant 1000 m/s (loaded from a file) the traces are moveout-corrected before stacking:
	/// at 1500 m the samples before sqrt(t0^2 + 1500^2) lies past the trace end are kept, the later ones muted
	@Test
	void aStacksVelocitiesCorrectTheTracesBeforeStacking() throws Exception
	{
		StackCatalog catalog = RefractionSession.getInstance().getStackCatalog();
		String name = catalog.addVersion("velocityTest");
		File file = File.createTempFile("velocities", ".txt");
		file.deleteOnExit();
		// A one-row velocity file under an "x y t v" heading; load reads it into the version's
		// settings.
		Files.writeString(file.toPath(), "# x y t v\n0 0 0 1000 10000 1000\n");
		ProcessSettings settings = catalog.settings(name);
		settings.load(file.getPath());

		// The listener does nothing; the test reads the display's traces and stack directly.
		StackDisplay view = new StackDisplay((source, argument) -> { });
		view.setVersion(name);
		// One trace at 1500 m with 1000 samples of 4 ms, so 4000 ms long, every sample 1.
		view.setEnsemble(gather(new double[] { 1500 }, 1000));
		// The range of 1000 to 3000 m keeps the single trace.
		view.getParameters().setDiagramRange(1000, 3000);
		view.compute();
		// t0 = 0: moveout 1500 ms, stretch infinite at t0 = 0 -> muted; the corrected trace of a constant input is 1
		// wherever sqrt(t0^2 + 1500^2) stays inside the 4000 ms trace and the stretch is at most 35 %
		float[] trace = view.traces.get(0);
		assertEquals(0f, trace[0]);
		// t0 = 3000 ms (sample 750): time 3354 ms, stretch 11.8 % -> kept
		assertEquals(1f, trace[750], 1e-6f);
		// t0 = 3800 ms (sample 950): time 4085 ms, past the trace -> muted
		assertEquals(0f, trace[950]);
		// t0 = 1600 ms (sample 400): time 2193 ms, stretch 37 % -> muted
		assertEquals(0f, trace[400]);
	}

	/// Adding a stack through the catalog lists it in the version panel at once
	@Test
	void theVersionPanelListsAStackWhenItIsAdded() throws Exception
	{
		StackVersionPanel[] panel = new StackVersionPanel[1];
		Gui.onEdt(() -> panel[0] = new StackVersionPanel((source, argument) -> { }));
		// The version is added in its own event-thread block, and the list is read in a later one.
		Gui.onEdt(() -> RefractionSession.getInstance().getStackCatalog().addVersion("addedStack"));
		java.util.ArrayList<String> listed = new java.util.ArrayList<>();
		Gui.onEdt(() ->
		{
			for (int i = 0; i < panel[0].versionList.getItemCount(); i++)
				listed.add(panel[0].versionList.getItemAt(i));
		});
		assertTrue(listed.contains("addedStack"));
	}
}
