/*
 * Tests that a plot canvas passes its mouse and key input to the handlers added to it. The test
 * calls the canvas's own first listeners directly, not through dispatch. A click handler and a key
 * handler both report to one shared list, so the list's size and order show which handler fired.
 * Clearing the handlers keeps the listeners but stops any further report.
 */
package com.BrasaLin.Windows.Java2D;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyEventHandler;

/// A 300 x 300 canvas shows the world 0..1 in its 200 x 200 plot area (50 pixels margin), y upwards; it hands its
/// clicks and keys to a click handler and a key handler at once
class PlotCanvasEventsTest
{
	@Test
	void clicksAndKeysReachTheirHandlers()
	{
		PlotCanvas canvas = new PlotCanvas();
		canvas.setSize(300, 300);
		// The handler reacts only to button 1.
		ClickEventHandler click = new ClickEventHandler(MouseEvent.BUTTON1);
		KeyEventHandler key = new KeyEventHandler();
		ArrayList<Object> told = new ArrayList<>();
		click.addListener((source, data) -> told.add(source));
		key.addListener((source, data) -> told.add(source));
		canvas.addEventHandler(click);
		canvas.addEventHandler(key);

		// A button 3 click is ignored, so nothing is reported.
		canvas.getMouseListeners()[0].mouseClicked(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, 0, 0, 100, 250, 1, false, MouseEvent.BUTTON3));
		assertTrue(told.isEmpty());
		canvas.getMouseListeners()[0].mouseClicked(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, 0, 0, 100, 250, 1, false, MouseEvent.BUTTON1));
		assertEquals(1, told.size());
		// Pixel (100, 250) maps to world x (100 - 50) / 200 = 0.25 and, with y upwards, world y
		// (250 - 250) / 200 = 0.
		assertEquals(0.25, click.worldX, 1e-9);
		assertEquals(0.0, click.worldY, 1e-9);
		assertEquals(100, click.screenX);
		assertEquals(250, click.screenY);

		// The move to pixel (250, 50), the plot area's top-right corner, is what sets the cursor
		// (1, 1) that the key handler reports next.
		canvas.getMouseMotionListeners()[0].mouseMoved(new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, 0, 0, 250, 50, 0, false));
		canvas.getKeyListeners()[0].keyPressed(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_R, 'r'));
		// The listener receives its handler as the source, so the second report comes from the key
		// handler.
		assertSame(key, told.get(1));
		assertEquals(KeyEvent.VK_R, key.keyCode);
		assertEquals(1.0, key.cursorX, 1e-9);
		assertEquals(1.0, key.cursorY, 1e-9);

		canvas.clearEventHandlers();
		// The canvas's listener is still present after clearing, but with no handlers left the
		// click reports nothing.
		canvas.getMouseListeners()[0].mouseClicked(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, 0, 0, 100, 250, 1, false, MouseEvent.BUTTON1));
		assertEquals(2, told.size());
	}
}
