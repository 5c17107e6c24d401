/*
 * Builds and shows a modal project-setup dialog with a grid registry panel, a path chooser preset
 * to a home subdirectory, size and option choices side by side, a file list, and OK and Cancel
 * buttons below. The constructor does all layout and then shows the dialog. Both buttons only
 * dispose it, and any exception is passed to ExceptionMonitor.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.ChoiceWidget;
import com.BrasaLin.Windows.Shared.FileListPanel;
import com.BrasaLin.Windows.Shared.FileSelectWidget;
import com.BrasaLin.Windows.Shared.RadioChoicePanel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class ProjectSetupDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	/**
	 * The labels come from the strings table, which the static initializer fills before any
	 * instance field initializer runs.
	 */
	protected JButton okButton = new JButton(strings[5]);
	protected JButton cancelButton = new JButton(strings[6]);
	
	protected FileSelectWidget pathPanel;
	protected GridRegistry projectPanel = new GridRegistry(3, GridRegistry.GridRegistryEntry.Statics);
	protected FileListPanel segyListPanel = new FileListPanel(strings[0]);
	protected ChoiceWidget sizePanel = new ChoiceWidget(3, strings[1]);
	protected RadioChoicePanel optionsPanel = new RadioChoicePanel(3);
	
	private static final String[] strings;
	
	static
	{
		String[] table = new String[9];
		// The second pass starts at the count returned by the first, so its entries follow the
		// first pass's entries in the nine-slot table.
		int count = decode(table, 0, "", '\u0012', 43);
		decode(table, count, "", '\u0012', 90);
		strings = table;
	}
	
	// Unpacks length-prefixed, XOR-masked entries from data into table starting at index
	private static int decode(String[] table, int index, String data, int firstLength, int key)
	{
		// Each character is XORed with key ^ mask[i % 7], so the mask repeats every seven
		// characters. After the first entry, which is firstLength characters long, each entry is
		// preceded by one character that gives its length.
		int[] mask = {118, 72, 51, 53, 11, 97, 105};
		int length = firstLength;
		int pos = 0;
		while(true)
		{
			// Stops without storing if the next entry would run past the end of data.
			if (pos + length > data.length()) return index;
			char[] chars = data.substring(pos, pos + length).toCharArray();
			for(int i = 0; i < chars.length; i++)
			{
				chars[i] = (char)(chars[i] ^ (key ^ mask[i % 7]));
			}
			// Returns the next free index, so callers can chain passes.
			table[index++] = new String(chars).intern();
			pos += length;
			if(pos >= data.length())
			{
				return index;
			}
			length = data.charAt(pos);
			pos++;
		}
	}
	
	public ProjectSetupDialog()
	{
		try
		{
			getContentPane().setLayout(new BorderLayout());
			
			LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			
			panel.addComponent(projectPanel, 0);
			
			// The session path is resolved first so the path widget opens already set to it.
			String sessionPath = SharedApplicationData.singleton().homeSubDirectory(strings[7]);

			pathPanel = new FileSelectWidget(true, 3, strings[4], this);
			pathPanel.setPath(sessionPath);
			
			panel.addComponent(pathPanel, 0);
			
			// The size and option panels share one horizontal row nested inside the vertical
			// panel.
			LinearLayoutWidget horizontal = panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
			horizontal.addComponent(sizePanel, 10);
			horizontal.addComponent(optionsPanel, 10);
			
			panel.addComponent(segyListPanel, 10);

			
			LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonPanel.addComponent(okButton, 0);
			buttonPanel.addComponent(cancelButton, 0);
			
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			
			
			
			buttonPanel.addStretch(10);
			
			getContentPane().add(panel, strings[3]);
			getContentPane().add(buttonPanel, strings[8]);
			
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			this.setSize(650, 700);
			setTitle(strings[2]);
			setLocationRelativeTo(null);
			// On an application-modal dialog, setVisible(true) blocks until dispose, so the
			// constructor returns only after the dialog closes.
			setVisible(true);
			this.requestFocus();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected boolean hasValidSelection()
	{
		boolean result = true;
		
		try
		{
			// Invalid when the registry panel has no valid selection or the file list is empty;
			// any exception also gives false.
			if(!projectPanel.hasValidSelection())
			{
				result = false;
			}
			else if(segyListPanel.getFileNames().size() < 1)
			{
				result = false;
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			result = false;
		}
		
		return result;
	}
	
	@Override public void handleGenericObjectListener(Object source, Object data)
	{
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// OK and Cancel both only dispose, so no choice is recorded here.
			if(e.getSource() == okButton)
			{
				this.dispose();
			}

			if(e.getSource() == cancelButton)
			{
				this.dispose();
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		
	}

}
