/*
 * Modal dialog that asks for a model name and a file name, both filled in from the model's current
 * name. OK accepts only when both trimmed entries pass isValidName, and then closes with confirmed
 * set; Cancel closes with it cleared. The caller runs showDialog, which blocks until the dialog
 * closes, and then reads isConfirmed, getText and getFilename.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/// \brief Dialog of the delay-model editor that stores the model under a name and the project model file it is
/// written to (DelayModelPanel saves it with DelayModel.saveAs)
@SuppressWarnings("serial")
public class ImportDialog extends JDialog implements ActionListener{
	/**
	 * Stays false when the window is closed from its title bar, which only hides it, so that
	 * counts as cancelling.
	 */
	Boolean confirmed = false;
	JTextField nameField;
	JTextField fileField;
	JButton okButton;
	JButton cancelButton;

	public ImportDialog(DelayModel model){
		super();
		try{
			getContentPane().setLayout(new BorderLayout());
			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			setTitle("Save delay model");

			LinearLayoutWidget fields = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			nameField = fields.createSubTextField("Name", model.getName(), null);
			fileField = fields.createSubTextField("File", model.getName(), null);
			getContentPane().add(fields, BorderLayout.CENTER);

			LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			okButton = buttonPanel.createButton("OK", this, 3);
			cancelButton = buttonPanel.createButton("Cancel", this, 3);
			getContentPane().add(buttonPanel, BorderLayout.SOUTH);
			setSize(400, 160);
			setLocationRelativeTo(null);
		}catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Show the dialog
	 */
	public void showDialog(){
		// The dialog is application-modal, so this returns only after OK or Cancel disposes it or
		// the window is hidden.
		setVisible(true);
	}

	/**
	 * @return True when the user accepted the entries
	 */
	public Boolean isConfirmed(){
		return confirmed;
	}

	/**
	 * @return The name the model takes
	 */
	public String getText(){
		return nameField.getText().trim();
	}

	/**
	 * @return The name of the project model file it is written to
	 */
	public String getFilename(){
		return fileField.getText().trim();
	}

	/**
	 * @return True when the text can name a model or its file: 3 characters or more, letters, digits and '_',
	 * starting with a letter
	 */
	static boolean isValidName(String text){
		// For example, 'ab' is refused as too short and '2ab' because it starts with a digit.
		return text.length() >= 3 && Tools_Strings.isAlphaNumeric(text, true, false) && !Tools_Strings.startsWithNumber(text);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		if(event.getSource() == okButton){
			// On an invalid entry the dialog stays open with confirmed unchanged, so the user can
			// correct the entry.
			if(!isValidName(getText()) || !isValidName(getFilename())){
				JOptionPane.showMessageDialog(this, "Names take 3 or more letters, digits and '_', starting with a letter", "", JOptionPane.ERROR_MESSAGE);
				return;
			}
			confirmed = true;
			dispose();
		}
		// Checked apart from OK, but the two buttons are never the source of the same event.
		if(event.getSource() == cancelButton){
			confirmed = false;
			dispose();
		}
	}
}
