package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * Imports a CSV text file into a huge trace table. The header row gives the
 * column names; a two-character suffix on a name selects the column's data type.
 * The rows are written in blocks and the project is reloaded afterwards.
 */
public class CsvTableImport extends ActionBase
{
	private static final String[] strings;
	
	static
	{
		String[] decoded = new String[19];
		int count = decodeStrings("", '\r', 86, decoded, 0);
		decodeStrings("", '\u0004', 61, decoded, count);
		strings = decoded;
	}
	
	public CsvTableImport()
	{
		persistent = true;
		
		actionName = strings[11];
		optional = false;
		actionFlags = 512;
	}
	
	// Each segment of the data is preceded by a character holding its length; the first length is passed in.
	private static int decodeStrings(String data, int firstLength, int key, String[] target, int count)
	{
		int length = firstLength;
		int pos = 0;
		
		while(true)
		{
			if(pos + length > data.length()) return count;
			char[] chars = data.substring(pos, pos + length).toCharArray();
			
			for(int i = 0; i < chars.length; i++)
				chars[i] = (char)(chars[i] ^ (key ^ mask(i % 7)));
			
			target[count++] = new String(chars).intern();
			
			pos += length;
			if(pos >= data.length())
				return count;
			
			length = data.charAt(pos);
			pos++;
		}
	}
	
	private static int mask(int index)
	{
		switch(index)
		{
			case 0:  return 97;
			case 1:  return 8;
			case 2:  return 125;
			case 3:  return 35;
			case 4:  return 18;
			case 5:  return 17;
			default: return 110;
		}
	}
	
	@Override
	protected void initialize() { }
	
	@Override
	public boolean execute(IProgressMonitor progressMonitor) 
	{
		try
		{
			String filePath = parameters.string_get(strings[17], strings[14]);
			
			RefractionSession refractionSession = RefractionSession.getInstance();
			
			String rootPath = refractionSession.projectPath();
			String subDirName = strings[7];
			String subDirPath = Tools_FileSystem.confirmSubDirectoryExists(rootPath, subDirName);
					
			String csvPath = subDirPath + "" + filePath + strings[9]; 
						
			// Check and make sure the files exist before proceeding 
			if(!Tools_FileSystem.exists_file(csvPath))
			{
				errorMessage = strings[18];
				return false;
			}
			
			progressMonitor.setMessage_Level1(strings[13]);
			
			BufferedReader reader = new BufferedReader(new FileReader(csvPath));
			String line = reader.readLine();
			
			if(line == null)
			{
				reader.close();
				JOptionPane.showMessageDialog(null, strings[12], strings[0], JOptionPane.OK_OPTION);
				return false;
			}
			
			String oldMetaDataPath =  refractionSession.projectPath() + "" + strings[3];
			refractionSession.resetProject();
			Tools_FileSystem.deletePathIfExists(oldMetaDataPath);
			
			String traceTablePath = Tools_FileSystem.confirmSubDirectoryExists(refractionSession.projectPath(), strings[16]);
			
			Table_Abstract tmpTable = new Table_Memory();
			tmpTable.setName(strings[10]);
			
			ArrayList<String> parts = Tools_Strings.tokenizer_comma(line, true);			
			DataType[] types = new DataType[parts.size()];
			
			int col = 0;
			for(String fileColumnName : parts)
			{
				DataType fileColumnType = DataType.Float;
				String colName = fileColumnName;
						 
				if(fileColumnName.endsWith(strings[6])) 
				{
					fileColumnType = DataType.Double;
					colName = fileColumnName.substring(0, fileColumnName.length() - 2);
				}
				
				if(fileColumnName.endsWith(strings[4])) 
				{
					fileColumnType = DataType.Float;
					colName = fileColumnName.substring(0, fileColumnName.length() - 2);
				}
				
				if(fileColumnName.endsWith(strings[8])) 
				{
					fileColumnType = DataType.Int;
					colName = fileColumnName.substring(0, fileColumnName.length() - 2);
				}
				
				if(fileColumnName.endsWith(strings[2])) 
				{
					fileColumnType = DataType.Long;
					colName = fileColumnName.substring(0, fileColumnName.length() - 2);
				}
				
				tmpTable.column_append(colName, fileColumnType);
				
				types[col++] = fileColumnType;
			}
			
			TraceTable_Huge traceTable = new TraceTable_Huge(traceTablePath, strings[10], tmpTable, 8);
	
			line = reader.readLine();
			
			int count = 0;
			
			while(line != null) 
			{
				parts = Tools_Strings.tokenizer_improved(line, ',');
				
				int row = tmpTable.row_increment();
				
				for(int col_idx = 0; col_idx < parts.size(); col_idx++) 
				{
					String colStringVal = parts.get(col_idx);
					
					if(colStringVal == null)
						tmpTable.putString(row, col_idx, strings[15]);
					else if(!colStringVal.isEmpty())
						tmpTable.putString(row, col_idx, colStringVal);
					else
						tmpTable.putString(row, col_idx, strings[1]);
				}
				
				line = reader.readLine();
				
				if(tmpTable.row_count() >= 1000)
				{
					traceTable.appendTable(tmpTable);
					tmpTable.row_clear(false);
				}
				
				if(++count % 10000 == 0)
					progressMonitor.setMessage_Level1(strings[5] + Integer.toString(count));
			}
			
			if(tmpTable.row_count() >= 1)
			{
				traceTable.appendTable(tmpTable);
				tmpTable.row_clear(false);
			}
			
			traceTable.finishedAppending(null);
			
			reader.close();
			refractionSession.reloadProject();
			Messenger.broadcast(Messenger.Message.TraceTableReloaded, null, null);
		}
		catch(Exception ex)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
			errorMessage = ex.getMessage();
			hasError = true;
			return false; 
		}
		
		return true;
	}
}
