/*
 * Exercises the delay-model dialogs the way the model editor uses them, each against a fresh test
 * project. A modal dialog is shown on a worker through Gui.start and found with Gui.waitFor. It is
 * then filled and confirmed on the event dispatch thread, and its outcome is read from the
 * returned FutureTask within 20 seconds. Results are checked by loading the saved DelayModel again
 * by name, so each test goes through saveModel and the loading constructor, not only the model in
 * memory. Teardown resets the session and returns to the earlier project.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Gui;
import com.BrasaLin.Refraction.DelayTime.DelayResult;
import com.BrasaLin.Refraction.RefractionSession;

/// The delay-model dialogs as the model editor (DelayModelPanel) drives them: a new model entered in NewModelDialog,
/// a layer's parameter set through DelayTimeDialog and applied, a saved model chosen in ListSelectionDialog
class DelayModelDialogsTest
{
	String projectName;

	@BeforeEach
	void openProject() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		projectName = session.getName();
		session.setProjectPath("DelayModelDialogsTest");
		session.resetProject();
		// Deleting the project folder removes models saved by earlier runs, so the exists check
		// and the name-taken check start from nothing.
		Tools_FileSystem.deletePathIfExists(session.projectPath());
	}

	@AfterEach
	void closeProject() throws Exception
	{
		RefractionSession.getInstance().resetProject();
		RefractionSession.getInstance().setProjectPath(projectName);
	}

	/// \return a saved model of two layers: 800 m/s, 10 m thick, over a 2000 m/s base
	static DelayModel twoLayers(String name) throws Exception
	{
		DelayModel model = new DelayModel();
		// The table model wraps the same DelayModel, so its setValueAt edits land in the rows
		// added below.
		ModelTableModel table = new ModelTableModel(model);
		model.addRow(new ModelRow(ColumnType.Refracting, model));
		model.addRow(new ModelRow(ColumnType.Base, model));
		// Column 2 is the velocity and column 3 the thickness, as the values read back in the
		// other tests show; both a string and a Double are accepted.
		table.setValueAt("800", 0, 2);
		table.setValueAt("10", 0, 3);
		table.setValueAt(2000.0, 1, 2);
		model.saveModel(name, false);
		return model;
	}

	@Test
	void newModelDialogSavesTheLayersEnteredUnderTheName() throws Exception
	{
		// A one-element array lets the lambda on the event dispatch thread hand the dialog back to
		// the test.
		NewModelDialog[] made = new NewModelDialog[1];
		Gui.onEdt(() -> made[0] = new NewModelDialog());
		NewModelDialog dialog = made[0];
		// showDialog blocks until the dialog closes, so it runs off the test thread and the task
		// then returns isConfirmed.
		FutureTask<Boolean> run = Gui.start(() -> { dialog.showDialog(); return dialog.isConfirmed(); });
		Gui.waitFor(NewModelDialog.class);
		Gui.onEdt(() -> {
			// free layer, refractor and base as the dialog lays them out; the table edits them
			dialog.tableModel.setValueAt(600.0, 0, 2);
			dialog.tableModel.setValueAt(5.0, 0, 3);
			dialog.tableModel.setValueAt(120.0, 0, 4);
			dialog.tableModel.setValueAt(1500.0, 1, 2);
			dialog.tableModel.setValueAt(20.0, 1, 3);
			// Column 5 is the fixed flag, which is read back as fixed on row 1.
			dialog.tableModel.setValueAt(true, 1, 5);
			dialog.tableModel.setValueAt(3000.0, 2, 2);
			dialog.nameField.setText("ModelA");
			dialog.okButton.doClick();
		});
		// This is true only if OK confirmed the dialog, and a dialog that never closes fails after
		// 20 seconds instead of stalling the run.
		assertTrue(run.get(20, TimeUnit.SECONDS));
		assertEquals("ModelA", dialog.getModelName());

		assertTrue(DelayModel.exists("ModelA"));
		DelayModel saved = new DelayModel("ModelA");
		assertEquals(3, saved.getRowCount());
		// Row 0 keeps the Free type the dialog lays out first, with the elevation of 120 from
		// column 4.
		assertEquals(ColumnType.Free, saved.getRow(0).type);
		assertEquals(120.0, saved.getRow(0).getValue(ParameterKind.Elevation));
		assertEquals(20.0, saved.getRow(1).getValue(ParameterKind.Thickness));
		assertTrue(saved.getRow(1).fixed);
		assertEquals(3000.0, saved.getRow(2).getValue(ParameterKind.Velocity));
		assertTrue(saved.getRow(2).isValid());
		// a name that is taken is refused unless replaced
		assertThrows(IllegalStateException.class, () -> saved.saveModel("ModelA", false));
	}

	@Test
	void delayTimeDialogSetsTheLayersVelocity() throws Exception
	{
		DelayModel model = twoLayers("ModelB");
		DelayTreeModel tree = new DelayTreeModel(model);
		// The root's first child is the first model row, and that row's first child is its
		// velocity node.
		ModelEntry layer = (ModelEntry) tree.getChild(tree.getRoot(), 0);
		TreeNodeBase velocity = (TreeNodeBase) tree.getChild(layer, 0);
		assertEquals(ParameterKind.Velocity, velocity.getKind());

		DelayTimeDialog[] made = new DelayTimeDialog[1];
		Gui.onEdt(() -> made[0] = new DelayTimeDialog(velocity, model));
		DelayTimeDialog dialog = made[0];
		FutureTask<Boolean> run = Gui.start(() -> { dialog.showDialog(); return dialog.isConfirmed(); });
		Gui.waitFor(DelayTimeDialog.class);
		Gui.onEdt(() -> {
			dialog.delayTimePanel.selectionList.setSelectedIndex(0);
			dialog.delayTimePanel.firstField.setText("1200");
			dialog.okButton.doClick();
		});
		assertTrue(run.get(20, TimeUnit.SECONDS));

		// applied as the editor applies it, then saved
		model.applyValue(dialog.getResult(), velocity.getRow(), velocity, dialog.getValue());
		model.saveModel(model.getName(), true);
		assertEquals(1200.0, new DelayModel("ModelB").getRow(0).getValue(ParameterKind.Velocity));
		TreeNodeBase shown = (TreeNodeBase) tree.getChild(tree.getChild(tree.getRoot(), 0), 0);
		// Looking the node up again through the tree shows the new value, 1200.0, as the text of
		// its first child.
		assertEquals("1200.0", tree.getChild(shown, 0).toString());
	}

	@Test
	void rangePageHoldsTheValueWithinItAndAVelocityMustBePositive() throws Exception
	{
		DelayModel model = twoLayers("ModelC");
		TreeNodeBase velocity = new TreeNodeBase(model.getRow(0), ParameterKind.Velocity);
		DelayResult range = new DelayResult();
		// With the second page selected, the value passed, 0, is held within the pair 1000 and
		// 900, given here in descending order, so it becomes 900.
		range.selectedPage = range.secondPageName;
		range.secondValueA = 1000.0;
		range.secondValueB = 900.0;
		model.applyValue(range, model.getRow(0), velocity, 0.0);
		assertEquals(900.0, model.getRow(0).getValue(ParameterKind.Velocity));

		DelayResult constant = new DelayResult();
		// No page is selected, so the first page's constant of -5 m/s is used; it is refused and
		// the earlier 900 stays.
		constant.firstValue = -5.0;
		assertThrows(IllegalArgumentException.class, () -> model.applyValue(constant, model.getRow(0), velocity, 0.0));
		assertEquals(900.0, model.getRow(0).getValue(ParameterKind.Velocity));
	}

	/// The editor's sample along a 250 m line: the layer tops, or the refractor's delay time h sqrt(1/v0^2 - 1/v1^2)
	@Test
	void sampleGivesLayerTopsOrDelayTimesAlongTheLine() throws Exception
	{
		DelayModel model = twoLayers("ModelF");
		model.getRow(0).setValue(ParameterKind.Elevation, 100.0);
		SampleEntry sample = new SampleEntry();
		// The line from (0, 0) to (150, 200) is 250 m long, and its four sample points fall at
		// thirds of it.
		sample.calculate(model, 0.0, 0.0, 150.0, 200.0, false, 100.0);
		assertArrayEquals(new double[] { 0.0, 250.0 / 3, 500.0 / 3, 250.0 }, sample.distance, 1e-9);
		// Point 2 shows the first layer's top at the model's 100 m elevation, and point 3 shows
		// the second layer's top at 100 - 10 = 90.
		assertEquals(100.0, sample.values[0][2]);
		assertEquals(90.0, sample.values[1][3]);

		sample.calculate(model, 0.0, 0.0, 150.0, 200.0, true, 100.0);
		assertEquals(0.0, sample.values[0][0]);
		// 1/800^2 - 1/2000^2 = 1.3125e-6, whose square root is about 1.1456e-3; times 10 m that is
		// 0.011456 s, or 11.456 after the factor of 1000.
		assertEquals(1000.0 * 10.0 * Math.sqrt(1.0 / (800.0 * 800.0) - 1.0 / (2000.0 * 2000.0)), sample.values[1][1], 1e-9);
	}

	@Test
	void listSelectionDialogHandsBackTheModelChosen() throws Exception
	{
		twoLayers("ModelE");
		twoLayers("ModelD");
		// The constructor does not return until an entry is chosen, so it runs on a worker; the
		// choice is then read from the shared userData.
		FutureTask<ListSelectionDialog> run = Gui.start(() -> new ListSelectionDialog(null, "models"));
		ListSelectionDialog dialog = Gui.waitFor(ListSelectionDialog.class);
		// The models were saved as E and then D but are listed as D and E, so the names come back
		// sorted.
		assertEquals(List.of("ModelD", "ModelE"), dialog.items);
		Gui.onEdt(() -> dialog.list.setSelectedIndex(1));
		run.get(20, TimeUnit.SECONDS);
		assertEquals("ModelE", SharedApplicationData.singleton().userData);
	}
}
