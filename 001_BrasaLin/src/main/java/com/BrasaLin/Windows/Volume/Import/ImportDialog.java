/*
 * Modal dialog that gathers a volume name, a choice value and a data file, then hands a configured
 * SegyImportAction3 to the VolumeProject singleton. Changes in the child widgets and the browse
 * button all route into updateOkButton. That method reruns the name, file and Segy checks and
 * enables OK only when every check passes. Errors are passed to ExceptionMonitor instead of being
 * thrown to the caller.
 */
package com.BrasaLin.Windows.Volume.Import;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Import.SegyImportAction3;
import com.BrasaLin.Tools.ButtonFactory;
import com.BrasaLin.Tools.ButtonType;
import com.BrasaLin.Volume.VolumeProject;
import com.BrasaLin.Windows.Shared.ChoiceWidget;
import com.BrasaLin.Windows.Shared.FileSelectWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Acts as the ActionListener for its own buttons and as the GenericObjectListener.Listener for the
 * name and choice widgets.
 */
public class ImportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	protected JButton okButton;
	protected JButton cancelButton;
	protected VolumeNameWidget nameWidget;
	protected FileSelectWidget fileWidget;
	protected ChoiceWidget choiceWidget;
	protected JTextField fileField;
	protected JButton browseButton;
	protected JLabel statusLabel;
	
	/**
	 * Filled once by the static initializer; labels, status messages, BorderLayout regions and
	 * action parameter keys are all looked up here by index.
	 */
	private static final String[] strings;
	
	// Decodes the string table
	static
	{
		// Capacity 20 matches the highest index read by this class, strings[19].
		String[] decoded = new String[20];
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		char fragmentLength = '\t';
		int position = -1;
		nextFragment: while (true)
		{
			int key = 113;
			position++;
			// When the remaining source is shorter than the next fragment, decoding stops and the
			// table keeps whatever was decoded so far.
			if (position + fragmentLength > source.length()) { strings = decoded; break nextFragment; }
			String fragment = source.substring(position, position + fragmentLength);
			int stage = -1;
			while (true)
			{
				char[] chars = fragment.toCharArray();
				for (int index = 0; index < chars.length; index++)
				{
					int mask;
					// Each character is XORed with key ^ mask, where the mask cycles by index mod
					// 7; for example, index 8 gives 8 % 7 = 1, mask 9, and with key 113 the XOR
					// value is 113 ^ 9 = 120.
					switch (index % 7)
					{
						case 0:
							mask = 112;
							break;
						case 1:
							mask = 9;
							break;
						case 2:
							mask = 42;
							break;
						case 3:
							mask = 74;
							break;
						case 4:
							mask = 93;
							break;
						case 5:
							mask = 126;
							break;
						default:
							mask = 111;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				// Stage -1 handles the first source, moving fragment to fragment through the outer
				// loop; stage 0, with key 36, reads the second source until it runs out.
				switch (stage)
				{
					case 0:
						decoded[count++] = value;
						if ((position += fragmentLength) < sourceLength)
						{
							fragmentLength = source.charAt(position);
							break;
						}
						strings = decoded;
						break nextFragment;
					default:
						decoded[count++] = value;
						if ((position += fragmentLength) < sourceLength)
						{
							fragmentLength = source.charAt(position);
							continue nextFragment;
						}
						source = "";
						sourceLength = source.length();
						fragmentLength = '\u0017';
						position = -1;
						break;
				}
				key = 36;
				position++;
				fragment = source.substring(position, position + fragmentLength);
				stage = 0;
			}
		}
	}
	

	
	/**
	 * Initialize the dialog
	 */
		public ImportDialog()
		{
			// The widgets are built before the try block, so the fields are non-null even if the
			// layout below fails.
			okButton = new JButton(strings[19]);
			cancelButton = new JButton(strings[15]);
			nameWidget = new VolumeNameWidget(3);
			choiceWidget = new ChoiceWidget(
					3, strings[4]);
			statusLabel = new JLabel(" ");
			
			try
			{
				getContentPane().setLayout(new BorderLayout());
				LinearLayoutWidget panel = new LinearLayoutWidget(
						LinearLayoutWidget.Direction.Vertical, 3,null);
				panel.addComponent(nameWidget, 0);
				panel.addComponent(choiceWidget, 0);
				choiceWidget.getListener().addListener(this);
				panel.addComponent(createFilePanel(), 0);
				fileWidget = new FileSelectWidget(false,3,strings[7],this);
				panel.addComponent(fileWidget, 10);
				nameWidget.getListener().addListener(this);
				LinearLayoutWidget buttonRow = new LinearLayoutWidget(
						LinearLayoutWidget.Direction.Horizontal,3,null);
				buttonRow.addComponent(okButton, 0);
				buttonRow.addComponent(cancelButton, 0);
				okButton.addActionListener(this);
				cancelButton.addActionListener(this);
				buttonRow.addStretch(10);
				// strings[12] and strings[3] act as BorderLayout region constraints for the form
				// panel and the button row.
				getContentPane().add(panel, strings[12]);
				getContentPane().add(buttonRow, strings[3]);			
				// Runs once before pack so OK starts disabled with messages shown, and again after
				// sizing.
				updateOkButton();
				
				setModalityType(ModalityType.APPLICATION_MODAL);
				setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
				pack();
				// The width is fixed at 650 pixels; the height is kept from pack.
				setSize(650, getSize().height);
				setTitle(strings[10]);
				setLocationRelativeTo(null);		
				updateOkButton();
				
			}
			catch(Exception e){ExceptionMonitor.add(e);}
		}
		
		protected JComponent createFilePanel()
		{
			try
			{
				LinearLayoutWidget panel = new LinearLayoutWidget(
						LinearLayoutWidget.Direction.Vertical, 3, strings[18]);
				LinearLayoutWidget row = panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,
						3,null, 0);
				fileField = row.createTextField("", null, 10);
				// The path field is read-only, so it changes only through the browse button.
				fileField.setEditable(false);
				browseButton = ButtonFactory.createButton(row, ButtonType.FileOpen, "", this);
				row = panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3,null, 0);
				row.addComponent(statusLabel, 10);
				return panel;
			}
			catch(Exception e){ExceptionMonitor.add(e);return null;}
		}
		
		/**
		 * Checks run in order: non-empty path, existing file, file name accepted by
		 * Segy_Dictionary, then post-stack validity for the current choice; the first failure
		 * shows a red message and returns false.
		 */
		protected boolean validateFile()
		{
			try
			{
				String path = fileField.getText();
				statusLabel.setText(" ");
				if(path.isEmpty())
				{
					statusLabel.setForeground(Color.red);
					statusLabel.setText(strings[5]);
					return false;
				}
				if(!Tools_FileSystem.exists_file(path))
				{
					statusLabel.setForeground(Color.red);
					statusLabel.setText(strings[6]);
					return false;
				}
				Segy_Dictionary dictionary = new Segy_Dictionary();
				dictionary.setOpenFileName(path);
				if (!dictionary.isFileNameValid())
				{
					statusLabel.setForeground(Color.red);
					statusLabel.setText(strings[11]);
					return false;
				}
				// Post-stack mode holds when the selected choice equals strings[17], ignoring
				// case.
				boolean isPostStack = choiceWidget.getSelectedValue().equalsIgnoreCase(strings[17]);
				if(!dictionary.isValidPostStack(isPostStack))
				{
					statusLabel.setForeground(Color.red);
					statusLabel.setText(dictionary.errorMessage);
					return false;
				}
				statusLabel.setForeground(Color.blue);
				statusLabel.setText(strings[14]);
			}
			catch(Exception e){ExceptionMonitor.add(e);return false;}
			return true;
		}
		
	/**
	 * Show the dialog
	 */
		public void showDialog()
		{
			try
			{
				// With application modality, setVisible blocks until the dialog is hidden or
				// disposed, so the calls after it run only then.
				setVisible(true);
				requestFocus();
				updateOkButton();
			}
			catch(Exception e){ExceptionMonitor.add(e);return;}
		}
		
	protected boolean updateOkButton()
	{
		try
		{
			statusLabel.setText(" ");
			// OK is disabled first, so an exception partway through leaves it disabled.
			okButton.setEnabled(false);
			boolean success = true;
			// Every check runs even after one fails, so each widget refreshes its own message.
			if(!nameWidget.validateName())
				success = false;
			if(!validateFile())
				success = false;
			// This separately checks the path from fileWidget, which is distinct from fileField.
			Segy segy = new Segy();
			String fileName = fileWidget.getPath();		
			segy.setFileName(fileName);
			if(!segy.isFileOK())
				success = false;
			okButton.setEnabled(success);
			return success;
		}
		catch(Exception e){ExceptionMonitor.add(e);return false;}
	}
	
	/**
	 * Listen for changes in the child widgets
	 */
		public void handleGenericObjectListener(Object object,Object userData)
		{
			try{updateOkButton();}
			catch(Exception e){ExceptionMonitor.add(e);return;}
		}
		
	/**
	 * Respond to the browse, OK and cancel buttons
	 */
		public void actionPerformed(ActionEvent event)
		{
			try
			{
				if(event.getSource() == browseButton)
				{
					FileNameExtensionFilter filter=new
							FileNameExtensionFilter((strings[9]),Segy_Dictionary.FILE_EXTENSIONS);
					String fileName = Tools_Chooser.getFileName(
							strings[13], filter);
					// A null result means the chooser was dismissed, so the field and button state
					// stay unchanged.
					if(fileName == null)
						return;
					fileField.setText(fileName);
					updateOkButton();
				}
				if(event.getSource() == okButton)
				{
					// The inputs are validated again, because files or folders may have changed
					// since the last update.
					if(!updateOkButton())
						return;				
					SegyImportAction3 action=new SegyImportAction3();
					String volumeDirectory =
							VolumeProject.getInstance().getFirstSubPath();
					// Parameters are stored under keys from the string table: the choice, the
					// project's first sub-path, the name, and both file paths.
					action.parameters.string_put(
							strings[0], choiceWidget.getSelectedValue());
					action.parameters.string_put(strings[1],volumeDirectory);
					action.parameters.string_put(strings[8], nameWidget.getNameText());
					action.parameters.string_put(strings[16], fileField.getText());
					action.parameters.string_put(strings[2], fileWidget.getPath());
					// The action is handed to the project before dispose closes the dialog and
					// unblocks showDialog.
					VolumeProject.getInstance().setAction(action);
					dispose();
				}
				if(event.getSource() == cancelButton)
				{
						dispose();
					return;
				}
			}
			catch(Exception e){ExceptionMonitor.add(e);return;}
		}
}
