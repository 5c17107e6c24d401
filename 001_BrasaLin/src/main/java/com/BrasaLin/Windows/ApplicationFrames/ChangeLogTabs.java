/*
 * Builds a tabbed pane with four tabs: a component panel, a settings panel, a help panel and a
 * scrollable list whose model comes from the shared change log singleton. Its title, subtitle and
 * icon name for the ApplicationFrame interface, like the tab titles, are read by index from a
 * static table. That table is filled once, when the class loads, by unmasking packed strings.
 */
package com.BrasaLin.Windows.ApplicationFrames;

import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.BrasaLin.Windows.Shared.ComponentPanel;
import com.BrasaLin.Windows.Shared.HelpPanel;
import com.BrasaLin.Windows.Shared.SettingsPanel;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class ChangeLogTabs extends JTabbedPane implements ApplicationFrame
{
  private static final String[] tabTitles = new String[7];
  
  static
  {
    // The second call starts at the count returned by the first, so its titles are stored after
    // the first blob's titles.
    int count = unpackTitles( "", '\u0016', 35, 0 );
    unpackTitles( "", '\u0016', 27, count );
  }
  
  // Titles are stored masked; a blob holds its first title (length given separately),
  // every later title is preceded by a char holding its length.
  private static int unpackTitles( String blob, char firstLength, int key, int count )
  {
    int blobLength = blob.length();
    int length = firstLength;
    int pos = 0;
    while( true )
    {
      // Stops when the remaining chars cannot fill the declared length, and returns how many
      // titles have been stored so far.
      if( pos + length > blobLength ) return count;
      char[] chars = blob.substring( pos, pos + length ).toCharArray();
      for( int k = 0; k < chars.length; k++ )
      {
        // The mask position restarts at zero for each title, and the per-call key is combined with
        // it.
        chars[k] = (char)( chars[k] ^ ( key ^ titleMask( k ) ) );
      }
      tabTitles[count++] = new String( chars ).intern();
      pos += length;
      if( pos >= blobLength ) return count;
      length = blob.charAt( pos );
      pos++;
    }
  }
  
  private static int titleMask( int position )
  {
    // The mask repeats every seven chars; for example, position 8 gives 8 % 7 = 1, so the mask is
    // 83.
    switch( position % 7 )
    {
      case 0: return 65;
      case 1: return 83;
      case 2: return 71;
      case 3: return 96;
      case 4: return 41;
      case 5: return 86;
      default: return 26;
    }
  }
  
  private static String getTabTitles( int index ) { return tabTitles[index]; } 
  
  public String getTitle() { return getTabTitles(4); }
  public String getSubtitle() { return getTabTitles(3); }
  public String getIconName() { return getTabTitles(1); }
  
  public boolean isFrameEnabled() { return true; }
  
  
  public ChangeLogTabs()
  {
    
    try
    {
      addTab( getTabTitles(5), new ComponentPanel() );
      addTab( getTabTitles(0), new SettingsPanel() );
      
      addTab( getTabTitles(6), new HelpPanel() );
      
      JList<String> jList = new JList<>();
      jList.setModel( ChangeLog_Flatirons.singleton().getListModel() );
      
      JScrollPane scrollPane = new JScrollPane();      
      scrollPane.getViewport().setView( jList );
      
      addTab( getTabTitles(2), scrollPane );
    }
    catch( Exception e ) { e.printStackTrace(); }
  }
  
}
