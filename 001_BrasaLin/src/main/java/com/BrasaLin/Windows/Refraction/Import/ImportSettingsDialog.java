/*
 * Collects import options in a modal Swing dialog and returns them to the caller as an
 * ImportSettings object instead of running the import. The constructor lays out a mode grid, a row
 * with a target choice and flag radios, a file selector and a name field, then shows the dialog
 * and blocks until it is disposed. Pressing OK checks the input with canImport, copies the name,
 * mode, target, flags, path and shared project path into importSettings.parameters, and closes the
 * dialog. Cancel or the close box leaves importSettings null. Labels, layout constraints and
 * parameter keys all come from the static strings_imsdt table.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Import.ImportSettings;
import com.BrasaLin.Windows.Refraction.GridRegistry;
import com.BrasaLin.Windows.Shared.ChoiceWidget;
import com.BrasaLin.Windows.Shared.FileSelectWidget;
import com.BrasaLin.Windows.Shared.RadioChoicePanel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ImportSettingsDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
	protected JButton okButton;
	protected JButton cancelButton;
	protected GridRegistry modeField;
	protected FileSelectWidget pathField;
	protected JTextField nameField;
	protected ChoiceWidget targetField;
	protected RadioChoicePanel flagsField;
	/**
	 * The caller reads this after the constructor returns; it stays null unless OK passed
	 * validation, and Cancel sets it back to null.
	 */
	public ImportSettings importSettings;

	public ImportSettingsDialog() {
		this.okButton = new JButton(strings_imsdt[6]);
		this.cancelButton = new JButton(strings_imsdt[0]);
		this.modeField = new GridRegistry(3,GridRegistry.GridRegistryEntry.Statics);
		this.pathField = new FileSelectWidget(true,false,2,strings_imsdt[13],this);
		this.nameField = new JTextField("");
		this.targetField = new ChoiceWidget(3,strings_imsdt[2]);
		this.flagsField = new RadioChoicePanel(3);
		this.importSettings = null;

		try {
			this.getContentPane().setLayout(new BorderLayout());
 
			LinearLayoutWidget verticalLLW = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
			verticalLLW.addComponent(this.modeField,0);
			// Nested horizontal row that puts the target choice and the flag radios side by side,
			// both given the same value 10.
			LinearLayoutWidget cfgLayout = verticalLLW.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null,0);
			cfgLayout.addComponent(this.targetField,10);
			cfgLayout.addComponent(this.flagsField,10);
			verticalLLW.addComponent(this.pathField,0);
			verticalLLW.addHorzPair(new JLabel(strings_imsdt[9]),0,this.nameField,10);
 
			//Panel for buttons:
			LinearLayoutWidget buttonLLW = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
			buttonLLW.addComponent(this.okButton,0);
			buttonLLW.addComponent(this.cancelButton,0);
			this.okButton.addActionListener(this);
			this.cancelButton.addActionListener(this);
			buttonLLW.addStretch(10);

			//Add panel:
			this.getContentPane().add(verticalLLW,strings_imsdt[8]);
			this.getContentPane().add(buttonLLW,strings_imsdt[5]);

			//Inbounds and show:
			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			this.setSize(650,400);
			this.setTitle(strings_imsdt[3]);		
			this.setLocationRelativeTo(null);
			// The dialog is application-modal, so setVisible blocks here until OK, Cancel or the
			// close box disposes it; the calls after it run only once the dialog has closed.
			this.setVisible(true);
			this.requestFocus();
			this.canImport();

		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * Reopens a disposed dialog and blocks the same way the constructor does; importSettings keeps
	 * its previous value unless OK or Cancel replaces it.
	 */
	public void showDialog() {
		try {
			this.setVisible(true);
			this.requestFocus();
			this.canImport();
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * Returns true only when the mode grid has a valid selection and Tools_FileSystem.exists_path
	 * accepts the chosen path; any exception is logged and counts as false.
	 */
	protected boolean canImport() {
		try {
			if (!this.modeField.hasValidSelection()) {
				return false;
			}

			String path = this.pathField.getPath();
			if (!Tools_FileSystem.exists_path(path)) {
				return false;
			}
			return true;
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			return false;
		}
	}

 	/**
 	 * The file selector gets this dialog as its listener, but its events are ignored; the path is
 	 * read only when OK is pressed.
 	 */
 	@Override
	public void handleGenericObjectListener(Object widget,Object event) {
	}

	public String getMode() {
		return this.modeField.getSelectedPath();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource()==this.okButton) {
				// Invalid input leaves the dialog open with no message, so the user must correct
				// the fields and press OK again.
				if (!this.canImport()) {
					return;
				}
				// A new object on each OK, so values from an earlier showDialog session do not
				// carry over.
				this.importSettings = new com.BrasaLin.Action.Import.ImportSettings();
				String projectPath=SharedApplicationData.staticsProjectPath();
				this.importSettings.parameters.string_put(strings_imsdt[11],this.nameField.getText());
				this.importSettings.parameters.string_put(strings_imsdt[1],projectPath);
				this.importSettings.parameters.string_put(strings_imsdt[12],this.modeField.getSelectedPath());
				this.importSettings.parameters.string_put(strings_imsdt[10],this.targetField.getSelectedValue());
				this.importSettings.parameters.string_put(strings_imsdt[7],this.flagsField.getSelectedText());
				this.importSettings.parameters.string_put(strings_imsdt[4],this.pathField.getPath());
				// Disposing ends the modal wait, which lets the blocked setVisible in the
				// constructor or showDialog return.
				this.dispose();
			}

			if (e.getSource()==this.cancelButton) {
				this.importSettings=null;
				this.dispose();
			}

		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}
	
	/**
	 * Filled once by the static initializer below and indexed by fixed positions 0 to 13
	 * throughout the class.
	 */
	private static final String[] strings_imsdt;
	// Decodes the obfuscated string table.
	static {
		String[] strings = new String[14];
		int strings_index = 0;
		String string = "";
		int length = string.length();
		int chunk_length = 6;
		int string_index = -1;
		int salt = 34;
		boolean second_part = false;
		// Each pass takes one chunk, XORs every char with the salt and a key chosen by position
		// mod 7, and stores the result; a second source with its own first chunk length and salt
		// follows the first.
		while (true) {
			++string_index;
			if (string_index+chunk_length > length) break;
			char[] chars = string.substring(string_index, string_index+chunk_length).toCharArray();
			for (int index = 0; index < chars.length; ++index) {
				chars[index] ^= salt ^ switch (index%7) {
					case 0 -> 31;
					case 1 -> 15;
					case 2 -> 57;
					case 3 -> 54;
					case 4 -> 118;
					case 5 -> 35;
					default -> 123;
				};
			}
			strings[strings_index++] = (new String(chars).intern());
			string_index += chunk_length;
			if (string_index<length) {
				// The char right after a chunk gives the length of the next chunk.
				chunk_length = string.charAt(string_index);
				continue;
			}
			if (second_part) break;
			string = "";
			length = string.length();
			chunk_length = 11;
			string_index = -1;
			salt = 35;
			second_part = true;
		}
		strings_imsdt = strings;
	}
}
