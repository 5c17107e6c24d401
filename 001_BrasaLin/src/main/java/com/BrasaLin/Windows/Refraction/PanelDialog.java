package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

public class PanelDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, RebinPanel.RebinListener
{
	protected RebinPanel panel;
	protected int status = 0;
	
	private static final String[] strings;
	
	static
	{
		String[] table = new String[3];
		decode(table, 0, "", '\u0006', 124);
		strings = table;
	}
	
	// Unpacks length-prefixed, XOR-masked entries from data into table starting at index
	private static int decode(String[] table, int index, String data, int firstLength, int key)
	{
		int[] mask = {114, 1, 17, 83, 79, 35, 109};
		int length = firstLength;
		int pos = 0;
		while(true)
		{
			if(pos + length > data.length()) return index;
			char[] chars = data.substring(pos, pos + length).toCharArray();
			for(int i = 0; i < chars.length; i++)
			{
				chars[i] = (char)(chars[i] ^ (key ^ mask[i % 7]));
			}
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
	
	public PanelDialog(boolean isGather, boolean allowRebin)
	{
		try
		{
			panel = new RebinPanel(isGather, this, allowRebin);
			
			getContentPane().setLayout(new BorderLayout());

			getContentPane().add(panel, strings[0]);
			
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			this.setSize(650, 750);
			setTitle(strings[2]);
			setLocationRelativeTo(null);
			setVisible(true);
			this.requestFocus();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}	
	}

	@Override public void handleGenericObjectListener(Object sender, Object info)
	{
		
	}
	
	@Override public void actionPerformed(ActionEvent e)
	{
		
	}

	@Override
	public void onFinish(RebinPanel source)
	{
		
		try
		{
			
			
			dispose();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void onRebinComplete(RebinPanel source)
	{
		try
		{
			System.out.println(strings[1]);
			dispose();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		
	}

}
