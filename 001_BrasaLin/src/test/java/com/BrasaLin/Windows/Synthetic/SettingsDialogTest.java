package com.BrasaLin.Windows.Synthetic;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Gui;

/// The synthetic geometry export's settings, which the picking menu shows before it runs the export
class SettingsDialogTest
{
	/// With no output directory chosen, OK does not confirm the dialog
	@Test
	void okWithNoDirectoryChosenDoesNotConfirm() throws Exception
	{
		SettingsDialog[] dialog = new SettingsDialog[1];
		Gui.onEdt(() -> dialog[0] = new SettingsDialog());
		try
		{
			Gui.onEdt(() -> dialog[0].okButton.doClick());
			assertFalse(dialog[0].confirmed);
		}
		finally
		{
			Gui.onEdt(dialog[0]::dispose);
		}
	}
}
