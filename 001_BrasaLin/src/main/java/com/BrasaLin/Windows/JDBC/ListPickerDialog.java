package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings("serial")
public class ListPickerDialog extends JDialog implements ActionListener, ListSelectionListener
{
	protected LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
	
	protected JButton cancelButton = new JButton(strings[1]);
	
	protected JList itemList;
	protected ArrayList<String> items;
	
	protected DatabaseConnection database;
	
	public ListPickerDialog(Frame frame, String title, DatabaseConnection database)
	{
		super(frame, title, true);
		
		itemList = new JList();
		items = new ArrayList<String>();
		
		try
		{
			this.database = database;
			SharedApplicationData.singleton().userData = null;
			
			getContentPane().setLayout(new BorderLayout());
		
			getContentPane().add(new JScrollPane(itemList), strings[2]);
			
			itemList.addListSelectionListener(this);
			itemList.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
			items = database.getTableNames();
			itemList.setListData(items.toArray());
			
			buttonLayout.addStretch(12);
			buttonLayout.addComponent(cancelButton, 0);
			buttonLayout.addStretch(12);
			cancelButton.addActionListener(this);

			getContentPane().add(buttonLayout, strings[0]);
			
			this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			
			this.setSize(300, 380);
			this.setLocationRelativeTo(null);
			this.setVisible(true);
		}
		catch(Exception exception) { ExceptionMonitor.add(exception); }
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		try
		{
			int idx = itemList.getSelectedIndex();

			if(idx >= 0)
			{
				SharedApplicationData.singleton().userData = items.get(idx);
				this.dispose();
			}
		}
		catch(Exception exception) { ExceptionMonitor.add(exception); }
	}

	public void actionPerformed(ActionEvent actionEvent)
	{
		try
		{
			if(actionEvent.getSource() == cancelButton)
			{
				SharedApplicationData.singleton().userData = null;
				this.dispose();
			}
		}
		catch(Exception exception) { ExceptionMonitor.add(exception); }
	}

	private static final String strings[];

	static
	{
		String[] decoded = new String[3];
		unpackStrings(decoded, 0, "", '\u0005', 33);
		strings = decoded;
	}

	// Entries are stored back to back; every entry after the first is preceded by its length as a char.
	private static int unpackStrings(String[] target, int count, String packed, int length, int key)
	{
		final int[] mask = { 118, 4, 63, 35, 33, 96, 102 };
		int position = 0;
		while(true)
		{
			if (position + length > packed.length()) return count;
			char[] chars = packed.substring(position, position + length).toCharArray();
			for(int i=0; i<chars.length; i++)
				chars[i] = (char)(chars[i] ^ (key ^ mask[i % 7]));
			target[count++] = new String(chars).intern();
			position += length;
			if(position >= packed.length()) return count;
			length = packed.charAt(position);
			position++;
		}
	}
}
