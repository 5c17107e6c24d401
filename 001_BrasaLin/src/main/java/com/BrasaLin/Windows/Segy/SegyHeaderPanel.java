/*
 * Lists the text header of a SEG-Y file as 40 lines of 80 bytes, decoded with the character set
 * chosen in a combo box. The panel registers itself with the Segy's listener controller. Any event
 * from that Segy, and any combo change, rebuilds the whole list through refreshLines. Combo index
 * 0 decodes with the platform default charset, and indexes 1 to 3 with charset names from the
 * string table.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * This widget shows the text header lines of a SEG-Y file, decoded with a selectable character set.
 * 
 */
public class SegyHeaderPanel extends LinearLayoutWidget implements ItemListener, GenericObjectListener.Listener
{
   protected Segy segy;
   protected JComboBox<String> encodingCombo = new JComboBox<String>();
   protected JList<String> lineList = new JList<String>();
   
   /**
    * Constructor.
    */
   public SegyHeaderPanel(Segy segy)
   {
      super(LinearLayoutWidget.Direction.Vertical, 3, null);
      try
      {
         this.segy = segy;
         // The panel stays registered with this Segy for its lifetime; events from other senders
         // are ignored below.
         this.segy.getListenerController().addListener(this);
         
         LinearLayoutWidget line = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
         line.addComponent(new JLabel(strings[7]), 0);
         line.addComponent(encodingCombo, 10);
         encodingCombo.addItem(strings[4]);
         encodingCombo.addItem(strings[1]);
         encodingCombo.addItem(strings[2]);
         encodingCombo.addItem(strings[6]);
         // Selected before the listener is added at the next line, so no refresh runs during
         // construction; the list stays empty until the first Segy event.
         encodingCombo.setSelectedIndex(3);
         encodingCombo.addItemListener(this);
         
         // Style 0 is plain, size 12; the font name comes from the string table.
         lineList.setFont(new java.awt.Font(strings[0], 0, 12));
         addComponent(new JScrollPane(lineList), 10);
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   protected void refreshLines()
   {
      try
      {
         DefaultListModel<String> lineListModel = new DefaultListModel<String>();
         // An unreadable file clears the list with an empty model.
         if (!segy.isFileOK())
         {
            lineList.setModel(lineListModel);
            return;
         }
         // decode the EBCDIC array
         byte[] header = segy.ebcdicBytes();
         if (encodingCombo.getSelectedIndex() == 0)
         {
            // use the platform default charset
            for (int i = 0; i < 40; i++)
               lineListModel.addElement(new String(header, i * 80, 80));
         }
         else
         {
            // Each later index maps to one charset name; indexes 1 to 3 are the only ones added,
            // so every selection sets a name.
            String selectedEncoding = "";
            if (encodingCombo.getSelectedIndex() == 1)
               selectedEncoding = strings[3];
            if (encodingCombo.getSelectedIndex() == 2)
               selectedEncoding = strings[8];
            if (encodingCombo.getSelectedIndex() == 3)
               selectedEncoding = strings[5];
            // use the selected charset
            for (int i = 0; i < 40; i++)
            {
               // An unknown charset name throws UnsupportedEncodingException, caught below, and
               // the previous model remains.
               lineListModel.addElement(new String(header, i * 80, 80, selectedEncoding));
            }
         }
         
         // put the lines data
         lineList.setModel(lineListModel);
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   public void handleGenericObjectListener(Object eventSender, Object eventArgument)
   {
      try
      {
         if (eventSender != segy)
            return;
         refreshLines();
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   @Override
   public void itemStateChanged(ItemEvent e)
   {
      try
      {
         // A combo change fires this for both the deselected and the selected item, so the list is
         // rebuilt twice per change.
         refreshLines();
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }
   
   /**
    * Built once when the class loads; indexes give the font name, the label text, the four combo
    * entries and the three charset names, so the order must stay in step with refreshLines and the
    * constructor.
    */
   private static final String[] strings = decodeStrings(9, new String[] { "", "" }, new char[] { 10, 15 },
         new int[] { 33, 116 }, new int[] { 29, 69, 89, 29, 44, 9, 54 });
   
   /**
    * Decodes the string table: each part starts with a chunk of the given first length, every further chunk is
    * preceded by its length character.
    */
   private static String[] decodeStrings(int count, String[] parts, char[] firstLengths, int[] keys, int[] mask)
   {
      // Same decoding as in the dialog: slots fill in chunk order, and a too-small count makes the
      // write throw.
      String[] result = new String[count];
      int index = 0;
      for (int part = 0; part < parts.length; part++)
      {
         String data = parts[part];
         int length = firstLengths[part];
         int pos = 0;
         while (true)
         {
            if (pos + length > data.length()) break;
            char[] chars = data.substring(pos, pos + length).toCharArray();
            for (int j = 0; j < chars.length; j++)
               chars[j] = (char) (chars[j] ^ (keys[part] ^ mask[j % 7]));
            result[index++] = new String(chars).intern();
            pos += length;
            if (pos >= data.length())
               break;
            length = data.charAt(pos);
            pos++;
         }
      }
      return result;
   }
}
