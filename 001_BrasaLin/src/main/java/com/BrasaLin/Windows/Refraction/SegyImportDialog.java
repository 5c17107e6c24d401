package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Import.SegyImport;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.FileListPanel;
import com.BrasaLin.Windows.Shared.FileSelectWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class SegyImportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	protected RefractionSession importer;
	protected FileSelectWidget pathChooser;
	protected FileListPanel fileListPanel;
	protected JButton okButton = new JButton(strings[0]);
	protected JButton cancelButton = new JButton(strings[13]);
	public boolean accepted = false;
	
	private static final String[] strings;
	
	static
	{
		String[] table = new String[14];
		int count = decode(table, 0, "", '\u0004', 47);
		decode(table, count, "", '\u0004', 125);
		strings = table;
	}
	
	// Unpacks length-prefixed, XOR-masked entries from data into table starting at index
	private static int decode(String[] table, int index, String data, int firstLength, int key)
	{
		int[] mask = {68, 35, 99, 32, 101, 87, 50};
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
	
	public SegyImportDialog()
	{
		try
		{
			importer = RefractionSession.getInstance();
			
			getContentPane().setLayout(new BorderLayout());
			
			LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			
			pathChooser = new FileSelectWidget(false, false, 3, strings[8], this);
			panel.addComponent(pathChooser, 0);
			
			fileListPanel = new FileListPanel(strings[11]);
			panel.addComponent(fileListPanel, 10);
			
			LinearLayoutWidget horizontal = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			horizontal.addComponent(okButton, 0);
			horizontal.addComponent(cancelButton, 0);
			horizontal.addStretch(10);
			
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			
			getContentPane().add(panel, strings[7]);
			getContentPane().add(horizontal, strings[1]);
			
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();
			setTitle(strings[4]);
			setLocationRelativeTo(null);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public ArrayList<String> getFileNames()
	{
		return this.fileListPanel.getFileNames();
	}
	
	public String getPath()
	{
		return pathChooser.getPath();
	}
	
	public void showDialog()
	{
		try
		{
			accepted = false;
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

	protected boolean importFiles()
	{
		RefractionSession[] tracker = GridRegistry.ExecutionTracker.getSessions();
		
		try
		{
			SegyImport importJob = new SegyImport();
			
			String path = this.getPath();
			ArrayList<String> fileNames = getFileNames();
			
			importJob.parameters.string_put(strings[5], path);
			
			ArrayList<String> fullNames = new ArrayList<String>();
			for(String name : fileNames)
			{
				boolean alreadyImported = false;
				
				//check already imported
				String projectFile = RefractionSession.getInstance().projectPath() + "";
				Table_Abstract table = Table_Memory.readTable(projectFile, strings[6]);
				
				int fileNameCol = table.column_indexOfColumn(strings[12]);
				int pathCol = table.column_indexOfColumn(strings[9]);
				
				if(tracker != null)
					break;
				
				for(int i = 0;i < table.row_count();i++)
				{
					String tmp = "";
					tmp += table.getString(i, pathCol);
					tmp += table.getString(i, fileNameCol);
					
					if(tmp.equalsIgnoreCase(name))
					{
						alreadyImported = true;
					}
				}
				
				Segy segy = new Segy();
				segy.setFileName(name, true);
				if(segy.isFileOK() && !alreadyImported)
				{
					fullNames.add(name);
				}
			}
			
			if(tracker != null || fullNames.size() < 1)
			{
				JOptionPane.showMessageDialog(null, strings[2], strings[10], JOptionPane.ERROR_MESSAGE);
				return false;
			}
			else
			{
				importJob.parameters.stringList_put(strings[3], fullNames);
				importer.execute(importJob);
				return true;
			}
			
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return false;
		}
	}
	
	@Override public void actionPerformed(ActionEvent e)
	{
		try
		{
			if(e.getSource() == okButton)
			{
				accepted = true;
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
