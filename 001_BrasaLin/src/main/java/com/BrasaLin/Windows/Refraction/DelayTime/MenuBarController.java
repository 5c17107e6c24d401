/*
 * Builds a menu of delay-time tools inside a supplied menu bar and handles clicks on its items.
 * The constructor adds the items in display order and registers this object as each item's
 * listener, and actionPerformed then compares the event source against the stored item fields.
 * Depending on the match it opens a dialog or window, shows a panel through the shared component
 * manager, flips the shared debug flag, or swaps solver columns. Labels come from the static
 * strings table, and every exception is passed to ExceptionMonitor rather than thrown.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSolver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class MenuBarController implements ActionListener
{
	/**
	 * These initializers can read strings because the static initializer runs when the class is
	 * loaded, before any instance exists.
	 */
	protected JMenu mainMenu=new JMenu(strings[18]), subMenu=new JMenu(strings[8]);
	protected JMenuItem openAItem, openKItem, openMItem, openNItem, openOItem, openPItem, openTItem, openUItem, openWItem, openYItem, openZItem, runCommandItem;
	protected JCheckBoxMenuItem flagCheckItem;
	protected SubmenuHandler submenuHandler;
	/**
	 * Created on the first click of openKItem and then reused, so later clicks show the same
	 * dialog again.
	 */
	protected DelayTimeDialog2 dialogK=null;

	/** CONSTRUCTOR */
	public MenuBarController(final JMenuBar menuBar)
	{
		// If building fails partway, the items after the failure are never created and their
		// fields stay null, so no click can match them.
		try
		{
			menuBar.add(mainMenu);
			openAItem=addMenuItem(mainMenu, strings[11]);
			openOItem=addMenuItem(mainMenu, strings[12]);
			mainMenu.addSeparator();
			openKItem=addMenuItem(mainMenu, strings[14]);
			mainMenu.addSeparator();
			openMItem=addMenuItem(mainMenu, strings[19]);
			openNItem=addMenuItem(mainMenu, strings[5]);
		   mainMenu.addSeparator();
		   mainMenu.add(subMenu);
		   runCommandItem=addMenuItem(subMenu, strings[20]);
		   mainMenu.addSeparator();
		   openWItem=addMenuItem(mainMenu, strings[26]);
		   openPItem=addMenuItem(mainMenu, strings[28]);
		   mainMenu.addSeparator();
		   flagCheckItem=addCheckBoxItem(mainMenu, strings[27]);
		   submenuHandler=new SubmenuHandler(mainMenu);
		   mainMenu.addSeparator();
		   openZItem=addMenuItem(mainMenu, strings[22]);
		   openUItem=addMenuItem(mainMenu, strings[1]);
		   openTItem=addMenuItem(mainMenu, strings[7]);
		   openYItem=addMenuItem(mainMenu, strings[17]);
	   }
	   catch (Exception e){
		   ExceptionMonitor.add(e);
	   }	   
	}

	/**
	 * Logs any failure and returns null; the constructor stores that null as the item field.
	 */
	protected JCheckBoxMenuItem addCheckBoxItem(final JMenu menu, final String description)
	{
		try
		{
			JCheckBoxMenuItem menuItem=new JCheckBoxMenuItem(description);
		    menu.add(menuItem);
		    menuItem.addActionListener(this);
		    return menuItem;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
    }

	protected JMenuItem addMenuItem(final JMenu menu, final String description)
	{
		try
		{
			JMenuItem menuItem=new JMenuItem(description);
			menu.add(menuItem);
			menuItem.addActionListener(this);
			return menuItem;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
   }
 
   @Override
   public void actionPerformed(final ActionEvent e)
   {
	   // Fetched outside the try, so an exception thrown here is not caught by this handler's
	   // catch.
	   String[] XXXXSTRINGS=DialogUtils.getStrings();
	   
	   try
	   {
		   IComponentManager manager=SharedApplicationData.singleton().getComponentManager();
		   
		   // Sources are compared by reference, and the else-if chain runs at most one branch for
		   // each event.
		   if (e.getSource()==openKItem)
		   {
			   if (dialogK==null) dialogK=new DelayTimeDialog2(false);
			   dialogK.showDialog();
		   }
		   else if (e.getSource()==openUItem)
		   {
				  manager.showComponent(DelayModelPanel.class.getName(), strings[3], strings[4], true);
		   }	   
		   
		   else if(e.getSource()==openNItem)
	       {
	    	   ToolWindow el=new ToolWindow();
	    	   el.launch();		   
	       }
		   else if(e.getSource()==openMItem)
	       {
	    	   ToolDialog tool=new ToolDialog();
	    	   tool.launch();
	       }		   
		   else if (e.getSource()==flagCheckItem)
	       {
	    	   // The check mark is set from the static flag rather than from the state Swing
	    	   // already toggled, which keeps the two in step.
	    	   SharedApplicationData.debugMode=!SharedApplicationData.debugMode;
	    	   flagCheckItem.setState(SharedApplicationData.debugMode);
	    	   
	    	   // When debug turns on, the label becomes strings[23], and a non-null table makes it
	    	   // return early so that label stays. Otherwise control falls through to strings[15].
	    	   if(SharedApplicationData.debugMode) {
	    		   flagCheckItem.setText(strings[23]);
	    		   if(XXXXSTRINGS!=null) {
	    	      		return;
	    	      	}
	    	   }
	    	   flagCheckItem.setText(strings[15]);
	       }
		   else if (e.getSource()==openPItem)
	       {
			   manager.showComponent(DelayTimeView.class.getName(), strings[6], strings[24], true);
	       }		   
		   else if (e.getSource()==runCommandItem)
		   {
			   // Swaps columns 2 and 1 on the solver singleton.
			   DelayTimeSolver.getInstance().swapColumns(2, 1);
		   }		   
		   else if (e.getSource()==openWItem)
		   {
			   manager.showComponent(DelayTimeApplier.class.getName(), strings[10], strings[2], true);
		   }		   
		   else if (e.getSource()==openOItem)
	       {
	    	   // The window is built and not kept in a field.
	    	   new AltPicksWindow(AltPicks.Source.Traces, false);
	       }
		   else if (e.getSource()==openAItem)
		   {
			   new AltPicksWindow(AltPicks.Source.Picks, false);
		   }	   
		   else if (e.getSource()==openTItem)
	       {
	    	   manager.showComponent(DelayTimeTable.class.getName(), strings[16], strings[25], true);
	       }		   
		   else if (e.getSource()==openZItem)
	       {
	    	   manager.showComponent(DelayTimeSettings.class.getName(), strings[9], strings[13], true);
	       }		   
		   else if (e.getSource()==openYItem)
	       {
	    	   manager.showComponent(DelayTimeReport.class.getName(), strings[21], strings[0], true);
	       }
	   }
	   catch (Exception ex){
		   ExceptionMonitor.add(ex);
	   }
   }
   
   private final static int[] blockKey={0x7d,0x4c,0x34,0x3a,0xb,0x63,0x4f};
   private static final String[] strings;
	// Decodes the menu label table: each segment is prefixed by its length and XORed with a per-table key
	static {
		String key="";
		int keyLength=key.length(), i=-1;
		char segmentLength='\u001a';
		char[] ca1;
		
		// Holds 29 slots, enough for index 28, the highest index this class reads.
		String[] t=new String[29];
		// n is the next free slot in t, and w is the per-table value mixed into the XOR.
		int n=0, w=43;
		boolean lastKey=false;
		
		while (true) {
			// Moves i past the length character so that substring starts at the segment's first
			// character.
			i++;
			if (i+segmentLength > keyLength) break;
			ca1=key.substring(i, i+segmentLength).toCharArray();
			// k restarts at zero for every segment, so blockKey is indexed from its start each
			// time.
			for (int k=0; k<ca1.length; k++) ca1[k]^=w^blockKey[k%7];
			t[n++]=new String(ca1).intern();
			// After the jump, i points at the next segment's length character; if it runs past the
			// end, decoding moves to the next table.
			if ((i+=segmentLength) < keyLength) {
				segmentLength=key.charAt(i);
				continue;
			}
			// Stops after the second table, so at most two tables are decoded.
			if (lastKey) break;
			key="";
			keyLength=key.length();
			segmentLength='2';
			i=-1;
			w=99;
			lastKey=true;
		}
		strings=t;
	}
}
