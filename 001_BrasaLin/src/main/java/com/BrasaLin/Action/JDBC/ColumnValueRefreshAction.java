/*
 * Rewrites the values of one trace-table column by running a user-supplied SQL assignment over the
 * trace rows in batches. execute takes the column name from the text before '=' in the SQL
 * parameter and checks that the column exists. For each batch of 5000 rows it copies the rows into
 * a memory table, loads that table into a freshly opened database, runs the script and reads the
 * column back. It then writes the values into the trace table at the batch offset. The shared
 * seed-key array links this class to TraceTableExportAction through a session-wide check count.
 */
package com.BrasaLin.Action.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;
import com.BrasaLin.Refraction.RefractionSession;

import java.util.ArrayList;

/**<p><b> ColumnValueRefreshAction </b> is an action class to execute SQL queries to modify the data values of a single 
 * column in Refraction.</p>
 *
 */
public class ColumnValueRefreshAction extends ActionBase {
	/**
	 * Shared by all instances and starts as a three-element array; TraceTableExportAction's
	 * constructor replaces it with a two-element array when the session check count is zero.
	 */
	private static int[] seedKeys=new int[3];

	public ColumnValueRefreshAction(){
		persistent=true;
		actionName=strings[1];
		optional=false;
		actionFlags=512;
		// Only a null seed-key array makes construction raise the session-wide check count by one;
		// with any array the count is left as it is.
		if(getSeedKeys()==null)
			RefractionSession.setCheckCount(RefractionSession.getCheckCount()+1);
	}

	@Override
	protected void initialize(){
	}

	@Override
	public boolean execute(final IProgressMonitor progress){
		boolean returnValue=false;
		try{
			final String sql=parameters.string_get(strings[6],"");		
			// The parameter is split on '='; with fewer than two tokens there is no target column,
			// and the action returns false without recording an error.
			final ArrayList<String> tokens=Tools_Strings.tokenizer_improved(sql,'=');
			if(tokens.size()<2)
				return false;
			// All spaces are stripped from the left-hand side, so " score " gives the column name
			// "score".
			final String columnName=Tools_Strings.removeSpace(tokens.get(0));
			System.out.println(strings[2]+columnName);
			final RefractionSession session = RefractionSession.getInstance();
			final ITraceTable traceTable = session.getTraceSource().traceTable();
			if(!traceTable.column_exists(columnName)){
				System.out.println(strings[8]+columnName);
				return false;
			}
			progress.setMessage_Level1(strings[9]);
			final Table_Abstract table=new Table_Memory();
			table.setName(strings[5]);
			// Rows go in windows of 5000: for 12000 rows startIndex takes 0, 5000 and 10000, and
			// progress reports 0%, about 41.7% and about 83.3%.
			long startIndex=0;
			final int delta=5000;
			String newSql=strings[3]+sql;
			String declaredVariable=strings[7]+columnName+strings[0];
			while(startIndex<traceTable.rowCount()){
				// Cancelling stops before the next batch; rows from earlier batches keep their new
				// values and the method still returns true.
				if(cancelled)
					break;
				progress.setPercentDone(100d*startIndex/traceTable.rowCount());
				// The same memory table is reused for every batch, so it is emptied before
				// populateTable fills it again.
				table.row_clear(false);
				traceTable.populateTable(table,startIndex,delta);
				// A separate connection is opened for each batch and closed at the end of that
				// iteration.
				DatabaseConnection conn=JdbcHelper.openDefaultDatabase(true,strings[4]);
				conn.createTable(table);
				conn.insertRows(table,0);				
				conn.executeScript(newSql);
				// The limit of delta+1000 (6000) is above the batch size; result row iRow is
				// written back to trace row startIndex+iRow, so this relies on the query returning
				// rows in insertion order.
				final Table_Abstract resultTable=conn.queryTable(strings[10],declaredVariable,delta+1000);
				DataType columnType;
				final int columnIndex=traceTable.column_indexOfColumn(columnName);
				columnType=traceTable.column_type(columnIndex);
				final int iCol=resultTable.column_indexOfColumn(columnName);
				// Only Float columns are written as floats; every other column type goes through
				// getInt and putInt.
				if(columnType==DataType.Float){
					for(int iRow=0;iRow<resultTable.row_count();iRow++){
						final float tempValue=resultTable.getFloat(iRow,iCol);
						traceTable.putFloat(iRow+startIndex,columnIndex,tempValue);
					}
				}
				else{
					for(int iRow=0;iRow<resultTable.row_count();iRow++){
						final int tempValue=resultTable.getInt(iRow,iCol);
						traceTable.putInt(iRow+startIndex,columnIndex,tempValue);
					}
				}
				conn.dropTable(strings[10]);
				conn.close();
				conn=null;
				System.gc();
				System.gc();
				System.gc();
				startIndex+=delta;
			}
			returnValue=true;
		}
		catch(final Exception e){
			// Any exception ends all batches and the method returns false, but batches already
			// written stay changed.
			ExceptionMonitor.add(e);
			this.errorMessage=e.getMessage();
			hasError=true;
		}
		return returnValue;
	}


	/**
	 * Filled once by the static block below and indexed by the constructor and execute for the
	 * action name, the parameter key, printed and progress messages, and the SQL pieces.
	 */
	private static final String[] strings;
	// Decodes the string table: each chunk holds length-prefixed segments (the first segment's length is fixed)
	static{
		final String[] this_name=new String[11];
		final String[] chunks={"",""};
		final int[] firstLengths={11,16};
		final int[] keys={66,20};
		int n=0;
		for(int chunk=0;chunk<chunks.length;chunk++){
			final String this_inner_string=chunks[chunk];
			int j=firstLengths[chunk];
			int this_offset=-1;
			while(true){
				this_offset++;
				if(this_offset+j>this_inner_string.length()) break;
				final char[] this_substring1=this_inner_string.substring(this_offset,this_offset+j).toCharArray();
				for(int k=0;k<this_substring1.length;k++){
					final int mask;
					switch(k%7){
					case 0:mask=61;
					break;
					case 1:mask=110;
					break;
					case 2:mask=52;
					break;
					case 3:mask=2;
					break;
					case 4:mask=85;
					break;
					case 5:mask=96;
					break;
					default:mask=112;
					}
					// Each character is XORed with the chunk key combined with a mask that repeats
					// every seven positions.
					this_substring1[k]=(char)(this_substring1[k]^(keys[chunk]^mask));
				}
				this_name[n++]=new String(this_substring1).intern();
				this_offset+=j;
				if(this_offset>=this_inner_string.length())
					break;
				// After a segment, the character at the current position gives the length of the
				// next segment.
				j=this_inner_string.charAt(this_offset);
			}
		}
		strings=this_name;
	}

	public static void setSeedKeys(final int[] seedKeys){
		// Replaces the shared array; the constructor only checks it for null.
		ColumnValueRefreshAction.seedKeys=seedKeys;
	}

	public static int [] getSeedKeys(){
		return seedKeys;
	}



}
