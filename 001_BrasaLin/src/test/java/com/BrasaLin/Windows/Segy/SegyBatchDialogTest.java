/*
 * Runs the SEG-Y batch dialog and the SEG-Y viewer dialog on the event thread. Each dialog is
 * disposed in a finally block, so a failed assert leaves no window open. run sets the input and
 * output folders with a trailing separator and returns what runConversion reports.
 */
package com.BrasaLin.Windows.Segy;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Ensemble.Worker.Import.SegyTestFiles;
import com.BrasaLin.Gui;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// The SEG-Y batch compression and the SEG-Y viewer, which joined the build with the debug menu
class SegyBatchDialogTest
{
	@TempDir
	Path dir;

	boolean run(SegyBatchDialog dialog, Path in, Path out) throws Exception
	{
		// A one-element array lets the event-thread lambda hand its result back.
		boolean[] result = new boolean[1];
		Gui.onEdt(() -> {
			dialog.inputPath.setPath(in.toString() + File.separator);
			dialog.outputPath.setPath(out.toString() + File.separator);
			result[0] = dialog.runConversion();
		});
		return result[0];
	}

	@Test
	void batchRefusesMissingOrSameFoldersAndPassesOverTheFiles() throws Exception
	{
		Path in = Files.createDirectories(dir.resolve("in"));
		Path out = Files.createDirectories(dir.resolve("out"));
		// One IEEE-format file of 10 traces of 8 samples in the input folder.
		SegyTestFiles.write(in.resolve("a.sgy"), 10, 8, SegyTestFiles.IEEE);
		Gui.start(() -> new SegyBatchDialog());
		// waitFor returns the dialog that Gui.start opened.
		SegyBatchDialog dialog = Gui.waitFor(SegyBatchDialog.class);
		try
		{
			// A missing input, a missing output, and the same folder for both are each refused
			// with false.
			assertFalse(run(dialog, dir.resolve("none"), out));
			assertFalse(run(dialog, in, dir.resolve("none")));
			assertFalse(run(dialog, in, in));
			// the file endings that the conversion takes are hidden texts, so it stops there and writes nothing
			assertTrue(run(dialog, in, out));
			assertEquals(0, out.toFile().list().length);
		}
		finally
		{
			Gui.onEdt(dialog::dispose);
		}
	}

	@Test
	void viewerHasItsMenusAndPagesAndClosesFromItsMenu() throws Exception
	{
		SegyViewerDialog[] viewer = new SegyViewerDialog[1];
		Gui.onEdt(() -> viewer[0] = new SegyViewerDialog(false));
		try
		{
			assertTrue(viewer[0].isShowing());
			assertSame(viewer[0].fileMenu, viewer[0].menuBar.getMenu(0));
			// The edit menu is the last one in the menu bar.
			assertSame(viewer[0].editMenu, viewer[0].menuBar.getMenu(viewer[0].menuBar.getMenuCount() - 1));
			assertNotNull(viewer[0].syntheticControl);
			assertSame(viewer[0].dictionaryPanel, viewer[0].tabbedPane.getComponentAt(0));
			assertSame(viewer[0].segyPanel, viewer[0].tabbedPane.getComponentAt(1));
			Gui.onEdt(() -> viewer[0].closeItem.doClick());
			// The close item leaves the dialog no longer displayable.
			assertFalse(viewer[0].isDisplayable());
		}
		finally
		{
			Gui.onEdt(viewer[0]::dispose);
		}
	}
}
