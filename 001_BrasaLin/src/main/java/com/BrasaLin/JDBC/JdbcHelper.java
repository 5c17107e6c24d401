package com.BrasaLin.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.RefractionSession;

import java.sql.Types;
import java.util.ArrayList;

public class JdbcHelper
{
	private static RefractionSession[] sharedDrivers;

	public static DatabaseConnection openDatabase(String driver,boolean enablePooling,String url)
	{
		try {
			if (driver.equalsIgnoreCase(sqlStrings[21]))
				{ return new TableSourceDatabase(enablePooling,url); }
			else if (driver.equalsIgnoreCase(sqlStrings[39]))
				{ return new AlternateDatabase(enablePooling,url); }
			else if (driver.equalsIgnoreCase(sqlStrings[9]))
			{
				if (enablePooling)
					{ return new ConnectionDatabase(url); }

				return new DefaultDatabase(url);
			}
		} catch (Exception e4) { ExceptionMonitor.add(e4); }

		return null;
	}

	public static DatabaseConnection openDefaultDatabase(boolean enablePooling,String url)
	{
		try { return openDatabase(SharedApplicationData.singleton().databaseDriver(),enablePooling,url); }
		catch (Exception e5) { ExceptionMonitor.add(e5); }

		return null;
	}

	public static void copyAllTables(String sourceUrl,String destinationUrl)
	{
		RefractionSession[] save_drivers=getSharedDrivers();

		try {
			DatabaseConnection sourceDatabase=new TableSourceDatabase(false,sourceUrl);
			DatabaseConnection undergroundDatabase=new TableTargetDatabase(false,destinationUrl);
			Table_Abstract current_table=null;

			ArrayList<String> tableNames=sourceDatabase.getTableNames();

			for (String currentName : tableNames) {
				current_table=sourceDatabase.queryTable(currentName,sqlStrings[24] + currentName,1000000000);

				try {
					System.out.println(sqlStrings[31] + currentName + sqlStrings[12] + current_table.row_count());

					undergroundDatabase.dropTable(currentName);
					undergroundDatabase.createTable(current_table);
					undergroundDatabase.insertRows(current_table,0);
					if (save_drivers==null) return;
				} catch (Exception e2) { throw e2; }
			}
		} catch (Exception e3) { ExceptionMonitor.add(e3); }
	}

	public static void exportTables(String sourceUrl,String sDestinationFolderName,boolean overwrite)
	{
		RefractionSession[] save_drivers=getSharedDrivers();
		StringBuilder SQL=null;

		try {
			DatabaseConnection sourceDatabase=new TableSourceDatabase(false,sourceUrl);
			Table_Abstract current_table;
			String outputFilePath=null;
			SQL=new StringBuilder(sqlStrings[17]);
			ArrayList<String> tableNames=sourceDatabase.getTableNames();

			for (String currentName : tableNames) {
				if (save_drivers==null) return;

				// only these two tables are exported
				if (!currentName.equalsIgnoreCase(sqlStrings[33]) && !currentName.equalsIgnoreCase(sqlStrings[37]))
					{ continue; }

				outputFilePath=sDestinationFolderName + "" + currentName + sqlStrings[5];
				if (!overwrite && Tools_FileSystem.exists_file(outputFilePath)) continue;
				SQL.setLength(0);
				SQL.append(sqlStrings[17]);
				if (sourceDatabase.columnExists(currentName,sqlStrings[14]))
					{ SQL.append(sqlStrings[6]); }

				if (sourceDatabase.columnExists(currentName,sqlStrings[28]))
					{ SQL.append(sqlStrings[20]); }

				if (sourceDatabase.columnExists(currentName,sqlStrings[16]))
					{ SQL.append(sqlStrings[35]); }

				if (sourceDatabase.columnExists(currentName,sqlStrings[1]))
					{ SQL.append(sqlStrings[19]); }

				SQL.append(sqlStrings[22] + currentName);

				try {
					current_table=sourceDatabase.queryTable(currentName,SQL.toString(),1000000000);
					System.out.println(sqlStrings[34] + currentName + sqlStrings[0] + current_table.row_count());
					current_table.exportCSV(outputFilePath);
				} catch (Exception e2) { e2.printStackTrace(); }
			}
		} catch (Exception e3) { ExceptionMonitor.add(e3); }
	}

	public static String appendSqlType(String SQL,DataType valueType)
	{
		try {
			int SQL_type=JdbcHelper.toSqlType(valueType);

			if (SQL_type==Types.BIGINT)
				{ SQL=SQL + sqlStrings[8]; }
			else if (SQL_type==Types.BOOLEAN)
				{ SQL=SQL + sqlStrings[23]; }
			else if (SQL_type==Types.SMALLINT)
				{ SQL=SQL + sqlStrings[3]; }
			else if (SQL_type==Types.INTEGER)
				{ SQL=SQL + sqlStrings[29]; }
			else if (SQL_type==Types.VARCHAR)
				{ SQL=SQL + sqlStrings[36]; }
			else if (SQL_type==Types.DOUBLE)
				{ SQL=SQL + sqlStrings[26]; }
			else if (SQL_type==Types.FLOAT)
				{ SQL=SQL + sqlStrings[10]; }
			else
				{ SQL=SQL + sqlStrings[25]; }

			return SQL;
		} catch (Exception e1) { ExceptionMonitor.add(e1); }

		return sqlStrings[27];
	}

	public static String sqlTypeName(int sqlType)
	{
		try {
			if (sqlType==Types.BIGINT)
				{ return sqlStrings[32]; }
			else if (sqlType==Types.BOOLEAN)
				{ return sqlStrings[11]; }
			else if (sqlType==Types.SMALLINT)
				{ return sqlStrings[2]; }
			else if (sqlType==Types.INTEGER)
				{ return sqlStrings[4]; }
			else if (sqlType==Types.VARCHAR)
				{ return sqlStrings[18]; }
			else if (sqlType==Types.DOUBLE)
				{ return sqlStrings[15]; }
			else if (sqlType==Types.FLOAT)
				{ return sqlStrings[30]; }
			else
				{ return sqlStrings[13]; }
		} catch (Exception e1) { ExceptionMonitor.add(e1); }

		return sqlStrings[7];
	}

	public static int toSqlType(DataType dataType) throws Exception
	{
		try {
			if (dataType==DataType.Bool)
				{ return Types.BOOLEAN; }
		} catch (Exception e1) { throw e1; }

		try {
			if (dataType==DataType.Short)
				{ return Types.SMALLINT; }
		} catch (Exception e2) { throw e2; }

		try {
			if (dataType==DataType.Int)
				{ return Types.INTEGER; }
		} catch (Exception e3) { throw e3; }

		try {
			if (dataType==DataType.Long)
				{ return Types.BIGINT; }
		} catch (Exception e4) { throw e4; }

		try {
			if (dataType==DataType.Float)
				{ return Types.FLOAT; }
		} catch (Exception e5) { throw e5; }

		try {
			if (dataType==DataType.Double)
				{ return Types.DOUBLE; }
		} catch (Exception e6) { throw e6; }

		try {
			if (dataType==DataType.Text)
				{ return Types.VARCHAR; }
		} catch (Exception e7) { throw e7; }

		throw new Exception(sqlStrings[38]);
	}

	public static DataType fromSqlType(int SQL_type) throws Exception
	{
		try {
			if (SQL_type==Types.BIGINT)
				{ return DataType.Long; }
		} catch (Exception e1) { throw e1; }

		try {
			if (SQL_type==Types.BOOLEAN)
				{ return DataType.Bool; }
		} catch (Exception e2) { throw e2; }

		try {
			if (SQL_type==Types.DOUBLE)
				{ return DataType.Double; }
		} catch (Exception e3) { throw e3; }

		try {
			if (SQL_type==Types.FLOAT)
				{ return DataType.Float; }
		} catch (Exception e4) { throw e4; }

		try {
			if (SQL_type==Types.REAL)
				{ return DataType.Float; }
		} catch (Exception e5) { throw e5; }

		try {
			if (SQL_type==Types.INTEGER)
				{ return DataType.Int; }
		} catch (Exception e6) { throw e6; }

		try {
			if (SQL_type==Types.SMALLINT)
				{ return DataType.Short; }
		} catch (Exception e7) { throw e7; }

		try {
			if (SQL_type==Types.VARCHAR)
				{ return DataType.Text; }
		} catch (Exception e8) { throw e8; }

		return DataType.Text;
	}

	public static void setSharedDrivers(RefractionSession[] drivers) { sharedDrivers=drivers; }
	public static RefractionSession[] getSharedDrivers() { return sharedDrivers; }

	private static final String[] sqlStrings;

	static {
		String[] data=new String[40];

		int index=0;
		String string="";
		int stringLength="".length();
		char segmentLength='\u0002';
		setSharedDrivers(new RefractionSession[1]);

		// Decode two blocks of length-prefixed segments, each block with its own key
		int key=17;
		boolean lastBlock=false;
		int position=-1;

		while (true)
		{
			position++;
			if (position+segmentLength>stringLength) break;
			char[] chars=string.substring(position,position+segmentLength).toCharArray();

			for (int m=0; m<chars.length; m++)
			{
				int mask;
				switch (m % 7)
				{
					case 0: mask='c'; break;
					case 1: mask='k'; break;
					case 2: mask='O'; break;
					case 3: mask='Q'; break;
					case 4: mask='^'; break;
					case 5: mask='7'; break;
					default: mask='9'; break;
				}
				chars[m]^=(key ^ mask);
			}

			data[index++]=new String(chars).intern();

			position+=segmentLength;
			if (position<stringLength)
			{
				segmentLength=string.charAt(position);
				continue;
			}

			if (lastBlock) break;

			string="";
			stringLength="".length();
			segmentLength='\u001a';
			key=107;
			lastBlock=true;
			position=-1;
		}

		sqlStrings=data;
	}

}
