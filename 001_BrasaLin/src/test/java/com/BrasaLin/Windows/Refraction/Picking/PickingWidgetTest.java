package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable2;

/// The map of shots: picking a shot on it, and drawing the project's selection polygon
class PickingWidgetTest
{
	/// Records what the map tells its listener
	static class Listener implements PickingWidget.PickListener
	{
		final ArrayList<String> told = new ArrayList<>();

		public void onReceiverReleased(double x, double y) { told.add("receiverReleased"); }
		public void onReceiverMoved(double x, double y) { told.add("receiverMoved"); }
		public void onShotMoved(double x, double y) { told.add("shotMoved"); }
		public void onShotReleased(double x, double y) { told.add("shotReleased"); }
		public void onBin2DSelected(int bin) { told.add("bin2D " + bin); }
		public void onBin3DSelected(int inline, int crossline) { told.add("bin3D " + inline + " " + crossline); }
		public void onShotSelected(int shot) { told.add("shot " + shot); }
		public void onShotPointSelected(int shot, int point) { told.add("shotPoint " + shot + " " + point); }
		public void onReceiverSelected(int receiver) { told.add("receiver " + receiver); }
		public void onEnsembleSelected(Ensemble ensemble) { told.add("ensemble"); }
	}

	/// The widget with its two modes (select, polygon) in its mode choice: their names are hidden texts, null here, and
	/// a choice of nulls selects nothing, so the test names them
	static PickingWidget widget(Listener listener)
	{
		PickingWidget widget = new PickingWidget(listener);
		widget.modeCombo.removeAllItems();
		widget.modeCombo.addItem("select");
		widget.modeCombo.addItem("polygon");
		return widget;
	}

	/// Three shots at (0, 0), (100, 0) and (100, 100), drawn on the widget's 300 x 300 canvas as its shot layer
	static PlotCanvas showShots(PickingWidget widget) throws Exception
	{
		Table_Memory shots = new Table_Memory("Shots");
		int x = shots.column_append("X", DataType.Double), y = shots.column_append("Y", DataType.Double);
		for (double[] p : new double[][] { { 0, 0 }, { 100, 0 }, { 100, 100 } })
		{
			int row = shots.row_increment();
			shots.putDouble(row, x, p[0]);
			shots.putDouble(row, y, p[1]);
		}
		DataSeriesPaintable layer = new DataSeriesPaintable();
		layer.setTable(shots);
		layer.setXColumn("X");
		layer.setYColumn("Y");
		PlotCanvas canvas = widget.getPlot().getCanvas();
		canvas.clearPaintables();
		canvas.setSize(300, 300);
		canvas.addPaintable(layer, -9999);
		canvas.resetView();
		Graphics2D g = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB).createGraphics();
		layer.paint(g, canvas);
		widget.shotPaintable = layer;
		return canvas;
	}

	/// In the select mode a press on a shot tells the listener its row; a press beside the shots tells nothing unless
	/// the map snaps to the nearest shot
	@Test
	void pressOnAShotSelectsIt() throws Exception
	{
		Listener listener = new Listener();
		PickingWidget widget = widget(listener);
		PlotCanvas canvas = showShots(widget);
		widget.plane = PickPlaneEnum.Shot;
		widget.modeCombo.setSelectedIndex(0);
		widget.updateHandlers();

		widget.selectionHandler.mousePressed(100, 100);
		assertEquals(java.util.List.of("shot 2"), listener.told);

		widget.selectionHandler.mousePressed(canvas.toWorldX(canvas.toScreenX(100) - 20), 0);
		assertEquals(1, listener.told.size());

		widget.snapBox.setSelected(true);
		widget.updateHandlers();
		widget.selectionHandler.mousePressed(canvas.toWorldX(canvas.toScreenX(100) - 20), 0);
		assertEquals(java.util.List.of("shot 2", "shot 1"), listener.told);
	}

	/// In the polygon mode the points clicked, ended by a double click, become the project's selection polygon,
	/// closed back to its first point, and the windows are told
	@Test
	void clickedPointsBecomeTheProjectsPolygon() throws Exception
	{
		PickingWidget widget = widget(new Listener());
		widget.modeCombo.setSelectedIndex(1);
		widget.updateHandlers();
		ArrayList<Messenger.Message> messages = new ArrayList<>();
		Messenger.Listener messenger = (message, source, data) -> messages.add(message);
		Messenger.singleton().addListener(messenger);

		double[][] clicks = { { 0, 0 }, { 10, 0 }, { 10, 10 }, { 10, 10 } };
		for (int i = 0; i < clicks.length; i++)
		{
			widget.polygonHandler.mousePressed(clicks[i][0], clicks[i][1]);
			widget.polygonHandler.mouseReleased(clicks[i][0], clicks[i][1], i == clicks.length - 1 ? 2 : 1);
		}

		DataSeriesPaintable2 polygon = RefractionSession.getInstance().getPolygon();
		assertArrayEquals(new double[] { 0, 10, 10, 0 }, polygon.x);
		assertArrayEquals(new double[] { 0, 0, 10, 0 }, polygon.y);
		assertTrue(polygon.contains(8, 2));
		assertTrue(messages.contains(Messenger.Message.ProjectPolygonModified));

		polygon.clear();
	}

	/// A change of plane while the third (drag) mode is chosen rebuilds the plane's modes and ends its update
	@Test
	void planeChangeInTheDragModeRebuildsTheModes()
	{
		for (PickPlaneEnum plane : new PickPlaneEnum[] { PickPlaneEnum.Shot, PickPlaneEnum.Bin })
		{
			PickingWidget widget = widget(new Listener());
			widget.modeCombo.addItem("drag");
			widget.modeCombo.setSelectedIndex(2);
			widget.setPlane(plane);
			assertEquals(plane == PickPlaneEnum.Shot ? 3 : 2, widget.modeCombo.getItemCount());
			assertFalse(widget.updating);
		}
	}
}
