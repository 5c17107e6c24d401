package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.Database;
import com.BrasaLin.Windows.Shared.FileSelectWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TableImportDialog
extends JDialog
implements	GenericObjectListener.Listener,
			ActionListener,
			ListSelectionListener,
			ItemListener,
			DocumentListener
{
	///<summary>
	///Holds the OK and cancel buttons of this dialog window.
	///</summary>
	protected LinearLayoutWidget buttonBar = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
	
	///<summary>
	///The main panel holding the input widgets.
	///</summary>
	protected LinearLayoutWidget mainPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
	
	///<summary>
	///Holds the table name widgets.
	///</summary>
	protected LinearLayoutWidget namePanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,encodedStrings[14]);
	
	///<summary>
	///The name to give this new table.
	///</summary>
	protected JTextField nameField = new JTextField("");
	
	///<summary>
	///A checkbox for data importation.
	///</summary>
	protected JCheckBox importCheckBox = new JCheckBox(encodedStrings[23]);
	
	///<summary>
	///A checkbox to indicate the import file is made up of text columns rather than numeric.
	///</summary>
	protected JCheckBox textTypeCheckBox = new JCheckBox(encodedStrings[8]);
	
	///<summary>
	///Indicates the format of the text file.  Comma or space delimited.
	///</summary>
	protected JComboBox<String> delimiterCombo = new JComboBox<String>();
	
	///<summary>
	///Lists the status of this widget.  If error, then will inform the user why the OK button is unavailable.
	///</summary>
	protected JLabel statusLabel = new JLabel(encodedStrings[15],SwingConstants.CENTER);
	
	///<summary>
	///Click to create a new table.
	///</summary>
	protected JButton okButton = new JButton(encodedStrings[1]);
	
	///<summary>
	///Click to cancel the operation.
	///</summary>
	protected JButton cancelButton = new JButton(encodedStrings[26]);
	
	///<summary>
	///A reference to the database to add the new table to.
	///</summary>
	protected Database tableHost;
	
	///<summary>
	///A file chooser for selecting the filesystem path for the import.
	///</summary>
	protected FileSelectWidget fileChooser;
	
	///<summary>
	///The existing list of table names in the database, so that a check for duplicate names can be made.
	///</summary>
	protected ArrayList<String> existingNames = new ArrayList<String>();
	
	///<summary>
	///The table built in memory from the imported parsed text file.
	///</summary>
	protected Table_Abstract resultTable = null;
	
	
	///<summary>
	///Defines this modal window and shows it.  Leaves the new table as null until an import succeeds.
	///</summary>
	public TableImportDialog(Frame owner, String title, Database database, boolean textTable)
	{
		super(owner,title,true);
		try
		{
			//Layout this dialog.
			getContentPane().setLayout(new BorderLayout());
			
			//Store the table host.
			tableHost = database;
			if (tableHost != null)
			{
				//Grab the names of existing tables.
				existingNames = database.getTableNames();
			}
			
			//Add the main panel to the window.
			try{getContentPane().add(mainPanel,encodedStrings[4]);} catch (Exception ex){throw wrapException(ex);}
			
			//The table name field is only shown when a database host is provided.
			try
			{
				if (tableHost != null)
				{
					//Add the table name panel to the main panel on this window.
					mainPanel.addComponent(namePanel, 0);
					
					//Add the table name field to this panel.
					namePanel.addComponent(nameField, 0);
					
					//Add a listener to detect when the user has entered a table name.
					nameField.getDocument().addDocumentListener(this);
				}
			}
			catch (Exception ex)
			{
				throw wrapException(ex);
			}
			
			//Add widgets for which file to import into the database as well as whether the data/file is all text, or if it is numeric.
			try
			{
				//Add a file chooser object.
				fileChooser = new FileSelectWidget(false, 3,encodedStrings[28],this);
				
				//Add the file chooser object to the main panel.
				mainPanel.addComponent(fileChooser, 0);
				
				//Set the import checkbox by default.  This cannot be set by the user.
				importCheckBox.setSelected(true);
				importCheckBox.setEnabled(false);
				
				//Add an import checkbox to the main panel.
				mainPanel.addComponent(importCheckBox, 0);
				
				//Add a text type checkbox to the main panel.
				mainPanel.addComponent(textTypeCheckBox, 0);
				if (textTable)
				{
					textTypeCheckBox.setSelected(true);
					textTypeCheckBox.setEnabled(false);
				}
			}
			catch (Exception ex)
			{
				throw wrapException(ex);
			}
			
			//Define the delimiter options for the text file to assist the parsing operation.
			delimiterCombo.addItem(encodedStrings[22]);
			delimiterCombo.addItem(encodedStrings[9]);
			delimiterCombo.setSelectedIndex(0);
			
			//Show an item label followed by the combo box just below on the main panel.
			LinearLayoutWidget hPanel = mainPanel.createHorizontal(0, null, 0);
			hPanel.addComponent(new JLabel(encodedStrings[13]), 0);
			hPanel.addComponent(delimiterCombo, 10);
			
			//Add to the bottom area of the main panel.
			mainPanel.addComponent(statusLabel,0);
			
			//Add the OK and cancel buttons to the button bar.
			statusLabel.setForeground(Color.red);
			buttonBar.addStretch(12);
			buttonBar.addComponent(okButton,0);
			buttonBar.addComponent(cancelButton,0);
			buttonBar.addStretch(12);
			
			
			//Add listeners.
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			
			//The OK button starts disabled until the inputs are valid.
			okButton.setEnabled(false);
			
			//Add the button bar to the entire window.
			getContentPane().add(buttonBar, encodedStrings[19]);
			
			setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
			pack();
			
			//Widen the window.
			Dimension dim = getSize();
			setSize(dim.width + 300,dim.height);
	        setLocationRelativeTo(null);
			refreshStatus();
			setVisible(true);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	
	///<summary>
	///Checks inputs to be sure they are valid.  If not, then a red dialog Label informs the user of the error.
	///</summary>
	protected void refreshStatus()
	{
		try
		{
			okButton.setEnabled(false);
			
			//Table name checks only apply when a database host is provided.
			if (tableHost != null)
			{
				String tableName = nameField.getText();
				if (tableName.length() < 1)
				{
					statusLabel.setText(encodedStrings[2]);
					statusLabel.setForeground(Color.red);
					return;
				}
				if (!Tools_Strings.isAlphaNumeric(tableName, true, false))
				{
					statusLabel.setText(encodedStrings[0]);
					statusLabel.setForeground(Color.red);
					return;
				}
				if (Tools_Strings.startsWithNumber(tableName))
				{
					statusLabel.setText(encodedStrings[30]);
					statusLabel.setForeground(Color.red);
					return;
				}
				//Table names cannot match other tables in this database, ignoring case.
				boolean nameExists = false;
				for (String s : existingNames)
				{
					try{nameExists = (nameExists || s.equalsIgnoreCase(tableName));} catch (Exception ex){throw wrapException(ex);}
				}
				if (nameExists)
				{
					statusLabel.setText(encodedStrings[18]);
					statusLabel.setForeground(Color.red);
					return;
				}
			}
			
			//The import file must exist.
			String importFile = fileChooser.getPath();
			if (importFile.length() < 1)
			{
				statusLabel.setText(encodedStrings[24]);
				statusLabel.setForeground(Color.red);
				return;
			}
			if (!Tools_FileSystem.exists_file(importFile))
			{
				statusLabel.setText(encodedStrings[27]);
				statusLabel.setForeground(Color.red);
				return;
			}
			else
			{
				statusLabel.setText(encodedStrings[25]);
				statusLabel.setForeground(Color.blue);
				okButton.setEnabled(true);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	
	///<summary>
	///Receives generic object event messages, once attached to the objects to be listened to.
	///</summary>
	public void handleGenericObjectListener(Object source, Object args)
	{
		try
		{
			refreshStatus();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	
	@Override
	///<summary>
	///Ignores item events.
	///</summary>
	public void itemStateChanged(ItemEvent e)
	{
	}
	
	
	@Override
	///<summary>
	///Ignores list selection events.
	///</summary>
	public void valueChanged(ListSelectionEvent e)
	{
	}
	
	
	///<summary>
	///A reference to the new table, if one was created.  If cancelled, then this will be null.
	///</summary>
	public Table_Abstract getTable()
	{
		return resultTable;
	}
	
	
	///<summary>
	///Returns true if successful, else, if False, then the instance will remain open for correction.
	///</summary>
	protected boolean importFile()
	{
		try
		{
			//Check to see if the datafile is comma delimited or not.
			boolean commaDelimited = false;
			try{commaDelimited = (delimiterCombo.getSelectedIndex() == 0);} catch (Exception ex){throw wrapException(ex);}
			boolean spaceDelimited = false;
			try{spaceDelimited = (delimiterCombo.getSelectedIndex() == 1);}catch (Exception ex){throw wrapException(ex);}
			
			//Obtain a name for the new table.  If no table host was defined, then give it a default name.
			String tableName = encodedStrings[29];
			if (tableHost != null) {tableName = nameField.getText();}
			
			//Open the import file.
			String importPath = fileChooser.getPath();
			BufferedReader reader = new BufferedReader(new FileReader(importPath));
			String line = reader.readLine();
			
			//Must at least define the column names with this first line.
			if (line == null)
			{
				JOptionPane.showMessageDialog(null, encodedStrings[10], encodedStrings[17], JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			//With comma delimiting, a header line containing a doubled comma is rejected.
			try{if ((commaDelimited) && (Tools_Strings.containsDoubleChar(line,','))) { JOptionPane.showMessageDialog(null,encodedStrings[20], encodedStrings[11], JOptionPane.ERROR_MESSAGE); return false; }} catch (Exception ex){throw wrapException(ex);}
			
			//Obtain a list of column names depending on whether this is a commma delimited file or not.
			ArrayList<String> columnNames = null;
			if (commaDelimited) {columnNames = Tools_Strings.tokenizer_comma(line, true);}
			if (spaceDelimited) {columnNames = Tools_Strings.tokenizer_space(line, false);}
			System.out.println(encodedStrings[16] + Integer.toString(columnNames.size()));
			
			//Clean the column names, prefix any that start with a number, and cancel if any are duplicated.
			ArrayList<String> cleanNames = new ArrayList<String>();
			HashMap<String,String> check = new HashMap<String,String>();
			for (String token : columnNames)
			{
				String s = Tools_Strings.removeCrap(token);
				boolean startsWithNumber = false;
				try {startsWithNumber = Tools_Strings.startsWithNumber(s); } catch (Exception ex){throw wrapException(ex);}
				if (startsWithNumber) {s = encodedStrings[21] + s; }
				System.out.println(String.format(encodedStrings[7],token,s));
				cleanNames.add(s);
				if (check.containsKey(s))
				{
					JOptionPane.showMessageDialog(null, encodedStrings[5] + s, encodedStrings[11], JOptionPane.ERROR_MESSAGE);
					return false;
				}
				check.put(s,s);
			}
			
			//Build a new table to place every column in memory for now.  Each column is uniquely named.
			resultTable = new Table_Memory();
			resultTable.setName(tableName);
			boolean textTable;
			try {textTable = textTypeCheckBox.isSelected();} catch (Exception ex){throw wrapException(ex);}
			DataType type = DataType.Double;
			if (textTable) {type = DataType.Text;}
			for (String s : cleanNames)
			{
				resultTable.column_append(s, type);
			}
			
			//Generate a primary key column.
			String duplicateCheck = tableName + encodedStrings[12];
			boolean primaryKeyExists = false;
			if (!resultTable.column_exists(duplicateCheck)) {primaryKeyExists = true;}
			int primaryKey_index = resultTable.column_append(duplicateCheck, DataType.Int);
			int pk = 1000;
			
			//Read in the rest of the file.
			line = reader.readLine();
			while (line != null)
			{
				//Parse the line into an array of parsed values.
				ArrayList<String> values = null;
				if (commaDelimited) {values = Tools_Strings.tokenizer_improved(line,',');}
				if (spaceDelimited) {values = Tools_Strings.tokenizer_space(line, false);}
				
				//Add a row to the output data table.
				if (values.size() >= cleanNames.size())
				{
					int row = resultTable.row_increment();
					for (int x=0; x < cleanNames.size(); x++)
					{
						String s = values.get(x);
						//Empty or unparsable values default to -999999.0.
						double val = -999999.0;
						String text = "";
						if ((s.length() > 0) && (!s.equalsIgnoreCase(encodedStrings[3])))
						{
							try
							{
								if (!textTable)
								{
									val = Double.parseDouble(s);
								}
								else
								{
									text = Tools_Strings.removeMostSpecialChars(s);
								}
							}
							catch (Exception ex)
							{
								val = -999999.0;
								System.out.println(String.format(encodedStrings[6],row,x,s));
							}
						}
						if (textTable)
						{
							resultTable.putString(row,x,(text));
						}
						else
						{
							resultTable.putDouble(row,x,val);
						}
					}
					
					//Add the primary key column value.
					if (primaryKeyExists) {resultTable.putInt(row, primaryKey_index, pk++);}
				}
				//Advance to the next line of text.
				line = reader.readLine();
			}
			reader.close();
			
			//Create the table in the database.
			if (tableHost != null)
			{
				tableHost.createTable(resultTable);
				tableHost.insertRows(resultTable, 0);
			}
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return false;
		}
	}
	
	
	///<summary>
	///Reads the file if the import checkbox is checked.
	///</summary>
	protected boolean importIfChecked()
	{
		try
		{
			//If the import option is not checked, then skip this operation.
			if (!importCheckBox.isSelected())
			{
				return true;
			}
			else
			{
				return importFile();
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return false;
	}
	
	
	@Override
	///<summary>
	///Handles all button clicks other than selections added to listboxes.
	///</summary>
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			//Close the dialog window with no changes applied.
			if (e.getSource() == cancelButton)
			{
				dispose();
				return;
			}
			
			//Import the file and close the window on success.
			if (e.getSource() != okButton) {return;}
			
			if (!importIfChecked()) {return;}
			//If no problems occured, then close the dialog without cancelling it.
			dispose();
			return;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	
	@Override
	///<summary>
	///Monitor text box changes.
	///</summary>
	public void insertUpdate(DocumentEvent e)
	{
		try
		{
			refreshStatus();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	
	@Override
	///<summary>
	///Detect changes in text boxes.
	///</summary>
	public void removeUpdate(DocumentEvent e)
	{
		try
		{
			refreshStatus();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	
	@Override
	///<summary>
	///Detect changes in text boxes.
	///</summary>
	public void changedUpdate(DocumentEvent e)
	{
		try
		{
			refreshStatus();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	private static final String[] encodedStrings;
	
	//Decodes the dialog's strings from two encoded blocks.
	static
	{
		final String[] array = new String[31];
		int arrayIdx = 0;
		String enc = "";
		int len = enc.length();
		int shift = '0';
		int pos = -1;
		int j = 107;
		boolean secondBlock = false;
		while (true)
		{
			pos++;
			if (pos + shift > len) break;
			char[] ar = enc.substring(pos, pos + shift).toCharArray();
			for (int k = 0; k < ar.length; k++)
			{
				int key;
				switch (k % 7)
				{
					case 0: key = 7; break;
					case 1: key = 122; break;
					case 2: key = 86; break;
					case 3: key = 12; break;
					case 4: key = 99; break;
					case 5: key = 2; break;
					default: key = 77; break;
				}
				ar[k] = (char)(ar[k] ^ (j ^ key));
			}
			array[arrayIdx++] = new String(ar).intern();
			if ((pos += shift) < len)
			{
				shift = enc.charAt(pos);
				continue;
			}
			if (secondBlock) {break;}
			enc = "";
			len = enc.length();
			shift = '\t';
			pos = -1;
			j = 76;
			secondBlock = true;
		}
		encodedStrings = array;
	}
	
	/**
     * @param e -- Any kind of exception
     * @return -- The same exception, unchanged
     */
    private static Exception wrapException(final Exception e) {
        return e;
    }

}
