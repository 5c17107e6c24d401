package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Gui;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;

/// The import of a delay solution from another project: its choice of transfer (by key or by radius interpolation)
/// and its run button, which waits for a folder that holds a solution
class DelayTimeDialog2Test
{
	@TempDir
	Path home;

	DelayTimeDialog2 dialog;

	@BeforeEach
	void open() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		SharedApplicationData.singleton().setHomePath(home.toString());
		Gui.onEdt(() -> dialog = new DelayTimeDialog2(false));
	}

	@AfterEach
	void close() throws Exception
	{
		if (dialog != null)
			Gui.onEdt(() -> dialog.dispose());
	}

	/// the radius counts only for the weighted interpolations, filling gaps only for the copy by key
	@Test
	void transferChoiceEnablesItsSettings() throws Exception
	{
		assertTrue(dialog.uniformRadio.isSelected());
		assertFalse(dialog.radiusField.isEnabled());
		assertFalse(dialog.fillGapsCheck.isEnabled());
		Gui.onEdt(() -> dialog.inverseSquareRadio.doClick());
		assertTrue(dialog.radiusField.isEnabled());
		assertFalse(dialog.fillGapsCheck.isEnabled());
		Gui.onEdt(() -> dialog.timeShiftRadio.doClick());
		assertTrue(dialog.fillGapsCheck.isEnabled());
		Gui.onEdt(() -> dialog.uniformRadio.doClick());
		assertFalse(dialog.radiusField.isEnabled());
	}

	/// a selected folder that holds no solution it can read (here not even a project database it can open, the
	/// database driver's name being hidden) leaves the run button off
	@Test
	void folderWithoutSolutionCannotRun() throws Exception
	{
		Gui.onEdt(() -> {
			dialog.runButton.setEnabled(true);
			dialog.handleGenericObjectListener(dialog.subfolderCombo, null);
		});
		assertFalse(dialog.runButton.isEnabled());
	}

	/// choosing another transfer does not turn the run button on for such a folder
	@Test
	void transferChoiceKeepsRunOffForFolderWithoutSolution() throws Exception
	{
		Gui.onEdt(() -> {
			dialog.handleGenericObjectListener(dialog.subfolderCombo, null);
			dialog.inverseDistanceRadio.doClick();
		});
		assertFalse(dialog.runButton.isEnabled());
	}
}
