/*
 * Stands in for the main window's component manager in tests. showComponent builds the named class
 * through its public no-argument constructor and keeps each instance in shown, in call order. The
 * title, tooltip and allowSeveral arguments are ignored, and the close methods do nothing.
 */
package com.BrasaLin;

import java.util.ArrayList;

import com.SoldeBex.Windows.Shared.IComponentManager;

/// \brief Makes the panels it is asked to show, as the main window does, and keeps them
public class PanelManager implements IComponentManager
{
	/**
	 * Tests read the created panels from here.
	 */
	public final ArrayList<Object> shown = new ArrayList<>();

	public void showComponent(String className, String title, String tooltip, boolean allowSeveral)
	{
		try
		{
			shown.add(Class.forName(className).getConstructor().newInstance());
		}
		catch (Exception e)
		{
			// Any reflection failure, including an exception thrown by the constructor, is
			// rethrown unchecked so the calling test fails.
			throw new RuntimeException(e);
		}
	}
	public void closeSelectedComponent() { }
	public void closeLeftSelectedComponent() { }
	public void closeRightSelectedComponent() { }
	public void closeAllLeftComponents() { }
	public void closeAllRightComponents() { }
	public void closeAllComponents() { }
}
