/*
 * Builds the submenu of delay-time methods, one radio item per DelayTimeMethod.Option, and keeps
 * the project's choice and the radio selection in step. A click maps the clicked item back to its
 * option and stores it in the RefractionSession. Opening the submenu pushes the session's current
 * method back onto the items, so a change made elsewhere shows the next time it opens.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.DelayTime.DelayTimeMethod;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

/// \brief The delay-time menu's submenu of the methods that take the delay times: choosing one sets the project's
/// method (RefractionSession.setDelayTimeMethod); the item of the project's method is shown chosen when the menu opens
public class SubmenuHandler implements ActionListener, javax.swing.event.MenuListener
{
	protected final JMenu methodMenu = new JMenu("Method");
	/**
	 * Each item is put at the slot that toButtonIndex gives its option, and actionPerformed turns
	 * a slot back into an option with fromButtonIndex, so the two mappings must invert each other.
	 */
	protected final JRadioButtonMenuItem[] items = new JRadioButtonMenuItem[DelayTimeMethod.Option.values().length];

	public SubmenuHandler(JMenu menu)
	{
		// The group keeps at most one item selected, so selecting one in menuSelected clears the
		// rest.
		ButtonGroup group = new ButtonGroup();
		for (DelayTimeMethod.Option option : DelayTimeMethod.Option.values())
		{
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(option.Description);
			item.addActionListener(this);
			group.add(item);
			methodMenu.add(item);
			items[DelayTimeMethod.toButtonIndex(option)] = item;
		}
		methodMenu.addMenuListener(this);
		menu.add(methodMenu);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			for (int i = 0; i < items.length; i++)
				if (e.getSource() == items[i])
					RefractionSession.getInstance().setDelayTimeMethod(DelayTimeMethod.fromButtonIndex(i));
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void menuSelected(javax.swing.event.MenuEvent e)
	{
		items[DelayTimeMethod.toButtonIndex(RefractionSession.getInstance().getDelayTimeMethod())].setSelected(true);
	}

	@Override
	public void menuDeselected(javax.swing.event.MenuEvent e)
	{
	}

	@Override
	public void menuCanceled(javax.swing.event.MenuEvent e)
	{
	}
}
