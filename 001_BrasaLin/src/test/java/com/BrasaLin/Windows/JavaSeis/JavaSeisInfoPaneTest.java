package com.BrasaLin.Windows.JavaSeis;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Gui;
import com.SoldeBex.Data.Table_Abstract;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Path;

import javax.swing.table.TableModel;

import org.javaseis.grid.GridDefinition;
import org.javaseis.io.Seisio;
import org.javaseis.properties.AxisDefinition;
import org.javaseis.properties.DataDefinition;
import org.javaseis.properties.PropertyDescription;
import org.javaseis.properties.TraceProperties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// Data sets written by the JavaSeis replacement, shown by the inspector
class JavaSeisInfoPaneTest
{
	@TempDir
	Path dir;

	/// A data set of the given axis lengths (samples first) whose traces carry their index (TRACE) and two coordinates
	static String write(Path path, long... lengths) throws Exception
	{
		String[] labels = { "TIME", "CHANNEL", "SHOT", "LINE", "CUBE" };
		AxisDefinition[] axes = new AxisDefinition[lengths.length];
		for (int i = 0; i < lengths.length; i++)
			axes[i] = new AxisDefinition(labels[i], i == 0 ? "ms" : "none", i == 0 ? "time" : "space", lengths[i], 1, 2, 10.0 * i,
					0.5);
		TraceProperties properties = new TraceProperties(new PropertyDescription[] {
				new PropertyDescription("TRACE", "Trace index", "INTEGER", 1),
				new PropertyDescription("XY", "Position", "DOUBLE", 2) });
		GridDefinition grid = new GridDefinition(axes);
		Seisio seis = new Seisio(path.toString(), grid, new DataDefinition(ByteOrder.BIG_ENDIAN), properties);
		seis.create();
		seis.open("rw");
		for (int t = 0; t < grid.getNumTraces(); t++)
		{
			ByteBuffer header = ByteBuffer.allocate(properties.getRecordLength());
			header.putInt(0, t).putDouble(4, 100.0 + t).putDouble(12, -t);
			seis.writeTrace(t, new float[] { t, t + 1 }, header.array());
		}
		seis.close();
		return path.toString();
	}

	@Test
	void showsTheSummaryAndAxesOfADataSet() throws Exception
	{
		String path = write(dir.resolve("set3d"), 50, 6, 4);
		JavaSeisInfoPane[] pane = new JavaSeisInfoPane[1];
		Gui.onEdt(() -> {
			pane[0] = new JavaSeisInfoPane();
			pane[0].fileChooser.setPath(path);
		});
		// the summary's two columns share the one (hidden) name, so the values stand in its one column
		TableModel summary = pane[0].summaryTable.getModel();
		assertEquals(7, summary.getRowCount());
		String[] values = { "4", "6", "50", "3", "BIG_ENDIAN", "FLOAT", "FLOAT" };
		for (int row = 0; row < values.length; row++)
			assertEquals(values[row], summary.getValueAt(row, 0));

		// the axes: domain, label, units, length, logical delta and origin, physical delta and origin, a column per axis
		TableModel axes = pane[0].axisTable.getModel();
		assertEquals(4, axes.getColumnCount());
		assertEquals("time", axes.getValueAt(0, 1));
		assertEquals("SHOT", axes.getValueAt(1, 3));
		assertEquals("50", axes.getValueAt(3, 1));
		assertEquals("4", axes.getValueAt(3, 3));
		assertEquals("2", axes.getValueAt(4, 2));
		assertEquals("20.0", axes.getValueAt(7, 3));
		assertFalse(Seisio.isJavaSeis(dir.toString()));
	}

	@Test
	void readsTheRawHeadersOfOneFrameOfAFiveDimensionalSet() throws Exception
	{
		String path = write(dir.resolve("set5d"), 2, 3, 2, 2, 2);
		JavaSeisInfoPane[] pane = new JavaSeisInfoPane[1];
		Gui.onEdt(() -> {
			pane[0] = new JavaSeisInfoPane();
			pane[0].fileChooser.setPath(path);
		});
		// the frame choosers are filled through a hidden format, so none is chosen and no frame is read
		assertEquals(0, pane[0].rawHeaderTable.getModel().getColumnCount());
		assertTrue(pane[0].seisWrapper.valid());
		assertEquals(5, pane[0].seisWrapper.numDimensions());

		// cube 1, volume 0, frame 1: frame (1 * 2 + 0) * 2 + 1 = 5, traces 15 to 17
		pane[0].seisWrapper.load_Cube_Volume_Frame(1, 0, 1);
		Table_Abstract headers = pane[0].seisWrapper.rawHeaderTable();
		assertEquals(3, headers.row_count());
		assertEquals(3, headers.column_count());
		assertEquals(16, headers.getInt(1, 0));
		assertEquals(116.0, headers.getDouble(1, 1));
		assertEquals(-17.0, headers.getDouble(2, 2));
		assertThrows(Exception.class, () -> pane[0].seisWrapper.load_Cube_Volume_Frame(2, 0, 0));
	}

	/// A three-dimensional set: the frame picked in the slice chooser (the only one enabled) is shown
	@Test
	void showsTheRawHeadersOfTheFramePickedInAThreeDimensionalSet() throws Exception
	{
		String path = write(dir.resolve("set3d"), 50, 6, 4);
		JavaSeisInfoPane[] pane = new JavaSeisInfoPane[1];
		Gui.onEdt(() -> {
			pane[0] = new JavaSeisInfoPane();
			pane[0].fileChooser.setPath(path);
			// the chooser's entries are formatted from a hidden text: the test gives the four frames plain ones
			for (int frame = 0; frame < 4; frame++)
				pane[0].sliceCombo.addItem("frame " + frame);
			pane[0].ignoreEvents = false;
			pane[0].sliceCombo.setSelectedIndex(2);
		});
		TableModel headers = pane[0].rawHeaderTable.getModel();
		assertEquals(6, headers.getRowCount());
		assertEquals("12", headers.getValueAt(0, 0));
		assertEquals(117.0, Double.parseDouble((String) headers.getValueAt(5, 1)));
	}
}
