/*
 * Builds a horizontal split pane with a file selector above a button on the left and an empty
 * vertical panel on the right, both with fonts shrunk by two steps. Choosing a file, which arrives
 * through handleGenericObjectListener, and pressing the button both lead to refresh, which tests
 * the chosen path's suffix against two entries of the static string table. The titles, icon name
 * and widget labels also come from that table, which the static initializer fills when the class
 * loads, so it is ready before any instance is built.
 */
package com.BrasaLin.Windows.Spreadsheet;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Shared.FileSelectWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JSplitPane;

/**
 * Split pane with a file selector and a button on the left and an empty panel on the right.
 */
public class SpreadsheetSplitPane extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ApplicationFrame
{
	/**
	 * File selector built in createLeftPanel; it is also the only source that
	 * handleGenericObjectListener reacts to.
	 */
	protected FileSelectWidget table;

	protected JButton button;

    /**
     * Set by the class initializer to a fresh two-element array and exposed through setKeys and
     * getKeys; the shown code never reads its elements.
     */
    private static int keys[];


    @Override
    public String getTitle()
	{
		return strings[3];
	}

	@Override
	public String getSubtitle()
	{
		return strings[0];
	}

	@Override
	public String getIconName()
	{
		return strings[1];
	}

	/**
	 * Reports false whatever the pane's state.
	 */
	@Override
	public boolean isFrameEnabled()
	{
		return false;
	}

	public SpreadsheetSplitPane()
	{
		super(JSplitPane.HORIZONTAL_SPLIT);

		// Both panels are built inside one try, so an exception is recorded instead of escaping
		// the constructor; since each builder returns null on its own failure, a side can end up
		// empty.
		try
		{
			setLeftComponent (createLeftPanel());
			setRightComponent (createRightPanel());
		}
		catch (Exception error)
		{
			ExceptionMonitor.add(error);
		}
	}

	protected JComponent createLeftPanel()
	{
		try
		{
			LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);

			// Passing this as the listener routes file-selection notices to
			// handleGenericObjectListener.
			table = new FileSelectWidget(false,false,0,strings[5],this);
			panel.addComponent(table,0);

			// The button gets this as its ActionListener, so clicks reach actionPerformed.
			button = panel.createButton(strings[6],this,0);

			panel.addStretch(10);

			Tools_FontChanger.changeSizeOfFont(panel,-2,null,true);

			return panel;
		}
		catch (Exception error)
		{
			ExceptionMonitor.add(error);
			return null;
		}
	}

	protected JComponent createRightPanel()
	{
		try
		{
			LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);

			Tools_FontChanger.changeSizeOfFont(panel,-2,null,true);
			return panel;
		}
		catch (Exception error)
		{
			ExceptionMonitor.add(error);
			return null;
		}
	}

	public boolean shouldRefresh()
	{
		return true;
	}

	public boolean shouldReload()
	{
		return true;
	}

	public void refresh()
	{
		// The two suffix tests run in sequence, so when both match, the second result replaces the
		// first; a null path throws at endsWith and the error goes to ExceptionMonitor.
		boolean ok = false;

		try
		{
			String path = table.getPath();

			if (path.endsWith(strings[4]))
			{
				ok = shouldRefresh();
			}

			if (path.endsWith(strings[2]))
			{
				ok = shouldReload();
			}
		}
	    catch (Exception error)
	    {
	        ExceptionMonitor.add(error);
	    }
	}

    public void handleGenericObjectListener (Object source, Object object)
    {
        try
        {
            // Notices from any object other than the file selector are ignored.
            if (source != table) { return; } else { refresh(); }
        }
        catch (Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			// Only clicks on this pane's own button trigger a refresh.
			if (event.getSource() != button) { return; } else { refresh(); }
		}
		catch (Exception error)
		{
			ExceptionMonitor.add(error);
		}
	}

    public static void setKeys(int keys_[]) {keys = keys_;}
    
    public static int[] getKeys() {return keys;}

    private static final java.lang.String[] strings;

    // decodes the string table
    static
    {
        String[] strings_ = new String[7];
        int index = 0;
        String string = "";
        int length = string.length();
        int[] keys_ = new int[2];
        setKeys(keys_);
        int n = 11;
        int i = -1;
        main:
        for (;;)
        {
            int mode = 13;
            i++;
            // Stops once the next chunk would run past the end of the source text and publishes
            // whatever entries were filled.
            if ((int) i + n > length) { strings = strings_; break; }
            String substring = string.substring((int) i, (int) i + n);

            int count = -1;
            for (;;)
            {
                char[] ca = substring.toCharArray();
                int n2 = ca.length;
                for (int n3 = 0; n3 < n2; n3++)
                {
                    char c = ca[n3];
                    int key;
                    switch (n3 % 7)
                    {
                        case 0:  key = 8; break;
                        case 1:  key = 13; break;
                        case 2:  key = 98; break;
                        case 3:  key = 36; break;
                        case 4:  key = 71; break;
                        case 5:  key = 30; break;
                        default: key = 8; break;
                    }
                    // Each character is XORed with the current mode combined with a key that
                    // cycles over seven positions, so both passes share this routine with
                    // different mode values.
                    ca[n3] = (char) (c ^ (mode ^ key));
                }

                String interned = new String(ca).intern();
                switch (count)
                {
                    case 0:  strings_[index++] = interned;
                             // After an entry is stored, the character just past the chunk gives
                             // the next chunk's length.
                             if ((i = i + n) < length)
                             {
                                 n = string.charAt((int) i);
                                 break;
                             }
                             strings = strings_;
                             break main;
                    default: strings_[index++] = interned;
                             if ((i = i + n) < length)
                             {
                                 n = string.charAt((int) i);
                                 continue main;
                             }
                             string = "";
                             length = string.length();
                             n = 23;
                             i = -1;
                             break;
                }
                mode = 20;
                i++;
                substring = string.substring((int) i, (int) i + n);
                count = 0;
            }
        }
    }


}
