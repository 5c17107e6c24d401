/*
 * Builds geometry tables in memory, hands them to the geometry panel, checklist panel and channel
 * editor, and checks what each component writes or shows. The panels are Swing components, so each
 * is constructed on the event thread and passed out through a holder. The first test reads the
 * SEG-Y it wrote into a big-endian buffer and calls matchTrace once per trace. It then checks the
 * header bytes rewritten in that buffer and the unmatched traces logged to the result table. All
 * tests share one temporary home folder, which is set before any test runs.
 */
package com.BrasaLin.Windows.Geometry;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.BrasaLin.Gui;
import com.BrasaLin.Ensemble.Worker.Import.SegyTestFiles;
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Geometry.ReceiverGeometry;
import com.BrasaLin.Geometry.TableJoiner;
import com.BrasaLin.Windows.ASCII.AsciiFormat;

/// Writing source and receiver geometry into the trace headers of a SEG-Y the test makes (GeometryPanel), the format
/// checklist's pass/fail rows and the channel editor's rows. The panel's file lists, the source/relation join columns
/// and its settings are keyed by hidden texts, so the test hands the panel its tables and the record group the join
/// gives, and runs the panel's trace matching over the file's traces as its run does.
class GeometryWritingTest
{
	@TempDir
	static Path home;

	@BeforeAll
	static void homeFolder()
	{
		// Must run before the first GeometryIndex is constructed, since the projects the tests
		// create are placed under the application's home path.
		SharedApplicationData.singleton().setHomePath(home.toString());
	}

	/**
	 * Builds a memory table with one column per name and type, then one row per array. Values are
	 * taken in column order: a value in an Int column is cast and stored as an int, so 101.0
	 * becomes 101, and any other column stores the double as given.
	 */
	static Table_Memory table(String[] names, DataType[] types, double[][] rows) throws Exception
	{
		Table_Memory table = new Table_Memory();
		for (int c = 0; c < names.length; c++)
			table.column_append(names[c], types[c]);
		for (double[] values : rows)
		{
			int row = table.row_increment();
			for (int c = 0; c < values.length; c++)
				if (types[c] == DataType.Int)
					table.putInt(row, c, (int) values[c]);
				else
					table.putDouble(row, c, values[c]);
		}
		return table;
	}

	@Test
	void sourceAndReceiverGeometryAreWrittenIntoTheTraceHeaders() throws Exception
	{
		GeometryIndex project = new GeometryIndex("Writing");
		// Four traces of eight samples each in IEEE format; traceSize and the loop bounds below
		// depend on these two counts.
		String segy = SegyTestFiles.write(home.resolve("in.sgy"), 4, 8, SegyTestFiles.IEEE);
		DataType I = DataType.Int, D = DataType.Double;
		// One source row, for record 10. Its coordinates carry two decimals, so scaling by 100
		// gives whole numbers.
		Table_Abstract sources = table(new String[] { "Record", "SourceX", "SourceY", "Elevation" }, new DataType[] { I, D, D, D },
				new double[][] { { 10, 1234.56, 6789.01, 55.5 } });
		Table_Abstract receivers = table(new String[] { "Line", "Point", "ReceiverX", "Static" }, new DataType[] { I, I, D, I },
				new double[][] { { 1, 101, 500.5, 7 }, { 1, 102, 510.5, 8 }, { 1, 103, 520.5, 9 } });
		Table_Abstract relations = table(new String[] { ReceiverGeometry.RECEIVER_LINE, ReceiverGeometry.FROM_CHANNEL,
				ReceiverGeometry.TO_CHANNEL, ReceiverGeometry.FROM_RECEIVER, ReceiverGeometry.TO_RECEIVER },
				new DataType[] { I, I, I, I, I }, new double[][] { { 1, 1, 3, 101, 103 } });

		// Header positions are 1-based: column 73 is read back at byte offset 72 of the trace
		// header. The scaled flags choose which of the panel's two scales applies to a column.
		AsciiFormat sourceFormat = project.getFormat(GeometryIndex.primaryTableName);
		sourceFormat.addColumn("SourceX", DataType.Int, 73).sourceScaled = true;
		sourceFormat.addColumn("SourceY", DataType.Int, 77).sourceScaled = true;
		// Elevation is written unscaled, as a float at offset 44.
		sourceFormat.addColumn("Elevation", DataType.Float, 45);
		AsciiFormat receiverFormat = project.getFormat(GeometryIndex.secondaryTableName);
		receiverFormat.addColumn("ReceiverX", DataType.Int, 81).receiverScaled = true;
		receiverFormat.addColumn("Static", DataType.Short, 101);

		AtomicReference<GeometryPanel> made = new AtomicReference<>();
		Gui.onEdt(() -> made.set(new GeometryPanel(project)));
		GeometryPanel panel = made.get();
		// Maps the SEG-Y path to file id 1; both joiners receive this map.
		HashMap_Integers<String> ids = new HashMap_Integers<>();
		ids.put(segy, 1);
		panel.sourceTable = sources;
		panel.receiverTable = receivers;
		panel.sourceGeometry = new TableJoiner(sources, relations, ids);
		// The source join is given its group for record 10 directly: source row 0, which is also
		// its match row.
		TableJoiner.Group group = new TableJoiner.Group(10);
		group.rows.add(0);
		group.matchRow = 0;
		panel.sourceGeometry.getGroups().put(group, 10);
		panel.receiverGeometry = new ReceiverGeometry(receivers, relations, ids);
		assertTrue(panel.receiverGeometry.isLoaded());
		panel.sourceHeaderWriter = sourceFormat;
		panel.receiverHeaderWriter = receiverFormat;
		sourceFormat.setTable(sources);
		receiverFormat.setTable(receivers);
		// Traces that cannot be matched are logged here, and matchTrace fills these four columns,
		// so their indexes must be set before the first call.
		panel.resultTable = new Table_Memory();
		panel.sourceKeyColumn = panel.resultTable.column_append("Source", DataType.Int);
		panel.receiverKeyColumn = panel.resultTable.column_append("Receiver", DataType.Int);
		panel.fileNameColumn = panel.resultTable.column_append("File", DataType.Text);
		panel.traceNumberColumn = panel.resultTable.column_append("Trace", DataType.Int);
		// A scaled coordinate is multiplied by its scale, and the offset is written as the
		// header's scalar. For example, 1234.56 * 100 = 123456 with -100 at offset 70, and 500.5 *
		// 10 = 5005 with -10 at offset 68.
		panel.sourceScale = 100.0;
		panel.sourceScaleOffset = -100;
		panel.receiverScale = 10.0;
		panel.receiverScaleOffset = -10;
		panel.currentFileName = segy;

		// the run's loop over the traces: the record (bytes 9-12) and channel (bytes 13-16) choose the rows
		byte[] bytes = Files.readAllBytes(Path.of(segy));
		ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN);
		// Each trace is a 240-byte header plus eight 4-byte samples, and the traces follow the
		// 3600-byte file header.
		int traceSize = 240 + 4 * 8;
		boolean[] kept = new boolean[4];
		for (int t = 0; t < 4; t++)
		{
			int at = 3600 + t * traceSize;
			panel.currentTraceIndex = t;
			// The record number is read from offset 8 and the channel from offset 12. matchTrace
			// writes into the buffer at the trace's offset and returns whether the trace was kept.
			kept[t] = panel.matchTrace(buffer.getInt(at + 8), buffer.getInt(at + 12), buffer, at);
		}

		assertArrayEquals(new boolean[] { true, true, true, false }, kept);
		for (int t = 0; t < 3; t++)
		{
			int at = 3600 + t * traceSize;
			assertEquals(123456, buffer.getInt(at + 72));
			assertEquals(678901, buffer.getInt(at + 76));
			assertEquals(55.5f, buffer.getFloat(at + 44));
			// Trace t gets receiver 101 + t: (500.5 + 10t) * 10 = 5005 + 100t, and its static is 7
			// + t.
			assertEquals(5005 + 100 * t, buffer.getInt(at + 80));
			assertEquals(7 + t, buffer.getShort(at + 100));
			assertEquals(-100, buffer.getShort(at + 70));
			assertEquals(-10, buffer.getShort(at + 68));
		}
		// channel 4 has no receiver: the trace is left out and logged
		assertEquals(1, panel.missingReceiverCount);
		assertEquals(1, panel.resultTable.row_count());
		// The one logged row is the fourth trace (index 3), with 4 in both its trace and receiver
		// columns.
		assertEquals(4, panel.resultTable.getInt(0, panel.traceNumberColumn));
		assertEquals(4, panel.resultTable.getInt(0, panel.receiverKeyColumn));

		// a record that no source row gives
		assertFalse(panel.matchTrace(99, 1, buffer, 3600));
		assertEquals(1, panel.missingSourceCount);
		assertEquals(2, panel.missingCount);
		assertEquals(99, panel.resultTable.getInt(1, panel.sourceKeyColumn));
	}

	@Test
	void checklistRowsPassFailOrStayNeutral() throws Exception
	{
		// Three rows over one format: an active column, an inactive column and a column the format
		// lacks. True on the active column passes. True on the inactive column is reported as
		// false with the fail colour. False on the missing column returns true and stays neutral
		// with empty text.
		GeometryIndex project = new GeometryIndex("Checklist");
		AsciiFormat format = new AsciiFormat();
		format.addColumn("SourceX", DataType.Int, 73);
		format.addColumn("SourceY", DataType.Int, 77).active = false;
		AtomicReference<ChecklistPanel> made = new AtomicReference<>();
		Gui.onEdt(() -> made.set(new ChecklistPanel(project)));
		ChecklistPanel panel = made.get();
		ArrayList<ChecklistPanel.CheckRow> rows = new ArrayList<>();
		boolean[] results = new boolean[3];
		ChecklistPanel.CheckRow[] made3 = new ChecklistPanel.CheckRow[3];
		// Rows add widgets to the grid, so they are built on the event thread. Each constructor
		// call adds one entry to the list passed in, which gives the three rows checked below.
		Gui.onEdt(() -> {
			GridLayoutWidget grid = panel.leftColumn.createGridLayoutWidget(0, null, 0);
			made3[0] = panel.new CheckRow(format, "Source", "SourceX", grid, 0, rows);
			made3[1] = panel.new CheckRow(format, "Source", "SourceY", grid, 1, rows);
			made3[2] = panel.new CheckRow(format, "Source", "Elevation", grid, 2, rows);
			results[0] = made3[0].applyResult(true);
			results[1] = made3[1].applyResult(true);
			results[2] = made3[2].applyResult(false);
		});
		assertEquals(3, rows.size());
		assertTrue(results[0]);
		assertEquals(panel.passColor, made3[0].statusLabel.getBackground());
		assertFalse(results[1]);
		assertEquals(panel.failColor, made3[1].statusLabel.getBackground());
		assertTrue(results[2]);
		assertEquals(panel.neutralColor, made3[2].statusLabel.getBackground());
		assertEquals("", made3[2].statusLabel.getText());
	}

	@Test
	void channelRowsLoadAndWriteTheirColumn() throws Exception
	{
		// loadEntry fills the row from the column, and writeToEntry writes the edits back into
		// that same column object. The typed position 500 is stored as 239, active and mute follow
		// their boxes, and invert stays set because its box was never changed.
		GeometryIndex project = new GeometryIndex("Channels");
		AsciiFormat.AsciiColumn column = new AsciiFormat.AsciiColumn("ReceiverX", DataType.Int, 81);
		column.invert = true;
		AtomicReference<ChannelEditorWidget> made = new AtomicReference<>();
		Gui.onEdt(() -> made.set(new ChannelEditorWidget(project)));
		ChannelEditorWidget widget = made.get();
		Object[] seen = new Object[4];
		Gui.onEdt(() -> {
			ChannelEditorWidget.ChannelRow row = widget.new ChannelRow();
			row.loadEntry("receiver", column);
			seen[0] = row.valueField.getText();
			seen[1] = row.invertBox.isSelected() && row.activeBox.isSelected() && row.label.isVisible();
			row.valueField.setText("500");
			row.activeBox.setSelected(false);
			row.muteBox.setSelected(true);
			row.writeToEntry();
			// Read after the active box is cleared, so it holds the colour the widget uses for an
			// unselected box.
			seen[2] = row.activeBox.getBackground();
			// Loading null leaves the row with no entry.
			row.loadEntry("receiver", null);
			seen[3] = row.entry;
		});
		assertEquals("81", seen[0]);
		assertEquals(true, seen[1]);
		// positions are clamped to the 240-byte trace header
		assertEquals(239, column.position);
		assertFalse(column.active);
		assertTrue(column.mute);
		assertTrue(column.invert);
		assertEquals(widget.unselectedColor, (Color) seen[2]);
		assertNull(seen[3]);
	}
}
