/*
 * Opens a VolumeProject in a temporary directory and makes two directories under its first sub
 * path, each of which counts as a volume. It then builds a VolumeWindow on the event thread, shows
 * one volume, and checks the name list, the combo box, the single tab and the project's display
 * name.
 */
package com.BrasaLin.Windows.Volume;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Gui;
import com.BrasaLin.Volume.VolumeProject;
import com.BrasaLin.Windows.Volume.Stack.StackView;
import com.BrasaLin.Windows.Volume.Stack.VolumeStackWidget;

import java.io.File;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// \brief The volume window lists the volumes of the open project and shows a volume's stack in a tab of its own
class VolumeWindowTest
{
	@TempDir
	Path dir;

	@Test
	void listsTheVolumesAndShowsOneInATab() throws Exception
	{
		VolumeProject.getInstance().open("survey", dir.toString());
		new File(VolumeProject.getInstance().getFirstSubPath(), "north").mkdirs();
		new File(VolumeProject.getInstance().getFirstSubPath(), "south").mkdirs();

		VolumeWindow[] window = new VolumeWindow[1];
		VolumeStackWidget[] shown = new VolumeStackWidget[1];
		Gui.onEdt(() -> {
			window[0] = new VolumeWindow();
			// showVolume returns the widget it places in the new tab, which the checks below
			// compare by identity.
			shown[0] = window[0].showVolume("south");
		});

		assertTrue(window[0].volumeNames().containsAll(List.of("north", "south")));
		assertEquals(2, window[0].volumeCombo.getItemCount());
		assertTrue(window[0].importButton.isEnabled());
		assertEquals(1, window[0].tabs.getTabCount());
		assertEquals("south", window[0].tabs.getTitleAt(0));
		assertSame(shown[0], window[0].tabs.getComponentAt(0));
		assertEquals("south", VolumeProject.getInstance().displayName);
		// Gui.find has to locate a StackView inside the shown widget.
		assertNotNull(Gui.find(shown[0], StackView.class, null));
	}
}
