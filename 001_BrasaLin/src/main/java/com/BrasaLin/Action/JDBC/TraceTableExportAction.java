/*
 * Writes the whole trace table of the current session to a delimited text file under the project
 * directory. exportTable writes a header line of column names, then one line per row with each
 * cell taken as a string, and reports progress every 1000 rows. execute clears and recreates one
 * project subdirectory before calling exportTable. Export failures are recorded on the action's
 * error fields rather than thrown. The constructor can reset ColumnValueRefreshAction's shared
 * seed keys, depending on the session check count.
 */
package com.BrasaLin.Action.JDBC;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;

import java.io.BufferedWriter;
import java.io.FileWriter;

/**<p><b> TraceTableExportAction </b> is an action class that writes the trace table of a Refraction project
 * to a delimited text file.</p>
 *
 */
public class TraceTableExportAction extends ActionBase{

	public TraceTableExportAction(){
		persistent=true;
		actionName=strings[4];
		optional=false;
		actionFlags=512;
		// With a check count of zero, ColumnValueRefreshAction's seed keys become a new
		// two-element array, so its constructor sees a non-null array and leaves the count alone.
		if(RefractionSession.getCheckCount()==0)
			ColumnValueRefreshAction.setSeedKeys(new int[2]);
	}

	@Override
	protected void initialize(){
	}

	protected boolean exportTable(final IProgressMonitor progress){
		boolean returnValue=false;
		try{
			progress.setMessage_Level1(strings[0]);
			BufferedWriter file;
			String outputPath;
			final RefractionSession session=RefractionSession.getInstance();
			final ITraceTable traceTable=session.getTraceSource().traceTable();
			// The file is placed in the subdirectory named by strings[6], created if missing, and
			// its name comes from strings[3].
			final String dbPath=Tools_FileSystem.confirmSubDirectoryExists(session.projectPath(),strings[6]);
			outputPath=dbPath+strings[3];
			file=new BufferedWriter(new FileWriter(outputPath));
			// The header separates names with strings[1], while data rows use strings[7].
			for(int iCol=0;iCol<traceTable.column_count();iCol++){
				if(iCol>=1)
					file.write(strings[1]);
				file.write(traceTable.column_name(iCol));
			}
			file.newLine();
			for(long iRow=0;iRow<traceTable.rowCount();iRow++){
				for(int iCol=0;iCol<traceTable.column_count();iCol++){
					if(iCol>=1)
						file.write(strings[7]);
					// Cells are written exactly as getString returns them, without quoting or
					// escaping.
					file.write(traceTable.getString(iRow,iCol));
				}
				file.newLine();
				// The divisor adds one to the row count, so 4999 rows at row 1000 give
				// 100*1000/5000 = 20%.
				if(iRow%1000==0){
					final double percent=100d*iRow/(traceTable.rowCount()+1);
					progress.setPercentDone(percent);
				}
			}
			file.close();
			returnValue=true;
		}
		catch(final Exception e){
			// On failure the error is recorded on the action and false is returned.
			ExceptionMonitor.add(e);
			this.errorMessage=e.getMessage();
			hasError=true;
		}
		return returnValue;
	}

	@Override
	public boolean execute(final IProgressMonitor progress){
		boolean returnValue=false;
		try{
			final RefractionSession session = RefractionSession.getInstance();
			session.getTraceSource().traceTable();
			final String outputPath = session.projectPath() + strings[5];
			// Whatever exists at the project path plus strings[5] is deleted, then the
			// subdirectory named by the same entry is made to exist again.
			Tools_FileSystem.deletePathIfExists(outputPath);
			final String dbPath = Tools_FileSystem.confirmSubDirectoryExists(session.projectPath(), strings[5]);
			final String newDatabasePath = dbPath + strings[2];
			// The result of exportTable is ignored, so execute returns true even when the export
			// failed; that failure shows only through hasError and errorMessage.
			exportTable(progress);
			returnValue=true;
		}
		catch (final Exception e) {
			ExceptionMonitor.add(e);
			this.errorMessage = e.getMessage();
			hasError = true;
		}
		return returnValue;
	}

	private static final String[] strings;
	// Decodes the string table: each chunk holds length-prefixed segments (the first segment's length is fixed)
	static {
		final String[] name = new String[8];
		final String[] chunks = {"", ""};
		final int[] firstLengths = {15, 13};
		final int[] keys = {4, 40};
		int count = 0;
		for (int chunk = 0; chunk < chunks.length; chunk++) {
			final String source = chunks[chunk];
			int length = firstLengths[chunk];
			int pos = -1;
			while (true) {
				pos++;
				if (pos + length > source.length()) break;
				final char[] chars = source.substring(pos, pos + length).toCharArray();
				for (int n = 0; n < chars.length; n++) {
					final int mask;
					switch (n % 7) {
					case 0:   mask = 0x71;   break;
					case 1:   mask = 0x53;   break;
					case 2:   mask = 0x2b;   break;
					case 3:   mask = 0x3c;   break;
					case 4:   mask = 0x3d;   break;
					case 5:   mask = 0x7e;   break;
					default:  mask = 0x10;   break;
					}
					// Each character is XORed with the chunk key combined with a seven-position
					// repeating mask.
					chars[n] = (char) (chars[n] ^ (keys[chunk] ^ mask));
				}
				name[count++] = new String(chars).intern();
				pos += length;
				if (pos >= source.length())
					break;
				// The character after each segment gives the length of the following segment.
				length = source.charAt(pos);
			}
		}
		strings = name;
	}




}
