/*
 * Makes an FWI project through the tomography dialog from four synthetic traces. It then checks
 * the project's spectra, weights and travel time, and checks that the FWI panel opens the project
 * and draws a section of its model. Setup empties the test project's subfolders, fills the dialog
 * fields on the event dispatch thread and saves the project. The panel test relies on that saved
 * project becoming the session's current one. Teardown clears the current FWI project and returns
 * the session to its earlier project.
 */
package com.BrasaLin.Windows.Refraction.FWI;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Gui;
import com.BrasaLin.Refraction.FWI.FwiProject;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Tomography.TomographyGrid;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyDialog;

/// The FWI panel on a project whose FWI project the tomography dialog made from four traces: shots at (0, 0) and
/// (100, 0), receivers at (0, 50) and (100, 50), each trace a 10 Hz sine (4 ms samples, 1 s) of amplitude 1 from the
/// first shot and 3 from the second; spectra at 5, 10, 15 and 20 Hz; a linear model from 1500 m/s, 0.5 /s.
class FwiPanelTest
{
	String projectName;
	FwiProject made;

	static Ensemble traces()
	{
		Ensemble traces = new Ensemble();
		// All four source and receiver coordinate entries are added before any trace, so every
		// header can be sized to the full dictionary.
		int sx = traces.dictionary().addEntry(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_X, DataType.Double);
		int sy = traces.dictionary().addEntry(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_Y, DataType.Double);
		int rx = traces.dictionary().addEntry(Tools_Ensemble.GROUP_RECEIVER, Tools_Ensemble.NAME_X, DataType.Double);
		int ry = traces.dictionary().addEntry(Tools_Ensemble.GROUP_RECEIVER, Tools_Ensemble.NAME_Y, DataType.Double);
		for (int s = 0; s < 2; s++)
			for (int r = 0; r < 2; r++)
			{
				EnsembleTrace trace = traces.addTrace();
				// Each new header is sized to the dictionary's entry count before the four values
				// are put into it.
				trace.header().resize(traces.dictionary().entryCount());
				trace.header().putDouble(sx, 100.0 * s);
				trace.header().putDouble(sy, 0.0);
				trace.header().putDouble(rx, 100.0 * r);
				trace.header().putDouble(ry, 50.0);
				float[] samples = new float[250];
				for (int n = 0; n < samples.length; n++)
					samples[n] = (float)((1 + 2 * s) * Math.sin(2 * Math.PI * 10.0 * n * 0.004));
				trace.data().insertArray(samples, samples.length);
				trace.data().setSampleInterval(4.0F);
			}
		return traces;
	}

	@BeforeEach
	void makeProject() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		projectName = session.getName();
		session.setProjectPath("FwiPanelTest");
		// Only the files one level down are deleted, so a project saved by an earlier run is not
		// read back.
		for (File folder : new File(session.projectPath()).listFiles(File::isDirectory))
			for (File file : folder.listFiles())
				file.delete();
		Gui.onEdt(() -> {
			try
			{
				TomographyDialog dialog = new TomographyDialog(TomographyDialog.Mode.FWI3D, TomographyDialog.Method.Linear);
				dialog.nameField.setText("survey");
				dialog.spacingField.setText("50");
				dialog.frequencyStartField.setText("5");
				dialog.frequencyStepField.setText("5");
				// With a start of 5, a step of 5 and 4 samples, the frequencies are 5, 10, 15 and
				// 20 Hz, so index 1 is 10 Hz and index 3 is 20 Hz.
				dialog.samplesField.setText("4");
				dialog.velocityField.setText("1500");
				dialog.gradientField.setText("0.5");
				dialog.levelSpacingField.setText("10");
				dialog.levelsField.setText("5");
				made = dialog.createProject(traces());
				made.save();
				dialog.dispose();
			}
			catch (Exception ex)
			{
				// Checked exceptions cannot leave the Runnable, so they are rethrown unchecked to
				// fail the setup.
				throw new RuntimeException(ex);
			}
		});
	}

	@AfterEach
	void closeProject()
	{
		RefractionSession.getInstance().setCurrentFwi(null);
		RefractionSession.getInstance().setProjectPath(projectName);
	}

	@Test
	void theDialogsProjectHoldsTheSpectraOfTheTraces()
	{
		assertEquals(2, made.shotCount());
		assertEquals(2, made.receiverCount());
		// a 10 Hz sine of amplitude A over 250 samples: A * 125 at 10 Hz, next to nothing at 20 Hz
		assertEquals(125.0, made.amplitude(0, 1, 1), 1.0);
		assertEquals(375.0, made.amplitude(1, 0, 1), 1.0);
		assertTrue(made.amplitude(0, 0, 3) < 1.0);
		made.setFrequency(10.0F, true);
		// At 10 Hz the two expected weights, 1/3 and 1, are the ratio 125/375 of the shots'
		// amplitudes and 1, read at list positions 1 and 2.
		assertEquals(1.0 / 3.0, made.shots.get(1).weight, 1e-3);
		assertEquals(1.0, made.shots.get(2).weight, 1e-9);
		// the nearest shot of (100, 30, 0) is 30 m away: 20 m beyond the minimum offset at 1000 m/s
		made.computeTravelTime(100.0, 30.0, 0.0, 5.0, 10.0, 1000.0);
		// 20 m at 1000 m/s is 20 ms, and the expected 25 is that plus the 5.0 argument.
		assertEquals(25.0, made.travelTime, 1e-9);
	}

	@Test
	void thePanelOpensTheProjectAndShowsASectionOfItsModel() throws Exception
	{
		FwiPanel[] panel = new FwiPanel[1];
		Gui.onEdt(() -> panel[0] = new FwiPanel());
		FwiProject open = RefractionSession.getInstance().currentFwi();
		assertEquals("survey", open.name());
		// Two shots and four frequency samples, as set in the dialog.
		assertEquals("2", panel[0].shotCountLabel.getText());
		assertEquals("4", panel[0].sampleCountLabel.getText());
		assertEquals(375.0, open.amplitude(1, 0, 1), 1.0);

		Gui.onEdt(() -> {
			panel[0].selectionHandler.pivotX = 0.0;
			panel[0].selectionHandler.pivotY = 0.0;
			panel[0].selectionHandler.x2 = 100.0;
			panel[0].selectionHandler.y2 = 50.0;
			// The selection runs from (0, 0) to (100, 50), and passing the handler to the listener
			// makes the panel draw that section.
			panel[0].handleGenericObjectListener(panel[0].selectionHandler, null);
		});
		// The first plot canvas's layers list is read by reflection, and the first element of its
		// first entry holds the section grid.
		java.util.List<Object[]> layers = Gui.field(panel[0].modelPanel.getPlotCanvas(0), "layers");
		TomographyGrid section = (TomographyGrid)layers.get(0)[0];
		// The section is as long as the line, hypot(100, 50), about 111.8 m.
		assertEquals(Math.hypot(100.0, 50.0), section.length, 1e-9);
		// the surface at 0, 10 m levels: 1500 m/s at the top, 1500 + 0.5 * 30 three levels down
		assertEquals(1500.0F, section.getValue(0, 0), 1e-3);
		assertEquals(1515.0F, section.getValue(section.columns - 1, 3), 1e-3);
	}
}
