/*
 * Modal dialog that asks for an input SEG-Y file, an output path and three whole numbers, then has
 * Segy write a header-filtered copy of the input. The constructor builds the layout and shows the
 * dialog. Because it is application-modal, the constructor returns only after the dialog is
 * disposed. The OK button runs saveFilteredHeader, which reports the first failed check in red on
 * statusLabel and keeps the dialog open; the Cancel button just disposes it.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileSelectWidget;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyFilterDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
   protected FileSelectWidget inputFileWidget, outputFileWidget;
   protected JTextField traceField = new JTextField(strings[6]);
   protected JTextField startField = new JTextField(strings[4]);
   protected JTextField endField = new JTextField(strings[10]);
   protected JLabel statusLabel = new JLabel("");
   protected JButton okButton, cancelButton;
   
   /**
    * Built once when the class loads; entries serve as field defaults, labels, status messages,
    * the title and content-pane layout constraints, so the index of each use must stay matched to
    * the table order.
    */
   private static final String[] strings = decodeStrings(18, new String[] { "", "" }, new char[] { 18, 6 },
         new int[] { 106, 12 }, new int[] { 108, 107, 47, 92, 122, 85, 23 });
   
   /**
    * Decodes the string table: each part starts with a chunk of the given first length, every further chunk is
    * preceded by its length character.
    */
   private static String[] decodeStrings(int count, String[] parts, char[] firstLengths, int[] keys, int[] mask)
   {
      // Slots are filled in chunk order across all parts, so count must cover every chunk or the
      // write below throws; slots beyond the last chunk stay null.
      String[] result = new String[count];
      int index = 0;
      for (int part = 0; part < parts.length; part++)
      {
         String data = parts[part];
         int length = firstLengths[part];
         int pos = 0;
         while (true)
         {
            // A chunk that would run past the end of the part is dropped rather than read short.
            if (pos + length > data.length()) break;
            char[] chars = data.substring(pos, pos + length).toCharArray();
            for (int j = 0; j < chars.length; j++)
               chars[j] = (char) (chars[j] ^ (keys[part] ^ mask[j % 7]));
            result[index++] = new String(chars).intern();
            pos += length;
            if (pos >= data.length())
               break;
            // The character's numeric value is the next chunk length; a character of value 5 means
            // the following 5 characters form one entry.
            length = data.charAt(pos);
            pos++;
         }
      }
      return result;
   }
   
   /**
    * Constructor.
    * 
    */
   public SegyFilterDialog()
   {
      try
      {
         inputFileWidget = new FileSelectWidget(false, 3, strings[1], this);
         outputFileWidget = new FileSelectWidget(false, 3, strings[5], this);
         // The second widget is switched to output mode, while the input one is not.
         outputFileWidget.setOutputMode();
         
         LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);
         layout.addComponent(inputFileWidget, 0);
         layout.addComponent(outputFileWidget, 0);
         
         // Three rows, one per numeric field below.
         GridLayoutWidget grid = layout.createGridLayoutWidget(3, strings[11], 0);
         grid.addSimple(0, new JLabel(strings[17]), traceField);
         grid.addSimple(1, new JLabel(strings[9]), startField);
         grid.addSimple(2, new JLabel(strings[0]), endField);
         
         LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
         okButton = buttons.createButton(strings[13], this, 0);
         cancelButton = buttons.createButton(strings[16], this, 0);
         buttons.addComponent(statusLabel, 10);
         
         getContentPane().add(layout, strings[7]);
         getContentPane().add(buttons, strings[3]);
         
         // With this modality, setVisible(true) below blocks the caller until dispose() runs.
         setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
         setDefaultCloseOperation(DISPOSE_ON_CLOSE);
         pack();
         // Width is fixed at 850 while the packed height is kept.
         setSize(850, getSize().height);
         setTitle(strings[2]);
         setLocationRelativeTo(null); // center on the screen
         setVisible(true);
         requestFocus();
      }
      catch (Exception e)
      {
         // Errors are reported, not thrown, so a caller gets a dialog that may be only partly
         // built.
         ExceptionMonitor.add(e);
      }
   }

   public void handleGenericObjectListener(Object eventSender, Object eventArgument)
   {
      try
      {
         
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }
   
   /**
    * Checks the input and output files and writes the header-filtered copy of the input file.
    * 
    * @return false if a check failed or an error occurred
    */
   public boolean saveFilteredHeader()
   {
      try
      {
         // Checks run in order: input exists, input reads as SEG-Y, output does not exist yet,
         // then output differs from input ignoring case; the first failure sets its message and
         // returns false.
         String inputFileName = inputFileWidget.getPath();
         String outputFileName = outputFileWidget.getPath();
         statusLabel.setForeground(Color.RED);
         if (!Tools_FileSystem.exists_file(inputFileName))
         {
            statusLabel.setText(strings[15]);
            return false;
         }
         Segy segy = new Segy();
         segy.setFileName(inputFileName);
         if (!segy.isFileOK())
         {
            statusLabel.setText(strings[14]);
            return false;
         }
         if (Tools_FileSystem.exists_file(outputFileName))
         {
            statusLabel.setText(strings[8]);
            return false;
         }
         if (inputFileName.equalsIgnoreCase(outputFileName))
         {
            statusLabel.setText(strings[12]);
            return false;
         }
         statusLabel.setForeground(Color.BLUE);
         statusLabel.setText("");
         // Forces the cleared label to repaint at once, since the write below runs on the event
         // thread and blocks further repaints until it ends.
         statusLabel.paintImmediately(0, 0, 1000, 30);
         // Each field is read as an integer under the bounds passed here.
         int increment = Tools_Widget.extractInteger(traceField, 1, 1, 237);
         int trace1Number = Tools_Widget.extractInteger(startField, 1, -9999999, 999999999);
         int lastTraceNumber = Tools_Widget.extractInteger(endField, 1, -9999999, 999999999);
         // The increment is passed reduced by one, so an entered 1 reaches Segy as 0.
         segy.outputHeaderFilteredVersion(outputFileName, increment - 1, trace1Number, lastTraceNumber);
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
         // Returning false keeps the dialog open after an exception.
         return false;
      }
      return true;
   }
   
   /**
    * The button was pressed, attempt to save the new header
    */
   @Override
   public void actionPerformed(ActionEvent e)
   {
      try
      {
         if (e.getSource() == okButton)
         {
            if (saveFilteredHeader() == false)
               return; // an error occured, do not leave the dialog
            dispose();
         }
         // OK and Cancel are separate sources, so at most one of these branches disposes per
         // event.
         if (e.getSource() == cancelButton)
         {
            dispose();
         }
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }
}
