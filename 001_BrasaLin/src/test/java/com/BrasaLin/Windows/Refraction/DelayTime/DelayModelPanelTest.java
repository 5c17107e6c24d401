/*
 * Edits, samples and saves delay models in a fresh project. Before each test, the
 * RefractionSession singleton is switched to a project of this class's name, that project's folder
 * is deleted, one two-row model named ModelW is saved, and the panel is built on the event thread.
 * After each test, the session goes back to the project it had before. Dialogs are driven by
 * running the blocking call through Gui.start, waiting for the dialog window, setting its fields
 * found by name, pressing its buttons, and then waiting at most 20 s for the call to finish.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Gui;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayModel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ImportDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelRow;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelTableModel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ParameterKind;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ColumnType;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.SampleEntry;
import com.BrasaLin.Windows.Wizard.WizardDialog;

/// The delay-model editor on a project with one saved model: its wizard edits and saves the model (a new one when
/// none is saved), a line drawn on its map samples the model's delay times, and its save dialog writes the model under another name
class DelayModelPanelTest
{
	/**
	 * The session's project before the test, restored after each test.
	 */
	String projectName;
	DelayModelPanel panel;

	@BeforeEach
	void openEditor() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		projectName = session.getName();
		session.setProjectPath("DelayModelPanelTest");
		session.resetProject();
		// Clears whatever the project folder holds, so the only saved model is the one made below.
		Tools_FileSystem.deletePathIfExists(session.projectPath());

		// 800 m/s, 10 m thick, top at 100 m, over a 2000 m/s base
		DelayModel model = new DelayModel();
		// Edits go through the table model, where column 2 is velocity, column 3 thickness and
		// column 4 the top elevation.
		ModelTableModel table = new ModelTableModel(model);
		model.addRow(new ModelRow(ColumnType.Refracting, model));
		model.addRow(new ModelRow(ColumnType.Base, model));
		table.setValueAt(800.0, 0, 2);
		table.setValueAt(10.0, 0, 3);
		table.setValueAt(100.0, 0, 4);
		table.setValueAt(2000.0, 1, 2);
		// The base's top is at 90 m, which is the refractor's 100 m top less its 10 m thickness.
		table.setValueAt(90.0, 1, 4);
		model.saveModel("ModelW", false);

		// Built after the model is saved, so the panel opens ModelW, as the first test checks.
		Gui.onEdt(() -> panel = new DelayModelPanel());
	}

	@AfterEach
	void closeProject() throws Exception
	{
		RefractionSession.getInstance().resetProject();
		RefractionSession.getInstance().setProjectPath(projectName);
	}

	@Test
	void wizardPlacesTheLayersAndSavesTheModelUnderItsNewName() throws Exception
	{
		assertEquals("ModelW", panel.currentModel.getName());
		// Run through Gui.start so that the test thread stays free to drive the wizard while
		// runWizard waits for it.
		FutureTask<Void> run = Gui.start(() -> { panel.runWizard(); return null; });
		WizardDialog wizard = Gui.waitFor(WizardDialog.class);
		// source: the new name, the delay kept
		JTextField name = Gui.field(step(wizard, 0), "nameField");
		Gui.onEdt(() -> name.setText("ModelX"));
		Gui.click(wizard, "Next >");
		// layer: the base's top 15 m below the model's top
		JComboBox<?> type = Gui.field(step(wizard, 1), "typeCombo");
		JTextField depth = Gui.field(step(wizard, 1), "depthField");
		Gui.onEdt(() -> { type.setSelectedIndex(2); depth.setText("15"); });
		Gui.click(wizard, "Next >");
		// model: its top at 120 m
		JTextField elevation = Gui.field(step(wizard, 2), "elevationField");
		Gui.onEdt(() -> elevation.setText("120"));
		Gui.click(wizard, "Next >");
		// the layers' parameter table, then the review
		Gui.click(wizard, "Next >");
		Gui.click(wizard, "Finish");
		run.get(20, TimeUnit.SECONDS);

		// Read back from disk by its new name.
		DelayModel saved = new DelayModel("ModelX");
		assertEquals(120.0, saved.getRow(0).getValue(ParameterKind.Elevation));
		assertEquals(15.0, saved.getRow(0).getValue(ParameterKind.Thickness));
		// The base's top is 105 m, which is the 120 m model top less the 15 m depth set on the
		// layer step.
		assertEquals(105.0, saved.getRow(1).getValue(ParameterKind.Elevation));
		assertEquals(800.0, saved.getRow(0).getValue(ParameterKind.Velocity));
		List<String> log = Files.readAllLines(new File(RefractionSession.getInstance().projectPath() + "history.txt").toPath());
		assertTrue(log.contains("Model top at elevation 120.0, default thickness 200.0"), log.toString());
	}

	@Test
	void wizardWithNoSavedModelSavesANewModel() throws Exception
	{
		// Deletes ModelW's file and builds a new panel, so the wizard starts with no saved model.
		new File(RefractionSession.getInstance().path(DelayModel.FOLDER) + "ModelW" + DelayModel.FILE_END).delete();
		Gui.onEdt(() -> panel = new DelayModelPanel());
		FutureTask<Void> run = Gui.start(() -> { panel.runWizard(); return null; });
		WizardDialog wizard = Gui.waitFor(WizardDialog.class);
		JTextField name = Gui.field(step(wizard, 0), "nameField");
		Gui.onEdt(() -> name.setText("ModelN"));
		// The four steps are source, layer, model and parameter table, and Finish ends the review.
		for (int i = 0; i < 4; i++)
			Gui.click(wizard, "Next >");
		Gui.click(wizard, "Finish");
		run.get(20, TimeUnit.SECONDS);
		assertTrue(DelayModel.exists("ModelN"));
	}

	/**
	 * Returns the page object of the wizard step at the given index, read through the wizard's
	 * steps field.
	 */
	static Object step(WizardDialog wizard, int index) throws Exception
	{
		List<WizardDialog.WizardStep> steps = Gui.field(wizard, "steps");
		return steps.get(index).page;
	}

	@Test
	void lineDrawnOnTheMapSamplesTheRefractorsDelayTime() throws Exception
	{
		Gui.onEdt(() -> {
			// A press at x 0 and a release at x 100 draw a line that is 100 m long, giving sample
			// distances of 0 and 100.
			panel.eventHandler.mousePressed(0.0, 0.0);
			panel.eventHandler.mouseReleased(100.0, 0.0, 1);
		});
		SampleEntry sample = panel.sampleList.entries.get(0);
		assertArrayEquals(new double[] { 0.0, 100.0 }, sample.distance);
		// 10 m sqrt(1/800^2 - 1/2000^2)
		assertEquals(11.456, sample.values[1][1], 0.001);
		assertEquals(1, panel.currentIndex);
	}

	@Test
	void saveDialogWritesTheModelUnderTheNameAndFileGiven() throws Exception
	{
		FutureTask<Void> run = Gui.start(() -> {
			// The edit button's action opens the save dialog and returns once the dialog is
			// closed, so it runs through Gui.start.
			panel.actionPerformed(new java.awt.event.ActionEvent(panel.editButton, 0, ""));
			return null;
		});
		ImportDialog dialog = Gui.waitFor(ImportDialog.class);
		Gui.onEdt(() -> Gui.find(dialog.getContentPane(), JTextField.class, null).setText("ModelZ"));
		Gui.click(dialog.getContentPane(), "OK");
		run.get(20, TimeUnit.SECONDS);
		assertEquals("ModelZ", panel.currentModel.getName());
		// ModelW still exists with both of its rows: the save wrote a new model named ModelZ and
		// left the old one as it was.
		assertTrue(DelayModel.exists("ModelW"));
		assertEquals(2, new DelayModel("ModelW").getRowCount());
	}
}
