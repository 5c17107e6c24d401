/*
 * Adds a menu of three items to the given menu bar, and each selection opens a matching window
 * through the shared IComponentManager. actionPerformed compares the event source with each item
 * field and passes that window's class name and two table labels to showComponent. exportShots
 * walks the RefractionSession's shot table, loads each shot's ensemble and writes it with
 * XtGeoWriter. Menu labels, window labels and messages all come from a static string table that is
 * built when the class loads.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Seismic.XtGeo.XtGeoWriter;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleViewWindow;
import com.BrasaLin.Windows.LWRS.SemblanceWorkPanel;
import com.BrasaLin.Windows.Synthetic.SyntheticPane;
import com.BrasaLin.Windows.Volume.VolumeWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class ApplicationMenu implements ActionListener
{
    /**
     * Created before the try, so the field is set even if attaching it to the menu bar fails.
     */
    protected JMenu menu;

    protected JMenuItem volumeItem;

    protected JMenuItem shotItem;

    protected JMenuItem unusedItem;

    protected JMenuItem syntheticItem;

    protected JMenuItem lwrsItem;

    protected JMenuItem volumeWindowItem;
    
    protected JMenuItem ensembleItem;
    
    protected JMenuItem exportItem;

    protected JMenuItem refreshItem;

    /**
     * Only volumeItem, shotItem and ensembleItem are assigned here; the other item fields are not
     * set in this class.
     */
    public ApplicationMenu(JMenuBar menuBar)
    {
        menu = new JMenu(strings[4]);

        try
        {
			menuBar.add(menu);

	        volumeItem = addItem(menu, strings[3]);
	        shotItem = addItem(menu, strings[9]);
            menu.addSeparator();
            ensembleItem = addItem(menu, strings[13]);
        }
        catch (Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }

    /**
     * Creates a labeled item, appends it to menu_ and registers this object as its listener so
     * clicks reach actionPerformed; if any step throws, the error is recorded and null is
     * returned.
     */
    protected JMenuItem addItem(JMenu menu_, String name)
    {
    	try
    	{
	        JMenuItem item = new JMenuItem(name);
	        menu_.add(item);
	        item.addActionListener(this);
	        return item;
    	}
    	catch (Exception error)
    	{
    		ExceptionMonitor.add(error);
    		return null;
    	}
    }

    /**
     * The exception built from a table message is caught and recorded at once, so nothing reaches
     * the caller despite the throws clause.
     */
    protected void failOperation() throws Exception
    {
        try
        {
            throw new Exception (strings[10]);
        }
        catch (Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }


    protected void exportShots()
    {
    	// Read before the try; when it is non-null, the loop returns right after writing the first
    	// row.
    	int debug_array[] = StackWidget.getCachedKeys();

    	try
    	{
    		String path = Tools_Chooser.getFileName();

    		Table_Abstract shot_table = RefractionSession.getInstance().shotTable();

    		// Column position of the shot key, used for every row lookup below.
    		int shotIndex = shot_table.column_indexOfColumn(strings[14]);

    		int sort_key = shot_table.getInt(0,shotIndex);
    		Ensemble ensemble = new Ensemble();

            // The first shot is loaded early because the writer needs a sample count up front,
            // taken from the length of trace 0's data.
            RefractionSession.getInstance().ensemble_Shot(ensemble,sort_key,true);

    		EnsembleTrace trace0 = ensemble.trace(0);

    		int sample_count = trace0.data().length();

    		// Caps the export at 100 rows: a 250-row table writes rows 0 to 99, and a 40-row table
    		// writes all 40.
    		int use_row_count = Math.min(100,shot_table.row_count());

            XtGeoWriter writer = new XtGeoWriter(path,sample_count);
	        // The header is written once with the capped row count, before any ensemble.
	        writer.writeHeader(strings[18], strings[0], use_row_count);

	        for (int row=0; row<use_row_count; row++)
	        {
	    		sort_key = shot_table.getInt(row,shotIndex);

	            // A load failure is rethrown unchanged, which leaves the loop and is recorded by
	            // the outer handler.
	            try { RefractionSession.getInstance().ensemble_Shot(ensemble,sort_key,true); }
	            catch (Exception exception) { throw asException(exception); }

	            writer.writeEnsemble(ensemble, sort_key, -9999,-9999);

		        // Prints the zero-based row against the table's full row count, not the capped
		        // count.
		        System.out.println(String.format(strings[16],row,shot_table.row_count()));

		        if (debug_array != null)
		        {
		            return;
		        }
			}

	        writer.close();
    	}
    	catch (Exception error)
    	{
    		ExceptionMonitor.add(error);
    	}
    }

    protected void reset()
    {
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            // Fetched once; every branch passes a window class name and two table labels, with
            // true as the last argument.
            IComponentManager manager = SharedApplicationData.singleton().getComponentManager();

            // Sources are tested in order and the first match wins; a source matching no field
            // does nothing.
            if (refreshItem == event.getSource())
            {
                reset();
            }

            else
            if (exportItem == event.getSource())
            {
		    	exportShots();
            }

            else
            if (event.getSource() == volumeWindowItem)
            {
                manager.showComponent(VolumeWindow.class.getName(),strings[1],strings[8],true);
            }

            else
            if (event.getSource() == lwrsItem)
            {
                manager.showComponent(SemblanceWorkPanel.class.getName(),strings[17],strings[6],true);
            }

            else
            if (event.getSource() == ensembleItem)
            {
                manager.showComponent(EnsembleViewWindow.class.getName(),strings[15],strings[2],true);
            }

            else
            if (event.getSource() == shotItem)
            {
                manager.showComponent(ShotWindow.class.getName(),strings[20],strings[19],true);
            }


            else
            if (event.getSource() == volumeItem)
            {
                manager.showComponent(RefractionStackPanel.class.getName(),strings[11],strings[5],true);
            }

            else
            if (event.getSource() == syntheticItem)
            {
                manager.showComponent(SyntheticPane.class.getName(),strings[12],strings[7],true);
            }
        }
        catch (Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }
    
    /**
     * Returns its argument unchanged, so the rethrow in exportShots keeps the original exception.
     */
    private static Exception asException(Exception argument)
		{
			return argument;
		}

    private static final java.lang.String[] strings;

    // decodes the string table
    static
    {
        String[] strings_ = new String[21];
        int index = 0;
        String string = "";
        int length = string.length();
        int n = 6;
        int i = -1;
        main:
        for (;;)
        {
            int mode = 67;
            i++;
            // Ends when the next chunk would pass the end of the source, publishing the table with
            // whatever slots were filled.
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
                        case 0:  key = 78; break;
                        case 1:  key = 83; break;
                        case 2:  key = 83; break;
                        case 3:  key = 34; break;
                        case 4:  key = 63; break;
                        case 5:  key = 40; break;
                        default: key = 64; break;
                    }
                    // Each character is XORed with the mode combined with a key chosen by its
                    // position modulo 7.
                    ca[n3] = (char) (c ^ (mode ^ key));
                }

                String interned = new String(ca).intern();
                switch (count)
                {
                    case 0:  strings_[index++] = interned;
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
                             // When the first source runs out, the decoder switches to a second
                             // source with a new chunk length and, below, mode 90; in that pass
                             // count is 0, so the whole decode ends once that source is consumed.
                             string = "";
                             length = string.length();
                             n = 14;
                             i = -1;
                             break;
                }
                mode = 90;
                i++;
                substring = string.substring((int) i, (int) i + n);
                count = 0;
            }
        }
    }


}
