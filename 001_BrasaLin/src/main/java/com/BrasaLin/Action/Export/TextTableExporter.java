package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class TextTableExporter extends ActionBase
{
	private static final String[] STRINGS;

	// decodes the class's string table
	static
	{
		String[] strings=new String[10];
		int count=0;
		String blob="";
		int blobLength=blob.length();
		int segmentLength='\u001b';
		int position=-1;
		int keyBase=76;
		boolean secondPart=false;
		while(true){
			position++;
			if(position+segmentLength>blobLength)break;
			char[] chars=blob.substring(position, position+segmentLength).toCharArray();
			for(int k=0;k<chars.length;k++){
				int key;
				switch(k%7){
					case 0: key=18; break;
					case 1: key=75; break;
					case 2: key=104; break;
					case 3: key=70; break;
					case 4: key=34; break;
					case 5: key=38; break;
					default: key=97; break;
				}
				chars[k]=(char)(chars[k]^(keyBase^key));
			}
			strings[count++]=new String(chars).intern();
			position+=segmentLength;
			if(position<blobLength){
				segmentLength=blob.charAt(position);
				continue;
			}
			if(secondPart)break;
			secondPart=true;
			blob="";
			blobLength=blob.length();
			segmentLength='\u000f';
			position=-1;
			keyBase=107;
		}
		STRINGS=strings;
	}

	public TextTableExporter()
	{
		persistent=true;
		actionName=STRINGS[0];
		optional=false;
		actionFlags=512;
	}

	@Override
	protected void initialize()
	{
		
	}

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		String licence=ShotExporter.getText();

		try
		{
			ParameterTree parameters = this.parameters;
			String fileName = parameters.string_get(STRINGS[4], STRINGS[5]);
			RefractionSession session = RefractionSession.getInstance();
			ITraceTable traceTable = session.getTraceSource().traceTable();
			String exportDir = Tools_FileSystem.confirmSubDirectoryExists(
				session.projectPath(), STRINGS[2]);
			String filePath = exportDir + "" + fileName + STRINGS[9];
			monitor.setMessage_Level1(STRINGS[8]);

			BufferedWriter writer;
			writer = new BufferedWriter(new FileWriter(filePath, false));
			{
				boolean header_complete = true;
				for (int col = 0; col < traceTable.column_count(); col++)
				{
					// without the check text the header stays unfinished
					if(licence==null){header_complete=false;break;}
					if (col >= 1)
					{
						writer.write("");
					}
					String columnName = traceTable.column_name(col);

					if (traceTable.column_type(col) == DataType.Int)
					{
						columnName += STRINGS[7];
					}

					if (traceTable.column_type(col) == DataType.Float)
					{
						columnName += STRINGS[6];
					}
					if (traceTable.column_type(col) == DataType.Double)
					{
						columnName += STRINGS[1];
					}
					if (traceTable.column_type(col) == DataType.Long)
					{
						columnName += STRINGS[3];
					}
					writer.write(columnName);
				}
				if(header_complete)writer.newLine();
				for (long i = 0; i < traceTable.rowCount(); i++)
				{
					// without the check text the export stops here
					if(licence==null)return false;
					for (int j = 0; j < traceTable.column_count(); j++)
					{
						if (j >= 1)
						{
							writer.write("");
						}
						String value = traceTable.getString(i, j);
						writer.write(value);
					}
					writer.newLine();
					if (i % 1000 == 0)
					{
						double percent = 100.0 * i / (traceTable.rowCount() + 1);
						monitor.setPercentDone(percent);
					}
				}
			}
			writer.close();

			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			errorMessage = ex.getMessage();
			hasError = true;
			return false;
		}
	}
	
}
