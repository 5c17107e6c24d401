/*
 * Builds Swing widgets inside Gui.onEdt blocks and checks their effects afterwards. One-element
 * arrays carry values out of the lambdas, because a lambda cannot assign the test's locals. The
 * assertions run after each block, so they rely on Gui.onEdt having run the block by the time it
 * returns.
 */
package com.BrasaLin.Windows.Shared;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Gui;

/// The tab close button closes its own tab; the symbol style widget keeps the symbol chosen and tells its listeners
class SharedWidgetsTest
{
	@Test
	void closeButtonRemovesItsTab() throws Exception
	{
		JTabbedPane tabs = new JTabbedPane();
		String[] title = new String[1];
		Gui.onEdt(() -> {
			tabs.addTab("first", new JLabel());
			tabs.addTab("second", new JLabel());
			TabCloseComponent close = new TabCloseComponent(tabs);
			// The close component goes on the second tab, so its label should read "second" and
			// its button should leave only "first".
			tabs.setTabComponentAt(1, close);
			// The test takes child 0 to be the title label and child 1 the close button.
			title[0] = ((JLabel) close.getComponent(0)).getText();
			((JButton) close.getComponent(1)).doClick();
		});
		assertEquals("second", title[0]);
		assertEquals(1, tabs.getTabCount());
		assertEquals("first", tabs.getTitleAt(0));
	}

	@Test
	void symbolWidgetKeepsTheSymbolAndBroadcastsTheChange() throws Exception
	{
		int[] changes = new int[1];
		Java2D_PointSymbol[] symbol = new Java2D_PointSymbol[1];
		Gui.onEdt(() -> {
			SymbolStyleWidget widget = new SymbolStyleWidget("Shots");
			widget.getChangeListener().addListener((source, data) -> changes[0]++);
			widget.setSymbol(Java2D_PointSymbol.HollowSquare);
			symbol[0] = widget.getSymbol();
		});
		assertEquals(Java2D_PointSymbol.HollowSquare, symbol[0]);
		// Only at least one notification is required, since the number the widget sends for one
		// change is not fixed here.
		assertTrue(changes[0] > 0);
	}
}
