/*
 * Shows a modal dialog that collects three offsets, a start and end time and an output path, then
 * hands a ShotExporter to the RefractionSession. The constructor reads a range from FlowControl,
 * shows it as a read-only label, prefills the two time fields from its minimum and then blocks in
 * setVisible until the dialog is disposed. actionPerformed serves the browse, export and cancel
 * buttons. The export reads rangeValues again, so that field links the two. Every label and
 * default text comes from stringTable, which the static block fills when the class loads.
 */
package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Export.ShotExporter;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.FlowControl;
import com.BrasaLin.Windows.Shared.FileSelectWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Dialog for exporting synthetic data
 */
public class ExportSettingsDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

 /** @name Attached Components */ //@{
 protected JButton exportButton;
 protected JButton       cancelButton;

 /**
  * The field names do not follow the grid order: first is near offset, fourth the start time,
  * second mid offset, fifth the end time, third far offset.
  */
 protected JTextField firstValueField;
 protected JTextField secondValueField;
 protected JTextField thirdValueField;
 protected JTextField fourthValueField;
 protected JTextField fifthValueField;

 protected JTextField outputPathField;      // output file path

 protected FileSelectWidget windowHelper;
 protected JButton          browseButton;
 //@}

 protected Range_Double rangeValues;

 public ExportSettingsDialog()
 {
  // initialize
  //
  exportButton = new JButton(stringTable[12]);
  cancelButton = new JButton(stringTable[14]);
  firstValueField = new JTextField(stringTable[13]);
  secondValueField = new JTextField(stringTable[18]);
  thirdValueField = new JTextField(stringTable[2]);
  fourthValueField = new JTextField(stringTable[16]);
  fifthValueField = new JTextField(stringTable[6]);
  outputPathField = new JTextField("");

  try {
   getContentPane().setLayout(new BorderLayout());

   // Kept in a field because the export handler bases its time limits on this same minimum.
   rangeValues = FlowControl.rangeFor(stringTable[0], true, true);
   double startTime = rangeValues.rangeMin();
   // The casts truncate toward zero, so a range of 12.7 to 480.9 is shown with whole numbers 12
   // and 480 around the separator string.
   String timeRangeString = Integer.toString((int) rangeValues.rangeMin()) + stringTable[9] + Integer.toString((int) (rangeValues.rangeMax()));

   //---------------------------------
   // LAYOUT & ADD SOME COMPONENTS
   //
   LinearLayoutWidget vertical = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

   JLabel labelWidget = vertical.createLabel(stringTable[19], 0, 0);
   labelWidget.setForeground(Color.blue);

   // 3 columns
   GridLayoutWidget parameterGrid = vertical.createGridLayoutWidget(3, stringTable[10], 0);

   int nrow = 0;
   parameterGrid.addSimple(nrow++, new JLabel(stringTable[22]), firstValueField);
   parameterGrid.addSimple(nrow++, new JLabel(stringTable[21]), new JLabel(timeRangeString));
   parameterGrid.addSimple(nrow++, new JLabel(stringTable[4]), fourthValueField);
   parameterGrid.addSimple(nrow++, new JLabel(stringTable[8]), secondValueField);
   parameterGrid.addSimple(nrow++, new JLabel(stringTable[1]), fifthValueField);
   parameterGrid.addSimple(nrow++, new JLabel(stringTable[20]), thirdValueField);

   // The start field is prefilled 200 below the range minimum and the end field 800 below it. A
   // minimum of 0 gives "-200.0" and "-800.0".
   fourthValueField.setText(Double.toString(startTime - 200));
   fifthValueField.setText(Double.toString(startTime - 800));

   LinearLayoutWidget horizontal = vertical.createHorizontal(3, stringTable[15], 0);
   horizontal.addComponent(outputPathField, 10);
   // Disabled so the path can only be set through the browse button's chooser.
   outputPathField.setEnabled(false);
   browseButton = horizontal.createButton(stringTable[17], this, 0);

   LinearLayoutWidget hbox = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);    // for this row

   hbox.addComponent(exportButton, 0);
   hbox.addComponent(cancelButton, 0);

   exportButton.addActionListener(this);
   cancelButton.addActionListener(this);
   hbox.addStretch(10);

   getContentPane().add(vertical, stringTable[3]);
   getContentPane().add(hbox, stringTable[11]);

   Tools_FontChanger.changeSizeOfFont(hbox, -2, null, true);
   Tools_FontChanger.changeSizeOfFont(vertical, -2, null, true);

   //------------------------------------
   // LAY OUT THAT FRAME
   setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
   // Modality is set before showing, so the setVisible call below blocks until the dialog is
   // disposed. Everything after it runs only once the dialog has closed.
   setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
   pack();
   // Keeps the packed height but forces the width to 400.
   setSize(400, getSize().height);
   setTitle(stringTable[7]);
   setLocationRelativeTo(null); // center on screen
   setVisible(true);
   requestFocus();
  } catch (Exception ex) {
   // Construction errors go to the monitor instead of propagating, so the dialog can be left
   // partly built.
   ExceptionMonitor.add(ex);
  }
 }

 /**
  * Check if told to accept
  * @return true if accepted
  */
 protected boolean isAccepted()
 {
  // Returns true in every case.
  return true;
 }


 /**
  * Handle the listener
  */
 public void handleGenericObjectListener(Object source, Object object)
 {
 }  // take no action

 /**
  * Button handler
  */
 @Override
 public void actionPerformed(ActionEvent event)
 {
  try {
   //----------------------------
   // BROWSE
   //
   if (event.getSource() == browseButton) {
    // A null result leaves the path field with its previous text.
    String path = Tools_Chooser.getSaveFileName(stringTable[5]);
    if (path == null) {
     return;
    }

    outputPathField.setText(path);
    return;
   }

   //----------------------------
   // EXPORT
   //
   if (event.getSource() == exportButton) {
    RefractionSession session = RefractionSession.getInstance();
    final double startTime = rangeValues.rangeMin();

    ShotExporter exporter = new ShotExporter();
    // The offsets are read in order, each against limits built from the one before. With near
    // 3000, the mid limits passed are 3300 and 13000. Reordering these lines would use an unset
    // value.
    exporter.nearOffset = Tools_Widget.extractDouble(firstValueField, 3000, 300, 10000);
    exporter.midOffset = Tools_Widget.extractDouble(secondValueField, 6000, exporter.nearOffset + 300, exporter.nearOffset + 10000);
    exporter.farOffset = Tools_Widget.extractDouble(thirdValueField, 8000, exporter.midOffset + 300, exporter.midOffset + 10000);

    // The time limits hang off the range minimum, so a minimum of 0 passes -2000 and -100. The end
    // time's limits are then built from the start time read here.
    exporter.startTime = Tools_Widget.extractDouble(fourthValueField, -2000, startTime - 2000, startTime - 100);
    exporter.endTime = Tools_Widget.extractDouble(fifthValueField, -4000, exporter.startTime - 2000, exporter.startTime - 100);

    exporter.outputPath = outputPathField.getText();
    // An empty path returns without exporting and leaves the dialog open.
    if (exporter.outputPath.isEmpty()) {
     return;
    }

    session.execute(exporter);

    // close dialog
    this.dispose();
   }

   //----------------------------------
   // CANCEL
   //
   if (event.getSource() != cancelButton) {
    // After a successful export, control also reaches this test and returns, because the source is
    // not cancelButton.
    return;
   }
   this.dispose();
  } catch (Exception e) {
   ExceptionMonitor.add(e);
  }
 }

 /**
  * Holds 23 strings that the button, label, layout and title calls above select by index.
  */
 private static final String[] stringTable;

 // the strings are stored in two packed blocks, each decoded with its own seed
 static {
  String[] table = new String[23];
  int count = 0;
  String packed = "";
  int packedLength = ""
    .length();
  // Length of the first chunk in the first block. After that, each chunk's length is the character
  // stored right after the previous chunk.
  char chunkLength = '\t';
  int pos = -1;
  int seed = 79;
  boolean lastBlock = false;
  // Each pass decodes one chunk into the next table slot. The loop stops when a chunk would run
  // past the end of the string, or after the second block is used up.
  while (true) {
   pos++;
   if (pos + chunkLength > packed.length()) break;
   char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
   for (int index = 0; index < chars.length; index++) {
    int key;
    switch (index % 7) {
     case 0:
      key = 47;
      break;
     case 1:
      key = 93;
      break;
     case 2:
      key = 35;
      break;
     case 3:
      key = 89;
      break;
     case 4:
      key = 112;
      break;
     case 5:
      key = 2;
      break;
     default:
      key = 43;
      break;
    }
    // XORs each character with the block seed XOR a key chosen by the character's position modulo
    // 7, so the same position pattern repeats every seven characters.
    chars[index] = (char) (chars[index] ^ (seed ^ key));
   }
   table[count++] = new String(chars).intern();
   if ((pos += chunkLength) < packedLength) {
    chunkLength = packed.charAt(pos);
    continue;
   }
   if (lastBlock) {
    break;
   }
   // Switches to the second packed block with its own first chunk length and seed. lastBlock stops
   // the loop after this block.
   packed = "";
   packedLength = ""
     .length();
   chunkLength = '\u0017';
   pos = -1;
   seed = 118;
   lastBlock = true;
  }
  stringTable = table;
 }

}
