/*
 * Builds a Swing dialog that shows Segy data in a tabbed pane (a dictionary tab, a data tab and a
 * nested tab of settings panels), with a menu bar whose edit items capture the dialog or the whole
 * screen as an image on the system clipboard. Every visible label comes from the static labels
 * array, which the class initializer fills with decodeChunks before any instance exists. The
 * constructor registers this dialog as the one ActionListener for its menu items, and
 * actionPerformed dispatches by comparing the event source with the stored items.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.CanvasWidget;
import com.BrasaLin.Windows.Menus.RefractionMenu;
import com.BrasaLin.Windows.Shared.HelpPanel;
import com.BrasaLin.Windows.Shared.SettingsPanel;
import com.BrasaLin.Windows.Shared.ComponentPanel;
import com.BrasaLin.Windows.Synthetic.SyntheticMenu;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

public class SegyViewerDialog extends JDialog implements ActionListener, ClipboardOwner {

		/**
		 * Holds whatever array setStrings was last given; getStrings hands back that same
		 * reference.
		 */
		private static String[] stringTable;
		private static final String[] labels;

		static {
			// Fourteen slots, matching the label indices 0 to 13 read by the constructor and
			// addSettingsTabs.
			String[] decoded = new String[14];
			int count = 0;
			// The first call returns the next free index, so the second run is written right after
			// the first one in the same array.
			count = decodeChunks("", '\u0011', 81, decoded, count);
			decodeChunks("", '\u0016', 20, decoded, count);
			labels = decoded;
		}
	
		/**
		 * Instance fields like this one can read labels because the static initializer has already
		 * run when the class was loaded.
		 */
		protected JMenuBar menuBar = new JMenuBar();
		protected JMenu fileMenu = new JMenu(labels[4]);
		protected RefractionMenu menu;
		protected SyntheticMenu syntheticControl;
		protected JTabbedPane tabbedPane = new JTabbedPane();

		protected Segy segyData = new Segy();
		protected Segy_Dictionary dictionary = new Segy_Dictionary();
		
		protected SegyDictionaryPanel dictionaryPanel;
		protected SegyDataPanel segyPanel;
		protected JMenuItem       copyScreenItem;
		protected JMenuItem       copyDialogItem;
		protected JMenuItem       closeItem;
	
		protected JMenu editMenu = new JMenu(labels[3]);
		
		public SegyViewerDialog(boolean modal) {
			super();
			try {
			// - DEFINE THE MODALITY BASED ON THE METHOD ARGUMENT	
				if (modal)
					this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
				else
					this.setModalityType(Dialog.ModalityType.MODELESS);
				
			// Add framework menus
				this.setJMenuBar(menuBar);
				{
					menuBar.add(fileMenu);
					
					closeItem = new JMenuItem(labels[0]);
					fileMenu.add(closeItem);
					closeItem.addActionListener(this);
					
				// Add the synthetic menu
					this.syntheticControl = new SyntheticMenu(menuBar);
					
				// Edit menu
					menuBar.add(this.editMenu);
					{
						copyScreenItem = new JMenuItem(labels[1]);
						editMenu.add(copyScreenItem);
						copyScreenItem.addActionListener(this);

						copyDialogItem = new JMenuItem(labels[6]);
						editMenu.add(copyDialogItem);
						copyDialogItem.addActionListener(this);
					}
				}
			
			// ADD THE WIDGETS TO DISPLAY THE DATA
				this.getContentPane().setLayout(new BorderLayout());
				// The BorderLayout region string is taken from the labels table.
				this.getContentPane().add(this.tabbedPane, labels[7]);
				{
				// BUILD THE WIDGET PANEL
					this.dictionaryPanel = new SegyDictionaryPanel(this.segyData, this.dictionary);
					// Both panels get the same segyData and dictionary objects, so they work on
					// shared state.
					segyPanel = new SegyDataPanel(this.segyData, this.dictionary);	
					
				// BUILD THE TABBED PANE
					this.tabbedPane.addTab(labels[2], this.dictionaryPanel);					
					this.tabbedPane.addTab(labels[9], this.segyPanel);

				// ADD THE SETTINGS
					this.addSettingsTabs();
				}
					
			// DISPLAY THE DIALOG
				this.setSize(1100, 950);
				this.setLocationRelativeTo(null);
				this.setVisible(true);
				this.requestFocus();

				
				this.setTitle(labels[5]);
			} catch (Exception e) {
				// Any failure while building the dialog is passed to ExceptionMonitor, and the
				// dialog is left partly built.
				ExceptionMonitor.add(e);
			}
		}

	// Decodes one packed run of labels into target, starting at start; returns the next free index
	private static int decodeChunks(String packed, char firstLength, int passKey, String[] target, int start) {
		int count = start;
		int packedLength = packed.length();
		char chunkLength = firstLength;
		int position = -1;
		while (true) {
			position++;
			// Stops before reading past the end, so a chunk that would overrun the packed string
			// is dropped.
			if (position + chunkLength > packedLength) return count;
			// Each chunk after the first starts one character after its length character. For
			// example, with firstLength 3 and seven characters, the chunk is 0 to 2, the next
			// length comes from character 3, and a length of 3 gives the chunk 4 to 6.
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int idx = 0; idx < chars.length; idx++) {
				int mask;
				switch (idx % 7) {
					case 0:
						mask = 72;
						break;
					case 1:
						mask = 57;
						break;
					case 2:
						mask = 69;
						break;
					case 3:
						mask = 12;
						break;
					case 4:
						mask = 6;
						break;
					case 5:
						mask = 94;
						break;
					default:
						mask = 100;
						break;
				}
				// XORs each character with passKey combined with one of seven masks, which repeat
				// by the character's position in the chunk.
				chars[idx] = (char) (chars[idx] ^ (passKey ^ mask));
			}
			// Interning the result makes equal labels share one String instance.
			target[count++] = new String(chars).intern();
			position += chunkLength;
			if (position >= packedLength)
				return count;
			chunkLength = packed.charAt(position);
		}
	}

	//***************************************************************************
	public void lostOwnership(Clipboard clip, Transferable trans) {
	}
	 
	//***************************************************************************
	protected void copyToClipboard(boolean copyEntireScreen) {
		try {
			
		// DEFINE A RECTANGLE OF THE DIALOG AT FIRST		 
			Point   point      = this.getLocationOnScreen();
			Dimension dimension = this.getSize();
			
			// Starts from the dialog's own bounds in screen coordinates, which is the capture used
			// when copyEntireScreen is false.
			Rectangle captureSize = new Rectangle(point, dimension);		
			Toolkit  toolkit      = Toolkit.getDefaultToolkit();
		
			if (copyEntireScreen) {
				Dimension screenSize = toolkit.getScreenSize();
				// The whole-screen rectangle starts at the origin and has the screen's size.
				captureSize = new Rectangle(screenSize);
			}
			
		// GENERATE THE BUFFERED IMAGE
			Robot           robot    = new Robot();
			BufferedImage   bufferedImage  = robot.createScreenCapture(captureSize);
			ImageTransferable imageTransferable = new ImageTransferable(bufferedImage);
  		   
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
	  		// Passing this dialog as owner means lostOwnership is called when another owner
	  		// replaces the contents.
	  		clipboard.setContents(imageTransferable, this);
			
		} catch ( Exception e ) {
			ExceptionMonitor.add(e);
		}
	}

	//***************************************************************************
	public void actionPerformed(ActionEvent event) {
		try {
			// THE DIALOG AREA
			if (event.getSource() == this.copyDialogItem)
				copyToClipboard(false);
			
			// THE ENTIRE SCREEN
			if (event.getSource() == this.copyScreenItem)
				copyToClipboard(true);
			
			// The three checks are independent ifs; an event from an item not listed here does
			// nothing.
			if (event.getSource() == this.closeItem)
				this.dispose();
		} catch ( Exception e ) {
			ExceptionMonitor.add(e);
		}
	}
	
	//***************************************************************************
	protected void addSettingsTabs() {
		try {
			// This local pane shadows the field and is added below as a single tab of the main
			// pane.
			JTabbedPane tabbedPane = new JTabbedPane();
			tabbedPane.addTab(labels[10], new ComponentPanel());

			tabbedPane.addTab(labels[12], new SettingsPanel());
			
			tabbedPane.addTab(labels[11], new HelpPanel());

			tabbedPane.addTab(labels[8], new CanvasWidget(false));
			
			this.tabbedPane.add(labels[13], tabbedPane);			
		} catch (Exception e){
			// Unlike the other handlers, this one prints the stack trace instead of reporting to
			// ExceptionMonitor.
			e.printStackTrace();
		}
	}

	/* ---------------------------------------------------------------------------
	BUILD A CUSTOM CLASS FOR COPYING IMAGES TO THE CLIPBOARD
	*/
	private class ImageTransferable implements Transferable { 
	 
		Image image; 
	 
		public ImageTransferable (Image image) { 
			this.image = image; 
		} 
	 
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException { 
			// Only the image flavor is served, and only when an image is present; any other
			// request throws UnsupportedFlavorException.
			if (flavor.equals (DataFlavor.imageFlavor) && image != null) 
				return image; 
			else 
				throw new UnsupportedFlavorException(flavor); 
		} 
	 
		public DataFlavor[] getTransferDataFlavors () { 
			DataFlavor[] flavors = new DataFlavor[1]; 
			flavors[0] = DataFlavor.imageFlavor; 
			return flavors; 
		} 
	 
		public boolean isDataFlavorSupported (DataFlavor flavor) { 
			// The list has just the image flavor, so this is true only for DataFlavor.imageFlavor.
			DataFlavor[] flavors = getTransferDataFlavors();
	        for (int i = 0; i < flavors.length; i++) {
	        	boolean dataFlavor = flavor.equals(flavors[i]);
	        	if (dataFlavor)
	        		return dataFlavor;
	        }
	        
	        return false;
		}//end method
		
	}

    public static void setStrings(String[] strings) {
        stringTable = strings;
    }

    public static String[] getStrings() {
        return stringTable;
    }

}
