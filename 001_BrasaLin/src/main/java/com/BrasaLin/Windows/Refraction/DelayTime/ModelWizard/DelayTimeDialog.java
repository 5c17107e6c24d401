package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayResult;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class DelayTimeDialog extends JDialog implements ActionListener, GenericObjectListener.Listener{
	Boolean confirmed;
	DelayTimeModelPanel delayTimePanel;
	DelayResult delayTimeData;
	LinearLayoutWidget buttonPanel;
	LinearLayoutWidget bottomPanel;
	JButton okButton;
	JButton cancelButton;
	private final static String[] strings;

	public DelayTimeDialog(ModelEntry input, DelayModel repository){
		super();
		try{
			confirmed = false;
			getContentPane().setLayout(new BorderLayout());
			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			setSize(800, 300);
			setLocationRelativeTo(null);
			ModelRow row = input.getRow();
			setTitle(strings[2] + row.getName() + strings[6] + input.toString());

			//Show the delay time data
			delayTimeData = new DelayResult();
			delayTimePanel = new DelayTimeModelPanel(delayTimeData, repository);
			getContentPane().add(delayTimePanel, strings[0]);

		    //Create the buttons
			buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			okButton = buttonPanel.createButton(strings[3], this, 3);
			cancelButton = buttonPanel.createButton(strings[4], this, 3);
			getContentPane().add(buttonPanel, strings[5]);

			//Create the bottom panel
			bottomPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			getContentPane().add(bottomPanel, strings[1]);
		}catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Returns the delay
	 * @return Always 0
	 */
	public double getValue(){
		return 0;
	}

	/**
	 * Return the delay time data edited in the dialog
	 * @return The delay time data
	 */
	public DelayResult getResult(){
		return delayTimeData;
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
	 * @return True if applied, false if not
	 */
	public Boolean isConfirmed(){
		return confirmed;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try{
			//Check for ok button
			if(event.getSource() == okButton){
				//Apply the panel's values
				delayTimePanel.saveSettings();
				//Update status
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
		String[] decoded = new String[7];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0006';
		int position = -1;
		decode:
		while(true){
			int key = 23;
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
						mask = 5;
						break;
					case 1:
						mask = 28;
						break;
					case 2:
						mask = 71;
						break;
					case 3:
						mask = 8;
						break;
					case 4:
						mask = 35;
						break;
					case 5:
						mask = 40;
						break;
					default:
						mask = 15;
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
					chunkLength = '\u0005';
					position = -1;
				}
				key = 109;
				position++;
				chunk = data.substring(position, position + chunkLength);
				stage = 0;
			}
		}
	}
}
