/*
 * Runs the volume name widget and the import dialog on the event thread against a VolumeProject
 * opened in a temporary directory. An AtomicBoolean carries each result back to the test thread. A
 * directory that already exists under the project's first sub path counts as a used volume name.
 */
package com.BrasaLin.Windows.Volume.Import;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Gui;
import com.BrasaLin.Volume.VolumeProject;

import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// \brief The volume name rules of the import, and its OK button, which waits for a valid name and a SEG-Y file
class ImportDialogTest
{
	@TempDir
	Path dir;

	/**
	 * Sets the text first and then validates, so validateName judges the name just typed.
	 */
	static boolean valid(VolumeNameWidget widget, String name) throws Exception
	{
		AtomicBoolean result = new AtomicBoolean();
		Gui.onEdt(() -> {
			widget.nameField.setText(name);
			result.set(widget.validateName());
		});
		return result.get();
	}

	@Test
	void namesAreThreeOrMoreLettersOrDigitsStartingWithALetterAndNew() throws Exception
	{
		VolumeProject.getInstance().open("survey", dir.toString());
		new File(VolumeProject.getInstance().getFirstSubPath(), "taken").mkdirs();
		VolumeNameWidget[] widget = new VolumeNameWidget[1];
		Gui.onEdt(() -> widget[0] = new VolumeNameWidget(3));

		assertFalse(valid(widget[0], "ab"));
		assertFalse(valid(widget[0], "ab-cd"));
		assertFalse(valid(widget[0], "1abc"));
		// "taken" exists as a directory made above, so it is refused even though its form is
		// valid.
		assertFalse(valid(widget[0], "taken"));
		// An underscore is accepted in a name.
		assertTrue(valid(widget[0], "inline_2"));
		// The path label is the first sub path joined to the name by plain concatenation.
		assertEquals(VolumeProject.getInstance().getFirstSubPath() + "inline_2", widget[0].pathLabel.getText());
	}

	@Test
	void okWaitsForASegyFile() throws Exception
	{
		VolumeProject.getInstance().open("survey", dir.toString());
		// Starting at true makes the test fail if the block never sets it.
		AtomicBoolean ok = new AtomicBoolean(true);
		Gui.onEdt(() -> {
			ImportDialog dialog = new ImportDialog();
			dialog.nameWidget.nameField.setText("volume1");
			// Neither the update's return value nor the button may show OK, since no SEG-Y file
			// has been chosen.
			ok.set(dialog.updateOkButton() || dialog.okButton.isEnabled());
			dialog.dispose();
		});
		assertFalse(ok.get());
	}
}
