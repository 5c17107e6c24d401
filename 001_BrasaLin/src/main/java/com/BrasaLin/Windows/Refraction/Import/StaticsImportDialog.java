/*
 * Presents mode, target, flag and file choices in a modal dialog and runs the import itself when
 * OK is pressed. Once canImport confirms a valid mode and an existing file, it fills a
 * TraceImport's parameters with the shared project path and the widget values. It then executes
 * the TraceImport through a new ActionBatch and closes the dialog. Cancel and the close box only
 * dispose the dialog. The constructor blocks while the dialog is shown, so the OK or Cancel
 * handling has already run by the time it returns.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.ActionBatch;
import com.BrasaLin.Action.Import.TraceImport;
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

public class StaticsImportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
	protected JButton okButton;
	protected JButton cancelButton;
	protected FileSelectWidget pathField;
	protected GridRegistry modeField;
	protected ChoiceWidget targetField;
	protected RadioChoicePanel flagsField;

	public StaticsImportDialog() {
		this.okButton = new JButton(strings_stm[4]);
		this.cancelButton = new JButton(strings_stm[3]);
		this.modeField = new GridRegistry(3,GridRegistry.GridRegistryEntry.Statics);
		this.targetField = new ChoiceWidget(3,strings_stm[7]);
		this.flagsField = new RadioChoicePanel(3);

		try {
			this.getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget verticalLLW = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
			verticalLLW.addComponent(this.modeField,0);
			// Built inside the try, unlike the other widgets, so a failure here is logged and
			// leaves pathField null; canImport then throws and returns false.
			this.pathField = new FileSelectWidget(false,3,strings_stm[8],this);
			verticalLLW.addComponent(this.pathField,0);

			LinearLayoutWidget cfgLayout = verticalLLW.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null,0);
			cfgLayout.addComponent(this.targetField,10);
			cfgLayout.addComponent(this.flagsField,10);
 
			//Create panel for buttons:
			LinearLayoutWidget buttonLLW = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
			buttonLLW.addComponent(this.okButton,0);
			buttonLLW.addComponent(this.cancelButton,0);

			this.okButton.addActionListener(this);
			this.cancelButton.addActionListener(this);
		
			buttonLLW.addStretch(10);

			//Add panel:
			this.getContentPane().add(verticalLLW,strings_stm[10]);
			this.getContentPane().add(buttonLLW,strings_stm[6]);

			//Put control inbounds and show:
			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			// pack computes the preferred height from the content, and the next line fixes the
			// width at 650 while keeping that height.
			this.pack();
			this.setSize(650,this.getSize().height);
			this.setTitle(strings_stm[5]);		
			this.setLocationRelativeTo(null);
			// Being application-modal, the dialog blocks here until one of the buttons or the
			// close box disposes it.
			this.setVisible(true);
			this.requestFocus();

		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * Requires a valid mode selection and a path that Tools_FileSystem.exists_file accepts; an
	 * exception is logged and yields false, and OK then does nothing.
	 */
	protected boolean canImport() {
		try {
			if (!this.modeField.hasValidSelection()) {
				return false;
			}

			String path = this.pathField.getPath();
			if (!Tools_FileSystem.exists_file(path)) {
				return false;
			}

			return true;

		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			return false;
		}
	}

 	/**
 	 * Events from the file selector are ignored; the path is read only when OK is pressed.
 	 */
 	@Override
	public void handleGenericObjectListener(Object widget, Object event) {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource()==this.okButton) {
				if (!this.canImport()) {
					return;
				}
				
				// A fresh batch on each OK press; the TraceImport runs through the batch rather
				// than being called directly.
				ActionBatch actionBatch = new ActionBatch();
		
				TraceImport traceImport = new TraceImport();

				String projectPath = SharedApplicationData.staticsProjectPath();

				traceImport.parameters.string_put(strings_stm[0],projectPath);
				traceImport.parameters.string_put(strings_stm[9],this.modeField.getSelectedPath());
				traceImport.parameters.string_put(strings_stm[11],this.targetField.getSelectedValue());
				traceImport.parameters.string_put(strings_stm[1],this.flagsField.getSelectedText());
				traceImport.parameters.string_put(strings_stm[2],this.pathField.getPath());
				// If execute throws, the catch logs the exception and dispose is skipped, so the
				// dialog stays open.
				actionBatch.execute(traceImport);
				
				this.dispose();
			}
			if (e.getSource()==this.cancelButton) {
				// Closes without building or running any import.
				this.dispose();
			}

		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}
	
	/**
	 * Filled once by the static initializer below and read at fixed positions 0 to 11.
	 */
	private static final String[] strings_stm;
	// Decodes the obfuscated string table.
	static {
		String[] strings = new String[12];
		int strings_index = 0;
		String string = "";
		int length = string.length();
		int chunk_length = 10;
		int string_index = -1;
		int salt = 1;
		boolean second_part = false;
		// Each chunk is XORed with the salt and a key chosen by position mod 7, and the char after
		// the chunk gives the next chunk length; a second source with its own length and salt
		// follows.
		while (true) {
			++string_index;
			if (string_index+chunk_length > length) break;
			char[] chars = string.substring(string_index, string_index+chunk_length).toCharArray();
			for (int index = 0; index < chars.length; ++index) {
				chars[index] ^= salt ^ switch (index%7) {
					case 0 -> 47;
					case 1 -> 7;
					case 2 -> 11;
					case 3 -> 44;
					case 4 -> 115;
					case 5 -> 62;
					default -> 4;
				};
			}
			strings[strings_index++] = (new String(chars).intern());
			string_index += chunk_length;
			if (string_index<length) {
				chunk_length = string.charAt(string_index);
				continue;
			}
			if (second_part) break;
			string = "";
			length = string.length();
			chunk_length = 6;
			string_index = -1;
			salt = 49;
			second_part = true;
		}
		strings_stm = strings;
	}
}
