/*
 * Builds the delay-time menu on a bare JMenuBar and checks three things. Each item should ask the
 * component manager to show its panel, the flag item should toggle the shared debugMode, and the
 * method submenu should store the chosen method in the session. A recording IComponentManager
 * replaces the shared one, so items that would open panels only add their class names to a list.
 * The finally block puts back the previous manager, the debug flag and the default method even
 * when an assertion fails.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Gui;
import com.BrasaLin.Refraction.DelayTime.DelayTimeMethod;
import com.BrasaLin.Refraction.RefractionSession;

import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/// The delay-time menu: its items open the panels they name through the main window's component manager
class MenuBarControllerTest
{
	/// Records the classes of the panels it is asked to show
	static class Manager implements IComponentManager
	{
		/**
		 * Holds class names in the order showComponent is called, and is compared as a whole list
		 * at the end.
		 */
		final ArrayList<String> shown = new ArrayList<>();

		public void showComponent(String className, String title, String tooltip, boolean allowSeveral) { shown.add(className); }
		public void closeSelectedComponent() { }
		public void closeLeftSelectedComponent() { }
		public void closeRightSelectedComponent() { }
		public void closeAllLeftComponents() { }
		public void closeAllRightComponents() { }
		public void closeAllComponents() { }
	}

	@Test
	void itemsOpenThePanelsTheyNameAndTheFlagToggles() throws Exception
	{
		SharedApplicationData data = SharedApplicationData.singleton();
		// Saved so the shared manager can be put back in the finally block.
		IComponentManager previous = data.getComponentManager();
		Manager manager = new Manager();
		data.setComponentManager(manager);
		// Saved so the toggle can be checked against its starting value and then restored.
		boolean flag = SharedApplicationData.debugMode;
		try
		{
			Gui.onEdt(() -> {
				JMenuBar bar = new JMenuBar();
				MenuBarController menu = new MenuBarController(bar);
				// The controller is expected to put its menu first on the bar it is given.
				assertSame(menu.mainMenu, bar.getMenu(0));
				// The click order here fixes the order of the names expected in manager.shown.
				for (JMenuItem item : new JMenuItem[] { menu.openWItem, menu.openPItem, menu.openZItem, menu.openUItem, menu.openTItem, menu.openYItem })
					item.doClick();
				menu.flagCheckItem.doClick();
				assertEquals(!flag, SharedApplicationData.debugMode);
				assertEquals(SharedApplicationData.debugMode, menu.flagCheckItem.getState());
				JMenu methods = menu.submenuHandler.methodMenu;
				// The submenu items use the same indexing as toButtonIndex, so this clicks the
				// None item.
				methods.getItem(DelayTimeMethod.toButtonIndex(DelayTimeMethod.Option.None)).doClick();
			});
			assertEquals(java.util.List.of(DelayTimeApplier.class.getName(), DelayTimeView.class.getName(), DelayTimeSettings.class.getName(),
					DelayModelPanel.class.getName(), DelayTimeTable.class.getName(), DelayTimeReport.class.getName()), manager.shown);
			assertEquals(DelayTimeMethod.Option.None, RefractionSession.getInstance().getDelayTimeMethod());
		}
		finally
		{
			data.setComponentManager(previous);
			SharedApplicationData.debugMode = flag;
			RefractionSession.getInstance().setDelayTimeMethod(DelayTimeMethod.Option.SoftwareDeterminesBest);
		}
	}
}
