/*
 * Before each test, swaps a PanelManager in as the shared component manager and sets a test
 * project path; after each test, puts both back. The windows the menu items open are therefore
 * recorded in manager.shown. The test clicks the three items in turn on the event thread.
 */
package com.BrasaLin.Windows.Stack;

import static org.junit.jupiter.api.Assertions.*;


import javax.swing.JMenuBar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.PanelManager;
import com.BrasaLin.Gui;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleViewWindow;

/// The stack menu on a menu bar: its items open the stack panel, the shot window and the gather window
class ApplicationMenuTest
{
	IComponentManager previous;
	PanelManager manager = new PanelManager();
	String projectName;

	@BeforeEach
	void open()
	{
		// The previous manager is kept so that close can restore it for other tests.
		previous = SharedApplicationData.singleton().getComponentManager();
		SharedApplicationData.singleton().setComponentManager(manager);
		projectName = RefractionSession.getInstance().getName();
		RefractionSession.getInstance().setProjectPath("ApplicationMenuTest");
	}

	@AfterEach
	void close()
	{
		SharedApplicationData.singleton().setComponentManager(previous);
		RefractionSession.getInstance().setProjectPath(projectName);
	}

	@Test
	void theItemsOpenTheStackWindows() throws Exception
	{
		JMenuBar bar = new JMenuBar();
		ApplicationMenu[] menu = new ApplicationMenu[1];
		Gui.onEdt(() -> menu[0] = new ApplicationMenu(bar));
		assertEquals(1, bar.getMenuCount());
		// The menu holds one entry besides the three window items.
		assertEquals(3, bar.getMenu(0).getItemCount() - 1);
		Gui.onEdt(() ->
		{
			menu[0].volumeItem.doClick();
			menu[0].shotItem.doClick();
			menu[0].ensembleItem.doClick();
		});
		// shown lists the windows in the order the items were clicked.
		assertEquals(3, manager.shown.size());
		assertInstanceOf(RefractionStackPanel.class, manager.shown.get(0));
		assertInstanceOf(ShotWindow.class, manager.shown.get(1));
		assertInstanceOf(EnsembleViewWindow.class, manager.shown.get(2));
	}
}
