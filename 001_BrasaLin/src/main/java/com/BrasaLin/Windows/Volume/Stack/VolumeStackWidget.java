/*
 * Builds the volume stack panel as a tab pane over one VolumeData opened from the current
 * project's display name. One tab shows a StackView of that volume, and the other shows a
 * GroupBrowserPanel over the volume database's stack trace table.
 */
package com.BrasaLin.Windows.Volume.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.ProjectData;
import com.BrasaLin.Volume.VolumeData;
import com.BrasaLin.Volume.VolumeProject;
import com.BrasaLin.Windows.JDBC.GroupBrowserPanel;

import javax.swing.JTabbedPane;

public class VolumeStackWidget extends LinearLayoutWidget
{
    protected VolumeData volume;

    protected JTabbedPane tabs;
    protected GroupBrowserPanel table;
    protected StackView stackView;

    public VolumeStackWidget()
    {
        super(Direction.Vertical ,0 ,null);

        tabs = new JTabbedPane();

        try
        {
            String projectFile = VolumeProject.getInstance().displayName;

            // Both tabs are built from this single instance, so the stack view and the table
            // browser work on the same volume and database.
            volume = new VolumeData(projectFile);
            
            addComponent(tabs ,10);

            table = new GroupBrowserPanel(volume.getDatabase() ,str[1] ,ProjectData.StackTraceTable);

            stackView = new StackView(volume);
            
            tabs.addTab(str[2] ,stackView);
            tabs.addTab(str[0] ,table);
        }
        catch (Exception err)
        {
            // Construction errors are reported rather than thrown, which can leave the tab pane
            // empty or holding only some tabs.
            ExceptionMonitor.add(err);
        }
    }

    private static final String[] str;

    static
    {
        //  Decode the packed string table; each entry after the first is prefixed by its length
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int chunkLength = 11;
        int pos = -1;

        while( true )
        {
            pos++;
            if( pos + chunkLength > packed.length() ) break;
            char[] chars = packed.substring(pos ,pos + chunkLength).toCharArray();
            for( int k=0; k<chars.length; k++ )
            {
                int mask;
                switch( k % 7 )
                {
                    case 0: mask = 44; break;
                    case 1: mask = 97; break;
                    case 2: mask = 118; break;
                    case 3: mask = 88; break;
                    case 4: mask = 65; break;
                    case 5: mask = 100; break;
                    default: mask = 5; break;
                }
                // Unlike the pick widget's table, this one uses a single fixed seed and a single
                // packed table, so the loop ends when the position reaches its end.
                chars[k] = (char) (chars[k] ^ (115 ^ mask));
            }
            decoded[count++] = new String(chars).intern();

            // The character after each chunk gives the length of the next chunk.
            if( (pos += chunkLength) >= packed.length() ) break;
            chunkLength = packed.charAt(pos);
        }
        str = decoded;
    }
}
