package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.FlowControl;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class AddColumnDialog extends JDialog implements ActionListener, ItemListener
{
	private static final String[] strings;
	
	protected LinearLayoutWidget buttonPanel=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3, null);
	protected GridLayoutWidget inputPanel=new GridLayoutWidget(3,null);
	
	protected JButton  okButton=new JButton(strings[0]),cancelButton=new JButton(strings[6]);
	protected JCheckBox firstTableCheckBox=new JCheckBox(strings[2]), secondTableCheckBox=new JCheckBox(strings[8]);
	protected JTextField columnNameField=new JTextField("");
	protected JComboBox<String> dataTypeCombo=new JComboBox<String>();
	
	protected DatabaseConnection database;
	protected Table_Abstract firstTable=null, secondTable=null;
	protected String tableName;
	protected boolean dualTableMode=false;

	public AddColumnDialog(String tableName, Frame parent, String title, DatabaseConnection database, Table_Abstract firstTable, Table_Abstract secondTable)
	{	super(parent, title, true);
	try
	{	this.firstTable=firstTable;
		this.secondTable=secondTable;
		this.database=database;
		this.tableName=tableName;
		dualTableMode=(tableName.equalsIgnoreCase(strings[1]) || tableName.equalsIgnoreCase(strings[10]));

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(inputPanel,strings[7]);
		int columnNumber=0;
 try
 {	if (dualTableMode)
	{	inputPanel.addComponent(firstTableCheckBox, columnNumber, 1, 1.0, 5.0);
		firstTableCheckBox.setSelected(true);
		columnNumber++;
		
		inputPanel.addComponent(secondTableCheckBox, columnNumber, 1, 1.0, 5.0);
		secondTableCheckBox.setSelected(true);
		columnNumber++;
	}}catch(Exception e){throw e;}
		
		inputPanel.addComponent(new JLabel(strings[9]),columnNumber,0,1.0,1.0);
		inputPanel.addComponent(columnNameField,columnNumber,1,1.0,5.0);
		columnNumber++;
		
		inputPanel.addComponent(new JLabel(strings[11]),columnNumber,0,1.0,1.0);
		inputPanel.addComponent(dataTypeCombo,columnNumber,1,1.0,5.0);
		dataTypeCombo.setEditable(false);
		dataTypeCombo.addItem(strings[5]);
		dataTypeCombo.addItem(strings[4]);
		dataTypeCombo.setSelectedIndex(1);
		
		buttonPanel.addComponent(okButton,0);
		buttonPanel.addComponent(cancelButton,0);
		buttonPanel.addStretch(12);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		getContentPane().add(buttonPanel,strings[12]);
		
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}catch(Exception e){ExceptionMonitor.add(e);}}
	
	@Override public void itemStateChanged(ItemEvent e){}
	
	protected boolean saveColumn()
	{
	try
	{	DataType type=DataType.Double;
		if (dataTypeCombo.getSelectedIndex()==0) type=DataType.Int;
		
		String columnName=columnNameField.getText();
		columnName=FlowControl.sanitize(columnName,true,false);
		if (columnName.length()<1)
		{	columnNameField.setText("");
			return false;
		}
		
		if (dualTableMode)
		{	try
			{	if (secondTableCheckBox.isSelected())
				{	if (secondTable!=null) secondTable.column_append(columnName,type);
					database.addColumn(strings[3],columnName,type);
				}
			}
			catch(Exception e){throw e;}
			
			try
			{	if (firstTableCheckBox.isSelected())
				{	if (firstTable!=null) firstTable.column_append(columnName,type);
					database.addColumn(strings[13],columnName,type);
				}
			}
			catch(Exception e){throw e;}
		}
		else database.addColumn(tableName,columnName,type);
		
		Messenger.broadcast(Messenger.Message.ColumnsModified, null, null);
		return true;
	}catch(Exception e){ExceptionMonitor.add(e);return false;}}

	@Override public void actionPerformed(ActionEvent e)
	{	try
		{	if (e.getSource()==okButton)
			{	if (!saveColumn()) return;
				dispose();
			}
			else if (e.getSource()==cancelButton) dispose();
		}catch(Exception ex){ExceptionMonitor.add(ex);}
	}
	
	// Decodes the dialog's string table from two length-prefixed segments.
	static
	{	String[] decoded=new String[14];
		int count=0;
		String data="";
		int dataLength="".length();
		char chunkLength='\u001f';
		int position=-1;
		int shift=12;
		boolean secondPart=false;
		while (true)
		{	position++;
			if (position+chunkLength>dataLength) break;
			char[] chars=data.substring(position,position+chunkLength).toCharArray();
			for (int index=0;index<chars.length;index++)
			{	int key;
				switch (index%7)
				{	case 0: key=114; break;
					case 1: key=5; break;
					case 2: key=45; break;
					case 3: key=111; break;
					case 4: key=3; break;
					case 5: key=110; break;
					default: key=98; break;
				}
				chars[index]=(char)(chars[index]^(shift^key));
			}
			decoded[count++]=new String(chars).intern();
			position+=chunkLength;
			if (position<dataLength)
			{	chunkLength=data.charAt(position);
				continue;
			}
			if (secondPart) break;
			data="";
			dataLength="".length();
			chunkLength='\u0005';
			position=-1;
			shift=11;
			secondPart=true;
		}
		strings=decoded;
	}
}
