/*
 * Tests the picked-line layer by painting it into an image. draw() puts the layer on a new 300 ×
 * 300 canvas, refreshes it so the view fits the layer's extent, and paints it. The tests then
 * sample single pixels: on the line, at each handle, and where the line would run. Toggling
 * showLine and showHandles between draws shows which parts each flag controls.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Windows.Java2D.PlotCanvas;

/// A 300 x 300 canvas showing the world 0..100 in its plot area 50..250 (y upwards), with a line picked from (0, 0) to
/// (100, 100): from the pixel (50, 250) to (250, 50)
class PickPaintableTest
{
	/**
	 * refresh must come before paint so the canvas fits its view to the layer's extent. The layer
	 * is added at 1000.
	 */
	static BufferedImage draw(PickPaintable pick)
	{
		PlotCanvas canvas = new PlotCanvas();
		canvas.setSize(300, 300);
		canvas.addPaintable(pick, 1000);
		canvas.refresh();
		BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		// A new TYPE_INT_RGB image starts black, so the white asserted later shows that the canvas
		// paints the background over the whole image.
		canvas.paint(g);
		g.dispose();
		return image;
	}

	static PickPaintable line()
	{
		PickPaintable pick = new PickPaintable();
		pick.x1 = 0;
		pick.y1 = 0;
		pick.x2 = 100;
		pick.y2 = 100;
		pick.color = Color.BLACK;
		return pick;
	}

	/// The canvas fits the picked line's ends; the line runs from corner to corner, with a handle at each end
	@Test
	void drawsThePickedLineAndItsHandles()
	{
		PickPaintable pick = line();
		assertArrayEquals(new double[] { 0, 100, 0, 100 }, pick.extent(), 1e-9);
		BufferedImage image = draw(pick);
		// The line's world midpoint (50, 50) falls at pixel (150, 150).
		assertEquals(Color.BLACK.getRGB(), image.getRGB(150, 150));
		// (53, 247) lies on the line, three pixels in from the start at (50, 250).
		assertEquals(Color.BLACK.getRGB(), image.getRGB(53, 247));
		// (247, 47) is off the diagonal, which passes (247, 53), so only the handle around the end
		// at (250, 50) can darken it.
		assertEquals(Color.BLACK.getRGB(), image.getRGB(247, 47));

		pick.showHandles = false;
		pick.showLine = false;
		assertEquals(Color.WHITE.getRGB(), draw(pick).getRGB(150, 150));
	}

	/// Until a line is picked nothing is drawn and the layer has no extent
	@Test
	void drawsNothingBeforeALineIsPicked()
	{
		PickPaintable pick = new PickPaintable();
		pick.color = Color.BLACK;
		assertNull(pick.extent());
		BufferedImage image = draw(pick);
		// y = 300 - x follows the diagonal from (50, 250) to (250, 50), where the line would be
		// drawn.
		for (int x = 50; x <= 250; x += 10)
			assertNotEquals(Color.BLACK.getRGB(), image.getRGB(x, 300 - x));
	}
}
