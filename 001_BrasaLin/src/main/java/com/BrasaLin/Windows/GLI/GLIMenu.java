/*
 * Adds a menu with a single item to a Swing menu bar. Choosing the item asks the shared component
 * manager to show the component registered under GLIComponent's class name. The menu title and the
 * arguments to showComponent all come from the static strings table. That table is built in the
 * static initializer, which runs before the menu field's initializer uses strings[2]. The
 * initializer also allocates a three-slot RefractionProject array, which is reachable only through
 * the static accessors.
 */
package com.BrasaLin.Windows.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Refraction.RefractionProject;
import com.BrasaLin.Windows.Refraction.GLI.GLIComponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class GLIMenu implements ActionListener
{
	/***************************************************************************
	* Instance Fields
	***************************************************************************/

	protected JMenu menu = new JMenu(strings[2]);
	protected JMenuItem menuItem;
	/**
	 * The flag is checked once, in the constructor. A false value leaves the menu on the bar but
	 * disabled.
	 */
	protected boolean enabled = true;

	/***************************************************************************
	* Instance Methods
	***************************************************************************/

	public GLIMenu (JMenuBar menuBar)
	{
		try {
			menuBar.add(menu);
			if (enabled == false)
				menu.setEnabled(false);

			// If building the item fails, addMenuItem logs the error and menuItem is set to null,
			// so no event source can match it.
			menuItem = addMenuItem(menu, strings[0]);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	protected JMenuItem addMenuItem (JMenu aMenu, String title) {
		JMenuItem ret;

		try {
			ret = new JMenuItem(title);
			aMenu.add(ret);
			ret.addActionListener(this);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			ret = null;
		}

		return ret;
	}

	public void actionPerformed (ActionEvent e)
	{
		try {
			IComponentManager serviceManager = SharedApplicationData.singleton().getComponentManager();

			if (e.getSource() == menuItem) {
				// strings[2] is also the menu's title.
				serviceManager.showComponent(GLIComponent.class.getName(), strings[1], strings[2], true);
			}
		}
		catch (Exception ee) { ExceptionMonitor.add(ee); }
	}

	/***************************************************************************
	* Static Fields
	***************************************************************************/

	private static RefractionProject components[];
	private final static String[] strings;

    static { 
        // Creates three empty slots, which only setComponents can replace.
        setComponents(new RefractionProject[3]);

		//packed string of length-prefixed chunks
		String packed = "";
		String[] decoded = new String[3];
		int count = 0;
		// The first chunk is 20 chars long. Each later length is read from the char that follows
		// the previous chunk.
		int chunkLength = 20;
		int pos = 0;

		while (true)
		{
			if (pos + chunkLength > packed.length()) break;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();

			for (int j = 0; j < chars.length; j++)
			{
				int key;

				switch (j % 7)
				{
				case 0: key = 119; break;
				case 1: key = 71; break;
				case 2: key = 117; break;
				case 3: key = 119; break;
				case 4: key = 69; break;
				case 5: key = 114; break;
				default: key = 79; break;
				}
				// The position key is picked by j modulo 7 and combined with one fixed key for the
				// whole string.
				chars[j] ^= key ^ 35;
			}

			decoded[count++] = (new String(chars)).intern();
			pos += chunkLength;
			if (pos >= packed.length())
				break;
			chunkLength = packed.charAt(pos);
			pos++;
		}

		strings = decoded;
    } 

	/***************************************************************************
	* Static Accessor Methods
	***************************************************************************/

	public static void setComponents (RefractionProject[] params) {
		components = params;
	}

	public static RefractionProject[] getComponents () {
		return components;
	}
}
