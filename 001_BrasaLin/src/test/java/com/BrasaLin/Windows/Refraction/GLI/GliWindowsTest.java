/*
 * Tests the GLI dialog and the GLI choice dialog against the shared RefractionSession singleton.
 * Each test points the session at a project path of its own and clears the project and the model
 * first, then puts the saved name back afterwards. Dialog work runs inside Gui.onEdt. The
 * assertions run afterwards on the test thread and read what the dialogs left in the session's
 * model, its string list, its count and its files.
 */
package com.BrasaLin.Windows.Refraction.GLI;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.BrasaLin.Gui;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.GLI.ModelPaintable;
import com.BrasaLin.Refraction.GLI.RefractionModel;

import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/// The GLI dialog and the GLI choice dialog on an empty project
class GliWindowsTest
{
	/**
	 * The session's name before the test, kept so closeProject can set the project path back to
	 * it.
	 */
	String projectName;

	@BeforeEach
	void openProject() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		projectName = session.getName();
		session.setProjectPath("GliWindowsTest");
		session.resetProject();
		// Clears models left by an earlier test, so the model counts asserted below start from
		// zero.
		session.getModel().reset();
	}

	@AfterEach
	void closeProject() throws Exception
	{
		RefractionSession.getInstance().getModel().reset();
		// Puts the count back to 1, since choiceDialogSetsTheCount leaves it at 4 on the shared
		// session.
		RefractionSession.getInstance().setCount(1);
		RefractionSession.getInstance().resetProject();
		RefractionSession.getInstance().setProjectPath(projectName);
	}

	/// The dialog's map is not built: it stops at the hidden labels of its offset choices, before its pointer handler.
	/// A model made at a map point takes the pick kept on the gather (a double click), and saving writes the models
	/// under the name given and lists it
	@Test
	void modelBuiltAtPickedPointAndSaved() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		session.getModel().addModelAt(1234.0, 567.0, 0.0, 300.0);
		// A one-element array, because the lambda run on the event thread cannot assign a local
		// variable.
		boolean[] mapBuilt = new boolean[1];
		Gui.onEdt(() -> {
			GliDialog dialog = new GliDialog();
			mapBuilt[0] = dialog.pointerHandler != null;
			// A double click (count 2) at x -400 keeps the pick as 400, as asserted below: the
			// pick takes the offset's absolute value.
			dialog.pickHandler.mouseReleased(-400.0, 250.0, 2);
			dialog.nameField.setText("first");
			dialog.saveModel();
		});
		assertFalse(mapBuilt[0]);
		RefractionModel models = session.getModel();
		assertEquals(1, models.modelCount());
		ModelPaintable model = models.getActiveModel();
		assertEquals(1, model.pickCount());
		assertArrayEquals(new double[] { 400.0, 250.0 }, model.pick(0));
		assertEquals(List.of("first"), session.getStringList());
		List<String> saved = Files.readAllLines(Path.of(session.projectPath() + "first.gli"));
		// The first line describes the model and ends with its pick count, 1; the second line is
		// that one pick.
		assertEquals(List.of("model 1234.0 567.0 0.0 false 3000.0 1", "400.0 250.0"), saved);
	}

	/// With a reduction velocity the time picked on the reduced gather gets |offset| / velocity back; a pick before
	/// time zero is not kept
	@Test
	void reducedPickGetsItsTimeBackAndEarlyPickIsLeftOut() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		session.getModel().addModelAt(0.0, 0.0, 0.0, 300.0);
		Gui.onEdt(() -> {
			GliDialog dialog = new GliDialog();
			dialog.pickHandler.velocityEnabled = true;
			dialog.pickHandler.velocity = 2000.0;
			// With the velocity at 2000, offset 1000 adds 1000 / 2000 = 0.5, taken as 500, so time
			// 100 is kept as 600.
			dialog.pickHandler.mouseReleased(1000.0, 100.0, 2);
			// Offset 200 adds 100, so time -150 becomes -50: it falls before zero and is not kept,
			// which leaves one pick.
			dialog.pickHandler.mouseReleased(200.0, -150.0, 2);
		});
		ModelPaintable model = session.getModel().getActiveModel();
		assertEquals(1, model.pickCount());
		assertArrayEquals(new double[] { 1000.0, 600.0 }, model.pick(0));
		// Reducing the kept pick gives 600 - 1000 / 2000 as 500 = 100, the time that was clicked.
		assertEquals(100.0, model.reducedTime(1000.0, 600.0));
	}

	/// OK takes the count chosen and asks the session's sequence to run again when it changed
	@Test
	void choiceDialogSetsTheCount() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		// Cleared first, so the later assertTrue shows that OK set the flag.
		session.getCurrentSequence().state.changed = false;
		Gui.onEdt(() -> {
			ChoiceDialog dialog = new ChoiceDialog();
			// Index 3 stands for a count of 4, as asserted below.
			dialog.countBox.setSelectedIndex(3);
			// Calls the handler directly with okButton as the event's source instead of clicking
			// the button.
			dialog.actionPerformed(new ActionEvent(dialog.okButton, ActionEvent.ACTION_PERFORMED, ""));
		});
		assertEquals(4, session.getCount());
		assertTrue(session.getCurrentSequence().state.changed);
	}
}
