/*
 * Wizard page where the user names a delay, with the name checked as it is typed. The constructor
 * builds a name field, a status label and an overwrite check box, and registers the panel as a
 * listener on the field's document and on the check box. Every edit, check-box click, visibility
 * refresh and completeness query runs validateName. That method clears settings.name and sets it
 * again, so the shared DelayKind only holds the last accepted name. saveSettings then only marks
 * the status as Normal.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayKind;
import com.BrasaLin.Refraction.FlowControl;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DelayNamePanel extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage, DocumentListener
{
	protected DelayKind settings;
	
	protected JTextField nameField = new JTextField(labels[1]);
	protected JLabel	 statusLabel = new JLabel("");
	protected JCheckBox  overwriteCheckBox = new JCheckBox(labels[7]);
	protected Color confirmedColor = new Color(150, 150, 0);
	
	public DelayNamePanel(DelayKind delay)
	{
		super(Direction.Vertical, 3, null);

		try
		{
			this.settings = delay;
			// The field built at declaration is replaced here, so the document listener must be
			// added after this assignment to reach the field that is shown.
			nameField = createSubTextField(labels[6], labels[4], null);
			nameField.getDocument().addDocumentListener(this);
			
			addComponent(statusLabel, 0);
			addComponent(overwriteCheckBox, 0);
			overwriteCheckBox.setSelected(false);
			overwriteCheckBox.addActionListener(this);
			addStretch(10);
			// Validates once at build time so the status text and the overwrite box's visibility
			// match the initial field text.
			validateName();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void refreshVisibility()
	{
		try
		{
			validateName();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{		
			if(event.getSource() == overwriteCheckBox)
				validateName();
		} 
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void itemStateChanged(ItemEvent itemEvent)
	{
		try
		{
		} 
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	////////// Interface WizardPage
	@Override
	public GenericObjectListener getGenericObjectListener() { return null; }

	@Override
	public boolean isPageComplete() 
	{							
		// Completeness is recomputed by validating again, so this query also refreshes the label
		// and settings.name.
		return validateName();
	}

	@Override
	public void saveSettings()
	{
		try
		{
			// The name is not copied here; it was already stored by the last successful
			// validateName call.
			settings.status = DelayKind.Status.Normal;			
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void loadSettings()
	{
		try
		{
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	
	/**
	 * Accepts the name only when it has at least three characters, passes the alphanumeric check,
	 * and, once prefixed, is either unknown to FlowControl.nameExists or confirmed through the
	 * overwrite box. It returns false and leaves settings.name empty otherwise, including when an
	 * exception is logged.
	 */
	public boolean validateName()
	{
		try
		{
			// Cleared first so that every rejecting branch leaves the settings without a name.
			settings.name = "";
			String delayName = nameField.getText();

			statusLabel.setText("");
			
			// For example, "ab" has length 2 and is rejected here, before the character check
			// runs.
			if(delayName.length() < 3)
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(labels[2]);
				return false;
			}
			
			if(!Tools_Strings.isAlphaNumeric(delayName, true, false))
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(labels[9]);
				return false;
			}
			
			 // The prefix is added after the checks, so the length rule counts only typed
			 // characters, while the lookup and the stored name use the prefixed form.
			 delayName = labels[3] + delayName;
			
			boolean exists = FlowControl.nameExists(delayName, true, true);
			// The box is shown only on a clash; its selection is read only in that case, so a
			// hidden tick has no effect.
			overwriteCheckBox.setVisible(exists);
			
			if(!exists)
			{		
				settings.name = delayName;
				statusLabel.setForeground(Color.blue);
				statusLabel.setText(String.format(labels[0], delayName));
				return true;
			}
			
			// An existing name passes only when overwrite is ticked, and it is then shown in
			// confirmedColor instead of blue.
			if(overwriteCheckBox.isSelected())
			{
				settings.name = delayName;
				statusLabel.setForeground(confirmedColor);
				statusLabel.setText(String.format(labels[5], delayName));
				return true;
			}
			
			statusLabel.setForeground(Color.red);
			statusLabel.setText(String.format(labels[8], delayName));
			return false;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		
		return false;
	}

	////////// Interface DocumentListener
	@Override
	public void insertUpdate(DocumentEvent e)
	{
		try
		{
			validateName();
		} 
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void removeUpdate(DocumentEvent e)
	{
		try
		{	
			validateName();
		} 
		catch (Exception ex)
		{			
			ExceptionMonitor.add(ex);
		}		
	}
	
	@Override
	public void changedUpdate(DocumentEvent e)
	{
		try
		{
			validateName();
		} 
		catch (Exception ex)
		{			
			ExceptionMonitor.add(ex);
		}		
	}
	/**
	 * The panel's texts, looked up by index. The static block fills them before any instance field
	 * initializer reads them.
	 */
	private static final String[] labels;
	static
	{
		String[] values = new String[10];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char partLength = '\u001c';
		int position = -1;
		decode:
		while(true)
		{
			int key = 57;
			position++;
			// Decoding stops, keeping the values read so far, once a full part no longer fits in
			// the remaining text.
			if (position + partLength > encodedLength) { labels = values; break decode; }
			String part = encoded.substring(position, position + partLength);
			int pass = -1;
			while(true)
			{
				// each character is XOR-ed with the key and a mask cycling over seven values
				char[] chars = part.toCharArray();
				for(int index = 0; index < chars.length; index++)
				{
					int mask;
					switch(index % 7)
					{
						case 0:
							mask = 58;
							break;
						case 1:
							mask = 73;
							break;
						case 2:
							mask = 37;
							break;
						case 3:
							mask = 119;
							break;
						case 4:
							mask = 32;
							break;
						case 5:
							mask = 19;
							break;
						default:
							mask = 39;
							break;
					}
					chars[index] = (char)(chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				values[count++] = value;
				if(pass == 0)
				{
					if((position += partLength) >= encodedLength)
					{
						labels = values;
						break decode;
					}
					// After a part is read, the character at the new position gives the length of
					// the next part.
					partLength = encoded.charAt(position);
				}
				else
				{
					if((position += partLength) < encodedLength)
					{
						partLength = encoded.charAt(position);
						continue decode;
					}
					encoded = "";
					encodedLength = "".length();
					partLength = ' ';
					position = -1;
				}
				key = 110;
				position++;
				part = encoded.substring(position, position + partLength);
				pass = 0;
			}
		}
	}
}
