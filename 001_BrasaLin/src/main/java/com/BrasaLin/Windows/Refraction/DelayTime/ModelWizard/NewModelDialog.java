package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;

public class NewModelDialog extends JDialog implements ActionListener, GenericObjectListener.Listener{
	JTable table;
	DelayModel repository;
	ModelTableModel tableModel;
	JButton okButton;
	JButton cancelButton;
	JTextField nameField;
	LinearLayoutWidget namePanel;
	LinearLayoutWidget buttonPanel;
	Boolean confirmed;
	private final static String[] strings;

	public NewModelDialog(){
		super();
		try{
			confirmed = false;
			getContentPane().setLayout(new BorderLayout());
			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			setSize(850, 600);
			setLocationRelativeTo(null);
			setTitle(strings[3]);


			// Show the table
			repository = DelayModel.getInstance();
			repository.addRow(new ModelRow(ColumnType.Free, repository));
			repository.addRow(new ModelRow(ColumnType.Refracting, repository));
			repository.addRow(new ModelRow(ColumnType.Base, repository));
			tableModel = new ModelTableModel(repository);
			table = new JTable(tableModel);

			//Type column editor
			TableColumn intColumn = table.getColumnModel().getColumn(1);
			JComboBox<ColumnType> typeComboBox = new JComboBox<ColumnType>();
			//Add item to combobox
			for(ColumnType type : ColumnType.values())
	            typeComboBox.addItem(type);
			intColumn.setCellEditor(new DefaultCellEditor(typeComboBox));

			//Create the check box column renderer and editor
			table.getColumn(ModelTableModel.checkColumn).setCellRenderer(new CheckBoxRenderer());
			table.getColumn(ModelTableModel.checkColumn).setCellEditor(new CheckBoxEditor(new JCheckBox()));

			//Set column widths
			table.getColumnModel().getColumn(0).setPreferredWidth(30);
			table.getColumnModel().getColumn(1).setPreferredWidth(20);
			table.getColumnModel().getColumn(2).setPreferredWidth(20);
			table.getColumnModel().getColumn(3).setPreferredWidth(20);
			table.getColumnModel().getColumn(4).setPreferredWidth(20);
		    table.getColumnModel().getColumn(5).setPreferredWidth(20);
		    table.getColumnModel().getColumn(6).setPreferredWidth(200);

		    JScrollPane scrollPane = new JScrollPane(table);
		    getContentPane().add(scrollPane, strings[8]);

		    //Create the buttons
			buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			okButton = buttonPanel.createButton(strings[13], this, 3);
			cancelButton = buttonPanel.createButton(strings[11], this, 3);

			//Create the name entry
			namePanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			namePanel.createLabel(strings[9], 0, 3);
			nameField = namePanel.createTextField(strings[12], this, 3);
			getContentPane().add(buttonPanel, strings[1]);
			getContentPane().add(namePanel, strings[7]);
		}catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Returns the delay
	 * @return Always 0
	 */
	public double getDelay(){
		return 0;
	}

	/**
	 * Show the dialog
	 */
	public void showDialog(){
		try{
			setVisible(true);
			requestFocus();
		}catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Get status of user actions on the dlg.
	 * @return True if saved, false if not
	 */
	public Boolean isConfirmed(){
		return confirmed;
	}
	
	

	/**
	 * Return true if the entered name is valid
	 * @return True if valid, false if not
	 */
	Boolean validateName(){
		try{
			//Check name and conflicts with existing models
			String newName = nameField.getText();
			if(newName == null){
				JOptionPane.showMessageDialog(null, strings[0], "", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if(newName.length() < 3){
				JOptionPane.showMessageDialog(null, strings[14], "", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if(!Tools_Strings.isAlphaNumeric(newName, true, false)){
				JOptionPane.showMessageDialog(null, strings[2], "", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if(Tools_Strings.startsWithNumber(newName)){
				JOptionPane.showMessageDialog(null, strings[10], "", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if(DelayModel.exists(newName)){
				JOptionPane.showMessageDialog(null, strings[4], "", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			//The name is valid
			return true;
		}catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
		return false;
	}

	/**
	 * Returns the name entered by the user
	 * @return Text of the name field
	 */
	public String getModelName(){
		return nameField.getText();
	}

	/**
	 * Return true if all model rows are valid
	 * @return True if valid, false if not
	 */
	Boolean validateModels(){
		try{
			//Check that all rows are valid
	        int rowCount = repository.getRowCount();
	        boolean isValid = true;
	        int invalidRows = -1;
	        for(int r = 0; r < rowCount; r++)
	        	if(!repository.getRow(r).isValid()){
	        		isValid = false;
	        		invalidRows = r;
	        	}
	        //Check table
	        if(!isValid){
	        	JOptionPane.showMessageDialog(null, strings[6] + Integer.toString(invalidRows + 1), "", JOptionPane.ERROR_MESSAGE);
				return false;
	        }
	        return true;
		}catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
		return false;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try{
			//Check for ok button
			if(event.getSource() == okButton){
				//Get the entered name
				String newName = nameField.getText();
				//Check the name
				if(!validateName()) return;
				//Check models
				if(!validateModels()) return;
				double delay = 0;
				//Compute values
				try{
					delay = getDelay();
					//Update
					repository.setDelay(delay);
				}catch(Exception ex){
					JOptionPane.showMessageDialog(null, strings[5] + ex.getMessage(), "", JOptionPane.ERROR_MESSAGE);
					return;
				}
				//Save model
				repository.saveModel(newName, false);
				//Set status
				confirmed = true;
				//Close dialog
				dispose();
			}
			//Check for cancel
			if(event.getSource() == cancelButton){
				confirmed = false;
				dispose();
			}

		}catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void handleGenericObjectListener(Object source, Object message) {

	}

	static{
		String[] decoded = new String[15];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '.';
		int position = -1;
		decode:
		while(true){
			int key = 127;
			position++;
			if (position + chunkLength > data.length()) { strings = decoded; break decode; }
			String chunk = data.substring(position, position + chunkLength);
			int stage = -1;
			while(true){
				char[] chars = chunk.toCharArray();
				for(int index = 0; index < chars.length; index++){
					int mask;
					switch(index % 7){
					case 0:
						mask = 36;
						break;
					case 1:
						mask = 106;
						break;
					case 2:
						mask = 127;
						break;
					case 3:
						mask = 95;
						break;
					case 4:
						mask = 23;
						break;
					case 5:
						mask = 24;
						break;
					default:
						mask = 119;
						break;
					}
					chars[index] = (char)(chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				if(stage == 0){
					decoded[count++] = value;
					if((position += chunkLength) < dataLength){
						chunkLength = data.charAt(position);
					}else{
						strings = decoded;
						break decode;
					}
				}else{
					decoded[count++] = value;
					if((position += chunkLength) < dataLength){
						chunkLength = data.charAt(position);
						continue decode;
					}
					//Switch to the second data block
					data = "";
					dataLength = "".length();
					chunkLength = '\u0002';
					position = -1;
				}
				key = 62;
				position++;
				chunk = data.substring(position, position + chunkLength);
				stage = 0;
			}
		}
	}
}
