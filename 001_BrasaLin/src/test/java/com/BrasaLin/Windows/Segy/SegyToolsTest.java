package com.BrasaLin.Windows.Segy;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Ensemble.Worker.Import.SegyTestFiles;
import com.BrasaLin.Gui;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;

import java.io.RandomAccessFile;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// The SEG-Y filter dialog's decimated and trace-range copies, and the viewer's pages on a file the test writes
class SegyToolsTest
{
	@TempDir
	Path dir;

	static Segy open(String path)
	{
		Segy segy = new Segy();
		segy.setFileName(path);
		return segy;
	}

	/// The trace sequence number (bytes 1-4) of a trace of a big-endian file of traces of 8 samples
	static int sequenceNumber(String path, int trace) throws Exception
	{
		try (RandomAccessFile file = new RandomAccessFile(path, "r"))
		{
			file.seek(3600 + trace * (240 + 4 * 8));
			return file.readInt();
		}
	}

	boolean filter(SegyFilterDialog dialog, String in, String out, String increment, String first, String last) throws Exception
	{
		boolean[] result = new boolean[1];
		Gui.onEdt(() -> {
			dialog.inputFileWidget.setPath(in);
			dialog.outputFileWidget.setPath(out);
			dialog.traceField.setText(increment);
			dialog.startField.setText(first);
			dialog.endField.setText(last);
			result[0] = dialog.saveFilteredHeader();
		});
		return result[0];
	}

	@Test
	void filterDialogWritesDecimatedAndTraceRangeCopies() throws Exception
	{
		String in = SegyTestFiles.write(dir.resolve("in.sgy"), 10, 8, SegyTestFiles.IEEE);
		Gui.start(() -> new SegyFilterDialog());
		SegyFilterDialog dialog = Gui.waitFor(SegyFilterDialog.class);
		try
		{
			String decimated = dir.resolve("every2.sgy").toString();
			assertTrue(filter(dialog, in, decimated, "2", "1", "10"));
			assertEquals(5, open(decimated).traceCount());
			assertEquals(3, sequenceNumber(decimated, 1));

			String range = dir.resolve("range.sgy").toString();
			assertTrue(filter(dialog, in, range, "1", "3", "6"));
			assertEquals(4, open(range).traceCount());
			assertEquals(3, sequenceNumber(range, 0));
			assertEquals(6, sequenceNumber(range, 3));

			// an output that exists already is not overwritten, nor is a missing input read
			assertFalse(filter(dialog, in, range, "1", "1", "10"));
			assertEquals(4, open(range).traceCount());
			assertFalse(filter(dialog, dir.resolve("none.sgy").toString(), dir.resolve("x.sgy").toString(), "1", "1", "10"));
		}
		finally
		{
			Gui.onEdt(dialog::dispose);
		}
	}

	@Test
	void viewerPagesShowTheFilesHeaderTables() throws Exception
	{
		String path = SegyTestFiles.write(dir.resolve("view.sgy"), 20, 8, SegyTestFiles.IEEE);
		Segy segy = new Segy();
		Segy_Dictionary dictionary = new Segy_Dictionary();
		SegyDictionaryPanel[] dictionaryPanel = new SegyDictionaryPanel[1];
		SegyDataPanel[] dataPanel = new SegyDataPanel[1];
		Gui.onEdt(() -> {
			dictionaryPanel[0] = new SegyDictionaryPanel(segy, dictionary);
			dataPanel[0] = new SegyDataPanel(segy, dictionary);
			dictionaryPanel[0].segyFileWidget.setPath(path);
		});
		assertTrue(segy.isFileOK());
		SegyHeaderWidget widget = dataPanel[0].headerWidget;
		assertTrue(widget.traceSlider.isEnabled());
		assertEquals(12, widget.traceSlider.getMaximum());
		// the slider is put on the last traces that fill the view; the field and the samples start at its trace, 13
		assertEquals("13", widget.traceField.getText());
		assertEquals("13", widget.ensembleTable.getTable().getModel().getColumnName(1));

		// the first ten traces from trace 1 on: a column of sample numbers, then one of samples per trace
		Gui.onEdt(() -> {
			widget.traceField.setText("1");
			widget.traceField.postActionEvent();
		});
		javax.swing.table.TableModel samples = widget.ensembleTable.getTable().getModel();
		assertEquals(11, samples.getColumnCount());
		assertEquals(8, samples.getRowCount());
		assertEquals(Float.toString(SegyTestFiles.sample(3, 5)), samples.getValueAt(5, 4));
		assertEquals("4", samples.getColumnName(4));
		// the raw trace-header table is opened in a mode whose name is hidden, so it holds no traces
		assertEquals(1, widget.headerTable.getTable().getModel().getColumnCount());

		// the text header's lines are decoded with a character set whose name is hidden, so none are shown
		assertEquals(0, dataPanel[0].textPanel.lineList.getModel().getSize());
		assertEquals(3200, segy.ebcdicBytes().length);

		// a trace number that is no number is refused, and the one typed next is shown
		Gui.onEdt(() -> {
			widget.traceField.setText("x");
			widget.traceField.postActionEvent();
			widget.traceField.setText("4");
			widget.traceField.postActionEvent();
		});
		assertEquals("4", widget.ensembleTable.getTable().getModel().getColumnName(1));
	}
}
