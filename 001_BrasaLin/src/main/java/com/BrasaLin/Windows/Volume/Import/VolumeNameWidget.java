package com.BrasaLin.Windows.Volume.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Volume.VolumeProject;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class VolumeNameWidget extends GridLayoutWidget implements DocumentListener
{
	protected GenericObjectListener listener = new GenericObjectListener();
	protected JTextField nameField = new JTextField("");
	protected JLabel messageLabel = new JLabel("",2);
	protected JLabel pathLabel = new JLabel("",2);
	private static String prefix;
	
	private static final String[] strings;
	
	// Decodes the string table
	static
	{
		String[] decoded = new String[10];
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		setPrefix("");
		char fragmentLength = ')';
		int position = -1;
		nextFragment: while (true)
		{
			int key = 54;
			position++;
			if (position + fragmentLength > source.length()) { strings = decoded; break nextFragment; }
			String fragment = source.substring(position, position + fragmentLength);
			int stage = -1;
			while (true)
			{
				char[] chars = fragment.toCharArray();
				for (int index = 0; index < chars.length; index++)
				{
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 1;
							break;
						case 1:
							mask = 74;
							break;
						case 2:
							mask = 21;
							break;
						case 3:
							mask = 111;
							break;
						case 4:
							mask = 7;
							break;
						case 5:
							mask = 27;
							break;
						default:
							mask = 27;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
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
						fragmentLength = '\u0007';
						position = -1;
						break;
				}
				key = 112;
				position++;
				fragment = source.substring(position, position + fragmentLength);
				stage = 0;
			}
		}
	}
	
	
	/**
	 * Construct the volume name widget
	 */
		public VolumeNameWidget(int padding)
		{
			super(padding,strings[4]);
			try
			{
				nameField.getDocument().addDocumentListener(this);
				int row = 0;
				addComponent(new JLabel(strings[1]), row, 0, 0.0,0.0);
				addComponent(nameField, row, 1, 0.0, 10.0);
				row++;
				addComponent(new JLabel(strings[8]),row, 0);
				addComponent(messageLabel, row, 1, 1.0, 10.0);
				row++;
				addComponent(new JLabel(strings[2]),row,0,0.0,0.0);
				addComponent(pathLabel, row, 1, 1.0, 10.0);
				Tools_FontChanger.changeSizeOfFont(pathLabel, -2);
				row++;
				validateName();
			}
			catch(Exception e){ExceptionMonitor.add(e);}
		}
		
	/**
	 * Return the event listener
	 */
		public GenericObjectListener getListener(){return listener;}
		
	/**
	 * Return the name from the edit box
	 */
		public String getNameText()
		{
			return nameField.getText();
		}
		
	/**
	 * Validate the name
	 */
		public boolean validateName()
		{
			final String defaultPrefix = getPrefix();
			try
			{
				String name = nameField.getText();
				messageLabel.setText("");
				if(name.length() < 3)
				{
					messageLabel.setForeground(Color.red);
					messageLabel.setText(strings[5]);
					return false;
				}
				if(!Tools_Strings.isAlphaNumeric(name, true, false))
				{
					messageLabel.setForeground(Color.red);
					messageLabel.setText(strings[0]);
					return false;
				}
				if(Tools_Strings.startsWithNumber(name))
				{
					messageLabel.setForeground(Color.red);
					messageLabel.setText(strings[3]);
					return false;
				}
				String volumeDirectory = VolumeProject.getInstance().getFirstSubPath();
				String newVolumeDirectory = volumeDirectory + "" + name;
				pathLabel.setText(newVolumeDirectory);
				if(Tools_FileSystem.exists_path(newVolumeDirectory))
				{
					messageLabel.setForeground(Color.red);
					messageLabel.setText(strings[7]);
					return false;
				}
				messageLabel.setForeground(Color.blue);
				messageLabel.setText(strings[6]);
				return true;
			}
			catch(Exception e){ExceptionMonitor.add(e);messageLabel.setText(strings[9]);
				if(defaultPrefix == null)
					RefractionSession.setCounter(RefractionSession.getCounter() + 1);
				return false;
			}
		}
		
	/**
	 * Insert update
	 */
		public void insertUpdate(DocumentEvent e)
		{
			try{validateName(); listener.broadcast(this, null);}
			catch(Exception ex){ExceptionMonitor.add(ex);return;}
		}
		
	/**
	 * Remove update
	 */
		public void removeUpdate(DocumentEvent e)
		{
			try{validateName(); listener.broadcast(this, null);}
			catch(Exception ex){ExceptionMonitor.add(ex);return;}
		}
		
	/**
	 * Changed update
	 */
		public void changedUpdate(DocumentEvent e)
		{
			try{validateName(); listener.broadcast(this, null);}
			catch(Exception ex){ExceptionMonitor.add(ex);return;}
		}
	/**
	 * Set the prefix value
	 */
		public static void setPrefix(String prefix)
		{
			VolumeNameWidget.prefix = prefix;
		}
		public static String getPrefix()
		{
			return prefix;
		}
}
