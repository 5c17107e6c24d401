/*
 * Checks how WizardState writes its settings into a DelayModel. Setup builds a three-row model
 * (free, refracting, base) with its top at 50 m in a wiped test project. Each test fills
 * WizardState fields, calls apply, and reads the rows back. A refused apply must leave the rows
 * untouched. A delay tie takes its value from the model saved under the given name.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.DelayTime.DelaySettings.DelayType;
import com.BrasaLin.Refraction.RefractionSession;

/// The delay-model wizard's settings given to a model: the base placed at a depth that the layers above share,
/// rounded to the depth step; a layer top above the layer over it refused; the delay tied to another model's
class WizardStateTest
{
	String projectName;
	DelayModel model;

	@BeforeEach
	void makeModel() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		projectName = session.getName();
		session.setProjectPath("WizardStateTest");
		session.resetProject();
		Tools_FileSystem.deletePathIfExists(session.projectPath());

		// 500 m/s 4 m, 1000 m/s 6 m, 2500 m/s base; top at 50 m
		model = new DelayModel("Three");
		// Each pair is a velocity and a thickness; the base's thickness of 0 is not used in the
		// checks.
		double[][] layers = { { 500.0, 4.0 }, { 1000.0, 6.0 }, { 2500.0, 0.0 } };
		ColumnType[] types = { ColumnType.Free, ColumnType.Refracting, ColumnType.Base };
		for (int i = 0; i < 3; i++)
		{
			ModelRow row = new ModelRow(types[i], model);
			row.velocity = layers[i][0];
			row.thickness = layers[i][1];
			model.addRow(row);
		}
		model.getRow(0).elevation = 50.0;
	}

	@AfterEach
	void closeProject() throws Exception
	{
		RefractionSession.getInstance().resetProject();
		RefractionSession.getInstance().setProjectPath(projectName);
	}

	@Test
	void baseAtFixedDepthIsSharedByTheLayersAboveAndRoundedToTheStep() throws Exception
	{
		WizardState state = new WizardState(model);
		state.modelSurfaceType = WizardState.ModelSurfaceType.FixedDepth;
		state.depth = 20.0;
		state.depthStep = 5.0;
		state.apply();

		// 4:6 of 20 m is 8 and 12 m; the bases at 8 and 20 m round to 10 and 20 m
		assertEquals(10.0, model.getRow(0).thickness);
		assertEquals(10.0, model.getRow(1).thickness);
		// The layer tops follow from the 50 m surface: 50 - 10 = 40 for row 1, and 40 - 10 = 30
		// for the base.
		assertEquals(40.0, model.getRow(1).elevation);
		assertEquals(30.0, model.getRow(2).elevation);
		assertArrayEquals(new double[] { 0.0, 20.0, 30.0 }, state.data, 1e-9);
		assertEquals(3, state.layerRows.row_count());
	}

	@Test
	void layerTopAboveTheLayerOverItIsRefusedAndTheDelayTiesToTheOtherModel() throws Exception
	{
		DelayModel other = new DelayModel("Other");
		// 0.004 is the delay the tie should copy, and it is saved under the name Other so the tie
		// can find it by that name.
		other.setDelay(0.004);
		other.saveModel("Other", false);

		WizardState state = new WizardState(model);
		state.elevation = 50.0;
		state.layerSurfaceType = WizardState.LayerSurfaceType.FixedElevation;
		state.layerIndex = 2;
		// Row 1 starts at 50 - 4 = 46 m, so a row-2 top at 47 m lies above it and apply throws.
		state.layerElevation = 47.0;
		assertThrows(IllegalArgumentException.class, state::apply);
		// the refused settings leave the model as it was
		assertEquals(0.0, model.getRow(1).elevation);

		state.layerElevation = 44.0;
		state.delayType = DelayType.TieToAnother;
		state.tieTarget = "Other";
		state.apply();
		// With the row-2 top at 44 m, row 1 becomes 46 - 44 = 2 m thick.
		assertEquals(2.0, model.getRow(1).thickness);
		assertEquals(44.0, model.getRow(2).elevation);
		assertEquals(0.004, model.delay);
	}
}
