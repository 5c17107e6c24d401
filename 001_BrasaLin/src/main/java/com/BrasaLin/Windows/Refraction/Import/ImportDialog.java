/*
 * Builds a modal dialog that collects a project location, a chosen name and option, and a list of
 * files, and on OK packs them into a TraceImportAction kept in result. The constructor lays out
 * the widgets and shows the dialog. Because it is application-modal, setVisible blocks until OK or
 * Cancel disposes it. actionPerformed builds the action only after isInputValid passes, and Cancel
 * sets result to null. All labels, layout constraints and parameter keys come from the static
 * string table built at class load.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Import.TraceImportAction;
import com.BrasaLin.Windows.Refraction.GridRegistry;
import com.BrasaLin.Windows.Shared.ChoiceWidget;
import com.BrasaLin.Windows.Shared.FileListPanel;
import com.BrasaLin.Windows.Shared.RadioChoicePanel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class ImportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	protected JButton okButton;
	protected JButton cancelButton;

	protected GridRegistry locationWidget;
	protected FileListPanel listWidget;
	protected ChoiceWidget nameWidget;
	protected RadioChoicePanel optionWidget;

	/**
	 * Stays null unless OK passed validation, so the caller reads it after the modal dialog
	 * returns.
	 */
	public TraceImportAction result;

	public ImportDialog()
	{
		okButton = new JButton(strings[7]);
		cancelButton = new JButton(strings[11]);

		locationWidget = new GridRegistry(3, GridRegistry.GridRegistryEntry.Statics);
		listWidget = new FileListPanel(strings[0]);
		nameWidget = new ChoiceWidget(3, strings[3]);
		optionWidget = new RadioChoicePanel(3);
		
		result = null;

		try
		{
			getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget panel1 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			panel1.addComponent(locationWidget, 0);
			
			// The horizontal row is nested inside panel1, so the name and option widgets sit
			// between the location grid and the file list.
			LinearLayoutWidget panel2 = panel1.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
			panel2.addComponent(nameWidget, 10);
			panel2.addComponent(optionWidget, 10);

			panel1.addComponent(listWidget, 10);
			
			LinearLayoutWidget panel9 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			panel9.addComponent(okButton, 0);
			panel9.addComponent(cancelButton, 0);

			okButton.addActionListener(this);
			cancelButton.addActionListener(this);

			panel9.addStretch(10);

			getContentPane().add(panel1, strings[2]);
			getContentPane().add(panel9, strings[9]);

			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			this.setSize(650, 700);
			this.setTitle(strings[4]);
			this.setLocationRelativeTo(null);
			// On a modal dialog this call blocks, so the lines after it run only once the dialog
			// has been closed.
			this.setVisible(true);
			this.requestFocus();
			
			isInputValid();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Shows the same instance again; result keeps its earlier value unless OK or Cancel sets it
	 * again.
	 */
	public void reveal()
	{
		try
		{
			this.setVisible(true);
			this.requestFocus();
			isInputValid();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Checks only the location grid and the file list, not the name or option widgets; an
	 * exception is reported and counts as invalid.
	 */
	protected boolean isInputValid()
	{
		try
		{
			if(!locationWidget.hasValidSelection()) return false;
			if(listWidget.getFileNames().size() < 1) return false;

			return true;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	public void handleGenericObjectListener(Object object, Object flag)
	{

	}

	public String getProjectPath()
	{
		return this.locationWidget.getSelectedPath();
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if(e.getSource() == okButton)
			{
				// Invalid input leaves the dialog open with result unchanged.
				if(!isInputValid()) return;
				
				result = new TraceImportAction();
				
				// The statics project path comes from shared application data, not from any widget
				// here.
				String staticsName = SharedApplicationData.staticsProjectPath();

				result.parameters.string_put(strings[6], staticsName);
				
				result.parameters.string_put(strings[8], locationWidget.getSelectedPath());
				result.parameters.string_put(strings[10], nameWidget.getSelectedValue());
				result.parameters.string_put(strings[5], optionWidget.getSelectedText());

				result.parameters.stringList_put(strings[1], listWidget.getFileNames());
				
				this.dispose();
			}
			
			if(e.getSource() == cancelButton)
			{
				result = null;
				this.dispose();
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Holds the 12 strings decoded once when the class loads.
	 */
	private static final String[] strings;
	static
	{
		String[] table = new String[12];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 18;
		int offset = -1;
		int key = 94;
		boolean secondPart = false;

		// Each chunk is prefixed by its length; the two packed blocks use different base keys
		while(true)
		{
			// Offset starts at -1 so this step lands on 0 for the first chunk; later it steps past
			// the length character read below.
			offset++;
			if(offset + chunkLength > packedLength) break;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			for(int i = 0; i < chars.length; i++)
			{
				int mask;
				switch(i % 7)
				{
					case 0:
						mask = 70;
						break;
					case 1:
						mask = 74;
						break;
					case 2:
						mask = 106;
						break;
					case 3:
						mask = 6;
						break;
					case 4:
						mask = 11;
						break;
					case 5:
						mask = 11;
						break;
					default:
						mask = 109;
						break;
				}
				// Each character is XORed with key ^ mask, and the mask cycles with i mod 7; for i
				// = 0 in the first block that is 94 ^ 70 = 24.
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}

			table[count++] = new String(chars).intern();
			offset += chunkLength;

			// A remaining character gives the next chunk's length; without one, the loop moves to
			// the second block, and it stops when the second block is used up.
			if(offset < packedLength)
			{
				chunkLength = packed.charAt(offset);
				continue;
			}

			if(secondPart) break;

			secondPart = true;
			packed = "";
			packedLength = packed.length();
			chunkLength = 9;
			offset = -1;
			key = 77;
		}

		strings = table;
	}
}
