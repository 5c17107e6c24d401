/*
 * A modal Swing dialog that sets up a refraction run and, on save, writes a computed column into
 * the session's receiver and shot tables. Settings are read from a file under the project path,
 * and typing in the name field re-checks the name on every edit. Save stores the settings and
 * appends a Double column to both tables, accumulating a running sum and count. It may then add a
 * mean-centred column, persists the named column through the session database, and appends history
 * lines. The accumulators are instance fields, so they are reset at the start of each save.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.History;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.ChoiceGroupWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Acts as its own listener for button clicks and for edits of the name field; the generic object
 * callback is left empty.
 */
public class  RefractionRunDialog  extends  JDialog  implements 
  GenericObjectListener.Listener,  ActionListener,  DocumentListener {

 /**
  * Shared text table used for labels, settings keys, column names and history lines, always
  * addressed by index throughout the class.
  */
 private  static  final  String[]  strings;

 // Decodes the string table: two encoded blobs of length-prefixed
 // segments, each character XOR-ed with a blob key and a 7-byte mask.
 static  {
  String[]  decoded  =  new  String[41];
  int  count  =  0;
  String  blob  =  "";
  int  blobLength  =  "".length  ();
  char  segmentLength  =  '\u0014';
  int  position  =  -1;
  int  key  =  61;
  boolean  lastBlob  =  false;
  while  (true)  {
  position++;
  if  (position  +  segmentLength  >  blob.length  ())  break;
  char[]  chars  =  blob.substring  (position,  position  +  segmentLength).toCharArray  ();
  for  (int  index  =  0;  index  <  chars.length;  index++)  {
  int  mask;
  switch  (index  %  7)  {
  case  0:
  mask  =  105;
  break;
  case  1:
  mask  =  73;
  break;
  case  2:
  mask  =  97;
  break;
  case  3:
  mask  =  118;
  break;
  case  4:
  mask  =  103;
  break;
  case  5:
  mask  =  65;
  break;
  default:
  mask  =  83;
  break;
  }
  chars[index]  =  (char)  (chars[index]  ^  (key  ^  mask));
  }
  decoded[count++]  =  new  String  (chars).intern  ();
  if  ((position  +=  segmentLength)  <  blobLength)  {
  segmentLength  =  blob.charAt  (position);
  continue;
  }
  if  (lastBlob)  {
  break;
  }
  blob  =  "";
  blobLength  =  "".length  ();
  segmentLength  =  '\u0014';
  position  =  -1;
  key  =  81;
  lastBlob  =  true;
  }
  strings  =  decoded;
 }

 /**
  * The session singleton supplies the project path, the receiver and shot tables, the database and
  * the history.
  */
 protected  RefractionSession  session;

 protected  JButton      cancelButton    =  new   JButton  (strings[5]);

 protected  JButton      saveButton      =  new   JButton  (strings[39]);

 protected  JTextField        nameField       =  new   JTextField  (strings[14]);

 protected  JLabel   statusLabel    =  new   JLabel  (" ");

 protected  JTextField            offsetField     =  new   JTextField  (strings[27]);

 protected  JTextField            velocityField   =  new   JTextField  (strings[19]);

 protected  JCheckBox   applyCorrectionCheckBox  =  new   JCheckBox  (strings[20]);

 /**
  * Built once in the constructor from the project path and reused by saveSettings, so load and
  * save hit the same file.
  */
 protected  String           settingsPath;

 protected  ParameterTree    settings        =  new   ParameterTree  ();

 /**
  * Index 0 and index 1 change how appendResidualColumn treats each row; other indices apply
  * neither adjustment.
  */
 protected  ChoiceGroupWidget        modeSelector;

 /**
  * Summed over every row of both tables during one save and divided by weightSum to give
  * meanResidual.
  */
 protected  double       residualSum         =  0.0;

 // Starts just above zero so the mean never divides by zero.
 protected  double       weightSum           =  1.0e-40;

 /**
  * Set only in saveSettings and read by appendCenteredColumn, so centring must run after the mean
  * is computed.
  */
 protected  double       meanResidual        =  0.0;


  /**
   * Any exception during construction is handed to ExceptionMonitor, leaving the dialog partly
   * built.
   */
  public   RefractionRunDialog  ()  {

  super  ();

  try  {

  session          =  RefractionSession.getInstance  ();

  settingsPath     =  session.projectPath  ()  +  strings[18];

  // The getters below take a fallback second argument, so keys missing from the file yield those
  // defaults (for example 1000.0).
  settings.read  (settingsPath);

  getContentPane  ().setLayout  (new   BorderLayout  ());

  LinearLayoutWidget   layout    =  new   LinearLayoutWidget  (LinearLayoutWidget.Direction.Vertical, 3, null);

  GridLayoutWidget   grid;

  grid  =  layout.createGridLayoutWidget  (3,  0);

  int counter = 0;

  // The counter gives each label and widget pair its own grid row, from 0 to 4.
  grid.addSimple  (counter++,  new   JLabel  (strings[22]),  nameField);

  grid.addSimple  (counter++,  new   JLabel  (strings[25]),  statusLabel);

  grid.addSimple  (counter++,  new   JLabel  (strings[40]),  offsetField);

  grid.addSimple  (counter++,  new   JLabel  (strings[0]),  velocityField);

  grid.addSimple  (counter++,  new   JLabel  (" "),  applyCorrectionCheckBox);

  nameField.setText  (settings.string_get  (strings[11],  strings[37]));

  offsetField.setText  (Double.toString  (settings.double_get  (strings[16],  1000.0)));

  velocityField.setText  (Double.toString  (settings.double_get  (strings[35],  1000.0)));

  // The correction box always starts cleared, whatever value was saved last time.
  applyCorrectionCheckBox.setSelected  (false);

  nameField.getDocument  ().addDocumentListener  (this);

  modeSelector =
  new   ChoiceGroupWidget  (LinearLayoutWidget.Direction.Horizontal,
  strings[4],  strings[8],  strings[7],  strings[24]);

  // Preselects the second choice, which is the static-time mode in appendResidualColumn.
  modeSelector.setSelectedIndex  (1);

  layout.addComponent  (modeSelector,  0);

  LinearLayoutWidget   dialogButtons  =  new   LinearLayoutWidget  (LinearLayoutWidget.Direction.Horizontal, 3, null);

  dialogButtons.addStretch  (10);

  dialogButtons.addComponent  (saveButton,  0);

  dialogButtons.addComponent  (cancelButton,  0);

  dialogButtons.addStretch  (10);

  saveButton.addActionListener  (this);

  cancelButton.addActionListener  (this);

  getContentPane  ()
  .add  (layout,                  strings[29]);

  getContentPane  ()
  .add  (dialogButtons,   strings[10]);

  setModalityType  (Dialog.ModalityType.APPLICATION_MODAL);

  setDefaultCloseOperation  (JDialog.DISPOSE_ON_CLOSE);

  pack  ();

  // Widens the packed dialog by 200 pixels and keeps its packed height.
  setSize  (
  getSize  ().width  +  200,

  getSize  ().height);

  setTitle  (strings[3]);

  setLocationRelativeTo  (null);

  // Runs once before showing, so the Save button's enabled state already matches the loaded name.
  validateName  ();

  // Because the dialog is application-modal, this call blocks until the dialog is disposed; the
  // next line runs only afterwards.
  setVisible  (true);

  requestFocus  ();
  }  catch  (Exception  ex)  {
   ExceptionMonitor.add  (ex);
  }
 }


 /**
  * Save is disabled first, and each failed check returns early, so Save becomes enabled only after
  * all three checks pass. The checks run in order: a length of at least 3, then the alphanumeric
  * test, then no leading digit. For example, "ab" stops at the length check, while "2ab" passes
  * length and stops at the leading-digit check if it passes the alphanumeric test.
  */
 protected  void  validateName  ()  {

  try  {

  saveButton.setEnabled  (false);

  String  name  =  nameField.getText  ();

  statusLabel.setText  ("");

  if  (name.length  ()  <  3)  {

  statusLabel.setForeground  (Color.red);

  statusLabel.setText  (strings[1]);

  return;
  }

  if  (
  Tools_Strings.isAlphaNumeric  (name, true, false)  ==  false)  {

  statusLabel.setForeground  (Color.red);

  statusLabel.setText  (strings[2]);

  return;
  }

  if  (Tools_Strings.startsWithNumber  (name))  {

  statusLabel.setForeground  (Color.red);

  statusLabel.setText  (strings[15]);

  return;
  }

  String  message  =  strings[17]  +  name;

  saveButton.setEnabled  (true);

  statusLabel.setForeground  (Color.blue);

  statusLabel.setText  (message);
  }  catch  (Exception  ex)  {
   ExceptionMonitor.add  (ex);
  }
 }


 /**
  * All three document callbacks route to validateName, so inserts, removals and attribute changes
  * all re-check the name.
  */
 @Override
 public  void  insertUpdate  (DocumentEvent  e)  {
  try  {  validateName  ();  }  catch  (Exception  ex)  {
   ExceptionMonitor.add  (ex);
  } }


 @Override
 public  void  removeUpdate  (DocumentEvent  e)  {
  try  {  validateName  ();  }  catch  (Exception  ex)  {
   ExceptionMonitor.add  (ex);
  } }


 @Override
 public  void  changedUpdate  (DocumentEvent  e)  {
  try  {  validateName  ();  }  catch  (Exception  ex)  {
   ExceptionMonitor.add  (ex);
  } }


 /**
  * Returns null if the session lookup throws; saveSettings calls it directly, and a failure there
  * is caught by its own try, which then returns false.
  */
 protected  DatabaseConnection  getTableStore  ()  {

  try  {            return  
  RefractionSession.getInstance  ().getDatabase  ();

  }  catch  (Exception  ex)  {
   ExceptionMonitor.add  (ex);
  }

  return  null;
 }


 @Override
 public  void  handleGenericObjectListener  (Object  caller,
                                             Object  arg)  {}


 /**
  * For each row, the value is t from the column found by strings[9]. In mode 1, when the static
  * column exists and the row's static time is positive, that time is subtracted from t. The result
  * is 1000·(offset − t)/velocity, and in mode 0 the value read from the column at offsetColumn is
  * added on top. Example: offset 1000, t 200, velocity 2000 gives 1000·800/2000 = 400. Each row
  * adds 1 to weightSum and its value to residualSum, and the sums carry over between the two table
  * calls.
  */
 protected  boolean  appendResidualColumn  (String              name,
                                            double              offset,
                                            double              velocity,
                                            Table_Abstract table)  {

  try  {

  boolean   hasOffsetColumn   =  false;

  boolean   hasStaticColumn   =  false;

  if  (modeSelector.getSelectedIndex  ()  ==  0  &&
  table.column_exists  (strings[36]))  {
   hasOffsetColumn  =  true;
  }

  if  (modeSelector.getSelectedIndex  ()  ==  1  &&
  table.column_exists  (strings[34]))  {
   hasStaticColumn =  true;
  }

  int   posotColumn   =
  table.column_indexOfColumn  (strings[9]);

  // column_append returns the index of the new column, which every row then writes into.
  int   residualColumn    =  table.column_append  (name,  DataType.Double);

  int   offsetColumn    =  -9999;

  if  (table.column_exists  (strings[12]))  {
   offsetColumn  =
   table.column_indexOfColumn  (strings[12]);
  }

  int   staticColumn    =  -9999;

  if  (table.column_exists  (strings[33]))  {
   staticColumn  =
   table.column_indexOfColumn  (strings[33]);
  }

  for  (int  row  =  0;  row  <  table.row_count  ();  row  ++)  {

  double  v  =  table.getDouble  (row,  posotColumn);

  if  (hasStaticColumn)  {

  double  static_time  =  table.getDouble  (row,  staticColumn);

  // Zero or negative static times leave t unchanged.
  if  (static_time  >  0.0)  {
  v  -=  static_time;
  }
  }

  v  =  (1000.0  *  (offset  -  v))  /  velocity;

  if  (hasOffsetColumn)  {

  v  +=  table.getDouble  (row,  offsetColumn);
  }

  table.putDouble  (row,  residualColumn,  v);

  weightSum   +=  1.0;

  residualSum +=  v;
  }

  return  true;
  }  catch  (Exception  ex)  {
   ExceptionMonitor.add  (ex);
  }

  return  false;
 }


 /**
  * Appends a Double column under the given name and subtracts meanResidual from each row value
  * read back from that appended column.
  */
 protected  boolean  appendCenteredColumn  (String              name,
                                            Table_Abstract table)  {

  try  {

  int   residualColumn  =  table.column_append  (name,  DataType.Double);

  for  (int  row  =  0;  row  <  table.row_count  ();  row  ++)  {

  double   residual  =  table.getDouble  (row,  residualColumn);

  residual  -=  meanResidual;

  table.putDouble  (row,  residualColumn,  residual);
  }

  return  true;
  }  catch  (Exception  ex)  {
   ExceptionMonitor.add  (ex);
  }

  return  false;
 }


 /**
  * Returns false on any exception, and actionPerformed then keeps the dialog open. By that point
  * the settings or columns may already have been partly written.
  */
 protected  boolean  saveSettings  ()  {

  try  {

  // The column name is a fixed prefix plus the typed name; the saved setting keeps the bare typed
  // name.
  String  name  =  strings[6]
  +  nameField.getText  ();

  double          offset          =
  Tools_Widget.extractDouble  (
  offsetField,          5000.0, -20000.0,  20000.0);

  double          velocity        =
  Tools_Widget.extractDouble  (
  velocityField,        3000.0,     10.0,  20000.0);

  settings.string_put  (strings[26],      nameField.getText  ());

  settings.double_put  (strings[13],      offset);

  settings.double_put  (strings[21],    velocity);

  settings.bool_put  (strings[38],  applyCorrectionCheckBox.isSelected  ());

  settings.save  (settingsPath);

  // Resets both accumulators so each save averages only this run's rows, without any rows from
  // earlier saves.
  residualSum =  0.0;

  weightSum   =  1.0e-40;

  appendResidualColumn
  (name,  offset,  velocity,  session.receiverTable  ());

  appendResidualColumn
  (name,  offset,  velocity,  session.shotTable  ());

  // This is the mean over the rows of both tables together. For example, receiver values summing
  // to 300 over 2 rows and shot values summing to 100 over 2 rows give 400/4 = 100, up to the tiny
  // weightSum offset.
  meanResidual   =   residualSum / weightSum;

  if  (applyCorrectionCheckBox.isSelected  ())  {

  appendCenteredColumn     (name,  session.receiverTable  ());

  appendCenteredColumn     (name,  session.shotTable  ());
  }

  // Persists the column by name from each in-memory table through the session database.
  getTableStore  ().saveColumn
  (session.receiverTable  (),  name);

  getTableStore  ().saveColumn
  (session.shotTable      (),  name);

  History           history =
  RefractionSession.getInstance  ().getHistory  ();

  // The history block starts with a timestamped line, followed by the name in upper case and the
  // formatted offset and velocity.
  history.addWithTime  (strings[30]);
  history.add (strings[28]  +  name.toUpperCase  ());
  history.add (String.format  (strings[32], (float) offset));
  history.add (String.format  (strings[23], (float) velocity));

  if  (applyCorrectionCheckBox.isSelected  ())  {
  // This line is recorded only when the correction box was ticked, matching the centring step
  // above.
  history.add (strings[31]);
  }

  // Writes the history only after every line of this run has been added.
  history.save  ();

  return  true;
  }  catch  (Exception  ex)  {
   ExceptionMonitor.add  (ex);
  }

  return  false;
 }


 /**
  * Save closes the dialog only when saveSettings succeeds; Cancel always closes it without writing
  * anything.
  */
 @Override
 public  void  actionPerformed  (ActionEvent  e)  {
  try  {

  if  (e.getSource  ()  ==  saveButton)  {

  if  (saveSettings  ()  ==  false)  {
  return;
  }

  dispose  ();

  return;

  }  else  if  (e.getSource  ()
  ==  cancelButton)  {

  dispose  ();

  return;
  }
  }  catch  (Exception  ex)  {
   ExceptionMonitor.add  (ex);
  }
 }

}
