package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.ProjectData;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class ColumnMappingDialog extends JDialog implements GenericObjectListener.Listener, ActionListener
{
	protected ProjectData mode;
	protected String tableName;
	
	protected RefractionSession session;

	protected Table_Abstract table;
	
	protected JButton cancelButton = new JButton(strings[17]);
	protected JButton okButton = new JButton(strings[2]);

	protected ComboStringListWrapper tableCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper xColumnCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper yColumnCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper targetColumnCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper keyColumnCombo = new ComboStringListWrapper();
	protected JCheckBox overwriteCheckBox = new JCheckBox(strings[8]);
	protected JTextField defaultValueField = new JTextField(strings[14]);
	
	public ColumnMappingDialog(ProjectData mode, String tableName)
	{
		try
		{
			this.mode = mode;
			this.tableName = tableName;
			
			session = RefractionSession.getInstance();

			this.getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget avbox = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			
			GridLayoutWidget grid;

			grid = avbox.createGridLayoutWidget(3, strings[22], 0);
			int column = 0;
			grid.addSimple(column++, new JLabel(strings[16]), tableCombo);
			grid.addSimple(column++, new JLabel(strings[3]), yColumnCombo);
			grid.addSimple(column++, new JLabel(strings[20]), xColumnCombo);
			
			tableCombo.listener().addListener(this);
			
			if(this.mode == ProjectData.Geometry && this.tableName.equalsIgnoreCase(strings[11]))
				table = session.shotTable();
			if(this.mode == ProjectData.Geometry && this.tableName.equalsIgnoreCase(strings[18]))
				table = session.receiverTable();
			if(this.mode == ProjectData.Import)
				table = session.getDatabase().queryTable(this.tableName, strings[7] + this.tableName, Pecos.ALL_ROWS);

			grid = avbox.createGridLayoutWidget(3, strings[12], 0);
			column = 0;
			grid.addSimple(column++, new JLabel(strings[1]), keyColumnCombo);
			grid.addSimple(column++, new JLabel(strings[15]), targetColumnCombo);
			grid.addSimple(column++, new JLabel(" "), overwriteCheckBox);
			grid.addSimple(column++, new JLabel(strings[13]), defaultValueField);
			
			overwriteCheckBox.setSelected(false);
			overwriteCheckBox.addActionListener(this);
			
			keyColumnCombo.setStringArray(table.column_listOfNames());
			targetColumnCombo.setStringArray(table.column_listOfNames());
			
			tableCombo.setStringArray(session.getDatabase().getTableNames());
			
			String table = this.tableCombo.getSelectedString();
			ArrayList<String> columnNames = session.getDatabase().getColumnNames(table);
			
			LinearLayoutWidget hbox = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			hbox.addStretch(10);
			hbox.addComponent(okButton, 0);
			hbox.addComponent(cancelButton, 0);
			hbox.addStretch(10);
			
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			
			this.getContentPane().add(avbox, strings[0]);
			this.getContentPane().add(hbox, strings[4]);

			setModalityType(java.awt.Dialog.ModalityType.APPLICATION_MODAL);
			
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

			this.pack();
			
			refreshColumns();
			
			setSize(getSize().width + 200, getSize().height);
			setTitle(strings[21]);
			
			this.setLocationRelativeTo(null);
			
			this.setVisible(true);
			this.requestFocus();
		}
		catch(Exception exception) { ExceptionMonitor.add(exception); }
	}
	
	protected void refreshColumns()
	{
		try
		{
			String table = tableCombo.getSelectedString();
			
			ArrayList<String> columnNames = session.getDatabase().getColumnNames(table);
			
			xColumnCombo.setStringArray(columnNames);
			yColumnCombo.setStringArray(columnNames);
		}
		catch(Exception exception) { ExceptionMonitor.add(exception); }
	}
	
	protected DatabaseConnection getDatabase()
	{
		try { return RefractionSession.getInstance().getDatabase(); }
		catch(Exception exception) { ExceptionMonitor.add(exception); return null; }
	}
	
	@Override
	public void handleGenericObjectListener( Object source, Object object )
	{
		try
		{
			if(source == tableCombo) refreshColumns();
		}
		catch(Exception exception) { ExceptionMonitor.add(exception); }
	}
	
	protected boolean apply()
	{
		try
		{
			boolean abort = false;
			{
				String columnName = targetColumnCombo.getSelectedString();
				if(columnName.equalsIgnoreCase(strings[19]) || columnName.equalsIgnoreCase(strings[5])) abort = true;
			}
			if(abort == true)
			{
				JOptionPane.showMessageDialog(null, strings[6], " ", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			String keyColumn = keyColumnCombo.getSelectedString();
			String targetColumn = targetColumnCombo.getSelectedString();

			int keyIndex = table.column_indexOfColumn(keyColumn);
			int targetIndex = table.column_indexOfColumn(targetColumn);

			HashMap_Integer shotIDs = new HashMap_Integer();
			for(int row=0; row<table.row_count(); row++)
			{
				int shotID = table.getInt(row, keyIndex);
				if(shotIDs.containsKey(shotID))
				{
					JOptionPane.showMessageDialog(null, strings[9], " ", JOptionPane.ERROR_MESSAGE);
					return false;
				}
				
				shotIDs.put(shotID,  row);
			}
			
			if(overwriteCheckBox.isSelected() == true)
			{
				double defaultValue = Tools_Widget.extractDouble(defaultValueField, -9999, -1e+20, +1e+20);
				for(int row=0; row<table.row_count(); row++)
					table.putDouble(row, targetIndex, defaultValue);
			}
			
			String sourceTableName = tableCombo.getSelectedString();
			{
				String sourceTableColumn = yColumnCombo.getSelectedString();
				String valueColumn = xColumnCombo.getSelectedString();
				String queryString = String.format(strings[10], sourceTableColumn, valueColumn, sourceTableName);

				Table_Abstract resultTable = session.getDatabase().queryTable(sourceTableName, queryString, Pecos.ALL_ROWS);
				
				int sourceTableColumnIndex = resultTable.column_indexOfColumn(sourceTableColumn);
				int valueColumnIndex = resultTable.column_indexOfColumn(valueColumn);

				for(int row=0; row<resultTable.row_count(); row++)
				{
					int id = resultTable.getInt(row, sourceTableColumnIndex);
					double value = resultTable.getDouble(row, valueColumnIndex);

					if(shotIDs.containsKey(id))
					{
						int index = shotIDs.get(id);
						table.putDouble(index, targetIndex, value);
					}
				}
			}
			
			if(this.mode == ProjectData.Geometry)
			{
				DatabaseConnection database = this.session.getDatabase();
				database.saveColumn(table, targetColumn);
			}

			if(this.mode == ProjectData.Import)
			{
				this.session.getDatabase().saveColumn(table, targetColumn);
			}
			
			return true;
		}
		catch(Exception exception) { ExceptionMonitor.add(exception); return false; }
	}

	public void actionPerformed(ActionEvent actionEvent)
	{
		try
		{
			if(actionEvent.getSource() == okButton)
			{
				boolean ok = apply();
				if(ok == false) return;
				
				dispose();
			}
			if(actionEvent.getSource() == cancelButton)
			{
				dispose();
			}
		}
		catch(Exception exception) { ExceptionMonitor.add(exception); }
	}

	private static final String strings[];

	static
	{
		String[] decoded = new String[23];
		int count = unpackStrings(decoded, 0, "", '\u0006', 82);
		unpackStrings(decoded, count, "", '\u001d', 115);
		strings = decoded;
	}

	// Entries are stored back to back; every entry after the first is preceded by its length as a char.
	private static int unpackStrings(String[] target, int count, String packed, int length, int key)
	{
		final int[] mask = { 30, 6, 48, 76, 10, 120, 65 };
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
