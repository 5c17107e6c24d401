/*
 * Builds the top-level window: a SyntheticPane fills the content pane, and the frame is sized 1100
 * by 950, centered, and set to exit the application when closed. The constructor does not call
 * setVisible. Its title and layout position come from a two-entry table decoded when the class
 * loads.
 */
package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;

import javax.swing.JFrame;

/**
 * JFrame for synthetic data
 */
public class MainFrame extends JFrame {

 protected SyntheticPane mainPanel;   // main GUI

 public MainFrame()
 {
  try {
   mainPanel = new SyntheticPane();

   // create the layout
   getContentPane().setLayout(new BorderLayout());

   getContentPane().add(mainPanel, stringTable[1]);

   setSize(1100, 950);
   setLocationRelativeTo(null);
   setTitle(stringTable[0]);
   setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
  } catch (final Exception ex) {
   // Errors while building the pane are recorded by the monitor rather than thrown, so the frame
   // may be returned without its content.
   ExceptionMonitor.add(ex);
  }
 }

 private static final String[] stringTable;

 static {
  String[] table = new String[2];
  int count = 0;
  String packed = "";
  int packedLength = ""
    .length();
  // Length of the first chunk. Each later length is read from the character that follows a chunk.
  char chunkLength = '%';
  int pos = -1;
  while (true) {
   pos++;
   if (pos + chunkLength > packedLength) break;
   char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
   for (int index = 0; index < chars.length; index++) {
    int key;
    switch (index % 7) {
     case 0:
      key = 42;
      break;
     case 1:
      key = 96;
      break;
     case 2:
      key = 20;
      break;
     case 3:
      key = 24;
      break;
     case 4:
      key = 14;
      break;
     case 5:
      key = 24;
      break;
     default:
      key = 35;
      break;
    }
    // XORs each character with a fixed 107 combined with a key picked by position modulo 7. The
    // table uses a single block, unlike the two-block scheme in the dialog.
    chars[index] = (char) (chars[index] ^ (107 ^ key));
   }
   table[count++] = new String(chars).intern();
   if ((pos += chunkLength) < packedLength) {
    chunkLength = packed.charAt(pos);
    continue;
   }
   break;
  }
  stringTable = table;
 }
}
