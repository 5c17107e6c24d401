package com.BrasaLin.Windows.ApplicationFrames;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class ApplicationMenu implements ActionListener
{	
  

 
  
  protected JMenu menu;
  protected JMenuItem splitLayoutItem;
  protected JMenuItem tabbedLayoutItem;
  protected JMenuItem closeAllItem;
  protected JMenuItem closeSelectedItem;
  
  protected JMenuItem showChangeLogItem;
  
  protected JMenuItem closeLeftItem;
  protected JMenuItem closeAllLeftItem;
  
  protected JMenuItem closeRightItem;
  protected JMenuItem closeAllRightItem;
  

  protected JMenuItem autoModeItem;
  protected JMenuItem modeOneItem;
  protected JMenuItem modeTwoItem;
  
  protected JCheckBoxMenuItem preferenceCheckItem;
  
  private static final String[] menuLabels = new String[27];
  
  static
  {
    int count = unpackLabels( "", ' ', 24, 0 );
    unpackLabels( "", '\u0006', 57, count );
  }
  
  // Labels are stored masked; a blob holds its first label (length given separately),
  // every later label is preceded by a char holding its length.
  private static int unpackLabels( String blob, char firstLength, int key, int count )
  {
    int blobLength = blob.length();
    int length = firstLength;
    int pos = 0;
    while( true )
    {
      if( pos + length > blobLength ) return count;
      char[] chars = blob.substring( pos, pos + length ).toCharArray();
      for( int k = 0; k < chars.length; k++ )
      {
        chars[k] = (char)( chars[k] ^ ( key ^ labelMask( k ) ) );
      }
      menuLabels[count++] = new String( chars ).intern();
      pos += length;
      if( pos >= blobLength ) return count;
      length = blob.charAt( pos );
      pos++;
    }
  }
  
  private static int labelMask( int position )
  {
    switch( position % 7 )
    {
      case 0: return 28;
      case 1: return 120;
      case 2: return 17;
      case 3: return 3;
      case 4: return 124;
      case 5: return 59;
      default: return 58;
    }
  }
  
  private static String getMenuLabels( int index ) { return menuLabels[index]; }
  
  
  public ApplicationMenu( JMenuBar menuBar )
  {
    menu = new JMenu( getMenuLabels(16) );
    
    preferenceCheckItem = new JCheckBoxMenuItem( getMenuLabels(17) );
    
    try
    {
      int layout = SharedApplicationData.singleton().windowLayout();

      menuBar.add( menu );
      
      
      if( layout == SharedApplicationData.layoutDefault ) 
      {
        closeSelectedItem = createMenuItem( menu, getMenuLabels(6) );
        closeAllItem = createMenuItem( menu, getMenuLabels(21) );
      
      menu.addSeparator();}
      if( layout == SharedApplicationData.layoutCompact ) 
      {
        closeLeftItem = createMenuItem( menu, getMenuLabels(4) );
        closeRightItem = createMenuItem( menu, getMenuLabels(10) );
        closeAllLeftItem = createMenuItem( menu, getMenuLabels(7) );
        closeAllRightItem = createMenuItem( menu, getMenuLabels(15) );
      }
      
      
      showChangeLogItem = createMenuItem( menu, getMenuLabels(22) );
      
      menu.addSeparator();
      
      if( layout == SharedApplicationData.layoutDefault ) tabbedLayoutItem = createMenuItem( menu, getMenuLabels(20) );
      if( layout == SharedApplicationData.layoutFull ) 
      {
        splitLayoutItem = createMenuItem( menu, getMenuLabels(3) );
        tabbedLayoutItem = createMenuItem( menu, getMenuLabels(18) );
      }
      if( layout == SharedApplicationData.layoutCompact ) splitLayoutItem = createMenuItem( menu, getMenuLabels(13) );
      
      try
      {
        Preferences prefs = Preferences.userRoot();
        boolean state = prefs.getBoolean(getMenuLabels(12), true);
        
        menu.addSeparator();
        preferenceCheckItem.addActionListener( this );
        menu.add( preferenceCheckItem );
        preferenceCheckItem.setState( state );      
      }
      catch( Exception e ) { e.printStackTrace(); }
            
      
      menu.addSeparator();
      
      autoModeItem = createMenuItem( menu, getMenuLabels(2) );
      modeOneItem = createMenuItem( menu, getMenuLabels(1) );
      modeTwoItem = createMenuItem( menu, getMenuLabels(0) );
      
      
      
      if( SharedApplicationData.singleton().screenPosition == 0 ) autoModeItem.setText( getMenuLabels(9) );
      
      if( SharedApplicationData.singleton().screenPosition == -1 ) modeOneItem.setText( getMenuLabels(5) );
      
      if( SharedApplicationData.singleton().screenPosition == -2 ) modeTwoItem.setText( getMenuLabels(23) );
      
      autoModeItem.setSelected( SharedApplicationData.singleton().screenPosition == 0 );
      modeOneItem.setSelected( SharedApplicationData.singleton().screenPosition == -1 );
      modeTwoItem.setSelected( SharedApplicationData.singleton().screenPosition == -2 );
      
    }
    catch( Exception e )
    {
      ExceptionMonitor.add( e );
    }
  }
  
  
  protected JMenuItem createMenuItem( JMenu menu, String label )
  {
    try
    {
      JMenuItem mi = new JMenuItem( label );
      menu.add( mi );
      mi.addActionListener( this );
      return mi;
    }
    catch( Exception e ) 
    {
      ExceptionMonitor.add( e );
      return null;
    }
      
  }
  
  
  
  public void actionPerformed( ActionEvent ae )
  {
    try
    {
      if( ae.getSource() == preferenceCheckItem )
      {
        Preferences prefs = Preferences.userRoot();
        
        boolean state = prefs.getBoolean(getMenuLabels( 14), true);        
        
        prefs.putBoolean( getMenuLabels(12), !state);
        prefs.sync();

        preferenceCheckItem.setState( !state );
        
        return;
      }
      
      IComponentManager cm = SharedApplicationData.singleton().getComponentManager();
      
      Preferences root = Preferences.userRoot();
      
      if( ae.getSource() == splitLayoutItem ) root.putInt(getMenuLabels( 26), SharedApplicationData.layoutDefault );
      if( ae.getSource() == tabbedLayoutItem ) root.putInt(getMenuLabels( 24), SharedApplicationData.layoutCompact );
      if( ae.getSource() == autoModeItem ) root.putInt(getMenuLabels( 19), 0 );
      if( ae.getSource() == modeOneItem ) root.putInt(getMenuLabels( 8), -1 );
      if( ae.getSource() == modeTwoItem ) root.putInt(getMenuLabels( 8), -2 );
      
      root.sync();
            
      root.flush();
      
      if( ae.getSource() == closeSelectedItem )
      {
        cm.closeSelectedComponent();
        return;
      }
      if( ae.getSource() == closeAllItem )
      {
        cm.closeAllComponents();
        return;
      }
      
      if( ae.getSource() == closeLeftItem )
      {
        cm.closeLeftSelectedComponent();
      }
      if( ae.getSource() == closeRightItem )
      {
        cm.closeRightSelectedComponent();
      }
      
      if( ae.getSource() == closeAllLeftItem )
      {
        cm.closeAllLeftComponents();
      }
      if( ae.getSource() == closeAllRightItem )
      {
        cm.closeAllRightComponents();
      }
      
      if( ae.getSource() == showChangeLogItem )
      {
        cm.showComponent( ChangeLogTabs.class.getName(),
                          getMenuLabels(11), getMenuLabels(25), false );
      }
      
    }
    catch( Exception e ) 
    {
      ExceptionMonitor.add(  e );
    }
  }
}
